/*
 * Runs a gravel wash one step at a time. machineStep passes the cached machine positions, the
 * inventory and the on/off and washing switches to WashDriver. It keeps the returned reading and
 * uses it to keep fuel and cobblestone requested and to feed the produced total to an output
 * meter. The colony tick reads that same stored reading to decide on a courier pickup, and the
 * view's status lines are rebuilt from it too. Only the enabled, washing and stopped-for-full
 * flags are saved; the reading, the meter and the positions are held in memory only. Flipping
 * either switch runs a step at once.
 */
package com.albevo.building;

import com.albevo.courier.FactoryCouriers;
import com.albevo.factory.PickupPolicy;
import com.albevo.factory.RefillPolicy;
import com.albevo.factory.cobble.OutputMeter;
import com.albevo.factory.power.FuelSupply;
import com.albevo.factory.wash.WashDriver;
import com.albevo.factory.wash.WashPositions;
import com.albevo.factory.wash.WashProblem;
import com.albevo.factory.wash.WashRules;
import com.albevo.factory.wash.WashStatus;
import com.albevo.placement.ManualFinishTracker;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gravel wash building. The machine itself is run by {@link WashDriver}; this building keeps
 * cobblestone and fuel requested, calls pickups for the output and reports its status to the view.
 */
public class BuildingGravelWash extends AbstractBuilding implements IColonyFactory {

    public static final String SCHEMATIC_NAME = "gravelwash";
    public static final int MAX_LEVEL = 3;
    /** Chat-message key sent to managers when the wash is built or upgraded. */
    public static final String READY_KEY = "albevo.notice.wash.ready";
    /** Cobblestone kept in the building for its own use. */
    static final int KEEP_COBBLESTONE = 768;

    /**
     * NBT keys. A missing enabled or washing key reads back as true (see deserializeNBT).
     */
    private static final String TAG_ENABLED = "ccEnabled";
    private static final String TAG_WASHING = "ccWashing";
    private static final String TAG_STOPPED_FULL = "ccStoppedFull";

    /** Turned off: the machine stops. */
    private boolean enabled = true;
    /** Washing switch, toggled as the secondary state. */
    private boolean washing = true;
    /** The machine stopped because its output is full. */
    private boolean stoppedForFull;
    /** Total produced, fed to the output meter. */
    private int produced;
    /**
     * Gets the game time and the running produced total on each step, from which perMinute derives
     * the rate.
     */
    private final OutputMeter meter = new OutputMeter();
    /**
     * Result of the latest WashDriver.step. It is null until the first step, and every reader
     * (tick pickup, problems, status) treats null as nothing to report.
     */
    @Nullable private WashDriver.Reading lastReading;
    /**
     * Built lazily by positions(). It is cleared on upgrade and rebuilt whenever positionsLevel no
     * longer matches the building level.
     */
    @Nullable private WashPositions positions;
    /** The building level {@link #positions} was computed for. */
    private int positionsLevel = -1;
    /** Last status the client was shown — re-sync only when it changes. */
    private String shown = "";

    /**
     * Registers two keep rules in keepX. The first keeps every cobblestone stack up to
     * KEEP_COBBLESTONE. The second keeps fuel accepted by FuelSupply up to its refill ceiling, but
     * only at level 3 or above, because that predicate checks the level each time it is tested.
     */
    public BuildingGravelWash(final IColony colony, final BlockPos pos) {
        super(colony, pos);
        // Keep cobblestone stocked for washing.
        keepX.put(stack -> stack.is(Items.COBBLESTONE), new Tuple<>(KEEP_COBBLESTONE, true));
        // Fuel is kept from level 3 up.
        keepX.put(stack -> getBuildingLevel() >= FuelSupply.BLAZE_LEVEL
                        && FuelSupply.allowed(this, stack),
                new Tuple<>(FuelSupply.REFILL.upTo(), true));
    }

    protected boolean keepFood() {
        return false;
    }

