/*
 * The lumberjack's tree-farm errand, one instance per lumberjack AI. wantsToGo looks, at most every
 * LOOK_EVERY ticks and only while Config.AI_LUMBERJACK_TENDS_TREE_FARM is on, for a level-1 tree
 * farm of the worker's colony that is due: trees stand in the arm's way, or plots wait for
 * saplings that the worker or the farm's hut has. tick then works that farm one action per call:
 * it fells the trees in the way (telling the farm once none are left), fetches saplings from the
 * farm's hut when the worker carries none, and plants them into the plots. When nothing is left to
 * do it returns START_WORKING so the lumberjack resumes its own work.
 */
package com.albevo.farm;

import com.albevo.Config;
import com.albevo.building.BuildingTreeFarm;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/** Sends a lumberjack to clear and replant its colony's level-1 tree farms. */
public final class TreeFarmTender {

    /** The AI state the lumberjack tends a tree farm in. */
    public enum State implements IAIState {
        TEND_TREE_FARM;

        public boolean isOkayToEat() {
            return true;
        }
    }

    /** Ticks between two looks for a due farm. */
    static final long LOOK_EVERY = 400L;

    private long nextLook = Long.MIN_VALUE;
    /** The farm being tended, by hut position; null between errands. */
    @Nullable
    private BlockPos farmPos;

    /** Whether a due farm was found; it is remembered for {@link #tick}. */
    public boolean wantsToGo(ITreeFarmTenderAI ai, long gameTime) {
        if (!Config.AI_LUMBERJACK_TENDS_TREE_FARM.get() || gameTime < nextLook) return false;
        nextLook = gameTime + LOOK_EVERY;
        farmPos = null;
        IColony colony = ai.cc$worker().getCitizenColonyHandler().getColonyOrRegister();
        if (colony == null) return false;
        IItemHandler carried = ai.cc$worker().getInventoryCitizen();
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof BuildingTreeFarm farm && farm.getBuildingLevel() == 1
                    && (!farm.treesInTheWay().isEmpty()
                        || !farm.plotsToPlant().isEmpty() && (slot(carried, farm) >= 0 || hutSlot(farm) >= 0))) {
                farmPos = farm.getPosition();
                return true;
            }
        }
        return false;
    }

    /** One action of the errand; the state to go on with. */
    public IAIState tick(ITreeFarmTenderAI ai, long gameTime) {
        BuildingTreeFarm farm = farm(ai);
        if (farm == null || !Config.AI_LUMBERJACK_TENDS_TREE_FARM.get()
                || !(ai.cc$worker().level() instanceof ServerLevel level)) {
            return done();
        }
        List<BlockPos> trees = farm.treesInTheWay();
        if (!trees.isEmpty()) {
            BlockPos tree = trees.get(0);
            if (!ai.cc$walkTo(tree)) return State.TEND_TREE_FARM;
            TreeClearing.fell(level, tree);
            if (TreeClearing.inTheWay(level, farm.plots()).isEmpty()) farm.treesCleared();
            return State.TEND_TREE_FARM;
        }
        List<BlockPos> plots = farm.plotsToPlant();
        if (plots.isEmpty()) return done();
        IItemHandler carried = ai.cc$worker().getInventoryCitizen();
        int slot = slot(carried, farm);
        if (slot < 0) {
            // Fetch enough for every empty plot; an empty hut ends the errand.
            if (!ai.cc$walkToBuilding(farm)) return State.TEND_TREE_FARM;
            return fetch(farm, carried, plots.size()) > 0 ? State.TEND_TREE_FARM : done();
        }
        BlockPos plot = plots.get(0);
        if (!ai.cc$walkTo(plot)) return State.TEND_TREE_FARM;
        ItemStack sapling = carried.extractItem(slot, 1, false);
        if (sapling.getItem() instanceof BlockItem item) {
            level.setBlock(plot, item.getBlock().defaultBlockState(), Block.UPDATE_ALL);
        }
        return State.TEND_TREE_FARM;
    }

    private IAIState done() {
        farmPos = null;
        return AIWorkerState.START_WORKING;
    }

    @Nullable
    private BuildingTreeFarm farm(ITreeFarmTenderAI ai) {
        if (farmPos == null) return null;
        IColony colony = ai.cc$worker().getCitizenColonyHandler().getColonyOrRegister();
        return colony != null && colony.getServerBuildingManager().getBuilding(farmPos) instanceof BuildingTreeFarm f
                ? f : null;
    }

    /** A slot holding a sapling the farm allows, or -1. */
    private static int slot(IItemHandler inv, BuildingTreeFarm farm) {
        for (int i = 0; i < inv.getSlots(); i++) {
            if (TreeSaplings.allowed(farm, inv.getStackInSlot(i))) return i;
        }
        return -1;
    }

    private static int hutSlot(BuildingTreeFarm farm) {
        IItemHandler hut = farm.getItemHandlerCap();
        return hut == null ? -1 : slot(hut, farm);
    }

    /** Moves up to {@code want} allowed saplings from the hut to the worker; returns how many. */
    private static int fetch(BuildingTreeFarm farm, IItemHandler carried, int want) {
        IItemHandler hut = farm.getItemHandlerCap();
        int moved = 0;
        for (int i = 0; hut != null && i < hut.getSlots() && moved < want; i++) {
            if (!TreeSaplings.allowed(farm, hut.getStackInSlot(i))) continue;
            ItemStack got = hut.extractItem(i, want - moved, true);
            int n = got.getCount() - ItemHandlerHelper.insertItem(carried, got, true).getCount();
            if (n > 0) {
                ItemHandlerHelper.insertItem(carried, hut.extractItem(i, n, false), false);
                moved += n;
            }
        }
        return moved;
    }
}
