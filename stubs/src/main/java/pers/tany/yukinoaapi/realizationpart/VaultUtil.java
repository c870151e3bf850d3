/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.realizationpart;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;

public final class VaultUtil {
    private VaultUtil() {
    }

    /** The economy registered with the server's services, or null when none is. */
    public static Economy getEconomy() {
        return Bukkit.getServicesManager().load(Economy.class);
    }
}
