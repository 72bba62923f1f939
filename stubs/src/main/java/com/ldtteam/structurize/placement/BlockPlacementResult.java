package com.ldtteam.structurize.placement;

// Stand-in for Structurize's BlockPlacementResult: the outcome of placing one blueprint cell.

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class BlockPlacementResult {
    public enum Result {
        SUCCESS,
        MISSING_ITEMS,
        BREAK_BLOCK,
        FAIL
    }

    private final BlockPos worldPos;
    private final Result result;
    private final List<ItemStack> requiredItems;

    public BlockPlacementResult(final BlockPos worldPos, final Result result) {
        this(worldPos, result, List.of());
    }

    public BlockPlacementResult(final BlockPos worldPos, final Result result, final List<ItemStack> requiredItems) {
        this.worldPos = worldPos;
        this.result = result;
        this.requiredItems = requiredItems;
    }

    public BlockPos getWorldPos() {
        return worldPos;
    }

    public Result getResult() {
        return result;
    }

    public List<ItemStack> getRequiredItems() {
        return requiredItems;
    }
}
