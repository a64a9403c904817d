// Stand-in for the server API, not the real one.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public final class Player extends Entity implements CommandSender {

    /** What this player was sent, as sent. */
    public final List<String> messages = new ArrayList<String>();
    private final String name;
    private final double health;
    private final int foodLevel;
    private final GameMode gameMode;
    private final boolean op;
    private final Handle handle;

    public Player(String name, Location location, double health, int foodLevel, GameMode gameMode, boolean op, int ping) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.health = health;
        this.foodLevel = foodLevel;
        this.gameMode = gameMode;
        this.op = op;
        this.handle = new Handle(ping);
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

    /** Operators have the permissions that plugin.yml gives to op, as seltaren.doctor.use. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(name + ": " + message.replaceAll("\u00a7[0-9a-fk-or]", ""));
    }

    /** The server's own player object, which the plugin reads the ping from by reflection. */
    public Handle getHandle() {
        return handle;
    }

    public static final class Handle {

        public final int ping;

        Handle(int ping) {
            this.ping = ping;
        }
    }
}
