/*
 * Runs one alloy factory hut on the server. machineStep passes the building's item handler, the
 * cached machine positions, the enabled and zinc toggles and the last full-rack flag to
 * AlloyDriver.step. It stores the returned reading and uses it to open andesite, nugget and fuel
 * requests. onColonyTick later reads that stored reading to decide on a courier pickup, and
 * problems, running and statusLines read it for the view, so all of them reflect the latest
 * completed step. Only the enabled, zinc and stoppedForFull flags are saved; the output total,
 * meter and reading start empty after a load, and toggles step the machine at once on the server.
 */
package com.albevo.building;

import com.albevo.courier.FactoryCouriers;
import com.albevo.factory.PickupPolicy;
import com.albevo.factory.RefillPolicy;
import com.albevo.factory.alloy.AlloyDriver;
import com.albevo.factory.alloy.AlloyLogistics;
import com.albevo.factory.alloy.AlloyPositions;
import com.albevo.factory.alloy.AlloyProblem;
import com.albevo.factory.alloy.AlloyRules;
import com.albevo.factory.alloy.AlloyStatus;
import com.albevo.factory.cobble.OutputMeter;
import com.albevo.factory.power.FuelSupply;
import com.albevo.placement.ManualFinishTracker;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.RequestTag;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Alloy factory hut. Each machine step drives the placed machine from the building rack, requests
 * andesite and nuggets when they run low, and asks for a pickup once the rack fills up.
 */
public class BuildingAlloyFactory extends AbstractBuilding implements IColonyFactory {

    public static final String SCHEMATIC_NAME = "alloyfactory";
    public static final int MAX_LEVEL = 3;
    public static final String READY_KEY = "albevo.notice.alloy.ready";

    /**
     * Keys for the three persisted flags; deserializeNBT and serializeNBT must use the same ones
     * or a flag silently resets on load.
     */
    private static final String TAG_ENABLED = "ccEnabled";
    private static final String TAG_ZINC = "ccZinc";
    private static final String TAG_STOPPED_FULL = "ccStoppedFull";

    /**
     * Defaults to true, and deserializeNBT also reads it back as true when the saved tag is
     * missing.
     */
    private boolean enabled = true;

    /** Secondary toggle: when on, zinc nuggets are kept and nuggets are requested by the alloy tag. */
    private boolean zinc;
    /** Whether the driver stopped because the output rack was full; persisted. */
    private boolean stoppedForFull;
    /** Running total of output produced (for the per-minute readout). */
    private int produced;
    /**
     * Fed the running total against game time every step; its per-minute value goes into the
     * status lines and, divided by five, into the change key.
     */
    private final OutputMeter meter = new OutputMeter();

    /**
     * Last driver reading; it is null until the first machineStep, and the pickup check, running
     * and problems all treat null as having no data.
     */
    private @Nullable AlloyDriver.Reading lastReading;
    private @Nullable AlloyPositions positions;
    /**
     * Building level the cached positions were built for; -1 never matches a real level, so the
     * first call to positions() always derives them.
     */
    private int positionsLevel = -1;
    /** What the status last showed, so a change marks the building dirty to re-sync the view. */
    private String shown = "";

    public BuildingAlloyFactory(final IColony colony, final BlockPos location) {
        super(colony, location);
        // ingredients kept in the rack
        keepX.put(stack -> stack.is(Items.ANDESITE), new Tuple<>(AlloyRules.KEEP, true));
        keepX.put(stack -> stack.is(AlloyLogistics.IRON_NUGGETS), new Tuple<>(AlloyRules.KEEP, true));
        keepX.put(stack -> zinc && stack.is(AlloyLogistics.ZINC_NUGGETS), new Tuple<>(AlloyRules.KEEP, true));
        // fuel is kept only at the top level
        keepX.put(stack -> getBuildingLevel() >= MAX_LEVEL && fuelAllowed(stack),
                new Tuple<>(FuelSupply.REFILL.upTo(), true));
    }

    /** Whether this stack is accepted as fuel for this building. */
    boolean fuelAllowed(final ItemStack stack) {
        // The same method is handed to the driver as its fuel filter, so the rack keep list and
        // the driver apply one test.
        return FuelSupply.allowed(this, stack);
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
        // The base colony tick runs first; the pickup check then uses only the reading stored by
        // the latest machineStep, not a fresh scan.
        super.onColonyTick(colony);
        // ask for a pickup when the output rack fills up
        if (lastReading != null
                && PickupPolicy.shouldRequest(lastReading.rackSlots() - lastReading.emptySlots(),
                        lastReading.rackSlots(),
                        hasOpenPickup(), false)) {
            FactoryCouriers.requestPickup(this);
        }
    }

