/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.register;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface IRegister {
    static void registerEvents(JavaPlugin plugin, Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, plugin);
    }

    /** Throws NullPointerException when plugin.yml declares no command of that name. */
    static void registerCommands(JavaPlugin plugin, String name, CommandExecutor executor) {
        plugin.getCommand(name).setExecutor(executor);
    }
}
