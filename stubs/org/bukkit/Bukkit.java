// Stand-in for the server API.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static Server server;

    /** Unlike a real server's, this may be called again, so each test can start its own server. */
    public static void setServer(Server newServer) {
        server = newServer;
    }

    public static Server getServer() {
        return server;
    }

    public static String getName() {
        return "Stand-in";
    }

    public static String getVersion() {
        return "1.0.0";
    }

    public static List<Player> getOnlinePlayers() {
        return server.players;
    }

    public static int getMaxPlayers() {
        return server.maxPlayers;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static List<World> getWorlds() {
        return server.worlds;
    }

    public static Player getPlayer(String name) {
        for (Player player : server.players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