    @Override
    public @NotNull String getSchematicName() {
        return SCHEMATIC_NAME;
    }

    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    /**
     * Works from the last machine step's reading: filled slots are rack slots minus empty ones.
     * For example, 20 rack slots with 2 empty passes 18 and 20 to PickupPolicy, along with whether
     * a pickup is already open. Before any step has run, nothing is requested.
     */
    @Override
    public void onColonyTick(final IColony colony) {
        super.onColonyTick(colony);
        // Call in a pickup when the output racks fill up.
        if (lastReading != null
                && PickupPolicy.shouldRequest(lastReading.rackSlots() - lastReading.emptySlots(),
                        lastReading.rackSlots(), hasOpenPickup(), false)) {
            FactoryCouriers.requestPickup(this);
        }
    }

    /**
     * One machine step: runs the wash, keeps fuel and cobblestone requested, and re-syncs the
     * status to the view when it changed.
     */
    public void machineStep(final ServerLevel level) {
        // Nothing runs until the building is built and at least level 1, since positions and
        // request sizes depend on the level.
        if (!isBuilt() || getBuildingLevel() < 1) {
            return;
        }
        final IItemHandler inventory = getItemHandlerCap();
        // With no item handler there is nothing to feed or collect, so the step is skipped and the
        // last reading stays as it was.
        if (inventory == null) {
            return;
        }
        // The fuel filter given to the driver is the same FuelSupply test the keep rule uses, so
        // both judge fuel alike.
        final WashDriver.Reading r = WashDriver.step(level, positions(), inventory, enabled, washing,
                stoppedForFull, getBuildingLevel(), stack -> FuelSupply.allowed(this, stack));
        // Passive fuel upkeep while enabled.
        if (enabled) {
            FuelSupply.request(this, inventory);
        }

        // Stored for the colony tick, problems() and statusLines(). stoppedForFull is taken back
        // from the reading so the next step and the save both see the driver's own verdict.
        lastReading = r;
        stoppedForFull = r.stoppedForFull();
        // produced grows by this step's output, and the meter gets the running total. For example,
        // totals of 40 and then 52 one step later mean 12 were made in that step.
        produced += r.produced();
        meter.record(level.getGameTime(), produced);

        // Keep a cobblestone request in flight while enabled.
        if (enabled && WashRules.shouldRequest(r.cobble(), hasOpenCobbleRequest(), getBuildingLevel())) {
            // requestSize chooses the amount from the level and the current cobble count, and the
            // request's minimum comes from RefillPolicy.minCount of that amount.
            final int n = WashRules.requestSize(getBuildingLevel(), r.cobble());
            createRequest(new Stack(new ItemStack(Items.COBBLESTONE), n, RefillPolicy.minCount(n)), false);
        }

        // Re-sync the view only when something visible changed.
        final String now = statusKey(level);
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    /** A stack request is in flight — the auto-order must idle, not pile up duplicates. */
    private boolean hasOpenCobbleRequest() {
        // Any open Stack request counts, whatever its item, because the type filter is the only
        // test applied.
        return !getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).isEmpty();
    }

