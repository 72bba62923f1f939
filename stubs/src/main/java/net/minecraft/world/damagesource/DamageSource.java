package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

// Stand-in for Minecraft's DamageSource: what dealt damage (its type, and the entities involved if any).
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    /** Host-side: a source of the vanilla damage type with this key. */
    public DamageSource(ResourceKey<DamageType> key) {
        this(new Holder.Reference<>(key, new DamageType(key.location().getPath(), 0.0F)));
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public DamageType type() {
        return type.value();
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key.location());
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    /**
     * Uses the ".player" key whenever there is a causing entity; Minecraft then uses the plain key
     * with the attacker's name, keeping ".player" for a kill credit.
     */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String key = "death.attack." + getMsgId();
        return causingEntity != null ? Component.translatable(key + ".player", killed.getDisplayName(), causingEntity.getDisplayName())
                : Component.translatable(key, killed.getDisplayName());
    }

    public String getMsgId() {
        return type().msgId();
    }
}
