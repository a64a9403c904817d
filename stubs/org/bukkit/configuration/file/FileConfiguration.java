// Stand-in for the server API.
package org.bukkit.configuration.file;

import java.util.Map;

/** A config's values by dotted path, such as thresholds.warning-plugins. */
public class FileConfiguration {

    private final Map<String, Object> values;

    /**
     * Unlike the abstract Bukkit class, this one wraps given nested maps and has no defaults
     * section.
     */
    public FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }
}
