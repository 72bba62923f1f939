/*
 * Runs a colony building whose spout stations fill items from a tank, ordering only as many inputs
 * as the fluid on hand can cover. machineStep orders fuel while enabled and advances the stations
 * through SpoutFactoryDriver. It then treats the tank's fluid amount as a budget: stock already in
 * the building is charged first, and only the remainder becomes requests, taken in SpoutInputs
 * order. Finally it asks SpoutRules whether to call a courier and marks the building dirty only
 * when the shown status changes. Only the enabled flag and filled count are saved to NBT; the last
 * reading stays in memory for statusLines.
 */
package com.albevo.building;

import com.albevo.courier.FactoryCouriers;
import com.albevo.factory.PickupPolicy;
import com.albevo.factory.power.FuelSupply;
import com.albevo.spout.SpoutFactoryDriver;
import com.albevo.spout.SpoutFactoryLayout;
import com.albevo.spout.SpoutFactoryPositions;
import com.albevo.spout.SpoutInputs;
import com.albevo.spout.SpoutRules;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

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
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildingSpoutFactory extends AbstractBuilding implements IColonyFactory {
    public static final String SCHEMATIC_NAME = "spoutfactory";
    public static final int MAX_LEVEL = 3;
    public static final String READY_KEY = "albevo.notice.spoutfactory.ready";
    public static final String STATUS = "albevo.spoutfactory.status.";

    /**
     * Keys under which the enabled flag and the running filled count are stored in the building's
     * NBT.
     */
    private static final String TAG_ENABLED = "ccEnabled";
    private static final String TAG_FILLED = "ccFilled";

    private boolean enabled = true;
    /**
     * Running sum of the filled counts from every reading; saved under TAG_FILLED.
     */
    private int filledTotal;

    private SpoutFactoryDriver.Reading lastReading = SpoutFactoryDriver.Reading.NONE;
    /**
     * Cached station positions and the level they were built for; -1 forces a build on first use.
     */
    @Nullable private SpoutFactoryPositions positions;
    private int positionsLevel = -1;
    /**
     * Last status string built by machineStep; a new one that differs from it triggers markDirty.
     */
    private String shown = "";

    public BuildingSpoutFactory(final IColony colony, final BlockPos pos) {
        super(colony, pos);
        // the items the spouts fill
        keepX.put(stack -> SpoutInputs.allowed(this, stack),
                new Tuple<>(64, true));
        // Fuel is kept only at level 3 or above; the predicate reads the level each time it is
        // checked.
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
     * Returns the cached positions, rebuilding them when the cache is empty or was built for
     * another level.
     */
    private SpoutFactoryPositions positions() {
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = SpoutFactoryPositions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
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
        if (enabled) {
            FuelSupply.request(this, inv);
        }

        // The driver runs every step with the enabled flag and both filters, so its reading and
        // filled count update even while disabled.
        final SpoutFactoryDriver.Reading r = SpoutFactoryDriver.step(level, positions(), inv, enabled,
                stack -> SpoutInputs.allowed(this, stack),
                stack -> FuelSupply.allowed(this, stack));
        lastReading = r;
        filledTotal += r.filled();

        // work is left while a station is filling or inputs are still stocked
        boolean workLeft = r.working() > 0;
        if (enabled) {
            // The budget starts at the tank's fluid amount and drops by need per item for each
            // input.
            int budget = r.fluid().getAmount();
            // stock on hand is charged against the fluid in the tank first,
            // so requests only cover what is left over
            for (final Item item : SpoutInputs.choicesInOrder()) {
                if (!SpoutInputs.allowed(this, new ItemStack(item))) {
                    continue;
                }
                // Items whose need is zero or less for the current fluid are skipped, so they use
                // no budget and do not mark work left.
                final int need = SpoutFactoryDriver.need(level, item, r.fluid());
                if (need <= 0) {
                    continue;
                }
                final int stock = count(inv, item);
                // Example: a tank holding 1000 with 2 items in stock needing 250 each leaves a
                // budget of 500.
                budget -= stock * need;
                workLeft |= stock > 0;
            }

            // This pass starts only after all stock has been charged, so requests see the
            // leftover; items earlier in choicesInOrder are ordered first and can use up the
            // budget before later ones.
            for (final Item item : SpoutInputs.choicesInOrder()) {
                if (!SpoutInputs.allowed(this, new ItemStack(item))) {
                    continue;
                }
                final int need = SpoutFactoryDriver.need(level, item, r.fluid());
                // Unlike the first pass, need of zero or less is not skipped here; toRequest
                // receives the budget and need as they are.
                final int n = SpoutRules.toRequest(budget, need);
                if (n > 0 && !hasOpenRequestFor(item)) {
                    // The request accepts delivery of as few as min(n, 16) items; with n = 2 it
                    // accepts 2.
                    createRequest(new Stack(new ItemStack(item), n, Math.min(n, 16)), false);
                    budget -= n * need; // don't order the same fluid twice
                }
            }
        }

        // The product count, any open pickup and workLeft go to SpoutRules.shouldPickUp, which
        // decides whether a courier is called.
        if (SpoutRules.shouldPickUp(products(inv), hasOpenPickup(), workLeft)) {
            FactoryCouriers.requestPickup(this);
        }

        // only mark dirty when the shown status changes
        final String now = enabled + "/" + r.fluid().getFluid() + "/" + r.fluid().getAmount() / 250
                + "/" + r.rotation() + "/" + r.working() + "/" + products(inv) + "/" + r.power();
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    /**
     * Anything that is not an allowed input or allowed fuel counts as a product.
     */
    private int products(final IItemHandler inv) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            final ItemStack s = inv.getStackInSlot(i);
            if (!s.isEmpty() && !SpoutInputs.allowed(this, s) && !FuelSupply.allowed(this, s)) {
                n += s.getCount();
            }
        }
        return n;
    }

    /**
     * Sums the counts of every slot holding the item; empty slots never match.
     */
    private static int count(final IItemHandler inv, final Item item) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).is(item)) {
                n += inv.getStackInSlot(i).getCount();
            }
        }
        return n;
    }

    private boolean hasOpenRequestFor(final Item item) {
        // Looks through open Stack requests for one whose stack is the given item; other request
        // types are ignored.
        return getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).stream().anyMatch(req -> req.getRequest() instanceof Stack s && s.getStack().is(item));
    }

    private boolean hasOpenPickup() {
        // A missing PICKUP entry counts as no open pickup.
        return !getOpenRequestsByRequestableType().getOrDefault(TypeConstants.PICKUP, List.of()).isEmpty();
    }

    @Override
    public int getPickUpPriority() {
        return PickupPolicy.priority(super.getPickUpPriority());
    }

    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // Clearing the cache makes the next positions() call rebuild for the new layout.
        positions = null;
        // Managers are told about the upgrade with the station count for the new level; level 0
        // sends nothing.
        if (newLevel > 0) {
            MessageUtils.format(Component.translatable(READY_KEY, Component.translatable(getBuildingDisplayName()),
                    SpoutFactoryLayout.stations(newLevel))).sendTo(getColony()).forManagers();
        }
    }

    @Override
    public void deserializeNBT(@org.jetbrains.annotations.NotNull final HolderLookup.Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A save without the enabled key loads as enabled; a missing filled count loads as 0.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
        filledTotal = compound.getInt(TAG_FILLED);
    }

    @Override
    public CompoundTag serializeNBT(@org.jetbrains.annotations.NotNull final HolderLookup.Provider provider) {
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        compound.putInt(TAG_FILLED, filledTotal);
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
        if (getBuildingLevel() < 1) {
            out.add(Component.translatable(STATUS + "not_built"));
            return out;
        }
        final SpoutFactoryDriver.Reading r = lastReading;
        // The first line is running or disabled with the station count for the current level.
        out.add(Component.translatable(STATUS + (enabled ? "running" : "disabled"),
                SpoutFactoryLayout.stations(getBuildingLevel())));
        final net.neoforged.neoforge.fluids.FluidStack f = r.fluid();
        // Capacity is shown in whole thousands by integer division, so 4500 shows 4; the amount
        // keeps one decimal in the ROOT locale, so 1500 shows 1.5 everywhere.
        if (f.isEmpty()) {
            out.add(Component.translatable(STATUS + "empty", r.capacity() / 1000));
        } else {
            out.add(Component.translatable(STATUS + "tank", f.getHoverName(),
                    String.format(java.util.Locale.ROOT, "%.1f", f.getAmount() / 1000f), r.capacity() / 1000));
        }
        out.add(Component.translatable(STATUS + "filling", r.working(), filledTotal));
        // Rotation, water and fuel problems are appended after the filling line, each only when it
        // applies.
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
