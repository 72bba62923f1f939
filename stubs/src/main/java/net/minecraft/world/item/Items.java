package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

// Stand-in for Minecraft's Items: the vanilla items the mod names, registered as "minecraft:<id>". Every other
// vanilla block of Blocks gets its block item too (so Block.asItem() answers). The vanilla items the mod matches by
// a common "c:" tag are put in the tags NeoForge's data puts them in; the oak boat stands for the boats the dock
// stocks (minecraft:boats).
public class Items {
    /**
     * The game's air item is an AirItem made for Blocks.AIR, whereas this stub uses a plain Item
     * and links it to air by hand in airItem.
     */
    public static final Item AIR = airItem();
    public static final Item ANDESITE = block(Blocks.ANDESITE);
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(food(4, 0.3F))));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(food(5, 0.6F))));
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds",
            new ItemNameBlockItem(Blocks.BEETROOTS, new Item.Properties()));
    public static final Item BIRCH_SAPLING = block(Blocks.BIRCH_SAPLING);
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item CARROT = register("carrot",
            new ItemNameBlockItem(Blocks.CARROTS, new Item.Properties().food(food(3, 0.6F))));
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item FLINT = register("flint", new Item(new Item.Properties()));
    /**
     * This is a plain Item here, whereas the game's glass bottle is a BottleItem that fills with
     * water when used.
     */
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GRAVEL = block(Blocks.GRAVEL);
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    /**
     * This is a plain Item with no fluid and no crafting remainder, whereas the game's lava bucket
     * is a BucketItem for lava that leaves an empty bucket after crafting.
     */
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item LEAD = register("lead", new LeadItem(new Item.Properties()));
    public static final Item OAK_BOAT = register("oak_boat",
            new BoatItem(false, net.minecraft.world.entity.vehicle.Boat.Type.OAK, new Item.Properties().stacksTo(1)));
    public static final Item OAK_SAPLING = block(Blocks.OAK_SAPLING);
    public static final Item POTATO = register("potato",
            new ItemNameBlockItem(Blocks.POTATOES, new Item.Properties().food(food(1, 0.3F))));
    public static final Item SADDLE = register("saddle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SPRUCE_SAPLING = block(Blocks.SPRUCE_SAPLING);
    public static final Item SWEET_BERRIES = register("sweet_berries",
            new ItemNameBlockItem(Blocks.SWEET_BERRY_BUSH, new Item.Properties().food(food(2, 0.1F))));
    public static final Item WHEAT_SEEDS = register("wheat_seeds",
            new ItemNameBlockItem(Blocks.WHEAT, new Item.Properties()));

    static {
        // the block items of the other vanilla blocks (blocks without an item in the game are left out)
        for (Block b : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
            if (id.getNamespace().equals("minecraft") && !Item.BY_BLOCK.containsKey(b) && b != Blocks.WATER
                    && b != Blocks.LAVA && b != Blocks.WATER_CAULDRON) {
                block(b);
            }
        }
        net.minecraft.tags.ItemTags.BOATS.addId(BuiltInRegistries.ITEM.getKey(OAK_BOAT));
        net.minecraft.tags.ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "nuggets/iron"))
                .addId(BuiltInRegistries.ITEM.getKey(IRON_NUGGET));
        net.minecraft.tags.ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "ingots/copper"))
                .addId(BuiltInRegistries.ITEM.getKey(COPPER_INGOT));
    }

    private static Item airItem() {
        Item air = register("air", new Item(new Item.Properties()));
        Item.BY_BLOCK.put(Blocks.AIR, air);
        return air;
    }

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }

    private static <T extends Item> T register(String id, T item) {
        return register(ResourceLocation.withDefaultNamespace(id), item);
    }

    private static <T extends Item> T register(ResourceLocation id, T item) {
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
