package net.minecraft.world.entity.vehicle;

import java.util.Locale;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// Stand-in for Minecraft's Boat: a vehicle for up to two passengers, of some wood type.
public class Boat extends Entity {
    private Type variant = Type.OAK;

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    public Type getVariant() {
        return variant;
    }

    public void setVariant(Type variant) {
        this.variant = variant;
    }

    protected int getMaxPassengers() {
        return 2;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().size() < getMaxPassengers();
    }

    public enum Type {
        OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, CHERRY, DARK_OAK, MANGROVE, BAMBOO;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** The type with this name; oak when there is none. */
        public static Type byName(String name) {
            for (Type t : values()) {
                if (t.getName().equals(name)) return t;
            }
            return OAK;
        }
    }
}
