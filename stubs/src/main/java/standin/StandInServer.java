/* Stand-in server (see README): part of the plain console host that runs the plugin; not Minecraft. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/** The host: loads plugins/, keeps players, worlds and entities, and prints what it is sent. */
final class StandInServer implements Server {
    static final String SCHEDULER_CLASS = "pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler";

    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    final TickScheduler scheduler = new TickScheduler();
    final Map<String, Gamer> players = new LinkedHashMap<>();
    /**
     * Only two worlds, whereas a default Bukkit server also creates an end world.
     */
    final List<World> worlds = List.of(new World("world"), new World("world_nether"));
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };

    /** YukiNoaAPI and Vault, which live in the server's own class path here. */
    private record Library(String getName) implements Plugin {
        @Override
        public File getDataFolder() {
            return new File("plugins", getName);
        }

        @Override
        public PluginDescriptionFile getDescription() {
            // Null here, whereas every real plugin has a description read from its plugin.yml.
            return null;
        }

        @Override
        public Logger getLogger() {
            return Logger.getLogger(getName);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    StandInServer(boolean withVault) {
        Bukkit.setServer(this);
        pluginManager.addPlugin(new Library("YukiNoaAPI"));
        if (withVault) {
            pluginManager.addPlugin(new Library("Vault"));
            servicesManager.register(Economy.class, new MemoryEconomy());
        }
    }

    /**
     * Reads the plugin.yml of every jar in the folder and enables each plugin once all that it
     * depends on, and whatever of its soft dependencies is there, is enabled.
     */
    void loadPlugins(File folder, boolean hideScheduler) throws Exception {
        Map<String, PluginDescriptionFile> pending = new LinkedHashMap<>();
        Map<String, File> jars = new LinkedHashMap<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : files == null ? new File[0] : files) {
            try (ZipFile zip = new ZipFile(jar);
                 Reader reader = new InputStreamReader(zip.getInputStream(zip.getEntry("plugin.yml")), StandardCharsets.UTF_8)) {
                PluginDescriptionFile description = new PluginDescriptionFile(reader);
                pending.put(description.getName(), description);
                jars.put(description.getName(), jar);
            } catch (IOException | NullPointerException e) {
                System.out.println("Could not load " + jar + ": no valid plugin.yml");
            }
        }
        boolean progress = true;
        while (progress && !pending.isEmpty()) {
            progress = false;
            for (PluginDescriptionFile description : new ArrayList<>(pending.values())) {
                List<String> waits = new ArrayList<>(description.getDepend());
                description.getSoftDepend().stream().filter(pending::containsKey).forEach(waits::add);
                if (waits.stream().allMatch(name -> pluginManager.getPlugin(name) != null)) {
                    pending.remove(description.getName());
                    enable(description, jars.get(description.getName()), hideScheduler);
                    progress = true;
                }
            }
        }
        pending.keySet().forEach(name -> System.out.println("Could not load " + name + ": unknown dependency"));
    }

    private void enable(PluginDescriptionFile description, File jar, boolean hideScheduler) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // With --no-scheduler this loader reports the library's scheduler class as
                // missing, so the plugin runs as though that class did not exist.
                if (hideScheduler && name.equals(SCHEDULER_CLASS)) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(jar.getParentFile(), description.getName()), loader);
        pluginManager.addPlugin(plugin);
        System.out.println("[Server] Enabling " + description.getName() + " v" + description.getVersion());
        pluginManager.enablePlugin(plugin);
    }

    void disablePlugins() {
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public TickScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public int broadcastMessage(String message) {
        System.out.println("[broadcast] " + message);
        return players.size();
    }
}
