package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.properties.Property;

// Stand-in for Minecraft's BlockState: a block plus its property values; a value (equal by block and values).
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isInTag(tag);
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>> java.util.Optional<T> getOptionalValue(Property<T> property) {
        return hasProperty(property) ? java.util.Optional.of(getValue(property)) : java.util.Optional.empty();
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        // Each change builds a new state rather than fetching one of the block's precomputed
        // states, so equal states can be distinct objects.
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        return new BlockState(block, m);
    }

    public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : this;
    }

    public boolean isAir() {
        return block.properties().isAir;
    }

    public boolean canBeReplaced() {
        return block.properties().replaceable;
    }

    public boolean isSolid() {
        return block.properties().solid;
    }

    /** Whether entities are stopped by this block (it has collision). */
    public boolean blocksMotion() {
        return block.properties().hasCollision;
    }

    public boolean liquid() {
        return block.properties().liquid;
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public SoundType getSoundType() {
        return block.properties().soundType;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos);
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.isFaceSturdy(this, level, pos, face);
    }

    public boolean isSignalSource() {
        return block.isSignalSource(this);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return block.getSignal(this, level, pos, direction);
    }

    /**
     * Compares by block identity and values; the game keeps one object per state and compares by
     * identity, so code run against this stub must use equals, not ==.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof BlockState s && s.block == block && s.values.equals(values));
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        return block + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + nameOf(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String nameOf(Property p, Comparable v) {
        return p.getName(v);
    }
}
