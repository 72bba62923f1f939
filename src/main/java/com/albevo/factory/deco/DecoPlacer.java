/*
 * Builds a ready-to-place block state for a decoration part. block looks up DecoPalette's
 * createdeco id in the block registry. stateFor starts from that block's default state and sets
 * per-part properties derived from the facing through with, which leaves the state unchanged for
 * any property the block lacks.
 */
package com.albevo.factory.deco;

import com.albevo.factory.cobble.place.CobblePlacer;
import com.albevo.farm.layout.Facing;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Resolves a createdeco palette {@link DecoPart} to a real {@link Block} via
 * {@link DecoPalette}, then builds an oriented {@link BlockState}.
 *
 * <p>Properties are set by name and silently skipped when the block lacks them.
 */
public final class DecoPlacer {

    private DecoPlacer() {}

    /** The registered block for {@code part} at {@code level}, if any. */
    public static Optional<Block> block(DecoPart part, int level) {
        final ResourceLocation id =
                ResourceLocation.fromNamespaceAndPath(DecoPalette.NS, DecoPalette.id(part, level));
        return BuiltInRegistries.BLOCK.getOptional(id);
    }

    /** An oriented state for {@code part} at {@code level} facing {@code facing}; air if the block is missing. */
    public static BlockState stateFor(DecoPart part, int level, Facing facing) {
        final Optional<Block> b = block(part, level);
        // A missing block yields air, so placing the result clears the cell rather than failing.
        if (b.isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState s = b.get().defaultBlockState();

        final Direction dir = CobblePlacer.direction(facing);
        // Horizontal properties are keyed by the direction's serialized name; e.g. a north facing
        // sets the railing's north property to true.
        final String h = dir.getSerializedName();
        switch (part) {
            case CATWALK -> {
                s = with(s, "bottom", "false");
            }
            case RAILING -> s = with(s, h, "true");
            case LAMP, LAMP_WARN -> {
                s = with(s, "facing", h);
                s = with(s, "inverted", "true");
                s = with(s, "lit", "true");
            }
            case SUPPORT -> s = with(s, "facing", h);
            // Sheets take only the axis of the facing, so north and south give the same state.
            case SHEET -> s = with(s, "axis", dir.getAxis().getName());
            case WINDOW -> { /* defaults are fine */ }
            case DECAL_FIRE, DECAL_FLUID, DECAL_ELECTRIC, DECAL_CROSS -> {
                s = with(s, "face", "wall");   // attached to a wall
                s = with(s, "facing", h);
            }
            default -> { }
        }
        return s;
    }

    /** Set {@code property} (by name) to {@code valueName} on {@code s}; no-op if absent or invalid. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static BlockState with(BlockState s, String property, String valueName) {
        final Property<?> p = s.getBlock().getStateDefinition().getProperty(property);
        if (p == null) return s;
        // Value names are lower-cased before parsing; a name the property can't parse leaves the
        // state as it was.
        final Optional<? extends Comparable<?>> v = p.getValue(valueName.toLowerCase(Locale.ROOT));
        if (v.isEmpty()) return s;
        // Raw casts are needed because the compiler can't tie the wildcard property's value type
        // to the parsed value.
        return s.setValue((Property) p, (Comparable) v.get());
    }
}
