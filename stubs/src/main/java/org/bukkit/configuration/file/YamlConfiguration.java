/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    /** Reads YAML text; a malformed document throws and leaves this configuration as it was. */
    public void load(Reader reader) throws IOException {
        Object root;
        try {
            root = new Yaml().load(reader);
        } catch (RuntimeException e) {
            // Bad YAML gives an IOException here, unlike Bukkit, which throws
            // InvalidConfigurationException.
            throw new IOException("Invalid YAML: " + e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) {
            throw new IOException("Invalid YAML: the top level is not a map");
        }
        values.clear();
        if (root != null) {
            fromMap((Map<?, ?>) root);
        }
    }

    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public String saveToString() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        Map<String, Object> map = toMap(options.copyDefaults);
        return text.append(map.isEmpty() ? "" : new Yaml(dumper).dump(map)).toString();
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** An empty configuration when the file is missing or unreadable, as on a real server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.load(file);
            } catch (IOException e) {
                // Prints to standard output, unlike Bukkit, which logs the failure at SEVERE
                // through the server logger.
                System.out.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException e) {
            System.out.println("Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }
}
