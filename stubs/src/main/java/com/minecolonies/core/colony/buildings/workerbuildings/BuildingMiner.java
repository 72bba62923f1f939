package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.modules.settings.BlockSetting;
import com.minecolonies.api.colony.buildings.modules.settings.ISettingKey;
import com.minecolonies.api.colony.buildings.modules.settings.SettingKey;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Blocks;

// Stand-in for MineColonies's BuildingMiner: the mine; its fill block setting is shared by builders.
public class BuildingMiner extends AbstractBuildingStructureBuilder {
    /** The block used to fill holes (dirt by default). */
    public static final ISettingKey<BlockSetting> FILL_BLOCK = new SettingKey<>(BlockSetting.class,
        ResourceLocation.fromNamespaceAndPath("minecolonies", "fillblock"),
        () -> new BlockSetting(Blocks.DIRT.asItem() instanceof BlockItem item ? item : null));

    public BuildingMiner(final IColony colony, final BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public String getSchematicName() {
        return "miner";
    }
}