    /** Server only. Steps the driver, requests fuel, then tops up ingredients. */
    public void machineStep(final ServerLevel level) {
        // Nothing runs before the hut is built to level 1, so until then there is no reading, no
        // request and no status change.
        if (!isBuilt() || getBuildingLevel() < 1) {
            return;
        }
        final IItemHandler inventory = getItemHandlerCap();
        // Without an item handler the whole step is skipped, and the previous reading stays in
        // place.
        if (inventory == null) {
            return;
        }
        final int lv = getBuildingLevel();

        // The previous stoppedForFull is fed back in, so the driver knows whether it stopped for a
        // full rack last step; the zinc flag and fuel filter go along so the driver works from the
        // same rules as the keep list.
        final AlloyDriver.Reading r = AlloyDriver.step(level, positions(), inventory, enabled, stoppedForFull, lv,
                zinc, this::fuelAllowed);
        // no fuel request while disabled
        if (enabled) {
            // Fuel is requested after the driver has run, so the request sees the inventory as
            // this step left it.
            FuelSupply.request(this, inventory);
        }
        // The reading is stored before any request and before the status key is built, because
        // problems() and running() read this field.
        lastReading = r;
        stoppedForFull = r.stoppedForFull();
        // produced is a running sum that is never reset while loaded, and the meter records that
        // sum against game time rather than the per-step amount.
        produced += r.produced();
        meter.record(level.getGameTime(), produced);

        if (enabled) {
            // A new andesite request is only considered while none is open. Its size comes from
            // the current stock and the level, and the minimum accepted count is the refill
            // policy's value for that size.
            if (AlloyRules.shouldRequest(r.andesite(), hasOpenAndesiteRequest(), lv)) {
                final int n = AlloyRules.requestSize(r.andesite(), lv);
                createRequest(new Stack(new ItemStack(Items.ANDESITE), n, RefillPolicy.minCount(n)),
                        false);
            }
            // nuggets follow the zinc toggle: the alloy tag when on, iron nuggets otherwise
            if (AlloyRules.shouldRequest(r.nuggets(), !openNuggetRequests().isEmpty(), lv)) {
                final int n = AlloyRules.requestSize(r.nuggets(), lv);
                if (zinc) {
                    createRequest(new RequestTag(AlloyLogistics.ALLOY_NUGGETS, n,
                            RefillPolicy.minCount(n)), false);
                } else {
                    createRequest(new Stack(new ItemStack(Items.IRON_NUGGET), n,
                            RefillPolicy.minCount(n)), false);
                }
            }
        }

        // The new status key is compared with the last one shown, and only a change marks the
        // building dirty, so the view is not re-sent on every step.
        final String now = statusKey(level);
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    /** True if a request is already open for andesite. */
    private boolean hasOpenAndesiteRequest() {
        // The -1 argument is passed through unchanged; only stack requests whose item is andesite
        // count.
        return getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).stream().anyMatch(req -> req.getRequest() instanceof Stack s
                && s.getStack().is(Items.ANDESITE));
    }

    /** Open nugget requests: stack requests for iron nuggets plus all open tag requests. */
    private List<IRequest<?>> openNuggetRequests() {
        final List<IRequest<?>> out = new ArrayList<>();
        // Only the stack's item is checked, whatever its count; tag requests are then added
        // without looking at their tag.
        for (final var req : getOpenRequestsOfType(-1, TypeToken.of(Stack.class))) {
            if (((Stack) req.getRequest()).getStack().is(AlloyLogistics.IRON_NUGGETS)) {
                out.add(req);
            }
        }
        out.addAll(getOpenRequestsOfType(-1, TypeToken.of(RequestTag.class)));
        return out;
    }

    private String statusKey(final ServerLevel level) {
        // Integer division buckets the rate so that small swings do not dirty the building, e.g.
        // 23 and 24 per minute both give 4 while 25 gives 5; the problem set contributes through
        // its string form.
        return enabled + "/" + zinc + "/" + running() + "/" + problems(level) + "/"
                + meter.perMinute(level.getGameTime()) / 5;
    }

