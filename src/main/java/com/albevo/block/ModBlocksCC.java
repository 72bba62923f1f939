/*
 * Declares the deferred registrations for the factory controller block and its plain block item,
 * then seventeen hut blocks, each paired with an ItemBlockHut under the same registry name.
 * Nothing is queued until the class is initialized, which init triggers. The hut items look up
 * their block inside suppliers, so each lookup happens only when the item registry runs, after the
 * blocks exist. The controller block above is built with stone map colour, 1.5 hardness and
 * resistance, and wood sounds.
 */
package com.albevo.block;

import com.albevo.AlbeVo;
import com.albevo.building.BlockHutAlloyFactory;
import com.albevo.building.BlockHutAndesiteFactory;
import com.albevo.building.BlockHutBeeFarm;
import com.albevo.building.BlockHutBrassFactory;
import com.albevo.building.BlockHutCobbleFactory;
import com.albevo.building.BlockHutCreateFarm;
import com.albevo.building.BlockHutDock;
import com.albevo.building.BlockHutElevator;
import com.albevo.building.BlockHutFactoryCourier;
import com.albevo.building.BlockHutFluidHub;
import com.albevo.building.BlockHutGravelWash;
import com.albevo.building.BlockHutHorseStation;
import com.albevo.building.BlockHutIndustrialComplex;
import com.albevo.building.BlockHutPrecisionFactory;
import com.albevo.building.BlockHutSpoutFactory;
import com.albevo.building.BlockHutSteamPlant;
import com.albevo.building.BlockHutTreeFarm;
import com.albevo.building.BlockHutWatermill;
import com.albevo.building.BlockHutWindmill;
import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.items.ItemBlockHut;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/** Registry of Colonies Create blocks and their items. */
public final class ModBlocksCC {
    /**
     * Private so the class serves only as a holder of static registrations.
     */
    private ModBlocksCC() {}

