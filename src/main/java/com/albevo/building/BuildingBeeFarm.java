/*
 * Runs a bee farm building: a server-side step hands the inventory, cached block positions and a
 * fuel filter to BeeFarmDriver and keeps its Reading for the building view. Positions are computed
 * from level, origin and rotation, and rebuilt when the level changes or an upgrade completes. A
 * short summary string of the last reading decides when clients are resynced through markDirty.
 * The enabled flag is saved to NBT, gates fuel requests and driver work, and appears in the status
 * lines.
 */
package com.albevo.building;

import com.albevo.beefarm.BeeFarmDriver;
import com.albevo.beefarm.BeeFarmLayout;
import com.albevo.beefarm.BeeFarmPositions;
import com.albevo.factory.power.FuelSupply;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Tuple;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bee farm building; keeps fuel in stock from level 3 on.
 */
public class BuildingBeeFarm extends AbstractBuilding implements IColonyFactory {

    public static final String SCHEMATIC_NAME = "beefarm";
    public static final int MAX_LEVEL = 3;
    /** Translation key for the ready announcement. */
    public static final String READY_KEY = "albevo.notice.beefarm.ready";
    /** Translation key prefix for status lines. */
    public static final String STATUS = "albevo.beefarm.status.";

    /** Only every SETTLE_EVERY-th step does work. */
    static final int SETTLE_EVERY = 30;

    private static final String TAG_ENABLED = "ccEnabled";

    private boolean enabled = true;
    private long step;
    private BeeFarmDriver.Reading lastReading = BeeFarmDriver.Reading.NONE;

    @Nullable private BeeFarmPositions positions;
    private int positionsLevel = -1;
    /** Last summary sent to clients, so the view only resyncs when something changed. */
    private String shown = "";

    public BuildingBeeFarm(IColony colony, BlockPos pos) {
        super(colony, pos);
        // Keeps fuel in stock up to the refill amount, but the level check inside the predicate
        // means levels 1 and 2 do not stock it.
        keepX.put(stack -> getBuildingLevel() >= FuelSupply.BLAZE_LEVEL && FuelSupply.allowed(this, stack),
                new Tuple<>(FuelSupply.REFILL.upTo(), true));
    }

    /** No food at a bee farm. */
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

    /**
     * Rebuilds only when nothing is cached or the building level differs from the one the cache
     * was built for, so an upgrade gets new positions.
     */
    private BeeFarmPositions positions() {
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = BeeFarmPositions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    /**
     * Does nothing until the building is built at level 1 or more and has an item handler; fuel is
     * requested every call while enabled, but the driver does work only on counted steps.
     */
    public void machineStep(ServerLevel level) {
        if (!isBuilt() || getBuildingLevel() < 1) {
            return;
        }
        IItemHandler inv = getItemHandlerCap();
        if (inv == null) {
            return;
        }
        if (enabled) {
            FuelSupply.request(this, inv);
        }
        // Because of the short-circuit, step is not incremented while disabled, so re-enabling
        // resumes the count instead of skipping ahead.
        boolean work = enabled && step++ % SETTLE_EVERY == 0;
        BeeFarmDriver.Reading r = BeeFarmDriver.step(level, positions(), inv, work, s -> FuelSupply.allowed(this, s));
        lastReading = r;
        // Honey goes into 250 mB buckets so small changes don't resync: 400 and 480 mB both give
        // 1, while 520 gives 2 and marks the building dirty.
        String now = enabled + "/" + (r.honeyMb() / 250) + "/" + r.rotation()
                + "/" + r.fullHives() + "/" + r.bees() + "/" + r.power();
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // Drops the cached positions so the next use rebuilds them for the new layout.
        positions = null;
        if (newLevel > 0) {
            // The announcement carries the display name and the hive count for the new level.
            MessageUtils.format(Component.translatable(READY_KEY,
                    Component.translatable(getBuildingDisplayName()), BeeFarmLayout.hives(newLevel).size()))
                    .sendTo(getColony()).forManagers();
        }
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A save without the tag loads as enabled, matching the field default.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
    }

    @Override
    public CompoundTag serializeNBT(@NotNull HolderLookup.Provider provider) {
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        return compound;
    }

    @Override
    public void setEnabled(final boolean enabled) {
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
        // The level check keeps an unbuilt building from computing positions or claiming any
        // controller.
        return getBuildingLevel() > 0 && positions().controller().equals(pos);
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
        if (getBuildingLevel() < 1) {
            out.add(Component.translatable(STATUS + "not_built"));
            return out;
        }
        // Uses the reading from the last step, which starts as Reading.NONE and is not saved.
        BeeFarmDriver.Reading r = lastReading;
        out.add(Component.translatable(STATUS + (enabled ? "running" : "disabled")));
        out.add(Component.translatable(STATUS + "bees", r.bees(), BeeFarmLayout.hives(getBuildingLevel()).size(), r.fullHives()));
        // Honey is shown in thousands with one decimal and capacity as a whole number: 1500 of
        // 8000 mB shows 1.5 and 8.
        out.add(Component.translatable(STATUS + "honey", String.format(Locale.ROOT, "%.1f", r.honeyMb() / 1000f), r.capacityMb() / 1000));
        out.add(Component.translatable(STATUS + "outlet"));
        if (!r.rotation()) {
            out.add(Component.translatable(STATUS + "problem.no_rotation"));
        }
        if (r.power().waterLow()) {
            out.add(Component.translatable(STATUS + "problem.water"));
        }
        if (r.power().fuelLow()) {
            out.add(Component.translatable(STATUS + "problem.fuel"));
        }
        // The capacity check keeps a zero capacity from counting as full, since zero honey would
        // meet it.
        if (r.capacityMb() > 0 && r.honeyMb() >= r.capacityMb()) {
            out.add(Component.translatable(STATUS + "problem.full"));
        }
        return out;
    }
}
