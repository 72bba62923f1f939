/*
 * Runs one andesite factory hut on the server. machineStep passes the rack inventory, cached
 * machine positions, enabled flag, last full-rack flag, level and a step counter to
 * AndesiteDriver.step. It then adds the returned output and lava loads to running totals, records
 * them in two meters and opens flint and gravel requests. The stored reading is shared with
 * onColonyTick for the courier pickup check and with problems, running and statusLines for the
 * view, so these reflect the latest completed step. Only the enabled and stoppedForFull flags are
 * saved; the counter, totals and meters start over after a load.
 */
package com.albevo.building;

import com.albevo.courier.FactoryCouriers;
import com.albevo.factory.PickupPolicy;
import com.albevo.factory.RefillPolicy;
import com.albevo.factory.andesite.AndesiteDriver;
import com.albevo.factory.andesite.AndesitePositions;
import com.albevo.factory.andesite.AndesiteProblem;
import com.albevo.factory.andesite.AndesiteRules;
import com.albevo.factory.andesite.AndesiteStatus;
import com.albevo.factory.cobble.OutputMeter;
import com.albevo.placement.ManualFinishTracker;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Andesite factory hut. Each machine step drives the placed machine from the building rack, tracks output
 * and lava use, requests flint and gravel when they run low, and asks for a pickup once the rack fills up.
 */
public class BuildingAndesiteFactory extends AbstractBuilding implements IColonyFactory {

    public static final String SCHEMATIC_NAME = "andesitefactory";
    public static final int MAX_LEVEL = 3;
    public static final String READY_KEY = "albevo.notice.andesite.ready";

    /** Amounts of flint and gravel kept in the rack. */
    static final int KEEP_FLINT = 512;
    static final int KEEP_GRAVEL = 256;

    private static final String TAG_ENABLED = "ccEnabled";
    private static final String TAG_STOPPED_FULL = "ccStoppedFull";

    /**
     * True by default, and also when the saved tag is absent.
     */
    private boolean enabled = true;
    /** Whether the driver stopped because the output rack was full; persisted. */
    private boolean stoppedForFull;
    /** Step counter passed to the driver. */
    private long step;
    /** Running total of output produced (for the per-minute readout). */
    private int produced;
    /** Total lava fed, in mB (100 per load), for the per-minute readout. */
    private int lavaUsed;
    /**
     * Records produced against game time; together with lavaMeter it feeds the per-minute
     * readouts, and its value divided by five goes into the change key.
     */
    private final OutputMeter meter = new OutputMeter();
    /** Same meter over {@code lavaUsed}. */
    private final OutputMeter lavaMeter = new OutputMeter();

    /**
     * Null until the first step; the pickup check, running and problems all treat null as having
     * no data.
     */
    private @Nullable AndesiteDriver.Reading lastReading;
    private @Nullable AndesitePositions positions;
    /**
     * -1 matches no real level, so the first positions() call always derives positions.
     */
    private int positionsLevel = -1;
    private String shown = "";

    public BuildingAndesiteFactory(final IColony colony, final BlockPos location) {
        super(colony, location);
        // The rack keeps up to 512 flint and 256 gravel.
        keepX.put(stack -> stack.is(Items.FLINT), new Tuple<>(KEEP_FLINT, true));
        keepX.put(stack -> stack.is(Items.GRAVEL), new Tuple<>(KEEP_GRAVEL, true));
    }

    protected boolean keepFood() {
        return false;
    }

    @NotNull
    @Override
    public String getSchematicName() {
        return SCHEMATIC_NAME;
    }

    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    @Override
    public void onColonyTick(final IColony colony) {
        // The pickup check uses the reading from the latest machineStep; filled slots are total
        // minus empty, e.g. 18 slots with 0 empty gives 18 filled.
        super.onColonyTick(colony);
        // ask for a pickup when the output rack fills up
        if (lastReading != null
                && PickupPolicy.shouldRequest(lastReading.rackSlots() - lastReading.emptySlots(),
                        lastReading.rackSlots(),
                        hasOpenPickup(), false)) {
            FactoryCouriers.requestPickup(this);
        }
    }

    /** Server only. Steps the driver, then tops up ingredients. */
    public void machineStep(final ServerLevel level) {
        // When the hut is unbuilt or below level 1, nothing runs and no reading is stored.
        if (!isBuilt() || getBuildingLevel() < 1) {
            return;
        }
        final IItemHandler inventory = getItemHandlerCap();
        if (inventory == null) {
            return;
        }

        // step++ passes the current count and then increments it, so the first call gets 0; the
        // counter is not saved and restarts at 0 after a load.
        final AndesiteDriver.Reading r = AndesiteDriver.step(level, positions(), inventory, enabled,
                stoppedForFull, getBuildingLevel(), step++);
        lastReading = r;
        stoppedForFull = r.stoppedForFull();
        produced += r.produced();
        // Each loaded unit adds 100 mB, e.g. a reading with 3 loads adds 300 to lavaUsed.
        lavaUsed += r.loaded() * AndesiteRules.LAVA_PER_SET;
        meter.record(level.getGameTime(), produced);
        // Both meters are stamped with the same game time in one step.
        lavaMeter.record(level.getGameTime(), lavaUsed);

        // one open request per ingredient at a time
        if (enabled) {
            final int lv = getBuildingLevel();
            // No new request is made while one for the same item is open; the size comes from
            // RefillPolicy.count, given the current stock and the level's refill amount.
            if (AndesiteRules.shouldRequestFlint(r.flint(), hasOpenRequestFor(Items.FLINT), lv)) {
                request(Items.FLINT, RefillPolicy.count(r.flint(), AndesiteRules.flintRefill(lv)));
            }
            if (AndesiteRules.shouldRequestGravel(r.gravel(), hasOpenRequestFor(Items.GRAVEL), lv)) {
                request(Items.GRAVEL, RefillPolicy.count(r.gravel(), AndesiteRules.gravelRefill(lv)));
            }
        }

        // Only a change of the status key marks the building dirty.
        final String now = statusKey(level);
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    /** Opens a stack request for {@code n} items of {@code item}. */
    private void request(final Item item, final int n) {
        // The minimum accepted count is derived from n by the refill policy.
        createRequest(new Stack(new ItemStack(item), n, RefillPolicy.minCount(n)), false);
    }

    /** True if a stack request for {@code item} is already open. */
    private boolean hasOpenRequestFor(final Item item) {
        // Only the request's item is checked, so an open flint request of any size blocks another.
        return getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).stream()
                .anyMatch(req -> req.getRequest() instanceof Stack s && s.getStack().is(item));
    }

