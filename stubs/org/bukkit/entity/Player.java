// Stand-in for the server API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public final class Player extends Entity implements CommandSender {

    /** What this player was sent. */
    public final List<String> messages = new ArrayList<String>();
    public final int ping;
    private final String name;
    private final double health;
    private final int foodLevel;
    private final GameMode gameMode;
    private final boolean op;

    public Player(String name, Location location, double health, int foodLevel, GameMode gameMode, boolean op, int ping) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.health = health;
        this.foodLevel = foodLevel;
        this.gameMode = gameMode;
        this.op = op;
        this.ping = ping;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return getLocation().getWorld();
    }

    public double getHealth() {
        return health;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    /** plugin.yml gives seltaren.doctor.use to operators. */
    public boolean hasPermission(String permission) {
        // Any permission name gets the op flag; Bukkit resolves each permission separately.
        return op;
    }

    public void sendMessage(String message) {
        messages.add(message);
        // Also prints to standard output, unlike a Bukkit player's sendMessage.
        System.out.println(name + ": " + ChatColor.stripColor(message));
    }

    /** The server's own player, here this one, whose ping field the plugin reads by reflection. */
    public Player getHandle() {
        return this;
    }
}
