/*
 * Each block is registered eagerly with one shared set of properties, and most are built from
 * generic kinetic, facing or pillar block classes; Create builds these blocks through Registrate,
 * with dedicated block classes and properties set per block.
 */
package com.simibubi.create;

import com.simibubi.create.content.contraptions.elevator.ElevatorContactBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.kinetics.base.DirectionalAxisKineticBlock;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.CogWheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedShaftBlock;
import com.simibubi.create.content.kinetics.steamEngine.PoweredShaftBlock;
import com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlock;
import com.simibubi.create.content.kinetics.transmission.ClutchBlock;
import com.simibubi.create.content.kinetics.transmission.GearshiftBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.block.BlockEntityFactory;
import com.simibubi.create.foundation.block.CreateBlock;
import com.simibubi.create.foundation.block.FacingBlock;
import com.simibubi.create.foundation.block.HorizontalFacingBlock;
import com.simibubi.create.foundation.block.PillarBlock;
import com.simibubi.create.foundation.registry.BlockEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

// Stand-in for Create's AllBlocks: the blocks the mod names (plus the casing-, encased- and powered-shaft
// forms they turn into), registered as "create:<id>"; all but the encased and powered forms get a BlockItem.
public final class AllBlocks {
    private static final List<BlockEntry<?>> ALL = new ArrayList<>();

    private static final BlockEntityFactory KINETIC = (pos, state) -> AllBlockEntityTypes.KINETIC.create(pos, state);

    // casings
    public static final BlockEntry<CreateBlock> ANDESITE_CASING = block("andesite_casing", CreateBlock::new);
    public static final BlockEntry<CreateBlock> BRASS_CASING = block("brass_casing", CreateBlock::new);

    // kinetic relays
    public static final BlockEntry<RotatedPillarKineticBlock> SHAFT =
            block("shaft", p -> new RotatedPillarKineticBlock(p, KINETIC));
    public static final BlockEntry<CogWheelBlock> COGWHEEL = block("cogwheel", p -> new CogWheelBlock(false, p, KINETIC));
    public static final BlockEntry<CogWheelBlock> LARGE_COGWHEEL =
            block("large_cogwheel", p -> new CogWheelBlock(true, p, KINETIC));
    /**
     * Here the gearbox is a plain pillar kinetic block on the shared kinetic type, while Create
     * has a dedicated gearbox block and block entity.
     */
    public static final BlockEntry<RotatedPillarKineticBlock> GEARBOX =
            block("gearbox", p -> new RotatedPillarKineticBlock(p, KINETIC));
    public static final BlockEntry<ClutchBlock> CLUTCH = block("clutch", p -> new ClutchBlock(p, KINETIC));
    public static final BlockEntry<GearshiftBlock> GEARSHIFT = block("gearshift", p -> new GearshiftBlock(p, KINETIC));
    public static final BlockEntry<EncasedShaftBlock> ANDESITE_ENCASED_SHAFT = blockNoItem("andesite_encased_shaft",
            p -> new EncasedShaftBlock(p, () -> AllBlocks.ANDESITE_CASING.get(), KINETIC));
    public static final BlockEntry<EncasedShaftBlock> BRASS_ENCASED_SHAFT = blockNoItem("brass_encased_shaft",
            p -> new EncasedShaftBlock(p, () -> AllBlocks.BRASS_CASING.get(), KINETIC));
    public static final BlockEntry<EncasedCogwheelBlock> ANDESITE_ENCASED_COGWHEEL = blockNoItem("andesite_encased_cogwheel",
            p -> new EncasedCogwheelBlock(p, false, () -> AllBlocks.ANDESITE_CASING.get(), KINETIC));
    public static final BlockEntry<EncasedCogwheelBlock> ANDESITE_ENCASED_LARGE_COGWHEEL =
            blockNoItem("andesite_encased_large_cogwheel",
                    p -> new EncasedCogwheelBlock(p, true, () -> AllBlocks.ANDESITE_CASING.get(), KINETIC));
    public static final BlockEntry<EncasedCogwheelBlock> BRASS_ENCASED_COGWHEEL = blockNoItem("brass_encased_cogwheel",
            p -> new EncasedCogwheelBlock(p, false, () -> AllBlocks.BRASS_CASING.get(), KINETIC));
    public static final BlockEntry<EncasedCogwheelBlock> BRASS_ENCASED_LARGE_COGWHEEL =
            blockNoItem("brass_encased_large_cogwheel",
                    p -> new EncasedCogwheelBlock(p, true, () -> AllBlocks.BRASS_CASING.get(), KINETIC));
    public static final BlockEntry<PoweredShaftBlock> POWERED_SHAFT =
            blockNoItem("powered_shaft", p -> new PoweredShaftBlock(p, KINETIC));

