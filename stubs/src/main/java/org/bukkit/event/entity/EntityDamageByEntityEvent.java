// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

import stubs.CancellableEvent;

/** One entity hits another; cancelled, no damage is done. */
public class EntityDamageByEntityEvent extends CancellableEvent {

    private final Entity damager;
    private final Entity entity;

    public EntityDamageByEntityEvent(Entity damager, Entity entity) {
        this.damager = damager;
        this.entity = entity;
    }

    public Entity getDamager() {
        return damager;
    }

    /** The entity that is hit. */
    public Entity getEntity() {
        return entity;
    }
}
