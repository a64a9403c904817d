// Stand-in for the server API, not the real one.
package org.bukkit.block;

/** A tile entity; the plugin only counts them. */
public class BlockState {
}
