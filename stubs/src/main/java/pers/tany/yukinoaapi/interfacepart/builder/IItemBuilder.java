/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class IItemBuilder {
    private final ItemStack itemStack;

    public IItemBuilder(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public IItemBuilder setDisplayName(String name) {
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(name);
        itemStack.setItemMeta(meta);
        return this;
    }

    public IItemBuilder setLore(List<String> lore) {
        ItemMeta meta = itemStack.getItemMeta();
        meta.setLore(lore);
        itemStack.setItemMeta(meta);
        return this;
    }

    public IItemBuilder addLore(String... lines) {
        ItemMeta meta = itemStack.getItemMeta();
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        lore.addAll(Arrays.asList(lines));
        meta.setLore(lore);
        itemStack.setItemMeta(meta);
        return this;
    }

    /** A copy, so that one builder can fill several slots. */
    public ItemStack getItemStack() {
        return itemStack.clone();
    }
}
