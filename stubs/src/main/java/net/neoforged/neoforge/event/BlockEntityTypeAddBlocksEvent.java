package net.neoforged.neoforge.event;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

// Stand-in for NeoForge's BlockEntityTypeAddBlocksEvent: lets mods add valid blocks to existing block entity types.
public class BlockEntityTypeAddBlocksEvent extends Event {
    public BlockEntityTypeAddBlocksEvent() {
    }

    public void modify(BlockEntityType<?> blockEntityType, Block... blocksToAdd) {
        for (Block block : blocksToAdd) {
            blockEntityType.addValidBlock(block);
        }
    }
}
