/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.item;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public interface IItem {
    static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }
}
