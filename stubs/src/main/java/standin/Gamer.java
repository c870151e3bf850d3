/* Stand-in server (see README): part of the plain console host that runs the plugin; not Minecraft. */
package standin;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A player that joined from the console; messages to it are printed as [to name]. */
final class Gamer extends Mob implements Player {
    private final String name;
    private final boolean op;
    Inventory openInventory;
    ItemStack itemInHand;
    int exp;
    int expLevels;

    Gamer(String name, boolean op, World world) {
        super(0, EntityType.PLAYER, world, 20, 0.1);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }

    @Override
    public void giveExp(int amount) {
        exp += amount;
    }

    @Override
    public void giveExpLevels(int amount) {
        expLevels += amount;
    }

    @Override
    public ItemStack getItemInHand() {
        return itemInHand;
    }

    /** Closes the window already open first, as the real server does. */
    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        System.out.println("[" + name + " opened] " + inventory.getTitle());
    }

    @Override
    public void closeInventory() {
        Inventory closing = openInventory;
        if (closing != null) {
            openInventory = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
        }
    }

    @Override
    public String toString() {
        return name + " health=" + getHealth() + " exp=" + exp + " levels=" + expLevels;
    }
}
