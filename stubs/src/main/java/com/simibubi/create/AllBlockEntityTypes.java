/*
 * Each block entity type is built eagerly as a plain BlockEntityType in a static field and bound
 * to the matching AllBlocks blocks, with no registry call anywhere in this class; Create itself
 * declares these as Registrate BlockEntityEntry objects that are registered by name.
 */
package com.simibubi.create;

import com.simibubi.create.content.contraptions.bearing.WindmillBearingBlockEntity;
import com.simibubi.create.content.contraptions.elevator.ElevatorContactBlockEntity;
import com.simibubi.create.content.contraptions.elevator.ElevatorPulleyBlockEntity;
import com.simibubi.create.content.fluids.spout.SpoutBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlockEntity;
import com.simibubi.create.content.logistics.depot.DepotBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;

// Stand-in for Create's AllBlockEntityTypes: the block entity types of the Create blocks in AllBlocks.
public final class AllBlockEntityTypes {
    /**
     * One KineticBlockEntity type serves all of these blocks, from shafts and gearboxes to drills,
     * fans, presses and saws, while Create gives most of these machines their own block entity
     * classes and types.
     */
    public static final BlockEntityType<KineticBlockEntity> KINETIC = BlockEntityType.Builder.<KineticBlockEntity>of(
            (pos, state) -> new KineticBlockEntity(AllBlockEntityTypes.KINETIC, pos, state),
            AllBlocks.SHAFT.get(), AllBlocks.COGWHEEL.get(), AllBlocks.LARGE_COGWHEEL.get(), AllBlocks.GEARBOX.get(),
            AllBlocks.CLUTCH.get(), AllBlocks.GEARSHIFT.get(), AllBlocks.ANDESITE_ENCASED_SHAFT.get(),
            AllBlocks.BRASS_ENCASED_SHAFT.get(), AllBlocks.ANDESITE_ENCASED_COGWHEEL.get(),
            AllBlocks.ANDESITE_ENCASED_LARGE_COGWHEEL.get(), AllBlocks.BRASS_ENCASED_COGWHEEL.get(),
            AllBlocks.BRASS_ENCASED_LARGE_COGWHEEL.get(), AllBlocks.POWERED_SHAFT.get(),
            AllBlocks.LARGE_WATER_WHEEL.get(), AllBlocks.MECHANICAL_DRILL.get(), AllBlocks.ENCASED_FAN.get(),
            AllBlocks.MECHANICAL_PUMP.get(), AllBlocks.MECHANICAL_PRESS.get(), AllBlocks.MILLSTONE.get(),
            AllBlocks.CRUSHING_WHEEL.get(), AllBlocks.MECHANICAL_SAW.get(),
            AllBlocks.GANTRY_SHAFT.get(), AllBlocks.GANTRY_CARRIAGE.get()).build(null);
    public static final BlockEntityType<CreativeMotorBlockEntity> CREATIVE_MOTOR = BlockEntityType.Builder.<CreativeMotorBlockEntity>of(
            (pos, state) -> new CreativeMotorBlockEntity(AllBlockEntityTypes.CREATIVE_MOTOR, pos, state),
            AllBlocks.CREATIVE_MOTOR.get()).build(null);
    public static final BlockEntityType<WindmillBearingBlockEntity> WINDMILL_BEARING = BlockEntityType.Builder.<WindmillBearingBlockEntity>of(
            (pos, state) -> new WindmillBearingBlockEntity(AllBlockEntityTypes.WINDMILL_BEARING, pos, state),
            AllBlocks.WINDMILL_BEARING.get()).build(null);
    public static final BlockEntityType<SteamEngineBlockEntity> STEAM_ENGINE = BlockEntityType.Builder.<SteamEngineBlockEntity>of(
            (pos, state) -> new SteamEngineBlockEntity(AllBlockEntityTypes.STEAM_ENGINE, pos, state),
            AllBlocks.STEAM_ENGINE.get()).build(null);
    public static final BlockEntityType<MechanicalMixerBlockEntity> MECHANICAL_MIXER = BlockEntityType.Builder.<MechanicalMixerBlockEntity>of(
            (pos, state) -> new MechanicalMixerBlockEntity(AllBlockEntityTypes.MECHANICAL_MIXER, pos, state),
            AllBlocks.MECHANICAL_MIXER.get()).build(null);
    public static final BlockEntityType<DeployerBlockEntity> DEPLOYER = BlockEntityType.Builder.<DeployerBlockEntity>of(
            (pos, state) -> new DeployerBlockEntity(AllBlockEntityTypes.DEPLOYER, pos, state),
            AllBlocks.DEPLOYER.get()).build(null);
    public static final BlockEntityType<DepotBlockEntity> DEPOT = BlockEntityType.Builder.<DepotBlockEntity>of(
            (pos, state) -> new DepotBlockEntity(AllBlockEntityTypes.DEPOT, pos, state),
            AllBlocks.DEPOT.get()).build(null);
    public static final BlockEntityType<BasinBlockEntity> BASIN = BlockEntityType.Builder.<BasinBlockEntity>of(
            (pos, state) -> new BasinBlockEntity(AllBlockEntityTypes.BASIN, pos, state),
            AllBlocks.BASIN.get()).build(null);
    public static final BlockEntityType<SpoutBlockEntity> SPOUT = BlockEntityType.Builder.<SpoutBlockEntity>of(
            (pos, state) -> new SpoutBlockEntity(AllBlockEntityTypes.SPOUT, pos, state),
            AllBlocks.SPOUT.get()).build(null);
    public static final BlockEntityType<FluidTankBlockEntity> FLUID_TANK = BlockEntityType.Builder.<FluidTankBlockEntity>of(
            (pos, state) -> new FluidTankBlockEntity(AllBlockEntityTypes.FLUID_TANK, pos, state),
            AllBlocks.FLUID_TANK.get()).build(null);
    public static final BlockEntityType<BlazeBurnerBlockEntity> BLAZE_BURNER = BlockEntityType.Builder.<BlazeBurnerBlockEntity>of(
            (pos, state) -> new BlazeBurnerBlockEntity(AllBlockEntityTypes.BLAZE_BURNER, pos, state),
            AllBlocks.BLAZE_BURNER.get()).build(null);
    public static final BlockEntityType<ElevatorPulleyBlockEntity> ELEVATOR_PULLEY = BlockEntityType.Builder.<ElevatorPulleyBlockEntity>of(
            (pos, state) -> new ElevatorPulleyBlockEntity(AllBlockEntityTypes.ELEVATOR_PULLEY, pos, state),
            AllBlocks.ELEVATOR_PULLEY.get()).build(null);
    public static final BlockEntityType<ElevatorContactBlockEntity> ELEVATOR_CONTACT = BlockEntityType.Builder.<ElevatorContactBlockEntity>of(
            (pos, state) -> new ElevatorContactBlockEntity(AllBlockEntityTypes.ELEVATOR_CONTACT, pos, state),
            AllBlocks.ELEVATOR_CONTACT.get()).build(null);

    private AllBlockEntityTypes() {
    }

    /** Host-side: forces creation. */
    public static void init() {
    }
}
