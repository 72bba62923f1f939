package com.minecolonies.api.tileentities;

import com.minecolonies.api.blocks.ModBlocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.function.Supplier;

// Stand-in for MineColonies's MinecoloniesTileEntities: MineColonies' block entity types. BUILDING starts with no
// valid blocks; hut blocks are added to it (BlockEntityTypeAddBlocksEvent).
public final class MinecoloniesTileEntities {
    private static final BlockEntityType<TileEntityColonyBuilding> BUILDING_TYPE =
        BlockEntityType.Builder.<TileEntityColonyBuilding>of(TileEntityColonyBuilding::new).build(null);
    private static final BlockEntityType<TileEntityRack> RACK_TYPE =
        BlockEntityType.Builder.<TileEntityRack>of(TileEntityRack::new, ModBlocks.blockRack).build(null);

    public static final Supplier<BlockEntityType<TileEntityColonyBuilding>> BUILDING = () -> BUILDING_TYPE;
    public static final Supplier<BlockEntityType<TileEntityRack>> RACK = () -> RACK_TYPE;

    private MinecoloniesTileEntities() {
    }
}
