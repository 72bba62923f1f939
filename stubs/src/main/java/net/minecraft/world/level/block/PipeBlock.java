/*
 * Concrete here and only stores the apothem, whereas vanilla PipeBlock is abstract and builds its
 * connection shapes from the apothem.
 */
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

// Stand-in for Minecraft's PipeBlock: one boolean connection property per direction (all false by default).
public class PipeBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION;

    static {
        Map<Direction, BooleanProperty> m = new EnumMap<>(Direction.class);
        m.put(Direction.NORTH, NORTH);
        m.put(Direction.EAST, EAST);
        m.put(Direction.SOUTH, SOUTH);
        m.put(Direction.WEST, WEST);
        m.put(Direction.UP, UP);
        m.put(Direction.DOWN, DOWN);
        PROPERTY_BY_DIRECTION = Collections.unmodifiableMap(m);
    }

    protected final float apothem;

    public PipeBlock(float apothem, Properties properties) {
        super(properties.partialFaces());
        this.apothem = apothem;
        BlockState s = defaultBlockState();
        for (BooleanProperty p : PROPERTY_BY_DIRECTION.values()) {
            if (s.hasProperty(p)) s = s.setValue(p, false);
        }
        registerDefaultState(s);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }
}
