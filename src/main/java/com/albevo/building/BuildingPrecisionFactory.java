/*
 * Runs a colony building that makes precision mechanisms by driving machines at fixed spots in its
 * structure, keeping the colony stocked with them. machineStep is the driving call. It orders
 * fuel, counts the mechanisms held here and in every warehouse, and decides whether to make more.
 * It then advances the machines through PrecisionDriver, orders gold and parts, calls a courier
 * for output, and marks the building dirty only when its shown status changes. Only the enabled
 * flag and the finished count are saved to NBT; the reading, stock and making flag live in memory,
 * are rebuilt by the next step, and feed statusLines.
 */
package com.albevo.building;

import com.albevo.Config;
import com.albevo.courier.FactoryCouriers;
import com.albevo.factory.PickupPolicy;
import com.albevo.factory.power.FuelSupply;
import com.albevo.precision.PrecisionDriver;
import com.albevo.precision.PrecisionPositions;
import com.albevo.precision.PrecisionRules;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildingPrecisionFactory extends AbstractBuilding implements IColonyFactory {
    public static final String SCHEMATIC_NAME = "precisionfactory";
    public static final int MAX_LEVEL = 3;
    public static final String READY_KEY = "albevo.notice.precisionfactory.ready";
    public static final String STATUS = "albevo.precisionfactory.status.";

    /**
     * Keys under which the enabled flag and the running finished count are stored in the
     * building's NBT.
     */
    private static final String TAG_ENABLED = "ccEnabled";
    private static final String TAG_MADE = "ccMade";

    private boolean enabled = true;
    /**
     * Running sum of the finished counts from every reading; saved under TAG_MADE.
     */
    private int finishedTotal;

    /**
     * making and colonyStock are recomputed on every machineStep and kept only so statusLines can
     * report them; they are not saved.
     */
    private boolean making;
    private int colonyStock;
    /**
     * Starts as NONE so statusLines has a reading to show before the first step.
     */
    private PrecisionDriver.Reading lastReading = PrecisionDriver.Reading.NONE;
    /**
     * Cached machine positions and the level they were built for; -1 forces a build on first use.
     */
    @Nullable private PrecisionPositions positions;
    private int positionsLevel = -1;
    /**
     * Last status string built by machineStep; a new one that differs from it triggers markDirty.
     */
    private String shown = "";

    public BuildingPrecisionFactory(final IColony colony, final BlockPos pos) {
        super(colony, pos);
        // gold + the three parts are the inputs we fetch (up to 32 each)
        keepX.put(stack -> stack.is(Items.GOLD_INGOT) || PrecisionDriver.isPart(stack),
                new Tuple<>(32, true));
        // Fuel is kept only at level 3 or above, up to FuelSupply.REFILL.upTo(); the predicate
        // reads the level each time, so it takes effect as soon as the building reaches level 3.
        keepX.put(stack -> getBuildingLevel() >= FuelSupply.BLAZE_LEVEL && FuelSupply.allowed(this, stack),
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
     * Returns the cached positions, rebuilding them from level, origin and rotation/mirror when
     * the cache is empty or was built for another level.
     */
    private PrecisionPositions positions() {
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = PrecisionPositions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    /** Precision mechanisms in this building plus those in every warehouse of the colony. */
    private int colonyStock(final IItemHandler own) {
        // The building's own inventory counts first; the loop then adds each warehouse, skipping
        // any whose item handler is null.
        int n = count(own, AllItems.PRECISION_MECHANISM.get());
        for (final IBuilding b : getColony().getServerBuildingManager().getBuildings().values()) {
            if (b instanceof BuildingWareHouse && b.getItemHandlerCap() != null) {
                n += count(b.getItemHandlerCap(), AllItems.PRECISION_MECHANISM.get());
            }
        }
        return n;
    }

    public void machineStep(final ServerLevel level) {
        // Nothing happens until the building is built at level 1 or more and has an inventory.
        if (!isBuilt() || getBuildingLevel() < 1) {
            return;
        }
        final IItemHandler inv = getItemHandlerCap();
        if (inv == null) {
            return;
        }
        // Fuel is ordered only while enabled, but the driver step below still runs with making
        // false, so the reading and finished count keep updating.
        if (enabled) {
            FuelSupply.request(this, inv);
        }
        // Stock is counted before shouldMake, which weighs it with the enabled flag against the
        // configured PRECISION_STOCK target.
        this.colonyStock = colonyStock(inv);
        this.making = PrecisionRules.shouldMake(enabled, colonyStock, Config.PRECISION_STOCK.get());

        final PrecisionDriver.Reading r = PrecisionDriver.step(level, positions(), inv, making,
                stack -> FuelSupply.allowed(this, stack));
        lastReading = r;
        // Example: steps finishing 1, 0 and 2 add 3 to the total.
        finishedTotal += r.finished();

        if (making) {
            // golden sheets on hand count toward the gold supply
            request(inv, Items.GOLD_INGOT, count(inv, Items.GOLD_INGOT) + count(inv, AllItems.GOLDEN_SHEET.get()));
            // Each of the three parts, indexed 0 to 2, is requested the same way from its own
            // count.
            for (int k = 0; k < PrecisionRules.STATIONS; k++) {
                request(inv, PrecisionDriver.part(k), count(inv, PrecisionDriver.part(k)));
            }
        }

        // ask for a pickup once enough products pile up or nothing is being worked on
        int products = products(inv);
        // Example: 10 products with 2 machines working waits, 10 with none working asks, and 16 or
        // more asks regardless; an open pickup stops any new one.
        if (products > 0 && !hasOpenPickup() && (products >= 16 || r.working() == 0)) {
            FactoryCouriers.requestPickup(this);
        }

        // The finished total is divided by 4, so totals 4 to 7 show the same value and do not mark
        // the building dirty on their own.
        final String now = enabled + "/" + making + "/" + r.rotation() + "/" + r.working()
                + "/" + (finishedTotal / 4) + "/" + colonyStock + "/" + r.power();
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    /** Asks for an item type only when none is already open and the house holds fewer than 16. */
    private void request(final IItemHandler inv, final net.minecraft.world.item.Item item, final int have) {
        // If toRequest gives n = 6, the Stack asks for 6 and accepts as few as 4; with n = 2 it
        // accepts 2.
        int n = PrecisionRules.toRequest(have, PrecisionRules.PART_STOCK);
        if (n > 0 && !hasOpenRequestFor(item)) {
            createRequest(new Stack(new ItemStack(item), n, Math.min(n, 4)), false);
        }
    }

    /**
     * Anything that is not a gold ingot, a part or allowed fuel counts as output waiting for
     * pickup.
     */
    private int products(final IItemHandler inv) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            final ItemStack s = inv.getStackInSlot(i);
            if (!s.isEmpty() && !s.is(Items.GOLD_INGOT) && !PrecisionDriver.isPart(s) && !FuelSupply.allowed(this, s)) {
                n += s.getCount();
            }
        }
        return n;
    }

    /**
     * Sums the counts of every slot holding the item; empty slots never match.
     */
    private static int count(final IItemHandler inv, final net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).is(item)) {
                n += inv.getStackInSlot(i).getCount();
            }
        }
        return n;
    }

    private boolean hasOpenRequestFor(final net.minecraft.world.item.Item item) {
        // Looks through the building's open Stack requests for one whose stack is the given item;
        // requests of other types are ignored.
        return getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).stream().anyMatch(req -> req.getRequest() instanceof Stack s && s.getStack().is(item));
    }

    private boolean hasOpenPickup() {
        // A missing PICKUP entry counts as no open pickup.
        return !getOpenRequestsByRequestableType().getOrDefault(TypeConstants.PICKUP, List.of()).isEmpty();
    }

    @Override
    public int getPickUpPriority() {
        // Passes the default pickup priority through PickupPolicy.
        return PickupPolicy.priority(super.getPickUpPriority());
    }

    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // Clearing the cache makes the next positions() call rebuild for the new layout.
        positions = null;
        // Managers are told about the upgrade with the line count for the new level; level 0 sends
        // nothing.
        if (newLevel > 0) {
            MessageUtils.format(Component.translatable(READY_KEY, Component.translatable(getBuildingDisplayName()),
                    PrecisionRules.lines(newLevel))).sendTo(getColony()).forManagers();
        }
    }

    @Override
    public void deserializeNBT(@org.jetbrains.annotations.NotNull final HolderLookup.Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A save without the enabled key loads as enabled; a missing made count loads as 0.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
        finishedTotal = compound.getInt(TAG_MADE);
    }

    @Override
    public CompoundTag serializeNBT(@org.jetbrains.annotations.NotNull final HolderLookup.Provider provider) {
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        compound.putInt(TAG_MADE, finishedTotal);
        return compound;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Marks dirty only on a real change, so repeated calls with the same value do nothing.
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
    public boolean isControllerAt(final BlockPos pos) {
        // The level check comes first so positions() is never built while the level is 0.
        return getBuildingLevel() > 0 && positions().controller().equals(pos);
    }

    @Override
    public void serializeToView(@org.jetbrains.annotations.NotNull final RegistryFriendlyByteBuf buf, final boolean fullSync) {
        super.serializeToView(buf, fullSync);
        // Sends the enabled flag and the current status lines to the client view inside a
        // FarmViewData.
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), -1));
    }

    @Override
    public List<Component> statusLines() {
        final List<Component> out = new ArrayList<>();
        // Below level 1 only the not-built line is shown.
        if (getBuildingLevel() < 1) {
            out.add(Component.translatable(STATUS + "not_built"));
            return out;
        }
        final PrecisionDriver.Reading r = lastReading;
        final int target = Config.PRECISION_STOCK.get();
        // The first line is disabled, making with line count, stock and target, or enough with
        // stock and target; working and finished counts follow, then any rotation, water or fuel
        // problem.
        if (!enabled) {
            out.add(Component.translatable(STATUS + "disabled"));
        } else if (making) {
            out.add(Component.translatable(STATUS + "making", PrecisionRules.lines(getBuildingLevel()),
                    colonyStock, target));
        } else {
            out.add(Component.translatable(STATUS + "enough", colonyStock, target));
        }
        out.add(Component.translatable(STATUS + "working", r.working(), finishedTotal));
        if (!r.rotation()) {
            out.add(Component.translatable(STATUS + "problem.no_rotation"));
        }
        if (r.power().waterLow()) {
            out.add(Component.translatable(STATUS + "problem.water"));
        }
        if (r.power().fuelLow()) {
            out.add(Component.translatable(STATUS + "problem.fuel"));
        }
        return out;
    }
}
