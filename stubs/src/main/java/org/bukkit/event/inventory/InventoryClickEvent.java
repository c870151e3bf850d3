/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final HumanEntity who;
    private final Inventory top;
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(HumanEntity who, Inventory top, int rawSlot, ClickType click) {
        this.who = who;
        this.top = top;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public Inventory getInventory() {
        return top;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    /** The open window when the slot lies in it; the stand-in models no player inventory. */
    public Inventory getClickedInventory() {
        return rawSlot >= 0 && rawSlot < top.getSize() ? top : null;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(rawSlot);
    }
}
