package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

// Stand-in for Minecraft's ServerPlayer: a player on the server side (no connection).
public class ServerPlayer extends Player {
    /** Host-side: a player named name standing at pos in level (add it with level.addFreshEntity). */
    public ServerPlayer(ServerLevel level, BlockPos pos, String name) {
        super(level, pos, 0.0F, name);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
