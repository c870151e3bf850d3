/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
