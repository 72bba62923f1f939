/*
 * Test harness: starts the mod once per test run as the start does (StandInLauncher plays NeoForge's
 * part), keeps one running server, and offers the host's few moves the tests need: a fresh colony,
 * a hut building at a level and rotation with its hut block placed, a citizen with an entity, ticks.
 */
package com.albevo;

import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class TestHost {
    private static MinecraftServer server;
    /** Each colony gets its own stretch of the world, so tests don't see each other's blocks. */
    private static int nextColony;

    private TestHost() {
    }

    /** The running server; the mod is loaded and the server started on first use. */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            StandInLauncher.loadMod(AlbeVo.MODID, "1.0.0", AlbeVo::new, AlbeVoClient::new, AlbeVoClient.class);
            server = StandInLauncher.startServer();
        }
        return server;
    }

    public static ServerLevel level() {
        return server().overworld();
    }

    /** A new colony centred on a fresh spot of the overworld, at y 64. */
    public static synchronized IColony colony() {
        final BlockPos center = new BlockPos(1000 * ++nextColony, 64, 0);
        return ColonyManager.getInstance().createColony(level(), center);
    }

    /** The building of {@code entry} at {@code pos}, its hut block placed, at a level and rotation, built. */
    @SuppressWarnings("unchecked")
    public static <B extends AbstractBuilding> B building(final IColony colony,
            final DeferredHolder<BuildingEntry, BuildingEntry> entry, final BlockPos pos, final int level,
            final RotationMirror rotationMirror) {
        final Block hut = entry.get().getBuildingBlock();
        colony.getWorld().setBlock(pos, hut.defaultBlockState(), Block.UPDATE_ALL);
        return (B) entry.get().createBuilding(colony, pos, level, rotationMirror, true);
    }

    /** A citizen of the colony with a living entity standing at {@code at}. */
    public static ICitizenData citizen(final IColony colony, final BlockPos at) {
        final ICitizenData data = colony.getCitizenManager().createAndRegisterCivilianData();
        final EntityCitizen entity = new EntityCitizen(null, colony.getWorld());
        entity.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        entity.setCitizenData(data);
        data.setEntity(entity);
        colony.getWorld().addFreshEntity(entity);
        return data;
    }

    /** Runs {@code ticks} server ticks. */
    public static void tick(final int ticks) {
        StandInLauncher.run(server(), ticks);
    }
}
