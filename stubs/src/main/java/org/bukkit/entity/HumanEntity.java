/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public interface HumanEntity extends LivingEntity {
    void openInventory(Inventory inventory);

    void closeInventory();

    ItemStack getItemInHand();
}
