/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit;

public enum Material {
    AIR(0), STONE(64), DIRT(64), BOOK(64), DIAMOND(64), EMERALD(64), IRON_INGOT(64), GOLD_INGOT(64),
    BONE(64), ROTTEN_FLESH(64), ARROW(64), BREAD(64), ENDER_PEARL(16), DIAMOND_SWORD(1),
    WHITE_STAINED_GLASS_PANE(64), ORANGE_STAINED_GLASS_PANE(64), MAGENTA_STAINED_GLASS_PANE(64),
    LIGHT_BLUE_STAINED_GLASS_PANE(64), YELLOW_STAINED_GLASS_PANE(64), LIME_STAINED_GLASS_PANE(64),
    PINK_STAINED_GLASS_PANE(64), GRAY_STAINED_GLASS_PANE(64), LIGHT_GRAY_STAINED_GLASS_PANE(64),
    CYAN_STAINED_GLASS_PANE(64), PURPLE_STAINED_GLASS_PANE(64), BLUE_STAINED_GLASS_PANE(64),
    BROWN_STAINED_GLASS_PANE(64), GREEN_STAINED_GLASS_PANE(64), RED_STAINED_GLASS_PANE(64),
    BLACK_STAINED_GLASS_PANE(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** The material of that name, any letter case, or null when the server has none. */
    public static Material matchMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equalsIgnoreCase(name)) {
                return material;
            }
        }
        return null;
    }
}
