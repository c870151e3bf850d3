/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit.plugin;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** The parts of a plugin.yml that the stand-in server reads. */
public class PluginDescriptionFile {
    private final YamlConfiguration yaml = new YamlConfiguration();

    public PluginDescriptionFile(Reader reader) throws IOException {
        yaml.load(reader);
        if (getName() == null || getMain() == null || getVersion() == null) {
            throw new IOException("plugin.yml needs name, main and version");
        }
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    public List<String> getDepend() {
        return yaml.getStringList("depend");
    }

    public List<String> getSoftDepend() {
        return yaml.getStringList("softdepend");
    }

    public Set<String> getCommands() {
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        return commands == null ? Set.of() : commands.getKeys(false);
    }
}
