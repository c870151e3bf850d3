/* Stand-in for Vault (see README): the Economy members that the plugin and the stand-in server call. */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    void depositPlayer(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);
}