    /** The placeable Factory Controller (redstone-out). */
    public static final DeferredBlock<FactoryControllerBlock> FACTORY_CONTROLLER = AlbeVo.BLOCKS.register("factory_controller",
            () -> new FactoryControllerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(1.5f).sound(SoundType.WOOD)));
    /**
     * Registers under the block's own name and takes the block holder directly, not through a
     * supplier, so FACTORY_CONTROLLER must stay declared above this field.
     */
    public static final DeferredItem<BlockItem> FACTORY_CONTROLLER_ITEM =
            AlbeVo.ITEMS.registerSimpleBlockItem(FACTORY_CONTROLLER);

    /**
     * Hut blocks come from their no-argument constructors, so each hut class sets its own block
     * properties; the string is the registry path.
     */
    public static final DeferredBlock<BlockHutCreateFarm> HUT_CREATE_FARM =
            AlbeVo.BLOCKS.register("blockhutcreatefarm", BlockHutCreateFarm::new);

    /**
     * The item id repeats the block id exactly. The supplier calls HUT_CREATE_FARM.get() at item
     * registration, when the block already exists, and the cast gives the AbstractBlockHut type
     * that ItemBlockHut takes.
     */
    public static final DeferredItem<ItemBlockHut> HUT_CREATE_FARM_ITEM =
            AlbeVo.ITEMS.register("blockhutcreatefarm",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_CREATE_FARM.get(), new Item.Properties()));

    /**
     * Every hut below follows the same pattern: one block holder and one item holder sharing a
     * string id.
     */
    public static final DeferredBlock<BlockHutCobbleFactory> HUT_COBBLE_FACTORY =
            AlbeVo.BLOCKS.register("blockhutcobblefactory", BlockHutCobbleFactory::new);

    /**
     * Item.Properties is left at its defaults here and for every other hut item.
     */
    public static final DeferredItem<ItemBlockHut> HUT_COBBLE_FACTORY_ITEM =
            AlbeVo.ITEMS.register("blockhutcobblefactory",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_COBBLE_FACTORY.get(), new Item.Properties()));

    /**
     * Ids are lowercase with no separators; changing one registers a different block, so blocks
     * already saved under the old id would no longer map to it.
     */
    public static final DeferredBlock<BlockHutGravelWash> HUT_GRAVEL_WASH =
            AlbeVo.BLOCKS.register("blockhutgravelwash", BlockHutGravelWash::new);

    /**
     * Reading HUT_GRAVEL_WASH inside the lambda, rather than when the field initializes, is what
     * lets the item wait until the block is registered.
     */
    public static final DeferredItem<ItemBlockHut> HUT_GRAVEL_WASH_ITEM =
            AlbeVo.ITEMS.register("blockhutgravelwash",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_GRAVEL_WASH.get(), new Item.Properties()));

    /**
     * Most field names are the id without the blockhut prefix; HUT_INDUSTRY below is the
     * exception.
     */
    public static final DeferredBlock<BlockHutAndesiteFactory> HUT_ANDESITE_FACTORY =
            AlbeVo.BLOCKS.register("blockhutandesitefactory", BlockHutAndesiteFactory::new);

    public static final DeferredItem<ItemBlockHut> HUT_ANDESITE_FACTORY_ITEM =
            AlbeVo.ITEMS.register("blockhutandesitefactory",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_ANDESITE_FACTORY.get(), new Item.Properties()));

    /**
     * Each block holder is typed with its concrete hut class, so get() returns
     * BlockHutAlloyFactory without a cast.
     */
    public static final DeferredBlock<BlockHutAlloyFactory> HUT_ALLOY_FACTORY =
            AlbeVo.BLOCKS.register("blockhutalloyfactory", BlockHutAlloyFactory::new);

    public static final DeferredItem<ItemBlockHut> HUT_ALLOY_FACTORY_ITEM =
            AlbeVo.ITEMS.register("blockhutalloyfactory",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_ALLOY_FACTORY.get(), new Item.Properties()));

    /**
     * Each register call runs as its static field initializes, from top to bottom.
     */
    public static final DeferredBlock<BlockHutWatermill> HUT_WATERMILL =
            AlbeVo.BLOCKS.register("blockhutwatermill", BlockHutWatermill::new);

    public static final DeferredItem<ItemBlockHut> HUT_WATERMILL_ITEM =
            AlbeVo.ITEMS.register("blockhutwatermill",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_WATERMILL.get(), new Item.Properties()));

    public static final DeferredBlock<BlockHutWindmill> HUT_WINDMILL =
            AlbeVo.BLOCKS.register("blockhutwindmill", BlockHutWindmill::new);

    public static final DeferredItem<ItemBlockHut> HUT_WINDMILL_ITEM =
            AlbeVo.ITEMS.register("blockhutwindmill",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_WINDMILL.get(), new Item.Properties()));

    public static final DeferredBlock<BlockHutTreeFarm> HUT_TREE_FARM =
            AlbeVo.BLOCKS.register("blockhuttreefarm", BlockHutTreeFarm::new);

    public static final DeferredItem<ItemBlockHut> HUT_TREE_FARM_ITEM =
            AlbeVo.ITEMS.register("blockhuttreefarm",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_TREE_FARM.get(), new Item.Properties()));

    /**
     * If the two strings of a pair ever differ, the hut item gets an id that no longer matches its
     * block.
     */
    public static final DeferredBlock<BlockHutFactoryCourier> HUT_FACTORY_COURIER =
            AlbeVo.BLOCKS.register("blockhutfactorycourier", BlockHutFactoryCourier::new);

    public static final DeferredItem<ItemBlockHut> HUT_FACTORY_COURIER_ITEM =
            AlbeVo.ITEMS.register("blockhutfactorycourier",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_FACTORY_COURIER.get(), new Item.Properties()));

    /**
     * This class only registers blocks and items; it holds no link from a hut to a colony
     * building.
     */
    public static final DeferredBlock<BlockHutElevator> HUT_ELEVATOR =
            AlbeVo.BLOCKS.register("blockhutelevator", BlockHutElevator::new);

    public static final DeferredItem<ItemBlockHut> HUT_ELEVATOR_ITEM =
            AlbeVo.ITEMS.register("blockhutelevator",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_ELEVATOR.get(), new Item.Properties()));

    /**
     * Only the holder is stored; the block object itself is created by the supplier during
     * registration, not at class load.
     */
    public static final DeferredBlock<BlockHutFluidHub> HUT_FLUID_HUB =
            AlbeVo.BLOCKS.register("blockhutfluidhub", BlockHutFluidHub::new);

    public static final DeferredItem<ItemBlockHut> HUT_FLUID_HUB_ITEM =
            AlbeVo.ITEMS.register("blockhutfluidhub",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_FLUID_HUB.get(), new Item.Properties()));

    public static final DeferredBlock<BlockHutHorseStation> HUT_HORSE_STATION =
            AlbeVo.BLOCKS.register("blockhuthorsestation", BlockHutHorseStation::new);

    public static final DeferredItem<ItemBlockHut> HUT_HORSE_STATION_ITEM =
            AlbeVo.ITEMS.register("blockhuthorsestation",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_HORSE_STATION.get(), new Item.Properties()));

    public static final DeferredBlock<BlockHutDock> HUT_DOCK =
            AlbeVo.BLOCKS.register("blockhutdock", BlockHutDock::new);

    public static final DeferredItem<ItemBlockHut> HUT_DOCK_ITEM =
            AlbeVo.ITEMS.register("blockhutdock",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_DOCK.get(), new Item.Properties()));

    /**
     * Each item supplier captures nothing but its block holder, so the suppliers can run in any
     * order relative to each other.
     */
    public static final DeferredBlock<BlockHutBeeFarm> HUT_BEE_FARM =
            AlbeVo.BLOCKS.register("blockhutbeefarm", BlockHutBeeFarm::new);

    public static final DeferredItem<ItemBlockHut> HUT_BEE_FARM_ITEM =
            AlbeVo.ITEMS.register("blockhutbeefarm",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_BEE_FARM.get(), new Item.Properties()));

    public static final DeferredBlock<BlockHutSpoutFactory> HUT_SPOUT_FACTORY =
            AlbeVo.BLOCKS.register("blockhutspoutfactory", BlockHutSpoutFactory::new);

    public static final DeferredItem<ItemBlockHut> HUT_SPOUT_FACTORY_ITEM =
            AlbeVo.ITEMS.register("blockhutspoutfactory",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_SPOUT_FACTORY.get(), new Item.Properties()));

    public static final DeferredBlock<BlockHutPrecisionFactory> HUT_PRECISION_FACTORY =
            AlbeVo.BLOCKS.register("blockhutprecisionfactory", BlockHutPrecisionFactory::new);

    public static final DeferredItem<ItemBlockHut> HUT_PRECISION_FACTORY_ITEM =
            AlbeVo.ITEMS.register("blockhutprecisionfactory",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_PRECISION_FACTORY.get(), new Item.Properties()));

    /**
     * The block and the item may share one id because they live in different registries; within
     * one registry each id must be unique.
     */
    public static final DeferredBlock<BlockHutSteamPlant> HUT_STEAM_PLANT =
            AlbeVo.BLOCKS.register("blockhutsteamplant", BlockHutSteamPlant::new);

    public static final DeferredItem<ItemBlockHut> HUT_STEAM_PLANT_ITEM =
            AlbeVo.ITEMS.register("blockhutsteamplant",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_STEAM_PLANT.get(), new Item.Properties()));

    public static final DeferredBlock<BlockHutBrassFactory> HUT_BRASS_FACTORY =
            AlbeVo.BLOCKS.register("blockhutbrassfactory", BlockHutBrassFactory::new);

    public static final DeferredItem<ItemBlockHut> HUT_BRASS_FACTORY_ITEM =
            AlbeVo.ITEMS.register("blockhutbrassfactory",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_BRASS_FACTORY.get(), new Item.Properties()));

    /**
     * The field is HUT_INDUSTRY while the id is blockhutindustrialcomplex, so a search by id will
     * not find this field name.
     */
    public static final DeferredBlock<BlockHutIndustrialComplex> HUT_INDUSTRY =
            AlbeVo.BLOCKS.register("blockhutindustrialcomplex", BlockHutIndustrialComplex::new);

    /**
     * This is the last pair; a new hut needs both a block entry and an ItemBlockHut entry here,
     * with the same id in both.
     */
    public static final DeferredItem<ItemBlockHut> HUT_INDUSTRY_ITEM =
            AlbeVo.ITEMS.register("blockhutindustrialcomplex",
                    () -> new ItemBlockHut((AbstractBlockHut) HUT_INDUSTRY.get(), new Item.Properties()));

    /**
     * The call has to come before BLOCKS and ITEMS are processed, because these entries exist only
     * once their static fields have run.
     */
    public static void init() {
        // Class load registers the deferred registrations above.
    }
}
