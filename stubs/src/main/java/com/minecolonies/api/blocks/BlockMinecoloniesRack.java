/*
 * No block states here; MineColonies' rack has facing and variant ones.
 */
package com.minecolonies.api.blocks;

import com.minecolonies.api.tileentities.TileEntityRack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for MineColonies's rack block: a storage block whose block entity holds 27 slots.
public class BlockMinecoloniesRack extends Block implements EntityBlock {
    public BlockMinecoloniesRack() {
        super(Properties.of().strength(2.0F, 15.0F));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TileEntityRack(pos, state);
    }
}
