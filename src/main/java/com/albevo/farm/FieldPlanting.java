/*
 * Plants a Create farm's field from seed for crops the blueprint does not place. A crop spot is
 * empty when it holds air; it is planted when the block under it is the crop's soil, taking one
 * seed per spot from the given item handlers in order.
 */
package com.albevo.farm;

import com.albevo.farm.layout.CropType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.IItemHandler;

/** Seeds, counting and sowing for the Create farm's field. */
public final class FieldPlanting {

    private FieldPlanting() {}

    /** One of the crop's seed, e.g. for a request or a status line. */
    public static ItemStack seed(CropType crop) {
        return new ItemStack(crop.seed());
    }

    public static boolean isSeed(CropType crop, ItemStack stack) {
        return !stack.isEmpty() && stack.is(crop.seed());
    }

    /** Seeds of the crop across all sources. */
    public static int seeds(CropType crop, List<IItemHandler> sources) {
        int n = 0;
        for (IItemHandler h : sources) {
            for (int i = 0; i < h.getSlots(); i++) {
                if (isSeed(crop, h.getStackInSlot(i))) n += h.getStackInSlot(i).getCount();
            }
        }
        return n;
    }

    /** Crop spots holding nothing. */
    public static int unplanted(ServerLevel level, List<BlockPos> spots, CropType crop) {
        int n = 0;
        for (BlockPos pos : spots) {
            if (level.getBlockState(pos).isAir()) n++;
        }
        return n;
    }

    /**
     * Plants up to {@code max} empty spots standing on the crop's soil.
     *
     * @return spots planted
     */
    public static int plantFrom(ServerLevel level, List<BlockPos> spots, CropType crop,
                                List<IItemHandler> sources, int max) {
        int planted = 0;
        for (BlockPos pos : spots) {
            if (planted >= max) break;
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.below()).is(crop.soil())) continue;
            // Stops at the first spot without a seed left anywhere.
            if (!take(crop, sources)) break;
            level.setBlock(pos, crop.block().defaultBlockState(), Block.UPDATE_ALL);
            planted++;
        }
        return planted;
    }

    /** Takes one seed from the first source holding one. */
    private static boolean take(CropType crop, List<IItemHandler> sources) {
        for (IItemHandler h : sources) {
            for (int i = 0; i < h.getSlots(); i++) {
                if (isSeed(crop, h.getStackInSlot(i)) && !h.extractItem(i, 1, false).isEmpty()) return true;
            }
        }
        return false;
    }
}
