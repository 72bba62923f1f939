package net.minecraft.world.entity.ai.attributes;

// Stand-in for Minecraft's Attribute: a named numeric property of living entities with a default value.
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
