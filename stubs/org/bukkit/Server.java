// Stand-in for the server, not a real one: it holds a state read from a YAML file such as
// stubs/server.yml, loads the plugin that plugin.yml names and passes it typed commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface; this class instead builds its worlds and players from a YAML
 * state.
 */
public final class Server {

    final int maxPlayers;
    final List<World> worlds = new ArrayList<World>();
    final List<Player> players = new ArrayList<Player>();
    private final List<Plugin> plugins = new ArrayList<Plugin>();
    final PluginManager pluginManager = new PluginManager(plugins);
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private double[] tps;

    @SuppressWarnings("unchecked")
    public Server(Reader state) {
        Map<String, Object> map = new Yaml().load(state);
        maxPlayers = (int) number(map, "max-players");
        List<Number> averages = (List<Number>) map.get("tps");
        if (averages != null) {
            tps = new double[averages.size()];
            for (int i = 0; i < tps.length; i++) {
                tps[i] = averages.get(i).doubleValue();
            }
        }
        for (Map<String, Object> entry : list(map, "worlds")) {
            World world = new World((String) entry.get("name"));
            for (Map<String, Object> chunk : list(entry, "chunks")) {
                world.chunks.add(new Chunk(world, (int) number(chunk, "x"), (int) number(chunk, "z"), (int) number(chunk, "tiles")));
            }
            for (Map<String, Object> entity : list(entry, "entities")) {
                int count = entity.containsKey("count") ? (int) number(entity, "count") : 1;
                for (int i = 0; i < count; i++) {
                    world.entities.add(new Entity(EntityType.valueOf((String) entity.get("type")), location(world, entity)));
                }
            }
            worlds.add(world);
        }
        for (Map<String, Object> player : list(map, "players")) {
            World world = null;
            for (World candidate : worlds) {
                if (candidate.getName().equals(player.get("world"))) {
                    world = candidate;
                }
            }
            players.add(new Player((String) player.get("name"), location(world, player), number(player, "health"), (int) number(player, "food"),
                    GameMode.valueOf((String) player.get("gamemode")), Boolean.TRUE.equals(player.get("op")), (int) number(player, "ping")));
        }
    }

    /** Read by the plugin by reflection; null when the state gives no TPS. */
    public double[] getTPS() {
        return tps;
    }

    public void loadPlugin(File pluginsFolder) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.initialize(description, new File(pluginsFolder, description.getName()));
        plugins.add(plugin);
        for (String name : description.getCommands().keySet()) {
            commands.put(name, plugin.getCommand(name));
        }
        // An exception from onEnable reaches the caller here, whereas Bukkit catches and logs it.
        plugin.onEnable();
    }

    /** Runs a typed line such as "doctor scan" (a leading / allowed) as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        // Only the lowercased label is matched; Bukkit also resolves aliases and plugin-prefixed
        // names.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Runs each line of standard input as the console, or "@name command" as a player, until "stop". */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new FileReader(args[0]));
        Bukkit.setServer(server);
        server.loadPlugin(new File("plugins"));
        CommandSender console = new CommandSender() {
            public boolean hasPermission(String name) {
                return true;
            }

            public void sendMessage(String message) {
                System.out.println(ChatColor.stripColor(message));
            }
        };
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            if (line.startsWith("@")) {
                String[] parts = line.substring(1).split(" ", 2);
                Player player = Bukkit.getPlayer(parts[0]);
                if (player == null) {
                    console.sendMessage("No player " + parts[0] + " is online.");
                } else {
                    server.dispatch(player, parts.length > 1 ? parts[1] : "");
                }
            } else {
                server.dispatch(console, line);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
    }

    private static double number(Map<String, Object> map, String key) {
        return ((Number) map.get(key)).doubleValue();
    }

    private static Location location(World world, Map<String, Object> map) {
        return new Location(world, number(map, "x"), number(map, "y"), number(map, "z"));
    }
}
