/*
 * Registers only some vanilla blocks under the minecraft namespace, and many of them as plain
 * Block where vanilla uses dedicated classes (flowers, saplings, grass block, glass pane, stone
 * brick wall, magma block), so those blocks lack their vanilla behaviour.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered as "minecraft:<id>".
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block ALLIUM = register("allium", new Block(plant()));
    public static final Block ANDESITE = register("andesite", new Block(stone()));
    public static final Block AZURE_BLUET = register("azure_bluet", new Block(plant()));
    public static final BarrelBlock BARREL = register("barrel", new BarrelBlock(wood()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F)));
    public static final BeehiveBlock BEEHIVE = register("beehive", new BeehiveBlock(wood()));
    public static final BeetrootBlock BEETROOTS = register("beetroots", new BeetrootBlock(plant()));
    public static final Block BIRCH_SAPLING = register("birch_sapling", new Block(plant()));
    public static final Block CALCITE = register("calcite", new Block(stone()));
    public static final CropBlock CARROTS = register("carrots", new CropBlock(plant()));
    public static final ChestBlock CHEST = register("chest", new ChestBlock(wood()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(stone()));
    public static final Block CORNFLOWER = register("cornflower", new Block(plant()));
    public static final Block DANDELION = register("dandelion", new Block(plant()));
    public static final DoorBlock DARK_OAK_DOOR = register("dark_oak_door", new DoorBlock(wood()));
    public static final FenceBlock DARK_OAK_FENCE = register("dark_oak_fence", new FenceBlock(wood()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.65F).sound(SoundType.GRASS)));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block GLASS_PANE = register("glass_pane", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion().partialFaces()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final RotatedPillarBlock HAY_BLOCK = register("hay_block", new RotatedPillarBlock(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5F).sound(SoundType.GRASS)));
    public static final HopperBlock HOPPER = register("hopper", new HopperBlock(Properties.of().mapColor(MapColor.STONE).strength(3.0F, 4.8F).sound(SoundType.METAL)));
    public static final LanternBlock LANTERN = register("lantern", new LanternBlock(Properties.of().mapColor(MapColor.METAL).strength(3.5F).sound(SoundType.LANTERN)));
    public static final LiquidBlock LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).strength(100.0F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(stone()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(stone()));
    public static final DoorBlock OAK_DOOR = register("oak_door", new DoorBlock(wood()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(wood()));
    public static final Block OAK_SAPLING = register("oak_sapling", new Block(plant()));
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block(stone()));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", new Block(plant()));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(stone()));
    public static final Block POPPY = register("poppy", new Block(plant()));
    public static final CropBlock POTATOES = register("potatoes", new CropBlock(plant()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().mapColor(MapColor.FIRE).strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final ButtonBlock SPRUCE_BUTTON = register("spruce_button", new ButtonBlock(Properties.of().strength(0.5F).sound(SoundType.WOOD)));
    public static final DoorBlock SPRUCE_DOOR = register("spruce_door", new DoorBlock(wood()));
    public static final FenceBlock SPRUCE_FENCE = register("spruce_fence", new FenceBlock(wood()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(wood()));
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", new Block(plant()));
    public static final SlabBlock SPRUCE_SLAB = register("spruce_slab", new SlabBlock(wood()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(stone()));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", new Block(stone().partialFaces()));
    public static final RotatedPillarBlock STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new RotatedPillarBlock(wood()));
    public static final RotatedPillarBlock STRIPPED_OAK_LOG = register("stripped_oak_log", new RotatedPillarBlock(wood()));
    public static final RotatedPillarBlock STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(wood()));
    public static final SweetBerryBushBlock SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(plant()));
    public static final Block TERRACOTTA = register("terracotta", new Block(stone()));
    public static final LiquidBlock WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).strength(100.0F)));
    public static final LayeredCauldronBlock WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(Properties.of().mapColor(MapColor.STONE).strength(2.0F)));
    public static final CropBlock WHEAT = register("wheat", new CropBlock(plant()));

    static {
        // These tags are filled in code with a few members each, whereas vanilla loads them from
        // data packs, where dirt, base_stone_overworld and logs also hold other blocks, such as
        // stone and unstripped logs.
        BlockTags.DIRT.addId(id(GRASS_BLOCK));
        BlockTags.DIRT.addId(id(DIRT));
        BlockTags.BASE_STONE_OVERWORLD.addId(id(ANDESITE));
        BlockTags.LOGS.addId(id(STRIPPED_OAK_LOG), id(STRIPPED_SPRUCE_LOG), id(STRIPPED_DARK_OAK_LOG));
    }

    /**
     * Gives every stone-like block here one hardness and sound, where vanilla's values differ for
     * some blocks, e.g. cobblestone at 2.0 and terracotta at 1.25.
     */
    private static Properties stone() {
        return Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE);
    }

    private static Properties wood() {
        return Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD);
    }

    private static Properties plant() {
        return Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS);
    }

    private static <T extends Block> T register(String id, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    private static ResourceLocation id(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block);
    }
}
