// Stand-in for the server API.
package org.bukkit.plugin;

import java.util.List;

/**
 * A class over a given list, while Bukkit's PluginManager is an interface.
 */
public final class PluginManager {

    private final List<Plugin> plugins;

    public PluginManager(List<Plugin> plugins) {
        this.plugins = plugins;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }
}
