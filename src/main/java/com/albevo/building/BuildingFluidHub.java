/*
 * Runs the fluid hub, a building that drives Create fluid tanks through FluidHubDriver with a
 * store service and a supply service, each switchable. machineStep passes both switches, the
 * construction state and the persisted kept fluid to the driver. It keeps the returned reading for
 * the status lines and marks the building dirty only when the kept amount or a summary of the
 * reading changes. The switches and the kept fluid are saved; the reading is not, and the next
 * step rebuilds it. Flipping either switch runs a step at once on a server level.
 */
package com.albevo.building;

import com.albevo.fluidhub.FluidHubDriver;
import com.albevo.fluidhub.FluidHubLayout;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fluid hub - a farm of Create fluid tanks with two services, store and supply, each of which can be
 * switched on and off. The tanks are driven by {@link FluidHubDriver}.
 */
public class BuildingFluidHub extends AbstractBuilding implements IColonyFactory
{
    public static final String SCHEMATIC_NAME = "fluidhub";
    public static final int MAX_LEVEL = 3;
    /**
     * Translation key sent to the colony's managers when a level finishes, filled with the display
     * name and the capacity in buckets.
     */
    public static final String READY_KEY = "albevo.notice.fluidhub.ready";
    /**
     * Prefix that statusLines joins with suffixes such as empty, holds, kept or problem.<name>.
     */
    public static final String STATUS = "albevo.fluidhub.status.";

    private static final String TAG_STORE = "ccStore";
    private static final String TAG_SUPPLY = "ccSupply";

    /**
     * The hub keeps no food.
     */
    protected boolean keepFood()
    {
        return false;
    }

    /**
     * Both services start on, and deserializeNBT also reads a missing tag as on.
     */
    private boolean store = true;
    private boolean supply = true;

    /**
     * The last machine reading. Never persisted.
     */
    private FluidHubDriver.Reading lastReading = FluidHubDriver.Reading.NONE;

    /**
     * The display part of the last reading - only a changed reading marks the building dirty.
     */
    private String shown = "";

    public BuildingFluidHub(final IColony colony, final BlockPos pos)
    {
        super(colony, pos);
    }

    @Override
    @NotNull
    public String getSchematicName()
    {
        return SCHEMATIC_NAME;
    }

    public int getMaxBuildingLevel()
    {
        return MAX_LEVEL;
    }

    /**
     * True while a work order for this building exists.
     */
    private boolean underConstruction()
    {
        // Any work order located at this building's position counts, whatever its kind.
        return getColony().getWorkManager().getWorkOrders().values().stream()
            .anyMatch(wo -> getPosition().equals(wo.getLocation()));
    }

    /**
     * One machine step. Does nothing until the hub is built to level 1.
     */
    public void machineStep(final ServerLevel level)
    {
        // An unbuilt hub keeps its previous reading and kept fluid untouched.
        if (!isBuilt() || getBuildingLevel() < 1)
        {
            return;
        }
        lastReading = FluidHubDriver.step(level, FluidHubDriver.Positions.of(getPosition(), getRotationMirror()),
            store, supply, underConstruction(), kept);

        // the kept fluid is persisted, so a change to it marks the building dirty.
        final boolean keptChanged = lastReading.kept().getAmount() != kept.getAmount();
        kept = lastReading.kept();
        // The summary holds the switches, the construction flag, whole buckets, the fluid, the
        // rounded speeds, the problems and the kept amount. Changes lost to rounding or integer
        // division do not alter it; for example, 1500 and 1999 mB both show as 1 and mark nothing
        // dirty on their own.
        final String now = store + "/" + supply + "/" + lastReading.construction() + "/"
            + lastReading.fluid().getAmount() / 1000 + "/" + lastReading.fluid().getFluid() + "/"
            + Math.round(lastReading.storeSpeed()) + "/"
            + Math.round(lastReading.supplySpeed()) + "/"
            + lastReading.problems() + "/" + kept.getAmount();
        if (keptChanged || !now.equals(shown))
        {
            shown = now;
            markDirty();
        }
    }

