/*
 * Drives a cobble factory hut. Each machineStep hands the cached block layout, the enabled and
 * stopped-for-full flags and the hut's fuel inventory to CobbleDriver. It keeps the returned
 * reading and feeds the reading's item total to an output meter. The colony tick uses that last
 * reading to decide on a courier pickup, and statusLines and serializeToView turn it, the meter
 * rate and the blocks still to be finished by hand into what the client window shows. Only the
 * enabled and stopped-for-full flags are saved; the reading, meter and layout live in memory and
 * start empty after a load.
 */
package com.albevo.building;

import com.albevo.courier.FactoryCouriers;
import com.albevo.factory.PickupPolicy;
import com.albevo.factory.cobble.CobbleDriver;
import com.albevo.factory.cobble.CobblePositions;
import com.albevo.factory.cobble.CobbleProblem;
import com.albevo.factory.cobble.CobbleRules;
import com.albevo.factory.cobble.CobbleStatus;
import com.albevo.factory.cobble.OutputMeter;
import com.albevo.factory.power.FuelSupply;
import com.albevo.placement.ManualFinishTracker;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Tuple;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildingCobbleFactory extends AbstractBuilding implements IColonyFactory {

    public static final String SCHEMATIC_NAME = "cobblefactory";
    /**
     * Highest level, and also the only level at which fuel is kept in stock.
     */
    public static final int MAX_LEVEL = 3;

    /**
     * Notices sent to managers after an upgrade; the no-lava one also carries how much lava is
     * missing.
     */
    public static final String READY_KEY = "albevo.notice.cobble.ready";
    public static final String NO_LAVA_KEY = "albevo.notice.cobble.no_lava";

    /**
     * NBT keys for the two saved flags; a save without the enabled key loads as enabled.
     */
    private static final String TAG_ENABLED = "ccEnabled";
    private static final String TAG_STOPPED_FULL = "ccStoppedFull";

    /**
     * Passed to every driver step, and fuel is only requested while it is true; saved.
     */
    private boolean enabled = true;
    /**
     * Copied from each reading and passed into the next step, so the driver's full stop carries
     * over between steps and across saves.
     */
    private boolean stoppedForFull;
    /**
     * Takes the item total at each step's game time; perMinute turns it into the rate shown in the
     * status and bucketed in statusKey.
     */
    private final OutputMeter meter = new OutputMeter();
    /**
     * Null until the first machineStep; the colony tick, problems and statusLines all read from
     * it, and it is not saved.
     */
    @Nullable
    private CobbleDriver.Reading lastReading;
    @Nullable
    private CobblePositions positions;
    /**
     * The building level the cached layout was built for.
     */
    private int positionsLevel = -1;
    /**
     * The last status key seen; a step marks the building dirty only when the new key differs from
     * it.
     */
    private String shown = "";

    public BuildingCobbleFactory(final IColony colony, final BlockPos pos) {
        super(colony, pos);
        // Keeps fuel stocked only at the top level and only for stacks FuelSupply allows, up to
        // its refill amount.
        keepX.put(stack -> getBuildingLevel() >= MAX_LEVEL && FuelSupply.allowed(this, stack),
                new Tuple<>(FuelSupply.REFILL.upTo(), true));
    }

    /** The hut's item cap, with fuel requested into it while the factory is enabled;
     *  an empty handler when the hut has none. */
    private IItemHandler fuelInventory() {
        final IItemHandler inv = getItemHandlerCap();
        // A zero-slot handler lets the driver run without a null check when the hut has no item
        // cap.
        if (inv == null) return new ItemStackHandler(0);
        // Fuel is requested on every fetch, so each machineStep and each upgrade check re-tests
        // the fuel stock.
        if (enabled) FuelSupply.request(this, inv);
        return inv;
    }

    // The hut does not stock food.
    protected boolean keepFood() {
        return false;
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return SCHEMATIC_NAME;
    }

    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    /**
     * Asks for a pickup when the last reading shows the racks filled far enough.
     */
    @Override
    public void onColonyTick(final IColony colony) {
        super.onColonyTick(colony);
        if (lastReading == null) return;
        // Example: 27 rack slots with 9 empty gives 18 used slots.
        final int usedSlots = lastReading.rackSlots() - lastReading.emptySlots();
        // The open-pickup check keeps a second pickup from being queued while one is still
        // pending.
        if (PickupPolicy.shouldRequest(usedSlots, lastReading.rackSlots(), hasOpenPickup(), false)) {
            FactoryCouriers.requestPickup(this);
        }
    }

    /**
     * Runs one step of the machinery, once the hut is built and at least level 1.
     */
    public void machineStep(final ServerLevel level) {
        if (!isBuilt() || getBuildingLevel() < 1) return;

        // The driver's fuel test is the same predicate as the keep rule, so both agree on what
        // counts as fuel.
        final CobbleDriver.Reading r = CobbleDriver.step(level, positions(), enabled, stoppedForFull,
                fuelInventory(), stack -> FuelSupply.allowed(this, stack));
        lastReading = r;
        // Stored so the next step and the next save see the driver's latest full stop.
        stoppedForFull = r.stoppedForFull();
        meter.record(level.getGameTime(), r.totalItems());

        // Only mark dirty when the status that the view shows has changed.
        final String now = statusKey(level);
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    /**
     * The part of the status that reaches the view, with the rate bucketed so a
     * small wobble does not count as a change.
     */
    private String statusKey(final ServerLevel level) {
        // Rates of 45 to 49 per minute all give bucket 9, so only a move to 50 or to 44 changes
        // the key; enabled, running and the problem set change it at once.
        return enabled + "/" + (lastReading != null && !lastReading.stopped())
                + "/" + problems(level)
                + "/" + meter.perMinute(level.getGameTime()) / 5;
    }

    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // Dropped so the next positions() call builds the layout for the new level.
        positions = null;
        // Level 0 has no machinery to test, so no notice is sent.
        if (newLevel <= 0) return;
        // Only the server steps machinery and sends notices.
        if (!(getColony().getWorld() instanceof ServerLevel level)) return;

        // One step right away, so the notice reflects the freshly built layout; this reading is
        // not stored in lastReading or stoppedForFull.
        final CobbleDriver.Reading r = CobbleDriver.step(level, positions(), enabled, stoppedForFull,
                fuelInventory(), stack -> FuelSupply.allowed(this, stack));
        final Component name = Component.translatable(getBuildingDisplayName());
        // Any missing lava gives the no-lava notice with its count; otherwise managers get the
        // ready notice.
        if (r.lavaMissing() > 0) {
            MessageUtils.format(Component.translatable(NO_LAVA_KEY, name, r.lavaMissing()))
                    .sendTo(getColony()).forManagers();
        } else {
            MessageUtils.format(Component.translatable(READY_KEY, name)).sendTo(getColony()).forManagers();
        }
    }

    /** Cached while the building level holds still. Not serialized. */
    private CobblePositions positions() {
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = CobblePositions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    /**
     * No reading yet means no problems. Otherwise CobbleRules weighs the last reading's power,
     * water, fuel, full-stop and lava figures plus the number of blocks still to be finished by
     * hand inside the layout's min-max box.
     */
    private Set<CobbleProblem> problems(final ServerLevel level) {
        if (lastReading == null) return Set.of();
        final CobblePositions p = positions();
        return CobbleRules.problems(lastReading.powered(),
                lastReading.power().waterLow(), lastReading.power().fuelLow(),
                lastReading.stoppedForFull(), lastReading.lavaMissing(),
                ManualFinishTracker.pendingCount(level, p.min(), p.max()));
    }

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
        // A missing key reads as false, so an old save starts without a full stop.
        stoppedForFull = compound.getBoolean(TAG_STOPPED_FULL);
    }

    @Override
    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider) {
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        compound.putBoolean(TAG_STOPPED_FULL, stoppedForFull);
        return compound;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // An unchanged value returns without marking dirty or running a step.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        markDirty();
        // Apply the change to the machinery right away.
        if (getColony().getWorld() instanceof ServerLevel level) machineStep(level);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getPickUpPriority() {
        return PickupPolicy.priority(super.getPickUpPriority());
    }

    private boolean hasOpenPickup() {
        // Any open request of the pickup type counts; an absent entry reads as an empty list.
        return !getOpenRequestsByRequestableType().getOrDefault(TypeConstants.PICKUP, List.of()).isEmpty();
    }

    @Override
    public boolean isControllerAt(final BlockPos pos) {
        // Level 0 has no layout, so no block is the controller there.
        return getBuildingLevel() > 0 && positions().controller().equals(pos);
    }

    @Override
    public void serializeToView(@NotNull final RegistryFriendlyByteBuf buf, final boolean fullSync) {
        super.serializeToView(buf, fullSync);
        // Uses the farm's view data format, which is why the cobble view can reuse the farm view
        // to read it.
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), -1));
    }

    /** The status lines, then one line per block still waiting to be finished by hand;
     *  just "stopped" off the server or below level 1. */
    @Override
    public List<Component> statusLines() {
        if (!(getColony().getWorld() instanceof ServerLevel level) || getBuildingLevel() < 1) {
            return List.of(Component.translatable("albevo.cobble.status.stopped"));
        }
        // The rate here is the raw meter value, not the bucketed one from statusKey.
        final List<Component> lines = new ArrayList<>(CobbleStatus.lines(
                enabled, lastReading != null && !lastReading.stopped(),
                meter.perMinute(level.getGameTime()), problems(level)));

        final CobblePositions p = positions();
        // Adds one line per block inside the layout's min-max box that is still waiting to be
        // finished by hand.
        for (final ManualFinishTracker.Entry entry : ManualFinishTracker.pending(level, p.min(), p.max())) {
            lines.add(Component.translatable("albevo.notice.manual.line",
                    entry.state().getBlock().getName(), entry.pos().getX(), entry.pos().getY(), entry.pos().getZ()));
        }
        return lines;
    }
}
