package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.AnimalHerdingModule;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

// Stand-in for MineColonies's BuildingStable: the stable, which herds horses.
public class BuildingStable extends AbstractBuilding {
    public BuildingStable(final IColony colony, final BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public String getSchematicName() {
        return "stable";
    }

    /** The stable's herding module: horses, bred with carrots. */
    public static class HerdingModule extends AnimalHerdingModule {
        public HerdingModule(final JobEntry jobEntry) {
            super(jobEntry, a -> a instanceof AbstractHorse, List.of(new ItemStack(Items.CARROT)));
        }

        public HerdingModule() {
            this(null);
        }
    }
}
