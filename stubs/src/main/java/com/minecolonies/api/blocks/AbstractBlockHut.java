package com.minecolonies.api.blocks;

import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.tileentities.TileEntityColonyBuilding;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

// Stand-in for MineColonies's AbstractBlockHut: a hut block (horizontal FACING) whose block entity is the
// colony building tile (MinecoloniesTileEntities.BUILDING). Subclasses name the hut and its building entry.
public abstract class AbstractBlockHut<B extends AbstractBlockHut<B>> extends Block implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public AbstractBlockHut() {
        this(Properties.of().strength(2.0F, 50.0F));
    }

    public AbstractBlockHut(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The hut's registry path, e.g. "blockhutbuilder". */
    public abstract String getHutName();

    /** The building this hut founds. */
    public abstract BuildingEntry getBuildingEntry();

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TileEntityColonyBuilding(pos, state);
    }
}
