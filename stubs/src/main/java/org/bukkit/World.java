/* Stand-in for the Bukkit API (see README): only the members that the plugin, bStats or the stand-in server call. */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The live list: the stand-in server adds spawned entities to it and removes dead ones. */
    public List<Entity> getEntities() {
        return entities;
    }

    public void dropItem(Location location, ItemStack item) {
        Bukkit.getConsoleSender().sendMessage("[world] dropped " + item + " at " + location);
    }
}