    /**
     * Each finished level tells the colony's managers the hub's new capacity.
     */
    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel)
    {
        super.onUpgradeComplete(blueprint, newLevel);
        // Level 0 sends no message; finishing level 2 reports capacityBuckets(2).
        if (newLevel > 0)
        {
            MessageUtils.format(Component.translatable(READY_KEY, Component.translatable(getBuildingDisplayName()),
                    capacityBuckets(newLevel)))
                .sendTo(getColony()).forManagers();
        }
    }

    /**
     * The hub's whole capacity at a level in buckets, per the layout's tank count.
     */
    public static int capacityBuckets(final int level)
    {
        // Multiplies the layout's tank blocks by Create's per-block tank capacity, then divides by
        // 1000 for buckets; integer division drops any partial bucket.
        return FluidHubLayout.tankBlocks(level) * FluidTankBlockEntity.getCapacityMultiplier() / 1000;
    }

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, final CompoundTag compound)
    {
        super.deserializeNBT(provider, compound);
        // A missing tag reads as true, so both services default to on; a tag that is present is
        // read as saved.
        store = !compound.contains(TAG_STORE) || compound.getBoolean(TAG_STORE);
        supply = !compound.contains(TAG_SUPPLY) || compound.getBoolean(TAG_SUPPLY);
        // Without the tag the kept fluid resets to empty, which matches serializeNBT writing it
        // only when it is non-empty.
        kept = compound.contains(TAG_KEPT)
            ? net.neoforged.neoforge.fluids.FluidStack.parseOptional(provider, compound.getCompound(TAG_KEPT))
            : net.neoforged.neoforge.fluids.FluidStack.EMPTY;
    }

    private static final String TAG_KEPT = "ccKeptFluid";

    /**
     * The kept fluid handed back by the driver - persisted.
     */
    private net.neoforged.neoforge.fluids.FluidStack kept = net.neoforged.neoforge.fluids.FluidStack.EMPTY;

    @Override
    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider)
    {
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_STORE, store);
        compound.putBoolean(TAG_SUPPLY, supply);
        if (!kept.isEmpty())
        {
            compound.put(TAG_KEPT, kept.saveOptional(provider));
        }
        return compound;
    }

    @Override
    public void setEnabled(final boolean enabled)
    {
        // The generic enabled switch maps to the store service; setting the same value does
        // nothing, with no step and no dirty mark.
        if (store != enabled)
        {
            store = enabled;
            markDirty();
            stepNow();
        }
    }

    @Override
    public boolean isEnabled()
    {
        return store;
    }

    @Override
    public int secondaryState()
    {
        return supply ? 1 : 0;
    }

    @Override
    public void toggleSecondary()
    {
        // Flips supply and steps at once; unlike setEnabled, it has no same-value check, so every
        // call marks dirty.
        supply = !supply;
        markDirty();
        stepNow();
    }

    private void stepNow()
    {
        // Steps only on a server level; on any other world only the switch itself changes.
        if (getColony().getWorld() instanceof ServerLevel level)
        {
            machineStep(level);
        }
    }

    /**
     * Whether pos is the store or the supply controller of this hub; never before level 1.
     */
    @Override
    public boolean isControllerAt(final BlockPos pos)
    {
        // Before level 1 no position counts as a controller; from then on both positions are
        // derived from the rotation and mirror.
        if (getBuildingLevel() < 1)
        {
            return false;
        }
        final FluidHubDriver.Positions p = FluidHubDriver.Positions.of(getPosition(), getRotationMirror());
        return p.storeController().equals(pos) || p.supplyController().equals(pos);
    }

    @Override
    public void serializeToView(@NotNull final RegistryFriendlyByteBuf buf, final boolean fullSync)
    {
        super.serializeToView(buf, fullSync);
        // Sends the store switch, status lines built now from the last reading, and the supply
        // state as 1 or 0.
        FarmViewData.write(buf, new FarmViewData(store, statusLines(), secondaryState()));
    }

    @Override
    public List<Component> statusLines()
    {
        final List<Component> out = new ArrayList<>();
        final FluidHubDriver.Reading r = lastReading;
        if (getBuildingLevel() < 1)
        {
            out.add(Component.translatable(STATUS + "not_built"));
            return out;
        }
        // Uses the reading's capacity in buckets when it is above 0, else the layout figure; for
        // example, with no reading yet at level 2 it shows capacityBuckets(2).
        final int capacity = r.capacity() > 0 ? r.capacity() / 1000 : capacityBuckets(getBuildingLevel());
        if (r.fluid().isEmpty())
        {
            out.add(Component.translatable(STATUS + "empty", capacity));
        }
        else
        {
            out.add(Component.translatable(STATUS + "holds", r.fluid().getHoverName(),
                r.fluid().getAmount() / 1000, capacity));
        }
        // While under construction, one construction line replaces the two speed lines.
        if (r.construction())
        {
            out.add(Component.translatable(STATUS + "construction"));
        }
        else
        {
            out.add(Component.translatable(STATUS + (store ? "store_on" : "store_off"), Math.round(r.storeSpeed())));
            out.add(Component.translatable(STATUS + (supply ? "supply_on" : "supply_off"), Math.round(r.supplySpeed())));
        }
        if (!kept.isEmpty())
        {
            out.add(Component.translatable(STATUS + "kept", kept.getHoverName(), kept.getAmount() / 1000));
        }
        // Each problem becomes a key from its enum name in lower case; a constant FOO_BAR would
        // give STATUS + "problem.foo_bar".
        for (final FluidHubDriver.Problem p : r.problems())
        {
            out.add(Component.translatable(STATUS + "problem." + p.name().toLowerCase(Locale.ROOT)));
        }
        return out;
    }
}
