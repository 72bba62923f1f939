/*
 * Each call to step measures the floors by walking contacts up and down from floor 0, then looks
 * for the pulley above the top floor and renames the contacts. When no cabin runs and the pulley
 * turns, it builds or re-glues a cabin and flags the pulley to assemble. Once the pulley runs,
 * pressed hall buttons become calls to the matching contact, and isAt finds the cabin's floor. The
 * result is a Reading whose problems set tells why the lift is out of service. Local layout
 * positions and facings are converted to world ones with positions.world.
 */
package com.albevo.lift;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.elevator.ElevatorColumn;
import com.simibubi.create.content.contraptions.elevator.ElevatorContactBlock;
import com.simibubi.create.content.contraptions.elevator.ElevatorContactBlockEntity;
import com.simibubi.create.content.contraptions.elevator.ElevatorContraption;
import com.simibubi.create.content.contraptions.elevator.ElevatorPulleyBlockEntity;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The part of the lift that talks to Create's elevator: measures the shaft, finds the cabin, answers
 * the hall buttons, and builds the resting cabin when the shaft has none. Stateless: every read goes
 * to the world.
 */
public final class LiftDriver
{
    /**
     * Limit on the contacts followed each way from floor 0, so a shaft spans at most 97 floors,
     * from -48 to 48.
     */
    static final int MAX_FLOORS = 48;

    private LiftDriver()
    {
    }

    //--- measuring the shaft ---

    /**
     * The floors the shaft has: the unbroken run of contacts around floor 0, at most MAX_FLOORS each
     * way. Floor 0 is the ground; what is below it goes negative. Empty when floor 0 has no contact.
     */
    public static List<Integer> floors(ServerLevel level, LiftPositions positions)
    {
        // With no contact at floor 0 nothing else is scanned, so a shaft broken at the ground
        // reads as not built.
        if (!isContact(level, positions.contact(0)))
        {
            return List.of();
        }
        int down = 0;
        // Each scan stops at the first missing or unloaded contact, so floors beyond a gap are not
        // counted. Example: contacts at -1, 0, 1, 2 and 4 give floors -1 to 2.
        while (down > -MAX_FLOORS && isContact(level, positions.contact(down - 1)))
        {
            down--;
        }
        int up = 0;
        while (up < MAX_FLOORS && isContact(level, positions.contact(up + 1)))
        {
            up++;
        }
        // The list is ascending, so index 0 is the lowest floor and the last index is the top;
        // pulley and prepareCabin rely on that order.
        final List<Integer> floors = new ArrayList<>();
        for (int offset = down; offset <= up; offset++)
        {
            floors.add(offset);
        }
        return floors;
    }

    private static boolean isContact(ServerLevel level, BlockPos pos)
    {
        // Unloaded positions count as no contact and are never read, so the floor count can shrink
        // while chunks are unloaded.
        return level.isLoaded(pos) && AllBlocks.ELEVATOR_CONTACT.has(level.getBlockState(pos));
    }

    /** The pulley block entity above the top floor, or null when there is none. */
    @Nullable
    public static ElevatorPulleyBlockEntity pulley(ServerLevel level, LiftPositions positions, List<Integer> floors)
    {
        if (floors.isEmpty())
        {
            return null;
        }
        // Only the position above the top floor is checked; a pulley anywhere else is ignored.
        return level.getBlockEntity(positions.pulley(floors.get(floors.size() - 1))) instanceof ElevatorPulleyBlockEntity be ? be : null;
    }

    //--- reading and commanding ---

    /** A snapshot used both to drive the system and to show it on the readout. */
    public record Reading(List<Integer> floors,
        boolean construction,
        boolean running,
        float speed,
        @Nullable Integer cabinFloor,
        Set<Problem> problems)
    {
        /**
         * Returned whenever floor 0 has no contact.
         */
        public static final Reading NONE = new Reading(List.of(), false, false, 0F, null, EnumSet.of(Problem.NOT_BUILT));

        /** Running, powered, not under construction, and with at least two floors to serve. */
        public boolean inService()
        {
            // A speed of either sign counts as powered, and a single floor leaves nowhere to go.
            return running && !construction && speed != 0 && floors.size() >= 2;
        }
    }

    /** Why the lift cannot run. */
    public enum Problem
    {
        NOT_BUILT, NO_PULLEY, NO_POWER, SHAFT_BLOCKED
    }

