/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
