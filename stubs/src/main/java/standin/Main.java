/* Stand-in server (see README): part of the plain console host that runs the plugin; not Minecraft. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * java -jar standin-server.jar [--no-vault] [--no-scheduler] [script]: loads plugins/ in the
 * working folder and runs console lines from the script, or from standard input.
 */
public final class Main {
    private final StandInServer server;
    private final Map<Integer, Mob> mobs = new HashMap<>();
    private int nextId = 1;

    private Main(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        List<String> options = new ArrayList<>(Arrays.asList(args));
        boolean noVault = options.remove("--no-vault");
        boolean noScheduler = options.remove("--no-scheduler");
        File bStats = new File("plugins/bStats/config.yml");
        bStats.getParentFile().mkdirs();
        Files.writeString(bStats.toPath(), "enabled: false\n");

        StandInServer server = new StandInServer(!noVault);
        server.loadPlugins(new File("plugins"), noScheduler);
        Main console = new Main(server);
        try (BufferedReader in = options.isEmpty()
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : new BufferedReader(new FileReader(options.get(0), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    try {
                        console.run(line);
                    } catch (RuntimeException e) {
                        System.out.println("Bad line: " + e);
                    }
                }
            }
        }
        System.out.println("> stop");
        server.disablePlugins();
        System.out.println("[Server] Stopped");
        System.exit(0);
    }

    private void run(String line) {
        String[] words = line.trim().split(" ");
        switch (words[0]) {
            case "join" -> {
                // No PlayerJoinEvent is fired, unlike a real server; the player is only put in the
                // map, and a second join with the same name replaces the first one.
                server.players.put(words[1], new Gamer(words[1], words.length > 2 && words[2].equals("op"), server.worlds.get(0)));
                System.out.println("[Server] " + words[1] + " joined");
            }
            case "tab" -> {
                // A trailing space asks for completions of a new, empty argument.
                String[] all = line.stripLeading().split(" ", -1);
                String[] args = all.length > 3 ? Arrays.copyOfRange(all, 3, all.length) : new String[]{""};
                System.out.println("[tab] " + command(words[2]).tabComplete(player(words[1]), words[2].substring(1), args));
            }
            case "hand" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                if (words.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(String.join(" ", Arrays.copyOfRange(words, 4, words.length)));
                    item.setItemMeta(meta);
                }
                ((Gamer) player(words[1])).itemInHand = item;
            }
            case "spawn" -> {
                World world = words.length > 2 ? server.worlds.stream().filter(w -> w.getName().equals(words[2])).findFirst().orElseThrow() : server.worlds.get(0);
                Mob mob = Mob.create(nextId++, EntityType.valueOf(words[1]), world);
                CreatureSpawnEvent event = new CreatureSpawnEvent(mob);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) {
                    System.out.println("[Server] spawn cancelled");
                } else {
                    mobs.put(mob.id, mob);
                    world.getEntities().add(mob);
                    System.out.println("[Server] spawned " + mob.getType() + " id " + mob.id);
                }
            }
            case "rightclick" -> {
                // As on a real server, the event fires once for each hand.
                for (EquipmentSlot hand : EquipmentSlot.values()) {
                    Bukkit.getPluginManager().callEvent(new PlayerInteractEntityEvent(player(words[1]), living(words[2]), hand));
                }
            }
            case "damage", "shoot" -> {
                LivingEntity attacker = living(words[1]);
                // A shoot line has no flight: a new Arrow, placed where its shooter stands, is the
                // damager at once, whereas on Bukkit an arrow travels and hits only where it
                // lands.
                hit(words[0].equals("shoot") ? new Arrow(attacker) : attacker, attacker, living(words[2]), Double.parseDouble(words[3]));
            }
            case "info" -> System.out.println("[info] " + living(words[1]));
            case "chat" -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player(words[1]), String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    // The line goes out as <name> message; the event's format and recipient set,
                    // which Bukkit uses to send chat, are never read here.
                    Bukkit.broadcastMessage("<" + words[1] + "> " + event.getMessage());
                }
            }
            case "click" -> {
                Gamer gamer = (Gamer) player(words[1]);
                ClickType click = words.length > 3 && words[3].equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT;
                Bukkit.getPluginManager().callEvent(new InventoryClickEvent(gamer, gamer.openInventory, Integer.parseInt(words[2]), click));
            }
            case "close" -> player(words[1]).closeInventory();
            case "view" -> view((Gamer) player(words[1]));
            case "tick" -> server.scheduler.tick(Long.parseLong(words[1]));
            case "balance" -> {
                Economy economy = Bukkit.getServicesManager().load(Economy.class);
                System.out.println("[balance] " + words[1] + ": " + (economy == null ? "no economy" : economy.getBalance(player(words[1]))));
            }
            default -> {
                boolean byPlayer = words.length > 1 && words[1].startsWith("/");
                CommandSender sender = byPlayer ? player(words[0]) : server.getConsoleSender();
                String name = byPlayer ? words[1] : "/" + words[0];
                command(name).execute(sender, name.substring(1), Arrays.copyOfRange(words, byPlayer ? 2 : 1, words.length));
            }
        }
    }

    private PluginCommand command(String slashName) {
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (plugin instanceof JavaPlugin && ((JavaPlugin) plugin).getCommand(slashName.substring(1)) != null) {
                return ((JavaPlugin) plugin).getCommand(slashName.substring(1));
            }
        }
        throw new IllegalArgumentException("Unknown command " + slashName);
    }

    private Player player(String name) {
        Player player = server.players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    /** A player by name, or a living entity by id. */
    private LivingEntity living(String nameOrId) {
        if (server.players.containsKey(nameOrId)) {
            return server.players.get(nameOrId);
        }
        Mob mob = mobs.get(Integer.parseInt(nameOrId));
        if (mob == null) {
            throw new IllegalArgumentException("No entity " + nameOrId);
        }
        return mob;
    }

    /** Fires the damage event; what is left of the damage is taken off, and at 0 health the victim dies. */
    private void hit(Entity damager, LivingEntity attacker, LivingEntity victim, double amount) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || !victim.isValid()) {
            return;
        }
        double health = Math.max(0, victim.getHealth() - event.getDamage());
        victim.setHealth(health);
        System.out.printf("[damage] %s took %.2f, health %.2f%n", victim.getName(), event.getDamage(), health);
        if (health == 0 && victim instanceof Mob) {
            Mob mob = (Mob) victim;
            mob.dead = true;
            mob.killer = attacker instanceof Player ? (Player) attacker : null;
            mob.getWorld().getEntities().remove(mob);
            // The drop list starts empty, whereas Bukkit hands EntityDeathEvent the mob's normal
            // loot, so plugins here see only the drops they add themselves.
            EntityDeathEvent death = new EntityDeathEvent(mob, new ArrayList<>());
            Bukkit.getPluginManager().callEvent(death);
            System.out.println("[death] " + mob.getName() + " dropped " + death.getDrops());
        }
    }

    private static void view(Gamer gamer) {
        Inventory inventory = gamer.openInventory;
        if (inventory == null) {
            System.out.println("[view] " + gamer.getName() + " has no window open");
            return;
        }
        System.out.println("[view] " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                System.out.println("[view] " + slot + ": " + inventory.getItem(slot));
            }
        }
    }
}