    /** Reads the state; when no cabin is running and the pulley is powered, readies one to assemble. */
    public static Reading step(ServerLevel level, LiftPositions positions, boolean construction)
    {
        final List<Integer> floors = floors(level, positions);
        if (floors.isEmpty())
        {
            return Reading.NONE;
        }
        final Set<Problem> problems = EnumSet.noneOf(Problem.class);
        final ElevatorPulleyBlockEntity pulley = pulley(level, positions, floors);
        if (pulley == null)
        {
            // Without a pulley nothing is renamed, built or called, and running is reported false.
            problems.add(Problem.NO_PULLEY);
            return new Reading(floors, construction, false, 0F, null, problems);
        }
        // This runs every step, but a contact is only written when its name differs.
        nameFloors(level, positions, floors);
        final float speed = pulley.getSpeed();

        // Ready the resting cabin before answering any calls.
        if (construction || pulley.running)
        {
            // Under construction nothing is assembled and missing power is not reported. A running
            // cabin with zero speed is reported as NO_POWER but left in place.
            if (!construction && speed == 0)
            {
                problems.add(Problem.NO_POWER);
            }
        }
        else if (speed == 0)
        {
            // Idle and unpowered: an assembled cabin could not move, so no cabin is prepared.
            problems.add(Problem.NO_POWER);
        }
        else if (prepareCabin(level, positions, floors))
        {
            // This only flags the pulley and does not assemble anything itself, so the Reading
            // below still carries the running state the pulley already had.
            pulley.assembleNextTick = true;
        }
        else
        {
            // Either a solid block other than a resting cabin stands in the shaft, or the space at
            // the lowest floor is not clear.
            problems.add(Problem.SHAFT_BLOCKED);
        }

        // Calls are only answered by a running cabin outside construction.
        if (!construction && pulley.running)
        {
            answerButtons(level, positions, floors, pulley);
        }

        Integer floor = null;
        // The first contact in ascending order where isAt holds wins. The floor stays null when
        // none does, for example while the cabin is between floors.
        if (pulley.running)
        {
            for (int offset : floors)
            {
                if (isAt(level, pulley, positions.contact(offset)))
                {
                    floor = offset;
                    break;
                }
            }
        }
        return new Reading(floors, construction, pulley.running, speed, floor, problems);
    }

    /**
     * Calls the cabin to every floor whose hall button is pressed and where the cabin is not already.
     * Returns how many calls were made.
     */
    static int answerButtons(ServerLevel level, LiftPositions positions, List<Integer> floors, ElevatorPulleyBlockEntity pulley)
    {
        int called = 0;
        for (int offset : floors)
        {
            final BlockState button = level.getBlockState(positions.callButton(offset));
            // Each test gates the next, and call itself can still refuse. A button that stays
            // powered over several steps produces a call on each of them until the cabin is at
            // that floor.
            if (button.getBlock() instanceof ButtonBlock
                && button.getValue(ButtonBlock.POWERED)
                && !isAt(level, pulley, positions.contact(offset))
                && call(level, positions.contact(offset)))
            {
                called++;
            }
        }
        return called;
    }

    /** Writes each floor's name onto its contact wherever the contact shows another. */
    static void nameFloors(ServerLevel level, LiftPositions positions, List<Integer> floors)
    {
        for (int offset : floors)
        {
            if (level.getBlockEntity(positions.contact(offset)) instanceof ElevatorContactBlockEntity be)
            {
                // The same label is passed to updateName as both the short and the long name.
                final String name = LiftRoute.name(offset);
                if (!name.equals(be.shortName))
                {
                    be.updateName(name, name);
                }
            }
        }
    }

    /**
     * Readies a cabin to assemble. Scanning the shaft from the top down, the first solid block decides:
     * a resting cabin is glued again, anything else blocks the shaft. An empty shaft gets a new cabin at
     * the lowest floor, placed and glued only when its whole space is clear. Returns whether a cabin is ready.
     */
    static boolean prepareCabin(ServerLevel level, LiftPositions positions, List<Integer> floors)
    {
        // Slab heights of the top and bottom floors, in layout coordinates.
        final int beamY = LiftPositions.slab(floors.get(floors.size() - 1));
        final int landingY = LiftPositions.slab(floors.get(0));
        // Starts three blocks above the top floor's slab and ends at the lowest slab. Only the
        // shaft's centre column is checked, so a solid block off-centre does not stop the scan.
        for (int top = beamY + 3; top >= landingY; top--)
        {
            final BlockPos centre = positions.world(LiftLayout.cabinCentre(top));
            final BlockState present = level.getBlockState(centre);
            // Air and replaceable blocks are passed over.
            if (!present.isAir() && !present.canBeReplaced())
            {
                // A casing floor with its redstone contact is a resting cabin.
                final BlockState contact = level.getBlockState(positions.world(LiftLayout.cabinContact(top)));
                // Any other solid block at the centre ends the scan with false, even if a resting
                // cabin sits lower down.
                if (AllBlocks.ANDESITE_CASING.has(present) && AllBlocks.REDSTONE_CONTACT.has(contact))
                {
                    glue(level, positions, top);
                    return true;
                }
                return false;
            }
        }
        // Every block of the new cabin must be air or replaceable. One solid block anywhere fails
        // the whole placement before anything is set, so no half-built cabin is left.
        final Map<BlockPos, BlockState> cabin = LiftLayout.cabin(landingY);
        for (BlockPos local : cabin.keySet())
        {
            final BlockState current = level.getBlockState(positions.world(local));
            if (!current.isAir() && !current.canBeReplaced())
            {
                return false;
            }
        }
        // Blocks go down in the map's insertion order with their facings turned to world
        // directions; glue is only added after all are placed.
        cabin.forEach((local, state) -> level.setBlock(positions.world(local), turned(positions, state), Block.UPDATE_ALL));
        glue(level, positions, landingY);
        return true;
    }