    /** Live = not stopped, rotating, and there is a set in the basin. */
    private boolean running() {
        // A null reading counts as not running, and all three conditions must hold together.
        return lastReading != null && !lastReading.stopped() && lastReading.rotation()
                && lastReading.setsInBasin() > 0;
    }

    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        positions = null; // re-derive on demand for the new level
        // Level 0 is skipped, so colony managers are notified only when a build or upgrade reaches
        // level 1 or above.
        if (newLevel > 0) {
            MessageUtils.format(Component.translatable(READY_KEY,
                    Component.translatable(getBuildingDisplayName()))).sendTo(getColony()).forManagers();
        }
    }

    private AlloyPositions positions() {
        // The cache is rebuilt when cleared or when the level differs from the cached one, so a
        // level change is picked up even if onUpgradeComplete did not clear it.
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = AlloyPositions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    private Set<AlloyProblem> problems(final ServerLevel level) {
        // Before the first reading no problems are reported.
        if (lastReading == null) {
            return Set.of();
        }
        final AlloyPositions p = positions();
        // "waiting" = the basin is idle, the ingredient is out and a request for it is open
        final boolean idle = lastReading.setsInBasin() == 0;
        final boolean waitingAndesite = idle && lastReading.andesite() == 0 && hasOpenAndesiteRequest();
        final boolean waitingNuggets = idle && lastReading.nuggets() == 0 && !openNuggetRequests().isEmpty();
        // The manual-finish count covers the box between the machine's min and max corners. For
        // example, waitingAndesite is true only when the basin holds 0 sets, andesite is 0 and an
        // andesite request is open.
        return AlloyRules.problems(lastReading.rotation(), lastReading.power().waterLow(),
                lastReading.power().fuelLow(), waitingAndesite, waitingNuggets,
                lastReading.stoppedForFull(), ManualFinishTracker.pendingCount(level, p.min(), p.max()));
    }

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A missing enabled tag reads as true, while missing zinc and stop tags read as false,
        // because getBoolean returns false for absent keys.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
        zinc = compound.getBoolean(TAG_ZINC);
        stoppedForFull = compound.getBoolean(TAG_STOPPED_FULL);
    }

    @Override
    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider) {
        // The three flags are written on top of the base building data; the output total and the
        // reading are not written.
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        compound.putBoolean(TAG_ZINC, zinc);
        compound.putBoolean(TAG_STOPPED_FULL, stoppedForFull);
        return compound;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Setting the same value does nothing; a real change is saved, and the machine is stepped
        // at once with the new value.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            markDirty();
            stepNow();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int secondaryState() {
        // Gives 1 when zinc is on and 0 otherwise; this value is sent to the view as the secondary
        // state.
        return zinc ? 1 : 0;
    }

    /** Flips the zinc toggle, cancels every open nugget request, then steps right away. */
    @Override
    public void toggleSecondary() {
        // After the flip, every nugget request of either kind is cancelled before the immediate
        // step re-checks the nugget stock under the new setting.
        zinc = !zinc;
        for (final IRequest<?> req : openNuggetRequests()) {
            getColony().getRequestManager().updateRequestState(req.getId(), RequestState.CANCELLED);
        }
        markDirty();
        stepNow();
    }

    public boolean zincAllowed() {
        return zinc;
    }

    /** Steps the machine right now (server), so a toggle takes effect at once. */
    private void stepNow() {
        // On a client world this does nothing; only the server steps the machine.
        if (getColony().getWorld() instanceof ServerLevel level) {
            machineStep(level);
        }
    }

    @Override
    public int getPickUpPriority() {
        return PickupPolicy.priority(super.getPickUpPriority());
    }

    private boolean hasOpenPickup() {
        // A missing pickup entry counts as none open.
        return !getOpenRequestsByRequestableType().getOrDefault(TypeConstants.PICKUP, List.of()).isEmpty();
    }

    @Override
    public boolean isControllerAt(final BlockPos pos) {
        // The level check short-circuits, so positions are never derived for a level 0 hut.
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
        // Off the server, or below level 1, a single stopped line replaces the live status.
        if (!(getColony().getWorld() instanceof ServerLevel level) || getBuildingLevel() < 1) {
            return List.of(Component.translatable("albevo.alloy.status.stopped"));
        }
        final List<Component> lines = new ArrayList<>(AlloyStatus.lines(enabled, running(),
                meter.perMinute(level.getGameTime()), zinc, problems(level)));
        // one line per block still waiting for manual finishing
        final AlloyPositions p = positions();
        // Each block still awaiting manual finishing adds a line with its block name and x, y, z,
        // after the status lines.
        for (final ManualFinishTracker.Entry entry : ManualFinishTracker.pending(level, p.min(), p.max())) {
            lines.add(Component.translatable("albevo.notice.manual.line",
                    entry.state().getBlock().getName(), entry.pos().getX(), entry.pos().getY(), entry.pos().getZ()));
        }
        return lines;
    }
}
