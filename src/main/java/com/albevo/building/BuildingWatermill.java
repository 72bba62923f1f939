/*
 * Runs a colony watermill building as a machine. Each machineStep hands the cached plot geometry
 * and the on/off switch to WatermillDriver and keeps the returned reading. It flags the building
 * dirty only when a string fingerprint of that reading and the problem set changes. The geometry
 * comes from level, position and rotation, and stays cached until the level changes or an upgrade
 * clears it. statusLines and serializeToView turn the last reading, the problems and any blocks
 * still awaiting manual finishing inside the plot into lines for the building window.
 */
package com.albevo.building;

import com.albevo.factory.watermill.WatermillDriver;
import com.albevo.factory.watermill.WatermillPositions;
import com.albevo.factory.watermill.WatermillProblem;
import com.albevo.factory.watermill.WatermillRules;
import com.albevo.factory.watermill.WatermillStatus;
import com.albevo.factory.watermill.layout.WatermillLayout;
import com.albevo.placement.ManualFinishTracker;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.util.MessageUtils;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Watermill building. Its level picks the layout tier the machine drives. */
public class BuildingWatermill extends AbstractBuilding implements IColonyFactory {

    public static final String SCHEMATIC_NAME = "watermill";

    public static final int MAX_LEVEL = 3;

    /** Translation key of the notice sent when an upgrade completes. */
    public static final String READY_KEY = "albevo.notice.watermill.ready";

    /**
     * NBT key for the enabled flag, written by serializeNBT and read back by deserializeNBT.
     */
    private static final String TAG_ENABLED = "ccEnabled";

    private boolean enabled = true;

    /**
     * Starts as NONE and is replaced by every machineStep that passes its guard; problems and
     * statusLines read it, so they reflect the latest step rather than the live world.
     */
    private WatermillDriver.Reading lastReading = WatermillDriver.Reading.NONE;

    @Nullable
    private WatermillPositions positions;

    /**
     * -1 means no geometry is cached yet; positions() compares it with the current level to decide
     * whether to rebuild.
     */
    private int positionsLevel = -1;

    /** Fingerprint of what was last rendered — marks the building dirty only when it changes. */
    private String shown = "";

    public BuildingWatermill(final IColony colony, final BlockPos location) {
        super(colony, location);
    }

    protected boolean keepFood() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public @NotNull String getSchematicName() {
        return SCHEMATIC_NAME;
    }

    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    /** One machine tick. */
    public void machineStep(final ServerLevel level) {
        // Before the building is built, or while it is at level 0, nothing runs and lastReading
        // keeps its previous value.
        if (!isBuilt() || getBuildingLevel() < 1) {
            return;
        }
        lastReading = WatermillDriver.step(level, positions(), enabled);
        // Speeds are rounded so sub-unit jitter leaves the fingerprint unchanged; the problem set
        // joins through its string form, so a new or cleared problem also counts as a change.
        final String now = enabled + "/" + Math.round(lastReading.wheelSpeed()) + "/"
                + Math.round(lastReading.outputSpeed()) + "/" + lastReading.ownCapacity() + "/"
                + (lastReading.networkStress() / 64) + "/" + lastReading.networkCapacity() + "/" + problems(level);
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    /** Resolved plot geometry — recomputed only when the building level changes. */
    private WatermillPositions positions() {
        // The cache key is only the level, so a rotation or mirror change at the same level is not
        // noticed here; onUpgradeComplete nulls the field so any upgrade forces a rebuild.
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = WatermillPositions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    /** The current problem states. */
    private Set<WatermillProblem> problems(final ServerLevel level) {
        final WatermillPositions p = positions();
        // Pending manual-finish blocks are counted only inside the plot's min–max box.
        return WatermillRules.problems(enabled, lastReading.wheelSpeed(), lastReading.overstressed(),
                ManualFinishTracker.pendingCount(level, p.min(), p.max()));
    }

    /** {@inheritDoc} */
    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // Cleared before the level check, so even a drop to level 0 discards the old geometry.
        positions = null;
        if (newLevel <= 0) {
            return;
        }
        // The notice carries the display name, the wheel count and that count times 512; for
        // example, 2 wheels give 2 and 1024. It goes only to the colony's managers.
        MessageUtils.format(Component.translatable(READY_KEY, Component.translatable(getBuildingDisplayName()),
                WatermillLayout.wheels(newLevel), WatermillLayout.wheels(newLevel) * 512))
                .sendTo(getColony()).forManagers();
    }

    /** {@inheritDoc} */
    @Override
    public void deserializeNBT(final HolderLookup.@NotNull Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A compound without the key yields true, matching the field default; only a stored false
        // switches the mill off.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
    }

    /** {@inheritDoc} */
    @Override
    public CompoundTag serializeNBT(final HolderLookup.@NotNull Provider provider) {
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        return compound;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            markDirty();
            // On the server the machine steps at once, so lastReading and the fingerprint follow
            // the switch without waiting for the next tick; on a client world only the flag and
            // the dirty mark change.
            if (getColony().getWorld() instanceof ServerLevel level) {
                machineStep(level);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /** Whether {@code pos} is the building's controller block. */
    @Override
    public boolean isControllerAt(final BlockPos pos) {
        // The level check short-circuits, so a level-0 building never builds geometry here.
        return getBuildingLevel() > 0 && positions().controller().equals(pos);
    }

    /** {@inheritDoc} */
    @Override
    public void serializeToView(@NotNull final RegistryFriendlyByteBuf buf, final boolean fullSync) {
        super.serializeToView(buf, fullSync);
        // Status lines are rebuilt while serializing, so the view gets the last stored reading
        // plus a fresh pending-block scan.
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), secondaryState()));
    }

    @Override
    public List<Component> statusLines() {
        // Off the server, or below level 1, the window shows a single stopped line.
        if (!(getColony().getWorld() instanceof ServerLevel level) || getBuildingLevel() < 1) {
            return List.of(Component.translatable("albevo.watermill.status.stopped"));
        }
        // Copied into a mutable list so that one line per pending manual-finish block, with its
        // block name and coordinates, can be appended.
        final List<Component> lines = new ArrayList<>(WatermillStatus.lines(enabled,
                WatermillLayout.wheels(getBuildingLevel()), lastReading, problems(level)));
        final WatermillPositions p = positions();
        for (final ManualFinishTracker.Entry entry : ManualFinishTracker.pending(level, p.min(), p.max())) {
            lines.add(Component.translatable("albevo.notice.manual.line", entry.state().getBlock().getName(),
                    entry.pos().getX(), entry.pos().getY(), entry.pos().getZ()));
        }
        return lines;
    }
}