    private static BlockState turned(LiftPositions positions, BlockState state)
    {
        if (state.hasProperty(BlockStateProperties.FACING))
        {
            // BlockStateProperties.FACING accepts vertical directions, so the turned value is set
            // directly. The horizontal FACING cannot hold a vertical result, so in that case the
            // original state is kept.
            return state.setValue(BlockStateProperties.FACING, positions.world(state.getValue(BlockStateProperties.FACING)));
        }
        if (state.hasProperty(HorizontalDirectionalBlock.FACING))
        {
            final Direction facing = positions.world(state.getValue(HorizontalDirectionalBlock.FACING));
            return facing.getAxis().isHorizontal() ? state.setValue(HorizontalDirectionalBlock.FACING, facing) : state;
        }
        return state;
    }

    /** Spawns super glue over the cabin floor and the layer above it, unless glue is already there. */
    private static void glue(ServerLevel level, LiftPositions positions, int landingY)
    {
        // The two corners span the shaft footprint, X 1-3 and Z 4-6, on the cabin floor and one
        // layer up. Mapping to the world can flip axes, which is why min and max are taken.
        final BlockPos corner = positions.world(new BlockPos(1, landingY, 4));
        final BlockPos opposite = positions.world(new BlockPos(3, landingY + 1, 6));
        final AABB area = new AABB(
            Math.min(corner.getX(), opposite.getX()), Math.min(corner.getY(), opposite.getY()), Math.min(corner.getZ(), opposite.getZ()),
            Math.max(corner.getX(), opposite.getX()) + 1, Math.max(corner.getY(), opposite.getY()) + 1, Math.max(corner.getZ(), opposite.getZ()) + 1);
        // Shrinking the box by 0.25 means glue that only touches its faces does not count as
        // already there.
        if (level.getEntitiesOfClass(SuperGlueEntity.class, area.deflate(0.25)).isEmpty())
        {
            level.addFreshEntity(new SuperGlueEntity(level, area));
        }
    }

    //--- the queries everything else is built on ---

    /** The cabin while it is assembled, running, and attached to this pulley; null otherwise. */
    @Nullable
    public static AbstractContraptionEntity cabin(@Nullable ElevatorPulleyBlockEntity pulley)
    {
        // A cabin on a pulley that is not running, or a dead contraption entity, is treated as
        // absent.
        if (pulley == null || !pulley.running || pulley.movedContraption == null || !pulley.movedContraption.isAlive())
        {
            return null;
        }
        return pulley.movedContraption.getContraption() instanceof ElevatorContraption
            ? pulley.movedContraption
            : null;
    }

    /**
     * True when the cabin is at `contact`: its contact height is within 0.22 blocks of the contact, and
     * either the contact is powering or the cabin reports that it has arrived.
     */
    public static boolean isAt(ServerLevel level, @Nullable ElevatorPulleyBlockEntity pulley, BlockPos contact)
    {
        final AbstractContraptionEntity cabin = cabin(pulley);
        if (cabin == null || !(cabin.getContraption() instanceof ElevatorContraption elevator))
        {
            return false;
        }
        final BlockState state = level.getBlockState(contact);
        final boolean powering = AllBlocks.ELEVATOR_CONTACT.has(state) && state.getValue(ElevatorContactBlock.POWERING);
        // Example: a cabin at Y 64.0 with a contact offset of -1.0 gives 63.0. That is aligned
        // with a contact at Y 63, but 1.0 away from one at Y 62.
        final double cabinContactY = cabin.getY() + elevator.getContactYOffset();
        final boolean aligned = Math.abs(cabinContactY - contact.getY()) <= 0.22;
        // Alignment alone is not enough, so a cabin passing a floor counts only while that contact
        // is powering or the contraption reports it has arrived.
        return aligned && (powering || elevator.arrived);
    }

    /** Calls the cabin to a contact of an active column. Returns whether the call was made. */
    public static boolean call(ServerLevel level, BlockPos contact)
    {
        final BlockState state = level.getBlockState(contact);
        if (!(state.getBlock() instanceof ElevatorContactBlock contactBlock))
        {
            return false;
        }
        // The column is looked up from the contact's position. A contact missing from that
        // column's list, or an inactive column, is refused without calling.
        final ElevatorColumn.ColumnCoords coords = ElevatorContactBlock.getColumnCoords(level, contact);
        final ElevatorColumn column = coords == null ? null : ElevatorColumn.get(level, coords);
        if (column == null || !column.isActive() || !column.getContacts().contains(contact))
        {
            return false;
        }
        contactBlock.callToContactAndUpdate(column, state, level, contact, false);
        return true;
    }
}
