/*
 * Pairs an immutable block position with a dimension key and compares locations by position plus
 * dimension id, a null dimension counting as the empty id; its factory writes both to NBT or a
 * byte buffer and reads them back.
 */
package com.minecolonies.core.colony.requestsystem.locations;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for MineColonies's StaticLocation: a fixed block position in a dimension (value equality).
public final class StaticLocation implements ILocation {
    /** Dimension keys seen so far, by their id, so saved locations can be read back. */
    private static final Map<String, ResourceKey<Level>> DIMENSIONS = new ConcurrentHashMap<>();

    private final BlockPos pos;
    private final ResourceKey<Level> dimension;

    public StaticLocation(BlockPos pos, ResourceKey<Level> dimension) {
        this.pos = pos.immutable();
        this.dimension = dimension;
        if (dimension != null) {
            DIMENSIONS.putIfAbsent(dimension.location().toString(), dimension);
        }
    }

    @Override
    public BlockPos getInDimensionLocation() {
        return pos;
    }

    @Override
    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    private String dimensionId() {
        return dimension == null ? "" : dimension.location().toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StaticLocation l && l.pos.equals(pos) && l.dimensionId().equals(dimensionId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(pos, dimensionId());
    }

    @Override
    public String toString() {
        return "StaticLocation{" + pos + " in " + dimensionId() + "}";
    }

    /** Makes, saves and reads static locations for the factory controller. */
    public static final class Factory implements IFactory<Object, StaticLocation> {
        @Override
        public TypeToken<? extends StaticLocation> getFactoryOutputType() {
            return TypeToken.of(StaticLocation.class);
        }

        @Override
        public TypeToken<? extends Object> getFactoryInputType() {
            return TypeToken.of(Object.class);
        }

        @Override
        public StaticLocation getNewInstance(IFactoryController controller, Object input, Object... context) {
            if (input instanceof ILocation l) {
                return new StaticLocation(l.getInDimensionLocation(), l.getDimension());
            }
            @SuppressWarnings("unchecked")
            ResourceKey<Level> dim = context.length > 0 ? (ResourceKey<Level>) context[0] : null;
            return new StaticLocation((BlockPos) input, dim);
        }

        @Override
        public CompoundTag serialize(HolderLookup.Provider provider, IFactoryController controller, StaticLocation location) {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Pos", location.pos.asLong());
            tag.putString("Dimension", location.dimensionId());
            return tag;
        }

        @Override
        public StaticLocation deserialize(HolderLookup.Provider provider, IFactoryController controller, CompoundTag tag) {
            // Dimension keys are looked up only among those a constructor has already seen in this
            // run, so an unseen id reads back as null in this stub, whereas Minecraft's
            // ResourceKey.create can build a key from the id itself.
            return new StaticLocation(BlockPos.of(tag.getLong("Pos")), DIMENSIONS.get(tag.getString("Dimension")));
        }

        @Override
        public void serialize(IFactoryController controller, StaticLocation location, RegistryFriendlyByteBuf buffer) {
            buffer.writeLong(location.pos.asLong());
            byte[] dim = location.dimensionId().getBytes(StandardCharsets.UTF_8);
            buffer.writeInt(dim.length);
            buffer.writeBytes(dim);
        }

        @Override
        public StaticLocation deserialize(IFactoryController controller, RegistryFriendlyByteBuf buffer) {
            BlockPos pos = BlockPos.of(buffer.readLong());
            byte[] dim = new byte[buffer.readInt()];
            buffer.readBytes(dim);
            return new StaticLocation(pos, DIMENSIONS.get(new String(dim, StandardCharsets.UTF_8)));
        }

        @Override
        public short getSerializationId() {
            return 2;
        }
    }
}
