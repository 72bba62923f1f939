/*
 * Runs a brass factory building whose server-side step sends inventory, cached positions, flags
 * and level to BrassDriver, then requests fuel, copper and zinc and records output. The driver's
 * Reading is kept as lastReading and drives three other paths: colony-tick pickup requests, the
 * problem codes, and the status lines sent to the view. The stopped-for-full flag goes back into
 * the next driver step and is saved with the enabled flag. A summary of state, problems and output
 * rate decides when clients are resynced. Enabling or disabling runs a step at once.
 */
package com.albevo.building;

import com.albevo.brass.BrassDriver;
import com.albevo.courier.FactoryCouriers;
import com.albevo.factory.PickupPolicy;
import com.albevo.factory.RefillPolicy;
import com.albevo.factory.alloy.AlloyRules;
import com.albevo.factory.cobble.OutputMeter;
import com.albevo.factory.power.FuelSupply;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.simibubi.create.AllItems;

import java.util.ArrayList;
import java.util.List;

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

public class BuildingBrassFactory extends AbstractBuilding implements IColonyFactory {

    public static final String SCHEMATIC_NAME = "brassfactory";
    public static final int MAX_LEVEL = 3;
    /** Translation key for the ready announcement. */
    public static final String READY_KEY = "albevo.notice.brass.ready";
    /** Translation key prefix for status lines. */
    public static final String STATUS = "albevo.brass.status.";

    private static final String TAG_ENABLED = "ccEnabled";
    private static final String TAG_STOPPED_FULL = "ccStoppedFull";

    private boolean enabled = true;
    /** Whether the driver stopped the machine because the output was full. */
    private boolean stoppedForFull;
    /** Total output so far; the meter turns it into a per-minute rate. */
    private int produced;
    private final OutputMeter meter = new OutputMeter();
    @Nullable
    private BrassDriver.Reading lastReading;
    @Nullable
    private BrassDriver.Positions positions;
    private int positionsLevel = -1;
    private String shown = "";

    public BuildingBrassFactory(IColony colony, BlockPos pos) {
        super(colony, pos);
        // Copper and zinc are stocked up to 384 each, and fuel up to the refill amount at every
        // level.
        keepX.put(stack -> stack.is(BrassDriver.COPPER), new Tuple<>(384, true));
        keepX.put(stack -> stack.is(BrassDriver.ZINC), new Tuple<>(384, true));
        keepX.put(stack -> FuelSupply.allowed(this, stack), new Tuple<>(FuelSupply.REFILL.upTo(), true));
    }

    @Override
    protected boolean keepFood() {
        return false;
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return SCHEMATIC_NAME;
    }

    @Override
    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    @Override
    public void onColonyTick(IColony colony) {
        super.onColonyTick(colony);
        // Nothing is requested until a step has produced a reading; the filled count is rack slots
        // minus empty slots, and the open-pickup check is passed in alongside it.
        if (lastReading != null && PickupPolicy.shouldRequest(
                lastReading.rackSlots() - lastReading.emptySlots(), lastReading.rackSlots(), hasOpenPickup(), false)) {
            FactoryCouriers.requestPickup(this);
        }
    }

    /**
     * Requires a built building of level 1 or more with an item handler; the driver is called even
     * while disabled, so readings and the full flag stay current.
     */
    public void machineStep(ServerLevel level) {
        if (!isBuilt() || getBuildingLevel() < 1) {
            return;
        }
        IItemHandler inventory = getItemHandlerCap();
        if (inventory == null) {
            return;
        }
        int lv = getBuildingLevel();
        if (enabled) {
            FuelSupply.request(this, inventory, 1);
        }

        BrassDriver.Reading r = BrassDriver.step(level, positions(), inventory, enabled, stoppedForFull, lv, s -> FuelSupply.allowed(this, s));
        lastReading = r;
        stoppedForFull = r.stoppedForFull();
        produced += r.produced();
        // The meter gets the running total with the game time, which it turns into a per-minute
        // rate.
        meter.record(level.getGameTime(), produced);

        // Ingot requests are made only while enabled, using the stock counts from this step's
        // reading.
        if (enabled) {
            request(Items.COPPER_INGOT, r.copper(), lv);
            request(AllItems.ZINC_INGOT.get(), r.zinc(), lv);
        }

        // The rate is grouped by fives, so changes within a group of five do not resync; any
        // change in running state or problem list does.
        String now = enabled + "/" + running() + "/" + problems() + "/" + (meter.perMinute(level.getGameTime()) / 5);
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    private void request(final Item item, final int stock, final int lv) {
        // AlloyRules decides from stock, level and whether a request for this item is already
        // open.
        if (!AlloyRules.shouldRequest(stock, hasOpenRequestFor(item), lv)) {
            return;
        }

        int n = AlloyRules.requestSize(stock, lv);
        // The request's minimum count comes from RefillPolicy for the same size n.
        createRequest(new Stack(new ItemStack(item), n, RefillPolicy.minCount(n)), false);
    }

    /**
     * Matches any open Stack request for the item, whatever its count.
     */
    private boolean hasOpenRequestFor(final Item item) {
        return getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).stream().anyMatch(req -> req.getRequest() instanceof Stack s && s.getStack().is(item));
    }

