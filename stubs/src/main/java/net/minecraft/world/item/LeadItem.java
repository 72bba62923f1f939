package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.phys.AABB;

// Stand-in for Minecraft's LeadItem: used on a fence, ties the player's leashed mobs to a knot there.
public class LeadItem extends Item {
    public LeadItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (level.getBlockState(pos).getBlock() instanceof FenceBlock && context.getPlayer() != null) {
            if (!level.isClientSide) bindPlayerMobs(context.getPlayer(), level, pos);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    /** Moves every mob within 7 blocks leashed to the player onto a knot at pos; PASS when there were none. */
    public static InteractionResult bindPlayerMobs(Player player, Level level, BlockPos pos) {
        LeashFenceKnotEntity knot = null;
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(7.0),
                m -> m.getLeashHolder() == player);
        for (Mob mob : mobs) {
            if (knot == null) knot = LeashFenceKnotEntity.getOrCreateKnot(level, pos);
            mob.setLeashedTo(knot, true);
        }
        return knot == null ? InteractionResult.PASS : InteractionResult.SUCCESS;
    }
}
