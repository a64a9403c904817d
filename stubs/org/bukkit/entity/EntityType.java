// Stand-in for the server API, not the real one.
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM, PLAYER, ZOMBIE, COW
}
