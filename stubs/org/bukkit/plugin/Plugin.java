// Stand-in for the server API.
package org.bukkit.plugin;

/**
 * A class here, while Bukkit's Plugin is an interface.
 */
public class Plugin {

    protected PluginDescriptionFile description;

    public String getName() {
        return description.getName();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }
}
