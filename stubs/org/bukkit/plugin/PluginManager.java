// Stand-in for the server API, not the real one.
package org.bukkit.plugin;

import java.util.List;

public final class PluginManager {

    private final List<Plugin> plugins;

    /** The list is the server's own, so that the plugins it loads show here. */
    public PluginManager(List<Plugin> plugins) {
        this.plugins = plugins;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }
}
