/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.realizationpart.item;

import org.bukkit.Material;
import pers.tany.yukinoaapi.interfacepart.builder.IItemBuilder;

public final class GlassPaneUtil {
    private GlassPaneUtil() {
    }

    /** A glass pane of the given colour number, 0 (white) to 15 (black), in the dye order. */
    public static IItemBuilder getStainedGlass(int color) {
        Material material = Material.values()[Material.WHITE_STAINED_GLASS_PANE.ordinal() + color];
        return new IItemBuilder(new org.bukkit.inventory.ItemStack(material));
    }
}
