/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public interface IConfig {
    /** Reads <data folder>/<path>/<name>.yml; null when it is missing or not valid YAML. */
    static YamlConfiguration loadConfig(JavaPlugin plugin, String path, String name) {
        File file = new File(new File(plugin.getDataFolder(), path), name + ".yml");
        if (!file.exists()) {
            return null;
        }
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
            return config;
        } catch (IOException e) {
            Bukkit.getConsoleSender().sendMessage("[" + plugin.getName() + "] Cannot load " + file + ": " + e.getMessage());
            return null;
        }
    }

    static void createDir(JavaPlugin plugin, String path) {
        new File(plugin.getDataFolder(), path).mkdirs();
    }

    /**
     * Copies <path>/<fileName> out of the plugin jar into the same place in the data folder. An
     * existing file is kept unless replace is set. False when the jar holds no such file.
     */
    static boolean createResource(JavaPlugin plugin, String path, String fileName, boolean replace) {
        File target = new File(new File(plugin.getDataFolder(), path), fileName);
        if (target.exists() && !replace) {
            return true;
        }
        try (InputStream in = plugin.getResource(path.isEmpty() ? fileName : path + "/" + fileName)) {
            if (in == null) {
                return false;
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Bukkit.getConsoleSender().sendMessage("[" + plugin.getName() + "] Cannot write " + target + ": " + e.getMessage());
            return false;
        }
    }
}
