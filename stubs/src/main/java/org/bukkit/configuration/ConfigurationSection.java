/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree of values addressed by dot-separated paths. A root may carry defaults, which answer the
 * one-argument getters for paths it does not hold itself.
 */
public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();
    protected ConfigurationSection defaults;

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (String key : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    /** The value at the path in this tree alone, without the defaults. */
    protected Object getOwn(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigurationSection ? ((ConfigurationSection) child).getOwn(path.substring(dot + 1)) : null;
    }

    public Object get(String path) {
        Object value = getOwn(path);
        // A child section carries no defaults, so its getters miss the root's defaults, unlike
        // Bukkit, where they fall back to the root defaults at the full path.
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean isSet(String path) {
        return getOwn(path) != null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            // A null value is stored and stays listed by getKeys, unlike Bukkit, where setting
            // null removes the key.
            values.put(path, value);
            return;
        }
        Object child = values.get(path.substring(0, dot));
        if (!(child instanceof ConfigurationSection)) {
            child = new ConfigurationSection();
            values.put(path.substring(0, dot), child);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new ConfigurationSection();
        }
        defaults.set(path, value);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        // Where only the defaults hold the path, this returns their own section, so writes to it
        // change the defaults; Bukkit instead creates a section in this tree.
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : String.valueOf(value);
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                if (element != null && !(element instanceof Map) && !(element instanceof List)) {
                    list.add(String.valueOf(element));
                }
            }
        }
        return list;
    }

    /** Plain maps and lists for the YAML writer, with the defaults merged in when asked. */
    protected Map<String, Object> toMap(boolean withDefaults) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (withDefaults && defaults != null) {
            map.putAll(defaults.toMap(false));
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap(false) : value);
        }
        return map;
    }

    /** Fills this section from the maps that the YAML reader gives, turning nested maps into sections. */
    protected void fromMap(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                ConfigurationSection child = new ConfigurationSection();
                child.fromMap((Map<?, ?>) value);
                value = child;
            }
            values.put(String.valueOf(entry.getKey()), value);
        }
    }
}
