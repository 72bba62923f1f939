/*
 * Lets a player ask a placed controller which colony factory it belongs to: on the server it takes
 * the colony at its position, scans that colony's buildings for an IColonyFactory claiming this
 * exact position, and sends that factory's name and status lines. Its redstone output comes only
 * from the POWERED state, which other code changes through the static setPowered; the block itself
 * never changes it.
 */
package com.albevo.block;

import com.albevo.building.IColonyFactory;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The placeable Factory Controller. Using it reports the status of the colony factory it
 *  belongs to; while powered it emits a full redstone signal. */
public class FactoryControllerBlock extends Block {
    /**
     * Reuses the vanilla powered property, so the state is stored as powered=true or false like
     * other redstone blocks.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public FactoryControllerBlock(final Properties props) {
        super(props);
        // Placed controllers start unpowered and emit 0; this setValue works only because
        // createBlockStateDefinition adds POWERED.
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    /** Sets a controller's powered state, only updating the block when it changes.
     *  No-op if not a controller. */
    public static void setPowered(final Level level, final net.minecraft.core.BlockPos pos, final boolean powered) {
        final BlockState state = level.getBlockState(pos);
        // The instanceof test comes first so getValue is never called on a block state that lacks
        // POWERED.
        if (state.getBlock() instanceof FactoryControllerBlock && state.getValue(POWERED) != powered) {
            // Flag 3 both notifies neighbours, so adjacent redstone re-reads getSignal, and sends
            // the new state to clients.
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hitResult) {
        // The client only reports success for the hand swing; the colony lookup and messaging
        // happen on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Find the colony factory linked to this controller and send its name and status lines.
        final IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, pos);
        if (colony != null) {
            for (final IBuilding building : colony.getServerBuildingManager().getBuildings().values()) {
                // The first building that claims pos wins, visited in the order of the manager's
                // building map.
                if (building instanceof IColonyFactory factory && factory.isControllerAt(pos)) {
                    player.sendSystemMessage(Component.literal("[")
                            .append(Component.translatable(factory.getBuildingDisplayName()))
                            .append("]").withStyle(ChatFormatting.GOLD));
                    factory.statusLines().forEach(player::sendSystemMessage);
                    return InteractionResult.CONSUME;
                }
            }
        }
        // Reached when no colony covers pos or no factory in it claims this controller.
        player.sendSystemMessage(Component.translatable("albevo.controller.unlinked"));
        return InteractionResult.CONSUME;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    protected boolean isSignalSource(final BlockState state) {
        // Always true, even when unpowered, so redstone wiring connects to the block in both
        // states.
        return true;
    }

    @Override
    protected int getSignal(final BlockState state, final BlockGetter level, final BlockPos pos, final Direction direction) {
        // Same strength toward every side: powered gives 15, the maximum, otherwise 0.
        return state.getValue(POWERED) ? 15 : 0;
    }
}
