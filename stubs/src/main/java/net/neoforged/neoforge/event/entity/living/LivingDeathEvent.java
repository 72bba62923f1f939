package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

// Stand-in for NeoForge's LivingDeathEvent: posted when a living entity is about to die; cancelling keeps it alive.
public class LivingDeathEvent extends Event implements ICancellableEvent {
    private final Entity entity;
    private final DamageSource source;

    public LivingDeathEvent(Entity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }
}
