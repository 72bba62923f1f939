package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Minecraft's Heightmap: the kinds of "highest block" columns a level answers.
public class Heightmap {
    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** Whether the state counts as the top of a column for this heightmap. */
        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
