package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

// Stand-in for Minecraft's AttributeInstance: an entity's base value of an attribute plus its modifiers by id.
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public Collection<AttributeModifier> getModifiers() {
        return Collections.unmodifiableCollection(modifiers.values());
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifiers.containsKey(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        // Same as a transient modifier here; Minecraft also keeps permanent ones apart so they are
        // saved with the entity.
        addTransientModifier(modifier);
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    public boolean removeModifier(ResourceLocation id) {
        return modifiers.remove(id) != null;
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }

    /** base + sum(ADD_VALUE); then * (1 + sum(ADD_MULTIPLIED_BASE)); then * (1 + each ADD_MULTIPLIED_TOTAL). */
    public double getValue() {
        // Unlike Minecraft, the result is neither cached nor clamped to the attribute's allowed
        // range.
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) base += m.amount();
        }
        double v = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) v += base * m.amount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) v *= 1.0 + m.amount();
        }
        return v;
    }
}
