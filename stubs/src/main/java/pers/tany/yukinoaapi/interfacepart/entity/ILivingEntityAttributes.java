/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;

public interface ILivingEntityAttributes {
    static double getMaxHealth(LivingEntity entity) {
        return entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
    }

    /** Sets the maximum health; with heal set, the entity's health is filled up to it. */
    static void setMaxHealth(LivingEntity entity, double maxHealth, boolean heal) {
        entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(maxHealth);
        entity.setHealth(heal ? maxHealth : Math.min(entity.getHealth(), maxHealth));
    }

    static double getMovementSpeed(LivingEntity entity) {
        return entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getBaseValue();
    }

    static void setMovementSpeed(LivingEntity entity, double speed) {
        entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(speed);
    }
}
