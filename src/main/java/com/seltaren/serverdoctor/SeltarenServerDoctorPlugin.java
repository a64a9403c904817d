/*
 * Implements a Bukkit plugin whose /doctor command checks a permission and then dispatches on its
 * first argument to produce server health reports. A scan gathers runtime, plugin and per-world
 * figures into a ScanResult of info lines, warnings and named detail sections. Counts are compared
 * against config thresholds that have in-code defaults. The same result is either sent to chat or
 * written to a timestamped text file. TPS and ping are read by reflection and show as unavailable
 * when the server does not expose them. Thresholds are read from the config during each scan, so a
 * reload takes effect on the next scan.
 */
package com.seltaren.serverdoctor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class SeltarenServerDoctorPlugin extends JavaPlugin implements CommandExecutor {

    /**
     * Shared two-decimal formatter for TPS and health, e.g. 19.987 prints as "19.99".
     */
    private final DecimalFormat decimal = new DecimalFormat("0.00");

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists yet; every getConfig lookup below still
        // passes its own default, so a missing key does not break a scan.
        saveDefaultConfig();
        // getCommand returns null when the command is not declared in the plugin descriptor, so
        // the guard keeps enabling from failing.
        if (getCommand("doctor") != null) {
            getCommand("doctor").setExecutor(this);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check comes before every subcommand, including help.
        if (!sender.hasPermission("seltaren.doctor.use")) {
            sender.sendMessage(color("&cYou do not have permission."));
            return true;
        }

        // Every branch returns true, so Bukkit never prints the descriptor's usage text; this
        // handler sends all feedback itself.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, label);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            reloadConfig();
            sender.sendMessage(color("&aSeltaren Server Doctor config reloaded."));
            return true;
        }

        if (args[0].equalsIgnoreCase("scan")) {
            sendScan(sender, scanServer());
            return true;
        }

        if (args[0].equalsIgnoreCase("report")) {
            // Report runs its own fresh scan rather than reusing an earlier one; a null file means
            // folder creation or writing failed.
            File report = writeReport(scanServer());
            if (report == null) {
                sender.sendMessage(color("&cCould not write report. Check console for details."));
            } else {
                sender.sendMessage(color("&aReport written: &f" + report.getPath()));
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("chunk")) {
            // Console and other non-player senders have no location, so they cannot name a current
            // chunk.
            if (!(sender instanceof Player)) {
                sender.sendMessage(color("&cOnly players can inspect their current chunk."));
                return true;
            }
            sendChunkReport(sender, ((Player) sender).getLocation().getChunk());
            return true;
        }

        if (args[0].equalsIgnoreCase("player")) {
            if (args.length < 2) {
                sender.sendMessage(color("&cUsage: /" + label + " player <name>"));
                return true;
            }
            // Only online players can be found; a null result ends the command with a message.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(color("&cPlayer not found."));
                return true;
            }
            sendPlayerReport(sender, target);
            return true;
        }

        // Any unrecognised subcommand falls back to the help text.
        sendHelp(sender, label);
        return true;
    }

    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(color("&6Seltaren: Server Doctor"));
        sender.sendMessage(color("&e/" + label + " scan &7- quick health scan"));
        sender.sendMessage(color("&e/" + label + " report &7- write a text report"));
        sender.sendMessage(color("&e/" + label + " chunk &7- inspect your current chunk"));
        sender.sendMessage(color("&e/" + label + " player <name> &7- inspect one player"));
        sender.sendMessage(color("&e/" + label + " reload &7- reload config"));
    }

    private ScanResult scanServer() {
        ScanResult result = new ScanResult();

        Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated minus free, in whole megabytes by integer division; e.g. 4096 MB
        // total with 1024 MB free gives 3072.
        long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / 1024L / 1024L;
        long maxMb = runtime.maxMemory() / 1024L / 1024L;
        result.info.add("Server: " + Bukkit.getName() + " " + Bukkit.getVersion());
        result.info.add("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
        result.info.add("Players: " + Bukkit.getOnlinePlayers().size() + "/" + Bukkit.getMaxPlayers());
        result.info.add("Memory: " + usedMb + " MB used / " + maxMb + " MB max");

        double[] tps = readTps();
        if (tps != null && tps.length > 0) {
            // Missing entries are filled from the first value, so a one-element array {19.5}
            // prints "19.50 / 19.50 / 19.50".
            result.info.add("TPS: " + decimal.format(tps[0]) + " / " + decimal.format(tps.length > 1 ? tps[1] : tps[0]) + " / " + decimal.format(tps.length > 2 ? tps[2] : tps[0]));
            // Only the first, most recent value is checked, and the 18.0 limit is fixed rather
            // than read from config.
            if (tps[0] < 18.0) {
                result.warnings.add("Recent TPS is below 18.00.");
            }
        } else {
            result.info.add("TPS: unavailable on this server implementation");
        }

        int pluginCount = Bukkit.getPluginManager().getPlugins().length;
        result.info.add("Plugins: " + pluginCount);
        // The comparison is strictly greater, so with the default of 45, exactly 45 plugins give
        // no warning and 46 do.
        if (pluginCount > getConfig().getInt("thresholds.warning-plugins", 45)) {
            result.warnings.add("High plugin count: " + pluginCount + ".");
        }

        for (World world : Bukkit.getWorlds()) {
            scanWorld(result, world);
        }

        // The plugin list goes only into details, which the text report prints and the chat scan
        // does not.
        if (getConfig().getBoolean("report.include-plugin-list", true)) {
            List<String> names = new ArrayList<String>();
            for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
                names.add(plugin.getName() + " " + plugin.getDescription().getVersion());
            }
            result.details.put("Plugins", names);
        }

        return result;
    }

    /**
     * Adds one info line for the world, adds a warning for each count over its threshold, and
     * stores hot chunks and large entity groups as detail sections keyed by the world name.
     */
    private void scanWorld(ScanResult result, World world) {
        int loadedChunks = world.getLoadedChunks().length;
        int entities = world.getEntities().size();
        int itemEntities = 0;
        // Insertion order is kept, so entity groups are listed in the order their types were first
        // met.
        Map<String, Integer> entityTypes = new LinkedHashMap<String, Integer>();

        for (Entity entity : world.getEntities()) {
            // Dropped items are counted here and also in the per-type map below.
            if (entity.getType() == EntityType.DROPPED_ITEM) {
                itemEntities++;
            }
            String key = entity.getType().name();
            Integer count = entityTypes.get(key);
            // The first sighting of a type stores 1, and later ones increment the stored count.
            entityTypes.put(key, count == null ? 1 : count + 1);
        }

        result.info.add("World " + world.getName() + ": chunks=" + loadedChunks + ", entities=" + entities + ", items=" + itemEntities);

        if (loadedChunks > getConfig().getInt("thresholds.warning-loaded-chunks", 1200)) {
            result.warnings.add("World " + world.getName() + " has many loaded chunks: " + loadedChunks + ".");
        }
        if (entities > getConfig().getInt("thresholds.warning-entities-per-world", 1200)) {
            result.warnings.add("World " + world.getName() + " has many entities: " + entities + ".");
        }
        if (itemEntities > getConfig().getInt("thresholds.warning-item-entities-per-world", 250)) {
            result.warnings.add("World " + world.getName() + " has many dropped items: " + itemEntities + ".");
        }

        List<String> hotChunks = new ArrayList<String>();
        int tileThreshold = getConfig().getInt("thresholds.warning-tile-entities-per-chunk", 120);
        for (Chunk chunk : world.getLoadedChunks()) {
            int tiles = chunk.getTileEntities().length;
            // Unlike the world-level checks, this uses greater-or-equal, so a chunk with exactly
            // 120 tile entities already counts as hot.
            if (tiles >= tileThreshold) {
                hotChunks.add(world.getName() + " [" + chunk.getX() + "," + chunk.getZ() + "] tileEntities=" + tiles);
            }
        }
        if (!hotChunks.isEmpty()) {
            result.details.put("Hot chunks in " + world.getName(), hotChunks);
            result.warnings.add("World " + world.getName() + " has " + hotChunks.size() + " chunk(s) above the tile entity threshold.");
        }

        List<String> topEntities = new ArrayList<String>();
        for (Map.Entry<String, Integer> entry : entityTypes.entrySet()) {
            // The cutoff of 50 is fixed; e.g. 50 zombies are listed, 49 are not.
            if (entry.getValue() >= 50) {
                topEntities.add(entry.getKey() + ": " + entry.getValue());
            }
        }
        if (!topEntities.isEmpty()) {
            result.details.put("Entity groups in " + world.getName(), topEntities);
        }
    }

    /**
     * Shows info and warnings only; detail sections appear only in the written report.
     */
    private void sendScan(CommandSender sender, ScanResult result) {
        sender.sendMessage(color("&6Seltaren: Server Doctor &7scan"));
        for (String line : result.info) {
            sender.sendMessage(color("&7- &f" + line));
        }
        if (result.warnings.isEmpty()) {
            sender.sendMessage(color("&aNo warnings from the quick scan."));
        } else {
            sender.sendMessage(color("&eWarnings:"));
            for (String warning : result.warnings) {
                sender.sendMessage(color("&6- &f" + warning));
            }
        }
    }

    /**
     * Counts reflect the chunk at the moment of the call.
     */
    private void sendChunkReport(CommandSender sender, Chunk chunk) {
        sender.sendMessage(color("&6Chunk " + chunk.getWorld().getName() + " [" + chunk.getX() + "," + chunk.getZ() + "]"));
        sender.sendMessage(color("&7Entities: &f" + chunk.getEntities().length));
        sender.sendMessage(color("&7Tile entities: &f" + chunk.getTileEntities().length));
    }

    private void sendPlayerReport(CommandSender sender, Player player) {
        sender.sendMessage(color("&6Player " + player.getName()));
        sender.sendMessage(color("&7World: &f" + player.getWorld().getName()));
        sender.sendMessage(color("&7Location: &f" + blockLocation(player)));
        sender.sendMessage(color("&7Health: &f" + decimal.format(player.getHealth()) + "&7, food: &f" + player.getFoodLevel()));
        sender.sendMessage(color("&7Game mode: &f" + player.getGameMode().name() + "&7, ping: &f" + readPing(player)));
    }

    private File writeReport(ScanResult result) {
        // The folder name comes from config and is resolved inside the plugin's data folder.
        File folder = new File(getDataFolder(), getConfig().getString("report.folder", "reports"));
        // A failed mkdirs returns null without logging, and the caller shows its generic failure
        // message.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }

        // The timestamp has one-second resolution, so a second report in the same second gets the
        // same name and FileWriter replaces the earlier file.
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        File file = new File(folder, "server-doctor-" + stamp + ".txt");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write("Seltaren: Server Doctor Report\n");
            writer.write("Generated: " + new Date() + "\n\n");
            writer.write("[Info]\n");
            for (String line : result.info) {
                writer.write("- " + line + "\n");
            }
            writer.write("\n[Warnings]\n");
            if (result.warnings.isEmpty()) {
                writer.write("- None\n");
            } else {
                for (String line : result.warnings) {
                    writer.write("- " + line + "\n");
                }
            }
            // Sections print in insertion order: each world's hot chunks and entity groups first,
            // then the plugin list, because scanServer adds it after the world loop.
            for (Map.Entry<String, List<String>> section : result.details.entrySet()) {
                writer.write("\n[" + section.getKey() + "]\n");
                for (String line : section.getValue()) {
                    writer.write("- " + line + "\n");
                }
            }
            // The finally block closes the writer before the caller receives the file.
            return file;
        } catch (IOException ex) {
            getLogger().warning("Could not write report: " + ex.getMessage());
            return null;
        } finally {
            if (writer != null) {
                try {
                    // A failure on close is ignored, so the file is still returned as written.
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Tries the server's own getTPS() first, then falls back to the internal server's recentTps field.
    private double[] readTps() {
        try {
            Method method = Bukkit.getServer().getClass().getMethod("getTPS");
            Object value = method.invoke(Bukkit.getServer());
            // Any other return type, or any exception caught below, moves on to the internal-field
            // attempt.
            if (value instanceof double[]) {
                return (double[]) value;
            }
        } catch (Throwable ignored) {
        }

        try {
            Method getServer = Bukkit.getServer().getClass().getMethod("getServer");
            Object minecraftServer = getServer.invoke(Bukkit.getServer());
            // getField only finds public fields, so a non-public recentTps also ends in null.
            Field field = minecraftServer.getClass().getField("recentTps");
            Object value = field.get(minecraftServer);
            if (value instanceof double[]) {
                return (double[]) value;
            }
        } catch (Throwable ignored) {
        }
        // Null makes scanServer print the "unavailable" TPS line and skip the TPS warning.
        return null;
    }

    // Reads the ping field from the player's internal handle via reflection.
    private String readPing(Player player) {
        try {
            // A missing getHandle, a non-public ping field, or any other exception all yield
            // "unavailable".
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            Field ping = handle.getClass().getField("ping");
            return String.valueOf(ping.get(handle));
        } catch (Throwable ignored) {
            return "unavailable";
        }
    }

    /**
     * Block coordinates are whole numbers, so the position shows without fractions.
     */
    private String blockLocation(Player player) {
        return player.getLocation().getBlockX() + ", " + player.getLocation().getBlockY() + ", " + player.getLocation().getBlockZ();
    }

    /**
     * Turns '&' codes into chat colour codes, e.g. "&cText" becomes red text.
     */
    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * A container filled by one scan: info and warnings go to both chat and file, while details
     * hold named line lists kept in insertion order for the file.
     */
    private static final class ScanResult {
        private final List<String> info = new ArrayList<String>();
        private final List<String> warnings = new ArrayList<String>();
        private final Map<String, List<String>> details = new LinkedHashMap<String, List<String>>();
    }
}
