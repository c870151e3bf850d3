/* Stand-in server (see README): part of the plain console host that runs the plugin; not Minecraft. */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Animals;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;

/** A living entity of the stand-in world, known on the console by its id. */
public class Mob implements LivingEntity {
    final int id;
    private final EntityType type;
    private final UUID uuid = UUID.randomUUID();
    private final World world;
    private final AttributeInstance maxHealth;
    private final AttributeInstance speed;
    private double health;
    private String customName;
    boolean dead;
    Player killer;

    Mob(int id, EntityType type, World world, double maxHealth, double speed) {
        this.id = id;
        this.type = type;
        this.world = world;
        this.maxHealth = new AttributeInstance(maxHealth);
        this.speed = new AttributeInstance(speed);
        this.health = maxHealth;
    }

    /** Zombies, skeletons, creepers and spiders are monsters; cows, pigs, sheep and chickens animals. */
    static Mob create(int id, EntityType type, World world) {
        return switch (type) {
            case ZOMBIE, SKELETON, CREEPER, SPIDER -> new Hostile(id, type, world);
            case COW, PIG, SHEEP, CHICKEN -> new Animal(id, type, world);
            default -> new Mob(id, type, world, 20, 0.25);
        };
    }

    static final class Hostile extends Mob implements Monster {
        Hostile(int id, EntityType type, World world) {
            super(id, type, world, 20, 0.23);
        }
    }

    static final class Animal extends Mob implements Animals {
        Animal(int id, EntityType type, World world) {
            super(id, type, world, 10, 0.25);
        }
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isValid() {
        return !dead;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        // The location comes from the id (x is the id, y 64, z 0) and never changes, whereas a
        // Bukkit entity reports where it really is.
        return new Location(world, id, 64, 0);
    }

    @Override
    public String getName() {
        String name = type.name().toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getBaseValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getBaseValue());
        }
        this.health = health;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute other than max health gives the speed instance, whereas Bukkit gives the
        // attribute asked for, or null when the entity lacks it.
        return attribute == Attribute.GENERIC_MAX_HEALTH ? maxHealth : speed;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public String toString() {
        return "#" + id + " " + type + " name=" + customName + " health=" + health + "/"
                + maxHealth.getBaseValue() + " speed=" + speed.getBaseValue();
    }
}
