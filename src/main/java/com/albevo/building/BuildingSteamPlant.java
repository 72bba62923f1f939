/*
 * Drives a steam boiler multiblock from a colony hut. Each `machineStep` asks for fuel into the
 * hut inventory while enabled. It then hands the positions derived from level, position and
 * rotation to `SteamPlantDriver.step` and keeps the returned reading. `statusLines` turns that
 * reading into translated lines, which `serializeToView` sends to the window, and a fingerprint
 * string of the reading decides when `markDirty` forces a resync. The enabled flag is the only
 * extra state written to NBT, and `setEnabled` steps the plant at once so the window sees the
 * change without waiting.
 */
package com.albevo.building;

import com.albevo.factory.power.FuelSupply;
import com.albevo.steam.SteamPlantDriver;
import com.albevo.steam.SteamPlantLayout;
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
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Steam Power Plant: drives the boiler multiblock from the hut's own inventory,
 * requesting fuel while enabled and reporting its status to the hut window.
 */
public class BuildingSteamPlant extends AbstractBuilding implements IColonyFactory {
    public static final String SCHEMATIC_NAME = "steamplant";
    public static final int MAX_LEVEL = 3;
    public static final String READY_KEY = "albevo.notice.steamplant.ready";
    /**
     * Prefix for status translation keys; each line appends a suffix such as "running" or
     * "problem." plus a lowercased problem name.
     */
    public static final String STATUS = "albevo.steamplant.status.";

    /** Multiplied by the engine count for the water shown in the ready notice and the no-water hint. */
    public static final int WATER_PER_LEVEL = 10;

    private static final String TAG_ENABLED = "ccEnabled";

    private boolean enabled = true;
    /**
     * Stays `Reading.NONE` until the first step on a built hut, so `statusLines` has a reading to
     * format before the boiler has ever run.
     */
    private SteamPlantDriver.Reading lastReading = SteamPlantDriver.Reading.NONE;
    /**
     * Fingerprint of what the window last received; a built fingerprint always contains slashes,
     * so it never equals this empty start and the first step always marks dirty.
     */
    private String shown = "";

    public BuildingSteamPlant(IColony colony, BlockPos pos) {
        super(colony, pos);
        // Holds accepted fuel in the hut up to `FuelSupply.REFILL.upTo()`, using the same
        // predicate the driver uses to pick what it may burn.
        keepX.put(stack -> FuelSupply.allowed(this, stack), new Tuple<>(FuelSupply.REFILL.upTo(), true));
    }

    @Override
    protected boolean keepFood() {
        return false;
    }

    @Override
    public @NotNull String getSchematicName() {
        return SCHEMATIC_NAME;
    }

    @Override
    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    /** True while any work order points at this building. */
    private boolean underConstruction() {
        // Matches only a work order whose location equals this building's exact position.
        return getColony().getWorkManager().getWorkOrders().values().stream()
            .anyMatch(wo -> getPosition().equals(wo.getLocation()));
    }

    /** Runs one step of the plant: fuel request, driver step and status refresh. */
    public void machineStep(ServerLevel level) {
        // Unbuilt or level-0 huts have no boiler layout; the previous reading is left untouched.
        if (!isBuilt() || getBuildingLevel() < 1) return;
        IItemHandler inv = getItemHandlerCap();
        if (inv == null) return;
        // Fuel is requested only while enabled, but the driver still steps when disabled so the
        // reading shows the stopped state.
        if (enabled) FuelSupply.request(this, inv, 1);
        lastReading = SteamPlantDriver.step(level,
            SteamPlantDriver.Positions.of(getBuildingLevel(), getPosition(), getRotationMirror()), enabled,
            underConstruction(), inv, stack -> FuelSupply.allowed(this, stack));
        // Stress is divided by 256 and speed rounded so small swings don't resync the window; for
        // example, stress 800 and 900 both give 3, while 1100 gives 4.
        var r = lastReading;
        // the in-game window re-syncs only on dirty: push it when what it shows changes
        String now = enabled + "/" + r.construction() + "/" + r.boilerLevel() + "/" + r.heat() + "/"
            + r.water() + "/" + r.burning() + "/" + Math.round(r.outputSpeed()) + "/"
            + r.networkStress() / 256 + "/" + r.networkCapacity() + "/" + r.problems();
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    @Override
    public void onUpgradeComplete(@Nullable Blueprint blueprint, int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // Water in the notice scales with engine count; if `SteamPlantLayout.engines` returns 2
        // for the new level, the notice reports 20.
        if (newLevel > 0) {
            int engines = SteamPlantLayout.engines(newLevel);
            MessageUtils.format(
                Component.translatable(READY_KEY,
                    Component.translatable(getBuildingDisplayName()),
                    engines, engines * WATER_PER_LEVEL)
            ).sendTo(getColony()).forManagers();
        }
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A compound without the tag loads as enabled, matching the field's default.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
    }

    @Override
    public CompoundTag serializeNBT(@NotNull HolderLookup.Provider provider) {
        CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        return compound;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // An unchanged value returns early, so it causes neither a dirty mark nor an extra step.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        markDirty();
        // instant feedback: step once right away
        if (getColony().getWorld() instanceof ServerLevel level) machineStep(level);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isControllerAt(BlockPos pos) {
        // Level 0 has no layout, so no position counts as the controller; otherwise only the
        // controller spot computed for the current level, position and rotation matches.
        return getBuildingLevel() > 0
            && SteamPlantDriver.Positions.of(getBuildingLevel(), getPosition(), getRotationMirror())
            .controller().equals(pos);
    }

    @Override
    public void serializeToView(@NotNull RegistryFriendlyByteBuf buf, boolean fullSync) {
        super.serializeToView(buf, fullSync);
        // Status lines are computed at sync time from the last stored reading, not from a fresh
        // step.
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), -1));
    }

    @Override
    public List<Component> statusLines() {
        List<Component> out = new ArrayList<>();
        // Without a built level the window gets this single line and no problem lines.
        if (getBuildingLevel() < 1) {
            out.add(Component.translatable(STATUS + "not_built"));
            return out;
        }
        var r = lastReading;
        int engines = SteamPlantLayout.engines(getBuildingLevel());
        if (r.construction()) {
            out.add(Component.translatable(STATUS + "construction"));
        } else {
            // Disabled takes priority over running; an enabled plant counts as running only while
            // the boiler level is above zero.
            out.add(Component.translatable(STATUS
                + (!enabled ? "disabled" : r.boilerLevel() > 0 ? "running" : "stopped")));
            out.add(Component.translatable(STATUS + "boiler",
                r.boilerLevel(), engines, r.heat(), r.water(), r.size()));
            out.add(Component.translatable(STATUS + "burners",
                r.burning(), SteamPlantLayout.burners(getBuildingLevel()).size()));
            // The output shows the magnitude of the speed, so a negative rotation speed is shown
            // as a positive number.
            out.add(Component.translatable(STATUS + "output",
                Math.round(Math.abs(r.outputSpeed())), r.networkStress(), r.networkCapacity()));
        }
        for (var p : r.problems()) {
            // Only `NO_WATER` carries an argument, the engine-scaled water amount; every other
            // problem maps to a key from its lowercased name, so `FOO_BAR` would read
            // "problem.foo_bar".
            out.add(p == SteamPlantDriver.Problem.NO_WATER
                ? Component.translatable(STATUS + "problem.no_water", engines * WATER_PER_LEVEL)
                : Component.translatable(STATUS + "problem." + p.name().toLowerCase(Locale.ROOT)));
        }
        return out;
    }
}
