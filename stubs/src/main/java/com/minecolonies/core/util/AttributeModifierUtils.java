package com.minecolonies.core.util;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

// Stand-in for MineColonies's AttributeModifierUtils: replaces an entity's attribute modifier of the same id.
public final class AttributeModifierUtils {
    private AttributeModifierUtils() {
    }

    public static void addModifier(final LivingEntity entity, final AttributeModifier modifier, final Holder<Attribute> attribute) {
        final AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        instance.removeModifier(modifier.id());
        instance.addPermanentModifier(modifier);
    }

    public static void removeModifier(final LivingEntity entity, final AttributeModifier modifier, final Holder<Attribute> attribute) {
        final AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(modifier.id());
        }
    }
}
