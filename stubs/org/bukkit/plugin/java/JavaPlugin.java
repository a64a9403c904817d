// Stand-in for the server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin extends Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private File dataFolder;
    private FileConfiguration config;

    /** Called by the server before onEnable. */
    public final void initialize(PluginDescriptionFile description, File dataFolder) {
        this.description = description;
        this.dataFolder = dataFolder;
        for (String name : description.getCommands().keySet()) {
            commands.put(name, new PluginCommand());
        }
    }

    public void onEnable() {
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try {
            InputStream in = getClass().getResourceAsStream("/config.yml");
            try {
                Files.copy(in, file.toPath());
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        Map<String, Object> values = null;
        // Read or YAML errors throw here, whereas Bukkit logs them and uses an empty config.
        try {
            if (file.exists()) {
                values = new Yaml().load(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        // Bukkit also attaches the bundled config.yml as defaults; without that, absent keys get
        // each getter's default.
        config = new FileConfiguration(values);
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(getName());
    }
}
