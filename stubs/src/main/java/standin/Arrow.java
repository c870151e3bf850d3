/* Stand-in server (see README): part of the plain console host that runs the plugin; not Minecraft. */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;

/** The arrow of a shoot line; it lives only for the hit. */
final class Arrow implements Projectile {
    private final LivingEntity shooter;
    private final UUID uuid = UUID.randomUUID();

    Arrow(LivingEntity shooter) {
        this.shooter = shooter;
    }

    @Override
    public LivingEntity getShooter() {
        return shooter;
    }

    @Override
    public EntityType getType() {
        return EntityType.ARROW;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public World getWorld() {
        return shooter.getWorld();
    }

    @Override
    public Location getLocation() {
        return shooter.getLocation();
    }

    @Override
    public String getName() {
        return "Arrow";
    }

    @Override
    public String getCustomName() {
        return null;
    }

    @Override
    public void setCustomName(String name) {
    }
}
