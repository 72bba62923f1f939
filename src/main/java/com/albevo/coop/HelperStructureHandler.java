/*
 * Structurize handler that StructurePlacer calls back into while a helper places a block. It reads
 * items from the given inventory and checks requirements by counting there. On a successful
 * placement it takes the used stacks off the site's needs through the link, then animates the
 * worker. With no worker, as for CoopSite's probe, all visual steps are skipped and the held item
 * is empty. It handles one block per call, is never creative, and the fill block always comes from
 * the link.
 */
package com.albevo.coop;

import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.placement.structure.AbstractStructureHandler;
import com.ldtteam.structurize.util.BlockUtils;
import com.minecolonies.api.blocks.ModBlocks;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Structure handler for a helper: places from the given inventory and takes placed materials off
 * the site's needs through the {@link SiteLink}.
 */
public class HelperStructureHandler extends AbstractStructureHandler {

    private final IItemHandler inventory;
    private final SiteLink link;
    @Nullable
    private final AbstractEntityCitizen worker;

    public HelperStructureHandler(final Level level, final BlockPos anchor, final Blueprint rotatedBlueprint,
                                  final RotationMirror rotMir, final IItemHandler inventory,
                                  final SiteLink link, @Nullable final AbstractEntityCitizen worker) {
        super(level, anchor, rotatedBlueprint, rotMir);
        this.inventory = inventory;
        this.link = link;
        this.worker = worker;
    }

    @Override
    public IItemHandler getInventory() {
        return inventory;
    }

    /** Takes the placed materials off the site's needs, then swings and plays the place sound. */
    @Override
    public void triggerSuccess(final BlockPos pos, final List<ItemStack> requiredRes, final boolean placement) {
        // Successes that are not placements leave the site's needs unchanged.
        if (!placement) return;

        for (final ItemStack stack : requiredRes)
            if (!stack.isEmpty()) link.reduceNeeded(stack.copy(), stack.getCount());

        if (worker != null) {
            final BlockPos worldPos = getProgressPosInWorld(pos);
            final BlockState state = getWorld().getBlockState(worldPos);
            worker.swing(InteractionHand.MAIN_HAND);
            getWorld().playSound(null, worldPos, state.getSoundType().getPlaceSound(),
                    SoundSource.BLOCKS, 1f, 1f);
        }
    }

    @Override
    public void triggerEntitySuccess(final BlockPos pos, final List<ItemStack> requiredRes, final boolean placement) {
    }

    @Override
    public boolean isCreative() {
        return false;
    }

    /** One step per call. */
    @Override
    public int getStepsPerCall() {
        return 1;
    }

    /** One block checked per call. */
    @Override
    public int getMaxBlocksCheckedPerCall() {
        return 1;
    }

    /** Leaves and the decoration placeholder cost nothing. */
    @Override
    public boolean isStackFree(@Nullable final ItemStack stack) {
        // Null and empty stacks also count as free. HelperPlacer.requiredItems uses this to drop
        // stacks from what a helper must carry.
        return stack == null || stack.isEmpty() || stack.is(ItemTags.LEAVES)
                || stack.getItem() == ModBlocks.blockDecorationPlaceholder.asItem();
    }

    @Override
    public boolean allowReplace() {
        return true;
    }

    /** What the worker holds in its main hand, or nothing without a worker. */
    @Override
    public ItemStack getHeldItem() {
        return worker == null ? ItemStack.EMPTY : worker.getMainHandItem();
    }

    /** Any block that is not a good floor block gets replaced with a solid one. */
    @Override
    public boolean replaceWithSolidBlock(final net.minecraft.world.level.block.state.BlockState blockState) {
        return !BlockUtils.isGoodFloorBlock(blockState);
    }

    @Override
    public boolean shouldBlocksBeConsideredEqual(final BlockState first, final BlockState second) {
        // Returns false for every pair, so this handler grants no extra equivalence between
        // states.
        return false;
    }

    @Override
    public boolean hasRequiredItems(final List<ItemStack> requiredItems) {
        for (final ItemStack needed : requiredItems)
            if (count(needed) < needed.getCount()) return false;
        return true;
    }

    /** Counts matching items in the inventory, by item and components. */
    public int count(final ItemStack like) {
        int n = 0;
        for (int i = 0; i < inventory.getSlots(); i++) {
            final ItemStack s = inventory.getStackInSlot(i);
            // Example: slots holding 10 and 5 of the same item with the same components give 15. A
            // stack of the same item with different components is not counted.
            if (ItemStack.isSameItemSameComponents(s, like)) n += s.getCount();
        }
        return n;
    }

    /** Turns the worker toward the block and puts the first required item in its hand. */
    @Override
    public void prePlacementLogic(final BlockPos worldPos, final BlockState blockState,
                                  final List<ItemStack> requiredItems) {
        if (worker == null) return;
        // +0.5 aims at the centre of the block.
        worker.getLookControl().setLookAt(worldPos.getX() + 0.5, worldPos.getY() + 0.5, worldPos.getZ() + 0.5);
        worker.setItemSlot(EquipmentSlot.MAINHAND,
                requiredItems.isEmpty() ? ItemStack.EMPTY : requiredItems.get(0).copy());
    }

    @Override
    public boolean fancyPlacement() {
        return true;
    }

    /** The fill block comes from the site link. */
    @Override
    public BlockState getSolidBlockForPos(final BlockPos worldPos, final Function<BlockPos, @Nullable BlockState> virtualBlocks) {
        return link.fillBlock();
    }
}