    // sources
    public static final BlockEntry<DirectionalKineticBlock> CREATIVE_MOTOR = block("creative_motor",
            p -> new DirectionalKineticBlock(p, (pos, state) -> AllBlockEntityTypes.CREATIVE_MOTOR.create(pos, state)));
    public static final BlockEntry<DirectionalKineticBlock> WINDMILL_BEARING = block("windmill_bearing",
            p -> new DirectionalKineticBlock(p, (pos, state) -> AllBlockEntityTypes.WINDMILL_BEARING.create(pos, state)));
    public static final BlockEntry<FacingBlock> SAIL_FRAME = block("sail_frame", FacingBlock::new);
    public static final BlockEntry<FacingBlock> SAIL = block("sail", FacingBlock::new);
    public static final BlockEntry<RotatedPillarKineticBlock> LARGE_WATER_WHEEL =
            block("large_water_wheel", p -> new RotatedPillarKineticBlock(p, KINETIC));
    public static final BlockEntry<SteamEngineBlock> STEAM_ENGINE = block("steam_engine",
            p -> new SteamEngineBlock(p, (pos, state) -> AllBlockEntityTypes.STEAM_ENGINE.create(pos, state)));

    // machines
    public static final BlockEntry<DirectionalKineticBlock> MECHANICAL_DRILL =
            block("mechanical_drill", p -> new DirectionalKineticBlock(p, KINETIC));
    /**
     * The drill, fan, pump and saw are all plain directional kinetic blocks here, while Create
     * gives each of them its own block class.
     */
    public static final BlockEntry<DirectionalKineticBlock> ENCASED_FAN =
            block("encased_fan", p -> new DirectionalKineticBlock(p, KINETIC));
    public static final BlockEntry<DirectionalKineticBlock> MECHANICAL_PUMP =
            block("mechanical_pump", p -> new DirectionalKineticBlock(p, KINETIC));
    public static final BlockEntry<HorizontalKineticBlock> MECHANICAL_PRESS =
            block("mechanical_press", p -> new HorizontalKineticBlock(p, KINETIC));
    public static final BlockEntry<KineticBlock> MECHANICAL_MIXER = block("mechanical_mixer",
            p -> new KineticBlock(p, (pos, state) -> AllBlockEntityTypes.MECHANICAL_MIXER.create(pos, state)));
    public static final BlockEntry<KineticBlock> MILLSTONE = block("millstone", p -> new KineticBlock(p, KINETIC));
    public static final BlockEntry<RotatedPillarKineticBlock> CRUSHING_WHEEL =
            block("crushing_wheel", p -> new RotatedPillarKineticBlock(p, KINETIC));
    public static final BlockEntry<DirectionalAxisKineticBlock> DEPLOYER = block("deployer",
            p -> new DirectionalAxisKineticBlock(p, (pos, state) -> AllBlockEntityTypes.DEPLOYER.create(pos, state)));

    public static final BlockEntry<DirectionalKineticBlock> MECHANICAL_SAW =
            block("mechanical_saw", p -> new DirectionalKineticBlock(p, KINETIC));
    public static final BlockEntry<HorizontalFacingBlock> MECHANICAL_HARVESTER =
            block("mechanical_harvester", HorizontalFacingBlock::new);

