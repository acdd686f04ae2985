// Paper API stand-in (stubs/): a section of a YAML configuration, read by dotted paths.
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
    private final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) { this.values = values == null ? Map.of() : values; }

    private Object find(String path) {
        Object value = values;
        for (String part : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(part) : null;
        return value;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = find(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    public int getInt(String path, int def) { return find(path) instanceof Number n ? n.intValue() : def; }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return find(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    /**
     * Ignores deep and gives only top-level keys; Bukkit also lists nested paths when deep is
     * true.
     */
    public Set<String> getKeys(boolean deep) { return values.keySet(); }
}