    /**
     * Running needs a reading that is not stopped, with rotation, at least one heated burner and
     * at least one set in the basin.
     */
    private boolean running() {
        return lastReading != null && !lastReading.stopped() && lastReading.rotation()
                && lastReading.heated() > 0 && lastReading.setsInBasin() > 0;
    }

    /**
     * Returns problem codes that become translation key suffixes; an empty list before the first
     * reading.
     */
    private List<String> problems() {
        List<String> out = new ArrayList<>();
        if (lastReading == null) {
            return out;
        }
        BrassDriver.Reading r = lastReading;
        boolean idle = r.setsInBasin() == 0;
        if (!r.rotation()) {
            out.add("no_rotation");
        }
        if (r.power().waterLow()) {
            out.add("no_water");
        }
        if (r.heated() < r.burners()) {
            out.add("no_heat");
        }
        // Waiting is reported only when the basin is idle, the ingot is at zero and a request for
        // it is already open, so a factory that simply hasn't asked yet shows nothing.
        if (idle && r.copper() == 0 && hasOpenRequestFor(Items.COPPER_INGOT)) {
            out.add("waiting_copper");
        }
        if (idle && r.zinc() == 0 && hasOpenRequestFor(AllItems.ZINC_INGOT.get())) {
            out.add("waiting_zinc");
        }
        if (r.stoppedForFull()) {
            out.add("output_full");
        }
        return out;
    }

    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // Clears cached positions so they are rebuilt for the new level.
        positions = null;
        if (newLevel > 0) {
            MessageUtils.format(Component.translatable(READY_KEY, Component.translatable(getBuildingDisplayName())))
                    .sendTo(getColony()).forManagers();
        }
    }

    private BrassDriver.Positions positions() {
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = BrassDriver.Positions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
        // A missing tag reads as false, so old saves start with the machine not held for full
        // output.
        stoppedForFull = compound.getBoolean(TAG_STOPPED_FULL);
    }

    @Override
    public CompoundTag serializeNBT(@NotNull HolderLookup.Provider provider) {
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        compound.putBoolean(TAG_STOPPED_FULL, stoppedForFull);
        return compound;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            markDirty();
            // Apply the change right away instead of waiting for the next step.
            if (getColony().getWorld() instanceof ServerLevel level) {
                machineStep(level);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getPickUpPriority() {
        // PickupPolicy adjusts the inherited pickup priority.
        return PickupPolicy.priority(super.getPickUpPriority());
    }

    private boolean hasOpenPickup() {
        // Looks only at open requests under the pickup type; a missing entry counts as none open.
        return !getOpenRequestsByRequestableType().getOrDefault(TypeConstants.PICKUP, java.util.List.of()).isEmpty();
    }

    @Override
    public boolean isControllerAt(final BlockPos pos) {
        // Level 0 reports no controller and never builds positions.
        return getBuildingLevel() > 0 && positions().machine().controller().equals(pos);
    }

    @Override
    public void serializeToView(@NotNull final RegistryFriendlyByteBuf buf, final boolean fullSync) {
        super.serializeToView(buf, fullSync);
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), -1));
    }

    /** Status lines for the building view. */
    @Override
    public List<Component> statusLines() {
        List<Component> out = new ArrayList<>();
        // The pattern variable level is needed for the meter's game time; without a server world,
        // a built level or a reading, only the stopped line is shown.
        if (!(getColony().getWorld() instanceof ServerLevel level) || getBuildingLevel() < 1 || lastReading == null) {
            out.add(Component.translatable(STATUS + "stopped"));
            return out;
        }
        BrassDriver.Reading r = lastReading;
        // Disabled takes precedence and uses a shared key rather than this building's prefix.
        out.add(Component.translatable(!enabled ? "albevo.status.disabled" : STATUS + (running() ? "running" : "stopped")));
        out.add(Component.translatable("albevo.brass.status.output", meter.perMinute(level.getGameTime())));
        out.add(Component.translatable("albevo.brass.status.burners", r.heated(), r.burners()));
        for (String p : problems()) {
            out.add(Component.translatable("albevo.brass.problem." + p));
        }
        return out;
    }
}
