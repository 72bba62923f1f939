package com.simibubi.create.content.contraptions.elevator;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.block.CreateBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

// Stand-in for Create's ElevatorContactBlock: FACING toward the shaft, CALLING while it is the cabin's target,
// POWERING while the cabin stands at it (set by the host).
public class ElevatorContactBlock extends CreateBlock {
    public static final BooleanProperty CALLING = BooleanProperty.create("calling");
    public static final BooleanProperty POWERING = BooleanProperty.create("powering");

    public ElevatorContactBlock(Properties properties) {
        super(properties, (pos, state) -> new ElevatorContactBlockEntity(AllBlockEntityTypes.ELEVATOR_CONTACT, pos, state));
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH)
                .setValue(CALLING, false).setValue(POWERING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.FACING, CALLING, POWERING);
    }

    /** The column a contact belongs to: its x/z and the side it faces; null when no contact is there. */
    public static ElevatorColumn.ColumnCoords getColumnCoords(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!AllBlocks.ELEVATOR_CONTACT.has(state)) return null;
        return new ElevatorColumn.ColumnCoords(pos.getX(), pos.getZ(), state.getValue(BlockStateProperties.FACING));
    }

    /** Makes this contact the column's target: it alone is CALLING, and the column records its height. */
    public void callToContactAndUpdate(ElevatorColumn column, BlockState state, Level level, BlockPos pos, boolean powered) {
        for (BlockPos other : column.getContacts()) {
            BlockState s = level.getBlockState(other);
            if (!other.equals(pos) && s.hasProperty(CALLING) && s.getValue(CALLING)) {
                level.setBlock(other, s.setValue(CALLING, false), 3);
            }
        }
        if (!state.getValue(CALLING)) level.setBlock(pos, state.setValue(CALLING, true), 3);
        column.target(pos.getY());
    }
}