    private String statusKey(final ServerLevel level) {
        // The key carries no secondary flag; the rate is divided by five in integer math, e.g. 14
        // per minute gives 2 and 15 gives 3.
        return enabled + "/" + running() + "/" + problems(level) + "/"
                + meter.perMinute(level.getGameTime()) / 5;
    }

    /** Live = not stopped, rotating, and at least 100 mB of lava. */
    private boolean running() {
        // The 100 mB threshold is the same figure that problems() uses for its lava flag.
        return lastReading != null && !lastReading.stopped() && lastReading.rotation()
                && lastReading.lavaMb() >= AndesiteRules.LAVA_PER_SET;
    }

    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        positions = null; // re-derive on demand for the new level
        // Level 0 sends nothing; any higher completed level notifies the colony managers.
        if (newLevel > 0) {
            MessageUtils.format(Component.translatable(READY_KEY,
                    Component.translatable(getBuildingDisplayName()))).sendTo(getColony()).forManagers();
        }
    }

    private AndesitePositions positions() {
        // The cache is rebuilt when an upgrade clears it or when the level no longer matches the
        // cached one.
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = AndesitePositions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    private Set<AndesiteProblem> problems(final ServerLevel level) {
        if (lastReading == null) {
            return Set.of();
        }
        final AndesitePositions p = positions();
        // Waiting for flint means fewer than 2 in stock, e.g. 1, with a flint request open; gravel
        // counts as waiting at 0 with a gravel request open.
        final boolean waitingFlint = lastReading.flint() < 2
                && hasOpenRequestFor(Items.FLINT);
        final boolean waitingGravel = lastReading.gravel() < 1 && hasOpenRequestFor(Items.GRAVEL);
        // Lava is passed as a yes/no flag at the 100 mB threshold, and the manual-finish count
        // covers the box between the machine's min and max corners.
        return AndesiteRules.problems(lastReading.rotation(), lastReading.lavaMb() >= AndesiteRules.LAVA_PER_SET,
                waitingFlint, waitingGravel, lastReading.stoppedForFull(),
                ManualFinishTracker.pendingCount(level, p.min(), p.max()));
    }

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A missing enabled tag reads as true, and a missing stop tag reads as false.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
        stoppedForFull = compound.getBoolean(TAG_STOPPED_FULL);
    }

    @Override
    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider) {
        // Only the two flags are added to the base data; totals, meters and the step counter are
        // not written.
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        compound.putBoolean(TAG_STOPPED_FULL, stoppedForFull);
        return compound;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // An unchanged value has no effect; otherwise the change is saved and, on the server, the
        // machine is stepped at once with the new value.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            markDirty();
            if (getColony().getWorld() instanceof ServerLevel level) {
                machineStep(level); // react now, not next step
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getPickUpPriority() {
        // The base priority is passed through the shared pickup policy.
        return PickupPolicy.priority(super.getPickUpPriority());
    }

    private boolean hasOpenPickup() {
        // A missing pickup entry counts as none open.
        return !getOpenRequestsByRequestableType().getOrDefault(TypeConstants.PICKUP, List.of()).isEmpty();
    }

    @Override
    public boolean isControllerAt(final BlockPos pos) {
        // A level 0 hut short-circuits before positions are derived.
        return getBuildingLevel() > 0 && positions().controller().equals(pos);
    }

    @Override
    public void serializeToView(@NotNull final RegistryFriendlyByteBuf buf, final boolean fullSync) {
        super.serializeToView(buf, fullSync);
        // statusLines is computed here on the server and written together with the enabled flag
        // and secondary state.
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), secondaryState()));
    }

    @Override
    public List<Component> statusLines() {
        if (!(getColony().getWorld() instanceof ServerLevel level) || getBuildingLevel() < 1) {
            // Off the server, or below level 1, only the stopped line is sent.
            return List.of(Component.translatable("albevo.andesite.status.stopped"));
        }
        // A single game time feeds both rate readings, so output and lava are read at the same
        // moment.
        final long now = level.getGameTime();
        final List<Component> lines = new ArrayList<>(AndesiteStatus.lines(enabled, running(),
                meter.perMinute(now), lavaMeter.perMinute(now), problems(level)));
        // one line per block still waiting for manual finishing
        final AndesitePositions p = positions();
        // Each block still awaiting manual finishing adds a line with its name and coordinates.
        for (final ManualFinishTracker.Entry entry : ManualFinishTracker.pending(level, p.min(), p.max())) {
            lines.add(Component.translatable("albevo.notice.manual.line",
                    entry.state().getBlock().getName(), entry.pos().getX(), entry.pos().getY(), entry.pos().getZ()));
        }
        return lines;
    }
}
