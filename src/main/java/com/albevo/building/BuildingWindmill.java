/*
 * Runs a colony windmill building as a machine. Each machineStep passes the cached plot geometry,
 * the on/off switch and whether a work order is still open at the building to WindmillDriver,
 * keeps the reading, and flags the building dirty only when a fingerprint of the reading and
 * problems changes. Geometry derives from level, position and rotation and is cached until the
 * level changes or an upgrade clears it. Sail counts come from each level's layout spec.
 * statusLines and serializeToView build the window text from the last reading, the problems and
 * blocks still pending manual finishing inside the plot.
 */
package com.albevo.building;

import com.albevo.factory.windmill.WindmillDriver;
import com.albevo.factory.windmill.WindmillPositions;
import com.albevo.factory.windmill.WindmillProblem;
import com.albevo.factory.windmill.WindmillStatus;
import com.albevo.factory.windmill.layout.WindmillLayout;
import com.albevo.factory.windmill.layout.WindmillSails;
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

/** The Windmill building. Its level picks the layout tier the machine drives. */
public class BuildingWindmill extends AbstractBuilding implements IColonyFactory {

    public static final String SCHEMATIC_NAME = "windmill";

    public static final int MAX_LEVEL = 3;

    /** Translation key of the notice sent when an upgrade completes. */
    public static final String READY_KEY = "albevo.notice.windmill.ready";

    /**
     * NBT key for the enabled flag, shared by serializeNBT and deserializeNBT.
     */
    private static final String TAG_ENABLED = "ccEnabled";

    private boolean enabled = true;

    /**
     * Starts as NONE and is replaced on every guarded machineStep; problems and statusLines read
     * this stored value rather than querying the world.
     */
    private WindmillDriver.Reading lastReading = WindmillDriver.Reading.NONE;

    @Nullable
    private WindmillPositions positions;

    /**
     * -1 means nothing is cached yet; positions() rebuilds whenever this differs from the current
     * level.
     */
    private int positionsLevel = -1;

    /** Fingerprint of what was last rendered — marks the building dirty only when it changes. */
    private String shown = "";

    public BuildingWindmill(final IColony colony, final BlockPos location) {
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

    /** True while the colony still has an open work order at this building's position. */
    private boolean underConstruction() {
        // Scans every work order in the colony and matches on exact location, so an order anywhere
        // else does not count.
        return getColony().getWorkManager().getWorkOrders().values().stream()
                .anyMatch(wo -> getPosition().equals(wo.getLocation()));
    }

    /** One machine tick. */
    public void machineStep(final ServerLevel level) {
        // Until the building is built and at least level 1, the step is skipped and lastReading is
        // left as it was.
        if (!isBuilt() || getBuildingLevel() < 1) {
            return;
        }
        // The construction flag is recomputed on every step, so the driver sees a work order
        // appear or finish on the next tick.
        lastReading = WindmillDriver.step(level, positions(), enabled, underConstruction());
        // Includes the construction and turning states, so entering or leaving construction also
        // changes the fingerprint; speed is rounded to ignore fractional jitter.
        final String now = enabled + "/" + lastReading.construction() + "/" + lastReading.turning() + "/"
                + Math.round(lastReading.outputSpeed()) + "/" + lastReading.ownCapacity() + "/"
                + (lastReading.networkStress() / 64) + "/" + lastReading.networkCapacity() + "/" + problems(level);
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    /** Resolved plot geometry — recomputed only when the building level changes. */
    private WindmillPositions positions() {
        // Only the level is checked, so a same-level rotation or mirror change relies on
        // onUpgradeComplete nulling the field.
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = WindmillPositions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    /** The current problem states. */
    private Set<WindmillProblem> problems(final ServerLevel level) {
        final WindmillPositions p = positions();
        // Problems are derived by the driver from the stored reading, the switch and the count of
        // pending manual-finish blocks inside the plot box.
        return WindmillDriver.problems(lastReading, enabled,
                ManualFinishTracker.pendingCount(level, p.min(), p.max()));
    }

    /** The number of sails a level's layout carries. */
    private static int sails(final int level) {
        // Takes the sail width and length from the level's layout spec and lets
        // WindmillSails.count turn them into a number of sails.
        final WindmillLayout.Spec s = WindmillLayout.spec(level);
        return WindmillSails.count(s.sailWidth(), s.sailLength());
    }

    /** {@inheritDoc} */
    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // Cleared before the level check, so the next call rebuilds the geometry even after a drop
        // to level 0.
        positions = null;
        if (newLevel <= 0) {
            return;
        }
        // The notice carries the sail count, this rpm and rpm times 512; for example, an rpm of 16
        // gives 8192. It goes to managers only.
        final int rpm = WindmillLayout.rpm(newLevel);
        MessageUtils.format(Component.translatable(READY_KEY, Component.translatable(getBuildingDisplayName()),
                sails(newLevel), rpm, rpm * 512)).sendTo(getColony()).forManagers();
    }

    /** {@inheritDoc} */
    @Override
    public void deserializeNBT(final HolderLookup.@NotNull Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A missing key reads as true, matching the field default; only a stored false disables
        // the mill.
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
            // Steps at once on the server so the reading and fingerprint follow the switch
            // immediately; a client world only gets the flag and the dirty mark.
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
        // Short-circuits at level 0, so no geometry is built for an unupgraded plot.
        return getBuildingLevel() > 0 && positions().controller().equals(pos);
    }

    /** {@inheritDoc} */
    @Override
    public void serializeToView(@NotNull final RegistryFriendlyByteBuf buf, final boolean fullSync) {
        super.serializeToView(buf, fullSync);
        // Status lines are computed while serializing, pairing the last stored reading with a
        // fresh scan for pending blocks.
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), secondaryState()));
    }

    @Override
    public List<Component> statusLines() {
        // Off the server, or below level 1, only a single stopped line is sent.
        if (!(getColony().getWorld() instanceof ServerLevel level) || getBuildingLevel() < 1) {
            return List.of(Component.translatable("albevo.windmill.status.stopped"));
        }
        // Copied into a mutable list so that a line per pending manual-finish block, naming the
        // block and its coordinates, can be appended.
        final List<Component> lines = new ArrayList<>(WindmillStatus.lines(enabled,
                sails(getBuildingLevel()), lastReading, problems(level)));
        final WindmillPositions p = positions();
        for (final ManualFinishTracker.Entry entry : ManualFinishTracker.pending(level, p.min(), p.max())) {
            lines.add(Component.translatable("albevo.notice.manual.line", entry.state().getBlock().getName(),
                    entry.pos().getX(), entry.pos().getY(), entry.pos().getZ()));
        }
        return lines;
    }
}
