package net.minecraft.client.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

// Stand-in for Minecraft's LocalPlayer: the client's own player.
public class LocalPlayer extends Player {
    /** Host-side: the client player named name at pos; set it as Minecraft.getInstance().player. */
    public LocalPlayer(Level level, BlockPos pos, String name) {
        super(level, pos, 0.0F, name);
    }
}
