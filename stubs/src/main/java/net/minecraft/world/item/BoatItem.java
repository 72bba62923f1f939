package net.minecraft.world.item;

import net.minecraft.world.entity.vehicle.Boat;

// Stand-in for Minecraft's BoatItem: the item of a boat of some wood (with or without a chest).
public class BoatItem extends Item {
    private final boolean hasChest;
    private final Boat.Type type;

    public BoatItem(boolean hasChest, Boat.Type type, Properties properties) {
        super(properties);
        this.hasChest = hasChest;
        this.type = type;
    }

    public boolean hasChest() {
        return hasChest;
    }

    public Boat.Type getType() {
        return type;
    }
}