    // gantries and chassis
    public static final BlockEntry<DirectionalKineticBlock> GANTRY_SHAFT =
            block("gantry_shaft", p -> new DirectionalKineticBlock(p, KINETIC));
    public static final BlockEntry<DirectionalKineticBlock> GANTRY_CARRIAGE =
            block("gantry_carriage", p -> new DirectionalKineticBlock(p, KINETIC));
    public static final BlockEntry<PillarBlock> LINEAR_CHASSIS = block("linear_chassis", PillarBlock::new);

    // logistics and fluids
    public static final BlockEntry<CreateBlock> DEPOT =
            block("depot", p -> new CreateBlock(p, (pos, state) -> AllBlockEntityTypes.DEPOT.create(pos, state)));
    public static final BlockEntry<CreateBlock> CHUTE = block("chute", CreateBlock::new);
    /**
     * The depot, basin, spout and tank are plain CreateBlock instances holding a block entity,
     * while Create uses DepotBlock, BasinBlock, SpoutBlock and FluidTankBlock.
     */
    public static final BlockEntry<CreateBlock> BASIN =
            block("basin", p -> new CreateBlock(p, (pos, state) -> AllBlockEntityTypes.BASIN.create(pos, state)));
    public static final BlockEntry<CreateBlock> SPOUT =
            block("spout", p -> new CreateBlock(p, (pos, state) -> AllBlockEntityTypes.SPOUT.create(pos, state)));
    public static final BlockEntry<CreateBlock> FLUID_TANK =
            block("fluid_tank", p -> new CreateBlock(p, (pos, state) -> AllBlockEntityTypes.FLUID_TANK.create(pos, state)));
    public static final BlockEntry<FluidPipeBlock> FLUID_PIPE = block("fluid_pipe", FluidPipeBlock::new);
    public static final BlockEntry<BlazeBurnerBlock> BLAZE_BURNER = block("blaze_burner", BlazeBurnerBlock::new);

    // elevator
    public static final BlockEntry<HorizontalKineticBlock> ELEVATOR_PULLEY = block("elevator_pulley",
            p -> new HorizontalKineticBlock(p, (pos, state) -> AllBlockEntityTypes.ELEVATOR_PULLEY.create(pos, state)));
    public static final BlockEntry<ElevatorContactBlock> ELEVATOR_CONTACT =
            block("elevator_contact", ElevatorContactBlock::new);
    public static final BlockEntry<FacingBlock> REDSTONE_CONTACT = block("redstone_contact", FacingBlock::new);
    public static final BlockEntry<HorizontalFacingBlock> CONTRAPTION_CONTROLS =
            block("contraption_controls", HorizontalFacingBlock::new);

    private AllBlocks() {
    }

    private static <T extends Block> BlockEntry<T> block(String id, Function<BlockBehaviour.Properties, T> factory) {
        return register(id, factory, true);
    }

    private static <T extends Block> BlockEntry<T> blockNoItem(String id, Function<BlockBehaviour.Properties, T> factory) {
        return register(id, factory, false);
    }

    private static <T extends Block> BlockEntry<T> register(String id, Function<BlockBehaviour.Properties, T> factory,
                                                            boolean withItem) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("create", id);
        // Registers straight into the built-in block registry while this class initializes, while
        // Create registers its blocks through Registrate.
        T block = Registry.register(BuiltInRegistries.BLOCK, key,
                factory.apply(BlockBehaviour.Properties.of().strength(1.5f)));
        Item item = withItem ? Registry.register(BuiltInRegistries.ITEM, key, new BlockItem(block, new Item.Properties())) : null;
        BlockEntry<T> entry = new BlockEntry<>(key, block, item);
        ALL.add(entry);
        return entry;
    }

    /** Host-side: every registered entry. */
    public static List<BlockEntry<?>> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** Host-side: registers Create's blocks, items, fluids, components and block entity types. */
    public static void init() {
        AllItems.init();
        AllFluids.init();
        AllBlockEntityTypes.init();
        AllEntityTypes.CONTRAPTION.toString();
        AllDataComponents.SEQUENCED_ASSEMBLY.toString();
    }
}
