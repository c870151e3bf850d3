/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.entity;

import org.bukkit.entity.Entity;

public interface IEntity {
    /** The entity's custom name when it has one, else its own name. */
    static String getName(Entity entity) {
        return entity.getCustomName() != null ? entity.getCustomName() : entity.getName();
    }
}
