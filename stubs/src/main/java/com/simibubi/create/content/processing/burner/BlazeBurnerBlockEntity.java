/*
 * Create's burner is a SmartBlockEntity, but this stub extends plain BlockEntity, so behaviour
 * lookups on it give null.
 */
package com.simibubi.create.content.processing.burner;

import com.simibubi.create.AllItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Stand-in for Create's BlazeBurnerBlockEntity: burns furnace fuel (kindled, fading near the end) or
// blaze cakes (seething) for their burn time, and mirrors that into HEAT_LEVEL. Burning follows the level's
// game time: it catches up after every server tick (ServerTickEvent.Post), on tick() and before taking fuel.
public class BlazeBurnerBlockEntity extends BlockEntity {
    /** Most burn time the burner stores from regular fuel unless forced. */
    public static final int MAX_HEAT_CAPACITY = 10000;
    /** Below this many ticks left, a kindled burner shows as fading. */
    public static final int FADING_TICKS = 500;
    /** Burn time of one blaze cake. */
    public static final int BLAZE_CAKE_TICKS = 2000;

    /**
     * This fixed table stands in for the game's fuel lookup that Create uses, so fuels it lacks
     * and the patterns below miss, such as wool, boats or wooden tools, give 0 here.
     */
    private static final Map<String, Integer> FUEL = Map.ofEntries(
            Map.entry("minecraft:coal", 1600), Map.entry("minecraft:charcoal", 1600),
            Map.entry("minecraft:coal_block", 16000), Map.entry("minecraft:blaze_rod", 2400),
            Map.entry("minecraft:lava_bucket", 20000), Map.entry("minecraft:dried_kelp_block", 4001),
            Map.entry("minecraft:stick", 100), Map.entry("minecraft:bamboo", 50),
            Map.entry("minecraft:scaffolding", 50), Map.entry("minecraft:bookshelf", 300));

    public enum FuelType { NONE, NORMAL, SPECIAL }

    private static final Set<BlazeBurnerBlockEntity> LOADED = Collections.newSetFromMap(new WeakHashMap<>());

    static {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> {
            List<BlazeBurnerBlockEntity> burners;
            synchronized (LOADED) {
                LOADED.removeIf(BlockEntity::isRemoved);
                burners = new ArrayList<>(LOADED);
            }
            burners.forEach(BlazeBurnerBlockEntity::tick);
        });
    }

    private FuelType activeFuel = FuelType.NONE;
    private int remainingBurnTime;
    private long lastGameTime;

    public BlazeBurnerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Furnace burn time of an item (0 when it is no fuel). */
    public static int burnTime(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return 0;
        Integer t = FUEL.get(id.toString());
        if (t != null) return t;
        String path = id.getPath();
        if (!"minecraft".equals(id.getNamespace())) return 0;
        // These suffix tests also give 300 to crimson and warped stems, hyphae, planks, fences and
        // gates, which furnaces in the game don't burn.
        if (path.endsWith("_planks") || path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem")
                || path.endsWith("_hyphae") || path.endsWith("_fence") || path.endsWith("_fence_gate")) return 300;
        // Any slab without stone or brick in its name gets 150 here, so quartz, andesite or
        // crimson slabs count as fuel, though furnaces in the game refuse them.
        if (path.endsWith("_slab") && !path.contains("stone") && !path.contains("brick")) return 150;
        if (path.endsWith("_sapling")) return 100;
        return 0;
    }

    private static boolean isBlazeCake(Item item) {
        return AllItems.BLAZE_CAKE.get() == item;
    }

    /** Takes one of {@code stack} as fuel unless refused; with {@code simulate} only answers. */
    public boolean tryUpdateFuel(ItemStack stack, boolean forceOverflow, boolean simulate) {
        if (stack.isEmpty()) return false;
        tick();
        FuelType type;
        int time;
        if (isBlazeCake(stack.getItem())) {
            type = FuelType.SPECIAL;
            time = BLAZE_CAKE_TICKS;
        } else {
            time = burnTime(stack);
            if (time <= 0) return false;
            type = FuelType.NORMAL;
        }
        if (type.ordinal() < activeFuel.ordinal()) return false;
        int newTime;
        if (type == activeFuel) {
            if (remainingBurnTime > 0 && remainingBurnTime + time > MAX_HEAT_CAPACITY && !forceOverflow) return false;
            newTime = remainingBurnTime + time;
        } else {
            newTime = time;
        }
        if (simulate) return true;
        activeFuel = type;
        remainingBurnTime = newTime;
        updateBlockState();
        setChanged();
        return true;
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        lastGameTime = level == null ? 0 : level.getGameTime();
        synchronized (LOADED) {
            LOADED.add(this);
        }
    }

    /** Burns for the game time passed since the last update. */
    public void tick() {
        Level level = getLevel();
        if (level == null) return;
        long now = level.getGameTime();
        long elapsed = Math.max(0, now - lastGameTime);
        lastGameTime = now;
        if (elapsed > 0 && remainingBurnTime > 0) {
            remainingBurnTime = (int) Math.max(0, remainingBurnTime - elapsed);
            if (remainingBurnTime == 0) activeFuel = FuelType.NONE;
        }
        updateBlockState();
    }

    public BlazeBurnerBlock.HeatLevel getHeatLevelFromFuel() {
        return switch (activeFuel) {
            case NONE -> BlazeBurnerBlock.HeatLevel.SMOULDERING;
            case SPECIAL -> BlazeBurnerBlock.HeatLevel.SEETHING;
            case NORMAL -> remainingBurnTime < FADING_TICKS
                    ? BlazeBurnerBlock.HeatLevel.FADING : BlazeBurnerBlock.HeatLevel.KINDLED;
        };
    }

    private void updateBlockState() {
        Level level = getLevel();
        if (level == null) return;
        BlockState state = level.getBlockState(getBlockPos());
        if (!state.hasProperty(BlazeBurnerBlock.HEAT_LEVEL)) return;
        BlazeBurnerBlock.HeatLevel heat = getHeatLevelFromFuel();
        if (state.getValue(BlazeBurnerBlock.HEAT_LEVEL) != heat) {
            level.setBlock(getBlockPos(), state.setValue(BlazeBurnerBlock.HEAT_LEVEL, heat), 3);
        }
    }

    public FuelType getActiveFuel() {
        return activeFuel;
    }

    public int getRemainingBurnTime() {
        return remainingBurnTime;
    }

    /** Host-side: sets the fuel state directly. */
    public void setFuel(FuelType type, int burnTime) {
        activeFuel = burnTime <= 0 ? FuelType.NONE : type;
        remainingBurnTime = Math.max(0, burnTime);
        updateBlockState();
    }
}
