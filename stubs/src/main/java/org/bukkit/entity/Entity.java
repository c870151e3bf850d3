/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    EntityType getType();

    UUID getUniqueId();

    boolean isValid();

    World getWorld();

    Location getLocation();

    String getName();

    String getCustomName();

    void setCustomName(String name);
}
