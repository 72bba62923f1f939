/*
 * Runs a tree farm from the colony tick. Each tick asks for fuel, steps `TreeFarmDriver` with the
 * cached plot positions and the harvest cycle, asks for saplings, and calls a courier once the
 * cycle is idle and harvest sits in the hut. The `HarvestCycle` is built lazily from the
 * `savedCycle` map and folded back into it on state changes, on upgrade and in NBT. Plot positions
 * are cached per building level. The driver step fills the shared `powerOut` and `extra` fields,
 * which `problems`, `saplingsShort` and `statusLines` read afterwards, and a fingerprint string
 * decides when `markDirty` resyncs the window.
 */
package com.albevo.building;

import com.albevo.Config;
import com.albevo.courier.FactoryCouriers;
import com.albevo.factory.PickupPolicy;
import com.albevo.factory.power.FuelSupply;
import com.albevo.farm.CycleState;
import com.albevo.farm.FarmDriver;
import com.albevo.farm.FarmPositions;
import com.albevo.farm.HarvestCycle;
import com.albevo.farm.ProbeReading;
import com.albevo.farm.Problem;
import com.albevo.farm.TreeClearing;
import com.albevo.farm.TreeFarmDriver;
import com.albevo.farm.TreeFarmStatus;
import com.albevo.farm.TreeSaplings;
import com.albevo.farm.layout.FarmLayout;
import com.albevo.farm.layout.FarmPart;
import com.albevo.placement.ManualFinishTracker;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Tree Farm: runs the harvest cycle over the tree plots, requests saplings and fuel, and calls a courier for the harvest. From level 2 the deployers replant; at level 1 the lumberjack does. */
public class BuildingTreeFarm extends AbstractBuilding implements IColonyFactory {
    public static final String SCHEMATIC_NAME = "treefarm";
    public static final int MAX_LEVEL = 3;
    public static final String READY_KEY = "albevo.notice.treefarm.ready";

    /**
     * Key of a nested compound that holds the cycle's saved long values, one entry per map key.
     */
    private static final String TAG_CYCLE = "ccCycle";
    private static final String TAG_ENABLED = "ccEnabled";

    /** Saplings asked for per request. */
    private static final int SAPLING_REQUEST = 32;

    private boolean enabled = true;
    /**
     * Stored form of the cycle; it is the source of truth while `cycle` is null.
     */
    private Map<String, Long> savedCycle = new HashMap<>();
    /**
     * Built from `savedCycle` on first use by `cycle()` and dropped on upgrade or load.
     */
    private @Nullable HarvestCycle cycle;
    private @Nullable FarmPositions positions;
    /**
     * Level that `positions` was computed for; -1 forces the first computation.
     */
    private int positionsLevel = -1;

    private @Nullable ProbeReading lastReading;
    /** Extra readings from the last driver step. */
    private final TreeFarmDriver.Extra[] extra = {TreeFarmDriver.Extra.NONE};
    /** Power feed status from the last driver step. */
    private final FarmDriver.PowerOut powerOut =
        new FarmDriver.PowerOut();
    /**
     * Last window fingerprint; it starts empty, so the first tick always marks dirty.
     */
    private String shown = "";

    public BuildingTreeFarm(IColony colony, BlockPos pos) {
        super(colony, pos);
        // keep saplings in the hut, and fuel from level 3 on
        keepX.put(stack -> TreeSaplings.allowed(this, stack), new Tuple<>(SAPLING_REQUEST * 2, true));
        // The level is checked each time the predicate runs, so this entry, registered at
        // construction, holds fuel only once the hut reaches level 3.
        keepX.put(stack -> getBuildingLevel() >= FuelSupply.BLAZE_LEVEL && FuelSupply.allowed(this, stack),
            new Tuple<>(FuelSupply.REFILL.upTo(), true));
    }

    @Override
    protected boolean keepFood() {
        return false;
    }

    @Override
    public @NotNull String getSchematicName() {
        return SCHEMATIC_NAME;
    }

    @Override
    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    /**
     * `Long.MIN_VALUE` means no stall has been recorded, or the trees have since been cleared.
     */
    private long lastStall = Long.MIN_VALUE;
    /**
     * 12,000 ticks, ten minutes at the standard 20 ticks per second.
     */
    private static final long CLEAR_AFTER_STALL = 12_000L;