    /** Everything the status shows, in one string — per-minute rate in steps of 5. */
    private String statusKey(final ServerLevel level) {
        // Integer division buckets the per-minute rate by 5, so 63 and 64 both give 12 and small
        // wobbles leave the key unchanged. The running part is false before the first reading and
        // whenever the reading says stopped.
        return enabled + "/" + washing + "/" + (lastReading != null && !lastReading.stopped()) + "/"
                + problems(level) + "/" + (meter.perMinute(level.getGameTime()) / 5);
    }

    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        positions = null; // recompute for the new level
        // Level 0 is skipped, so managers are told only when the building reaches a real level.
        if (newLevel > 0) {
            MessageUtils.format(Component.translatable(READY_KEY, Component.translatable(getBuildingDisplayName())))
                    .sendTo(getColony()).forManagers();
        }
    }

    // ---- positions and problems -------------------------------------------------------------------

    private WashPositions positions() {
        // Rebuilt when missing or when the level changed since it was cached. Rotation and mirror
        // are read only at that moment.
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = WashPositions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    private Set<WashProblem> problems(final ServerLevel level) {
        final WashDriver.Reading r = lastReading;
        // No reading yet means no problems to list.
        if (r == null) {
            return Set.of();
        }
        final WashPositions p = positions();
        // True when the wash has no cobblestone but a stack request is already open, so it is
        // waiting for a delivery rather than lacking one.
        final boolean waitingForCobble = r.cobble() == 0 && hasOpenCobbleRequest();
        // The last argument counts the blocks between the wash's min and max corners that are
        // still waiting for a manual finish.
        return WashRules.problems(r.powered(), r.power().waterLow(), r.power().fuelLow(),
                r.stoppedForFull(), waitingForCobble, r.waterMissing(),
                ManualFinishTracker.pendingCount(level, p.min(), p.max()));
    }

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A missing tag reads as true, so a save without these keys starts enabled and washing.
        // stoppedForFull falls back to false through getBoolean.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
        washing = !compound.contains(TAG_WASHING) || compound.getBoolean(TAG_WASHING);
        stoppedForFull = compound.getBoolean(TAG_STOPPED_FULL);
    }

    @Override
    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider) {
        // Adds the three flags to the base compound. produced, the meter and the reading are not
        // written.
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        compound.putBoolean(TAG_WASHING, washing);
        compound.putBoolean(TAG_STOPPED_FULL, stoppedForFull);
        return compound;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Only a real change marks dirty and steps, so setting the same value again does nothing.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            markDirty();
            // Apply the change right away.
            stepNow();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int secondaryState() {
        // 1 while washing and 0 when not. This value is sent to the view as the secondary state.
        return washing ? 1 : 0;
    }

    @Override
    public void toggleSecondary() {
        // Unlike setEnabled, this always flips the switch, marks dirty and steps at once.
        washing = !washing;
        markDirty();
        stepNow();
    }

    /** Step the machine right away. */
    private void stepNow() {
        // Steps only when the colony's world is a ServerLevel. Otherwise the change waits for the
        // next machineStep call.
        if (getColony().getWorld() instanceof ServerLevel level) {
            machineStep(level);
        }
    }

    @Override
    public int getPickUpPriority() {
        // The base priority is passed through PickupPolicy.priority, and its result is the value
        // used.
        return PickupPolicy.priority(super.getPickUpPriority());
    }

    /** A pickup request is still open? Then don't stack another one next to it. */
    private boolean hasOpenPickup() {
        // Looks only at requests grouped under the PICKUP type, and a missing group counts as none
        // open.
        return !getOpenRequestsByRequestableType().getOrDefault(TypeConstants.PICKUP, List.of()).isEmpty();
    }

    @Override
    public boolean isControllerAt(final BlockPos pos) {
        // Below level 1 nothing matches. Above it, only the single controller position from the
        // cached positions matches.
        return getBuildingLevel() > 0 && positions().controller().equals(pos);
    }

    @Override
    public void serializeToView(@NotNull final RegistryFriendlyByteBuf buf,
                                final boolean fullSync) {
        super.serializeToView(buf, fullSync);
        // Each serialization rebuilds the status lines before writing them with the enabled flag
        // and the washing state.
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), secondaryState()));
    }

    /**
     * Status lines for the view: run state, rate and problems, followed by any blocks waiting for a
     * manual finish.
     */
    @Override
    public List<Component> statusLines() {
        // A server world (for game time and finish tracking) and at least level 1 are needed. Any
        // other case shows a single stopped line.
        if (getColony().getWorld() instanceof ServerLevel level && getBuildingLevel() >= 1) {
            // Here the rate goes in exact, not bucketed as in statusKey, so the shown number is
            // precise while syncs still follow the bucket.
            final List<Component> lines = new ArrayList<>(WashStatus.lines(enabled,
                    lastReading != null && !lastReading.stopped(), washing,
                    meter.perMinute(level.getGameTime()), problems(level)));
            // One line per block still waiting for a manual finish.
            final WashPositions p = positions();
            for (final ManualFinishTracker.Entry e
                    : ManualFinishTracker.pending(level, p.min(), p.max())) {
                // Each line names the block and its x, y and z so it can be found.
                lines.add(Component.translatable("albevo.notice.manual.line",
                        e.state().getBlock().getName(), e.pos().getX(), e.pos().getY(), e.pos().getZ()));
            }
            return lines;
        }
        return List.of(Component.translatable("albevo.wash.status.stopped"));
    }
}
