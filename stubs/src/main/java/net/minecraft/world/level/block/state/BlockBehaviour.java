package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.phys.BlockHitResult;

// Stand-in for Minecraft's BlockBehaviour: the block settings and the overridable per-state behaviour.
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /** Full cube when the block collides, else empty. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Always a full cube or nothing; the game derives the collision shape from the block's own
        // shape.
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** Whether the given face is a full face that can hold another block. */
    protected boolean isFaceSturdy(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        // Gives the same answer for every face, from the settings only; the game tests the face
        // against the block's support shape.
        return properties.hasCollision && properties.fullFaces;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** Block settings, as the builder chain of the game sets them. */
    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean isAir;
        boolean replaceable;
        boolean liquid;
        boolean solid = true;
        boolean fullFaces = true;

        public static Properties of() {
            return new Properties();
        }

        /** A copy of another block's settings. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            // Copies only the settings this stub has.
            Properties o = block.properties, p = new Properties();
            p.mapColor = o.mapColor;
            p.soundType = o.soundType;
            p.destroyTime = o.destroyTime;
            p.explosionResistance = o.explosionResistance;
            p.hasCollision = o.hasCollision;
            p.isAir = o.isAir;
            p.replaceable = o.replaceable;
            p.liquid = o.liquid;
            p.solid = o.solid;
            p.fullFaces = o.fullFaces;
            return p;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.solid = false;
            return this;
        }

        public Properties noOcclusion() {
            // Does nothing in this stub; in the game it marks the block as not occluding.
            return this;
        }

        /** Host-side: the block's faces are not full (doors, fences, lanterns...). */
        public Properties partialFaces() {
            this.fullFaces = false;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            // Does nothing in this stub; in the game drops then need the correct tool.
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties forceSolidOff() {
            this.solid = false;
            return this;
        }

        public float getDestroyTime() {
            return destroyTime;
        }

        public float getExplosionResistance() {
            return explosionResistance;
        }
    }
}