    /** Trees standing in the way: reported only for a while after the last stall. */
    public List<BlockPos> treesInTheWay() {
        if (!isBuilt() || getBuildingLevel() < 1 || lastStall == Long.MIN_VALUE) return List.of();
        if (!(getColony().getWorld() instanceof ServerLevel sl)) return List.of();
        // With a stall recorded at tick 50,000, tick 62,001 gives 12,001 ticks, past the window,
        // so the list is empty.
        if (sl.getGameTime() - lastStall > CLEAR_AFTER_STALL) return List.of();
        return TreeClearing.inTheWay(sl, positions().trees().plots());
    }
    public void treesCleared() {
        // Resets the stall marker so `treesInTheWay` reports nothing until the cycle blocks again.
        lastStall = Long.MIN_VALUE;
    }

    /** The tree plots. */
    public List<BlockPos> plots() {
        return positions().trees().plots();
    }

    /** Plots to plant by hand right now: only at level 1 while the cycle is idle. */
    public List<BlockPos> plotsToPlant() {
        if (!isBuilt() || getBuildingLevel() != 1 || state() != CycleState.IDLE
            || !(getColony().getWorld() instanceof ServerLevel level)) return List.of();
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos plot : positions().trees().plots()) {
            // Each plot is checked against the world now, so the list reflects current blocks
            // rather than cycle state.
            if (TreeFarmDriver.plantable(level, plot)) out.add(plot);
        }
        return out;
    }

    @Override
    public void onColonyTick(IColony colony) {
        super.onColonyTick(colony);
        if (!isBuilt() || getBuildingLevel() < 1 || !(colony.getWorld() instanceof ServerLevel level)) return;
        FarmPositions p = positions();
        HarvestCycle c = cycle();
        // Taken before the step so a state change can be detected and saved.
        CycleState before = c.state();
        IItemHandler inv = getItemHandlerCap();
        if (inv == null) {
            // With no item capability, an empty zero-slot handler lets the driver run with no
            // stock, and no fuel is requested.
            inv = new ItemStackHandler(0);
        } else if (enabled) {
            FuelSupply.request(this, inv);
        }
        // Replanting by deployers is passed as level 2 or higher; the step fills `powerOut` and
        // `extra` for the code below.
        lastReading = TreeFarmDriver.step(level, p, c, enabled, level.getGameTime(),
            inv, st -> FuelSupply.allowed(this, st),
            st -> TreeSaplings.allowed(this, st),
            getBuildingLevel() >= 2, powerOut, extra);
        // Runs after the step so the shortfall uses the fresh sapling counts in `extra`.
        if (enabled) requestSaplings();
        // Saved only when the state changes; progress within a state reaches NBT because
        // `serializeNBT` prefers the live cycle.
        if (c.state() != before) savedCycle = c.save();
        // Refreshed every tick while blocked, so the trees-in-the-way window counts from the last
        // blocked tick.
        if (c.state() == CycleState.BLOCKED) lastStall = level.getGameTime();
        String now = c.state() + "/" + extra[0] + "/" + problems() + "/" + enabled;
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
        // A pickup is asked for only when idle, when the hut holds something other than saplings
        // or fuel, and when no pickup is already open, so requests don't pile up.
        if (c.state() == CycleState.IDLE && racksHaveHarvest(inv) && !hasOpenPickup()) {
            FactoryCouriers.requestPickup(this);
        }
    }

    /** Saplings missing: all plots from level 2 on, else the empty ones, minus stock aboard and in the hut. */
    private int saplingsShort() {
        var e = extra[0];
        // At level 2 with 8 plots, 3 saplings aboard and 2 in the hut, the shortfall is 3; at
        // level 1 with 2 empty plots and 5 in stock it is -3, so nothing is asked for.
        int need = getBuildingLevel() >= 2 ? e.plots() : e.empty();
        return need - e.saplingsAboard() - e.saplingsInBuilding();
    }

    /** Put the shortfall on the board: one open sapling request at a time, and only while saplings are actually needed. */
    private void requestSaplings() {
        if (saplingsShort() <= 0 || hasOpenSaplingRequest()) return;
        var ask = TreeSaplings.firstAllowed(this);
        // Nothing is asked for when no allowed sapling exists; otherwise a fixed batch of 32 of
        // the first allowed kind is requested.
        if (ask != null) createRequest(new Stack(new ItemStack(ask), SAPLING_REQUEST, 1), false);
    }

    private boolean hasOpenSaplingRequest() {
        // Any open stack request for a growable item counts, whatever sapling kind it names.
        return getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).stream().anyMatch(r -> r.getRequest() instanceof Stack s && TreeSaplings.growable(s.getStack()));
    }

    private boolean racksHaveHarvest(IItemHandler inv) {
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            // Harvest is anything that is neither a kept sapling nor kept fuel, so the hut's own
            // stock never triggers a pickup.
            if (!s.isEmpty() && !TreeSaplings.allowed(this, s) && !FuelSupply.allowed(this, s)) return true;
        }
        return false;
    }

    @Override
    public void onUpgradeComplete(@Nullable Blueprint blueprint, int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // geometry changed: fold progress into the stored form first
        if (cycle != null) savedCycle = cycle.save();
        // Dropped so `positions()` recomputes them for the new geometry.
        positions = null;
        cycle = null;
        if (newLevel > 0) {
            MessageUtils.format(
                Component.translatable(READY_KEY,
                    Component.translatable(getBuildingDisplayName()),
                    FarmLayout.trees(newLevel).cells(FarmPart.TREE_PLOT).size(),
                    Component.translatable(newLevel >= 2
                        ? "albevo.treefarm.replant.deployers"
                        : "albevo.treefarm.replant.lumberjack"))
            ).sendTo(getColony()).forManagers();
        }
    }

    // -- state ---------------------------------------------------------------

    private FarmPositions positions() {
        // Recomputed whenever the building level differs from the cached one.
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = FarmPositions.trees(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    private HarvestCycle cycle() {
        if (cycle == null) {
            // no practical cap on the harvest size
            cycle = HarvestCycle.load(savedCycle, Config.RIPE_THRESHOLD.get(),
                Long.MAX_VALUE / 4, FarmDriver.travelTimeoutTicks(Math.max(1, getBuildingLevel()), Config.TRAVEL_TIMEOUT_FACTOR.get()) * 3L);
        }
        return cycle;
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
        // A fresh map keeps keys from an earlier load from lingering; a missing cycle tag reads as
        // an empty compound, giving an empty map.
        savedCycle = new HashMap<>();
        CompoundTag c = compound.getCompound(TAG_CYCLE);
        for (String key : c.getAllKeys()) savedCycle.put(key, c.getLong(key));
        // Cleared so the next `cycle()` call rebuilds from the loaded values.
        cycle = null;
    }

    @Override
    public CompoundTag serializeNBT(@NotNull HolderLookup.Provider provider) {
        CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        CompoundTag c = new CompoundTag();
        (cycle != null ? cycle.save() : savedCycle).forEach(c::putLong);
        compound.put(TAG_CYCLE, c);
        return compound;
    }

    /** Current cycle state; IDLE before the cycle is loaded. */
    public CycleState state() {
        return cycle != null ? cycle.state() : CycleState.IDLE;
    }

    public Set<Problem> problems() {
        EnumSet<Problem> out = EnumSet.noneOf(Problem.class);
        // Before the cycle is loaded, only the power-feed conditions can appear.
        if (cycle != null) out.addAll(cycle.problems());
        // power feed conditions besides what the cycle reports
        if (powerOut.status.waterLow()) out.add(Problem.NO_BOILER_WATER);
        if (powerOut.status.fuelLow()) out.add(Problem.WAITING_FOR_FUEL);
        return out;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Unlike the steam plant, no step runs here; the change reaches the world and the window
        // on the next colony tick.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            markDirty();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void serializeToView(@NotNull RegistryFriendlyByteBuf buf, boolean fullSync) {
        super.serializeToView(buf, fullSync);
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), -1));
    }

    @Override
    public int getPickUpPriority() {
        return PickupPolicy.priority(super.getPickUpPriority());
    }

    private boolean hasOpenPickup() {
        // Any open pickup request counts, whoever created it.
        return !getOpenRequestsByRequestableType()
            .getOrDefault(TypeConstants.PICKUP, List.of()).isEmpty();
    }

    @Override
    public boolean isControllerAt(BlockPos pos) {
        // Level 0 has no layout, so nothing counts as the controller.
        return getBuildingLevel() > 0 && positions().controller().equals(pos);
    }

    @Override
    public List<Component> statusLines() {
        List<Component> lines = new ArrayList<>(TreeFarmStatus.lines(state(), problems(), enabled,
            extra[0], Config.RIPE_THRESHOLD.get(), getBuildingLevel() >= 2,
            // "needs saplings" only when none are aboard or in the hut
            saplingsShort() > 0 && extra[0].saplingsAboard() + extra[0].saplingsInBuilding() == 0));
        // blocks inside the farm still waiting to be finished by hand
        var level = getColony().getWorld();
        // Only on the server and on a built level, each pending manual-finish block inside the
        // farm's bounds adds a line with its block name and coordinates.
        if (level instanceof ServerLevel sl && getBuildingLevel() > 0) {
            var p = positions();
            for (var e : ManualFinishTracker.pending(
                    sl, p.min(), p.max())) {
                lines.add(Component.translatable("albevo.notice.manual.line",
                    e.state().getBlock().getName(),
                    e.pos().getX(), e.pos().getY(), e.pos().getZ()));
            }
        }
        return lines;
    }
}
