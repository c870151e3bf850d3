/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT
}
