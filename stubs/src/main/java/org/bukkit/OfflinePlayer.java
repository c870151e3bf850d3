/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
