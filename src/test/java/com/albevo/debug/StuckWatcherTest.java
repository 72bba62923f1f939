/*
 * Job 32, the watch ticker: with debug logging on, StuckWatcher's server-tick listener reports a
 * builder who keeps walking toward his hut without leaving his block, once STUCK_TICKS have passed,
 * and says nothing about one standing at work with his walk done.
 */
package com.albevo.debug;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.Config;
import com.albevo.TestHost;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.jobs.ModJobs;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.colony.workorders.WorkOrderBuilding;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.Test;

class StuckWatcherTest {

    @Test
    void builderWalkingOnTheSpotIsReported() {
        final IColony colony = TestHost.colony();
        // Reports repeat at most once a minute of game time, counted from 0: let the first minute pass.
        TestHost.tick((int) Math.max(0, 1200 - colony.getWorld().getGameTime()));
        final BlockPos hutPos = colony.getCenter().east(30);
        for (final BlockPos p : BlockPos.betweenClosed(hutPos.offset(-2, -1, -2), hutPos.offset(2, -1, 2))) {
            colony.getWorld().setBlock(p, Blocks.COBBLESTONE.defaultBlockState(), 3);
        }
        final BuildingBuilder hut = (BuildingBuilder) ModBuildings.builder.get().createBuilding(colony, hutPos, 1, RotationMirror.NONE, true);
        hut.setWorkOrder(WorkOrderBuilding.create(WorkOrderType.REPAIR, hut));
        final ICitizenData walker = TestHost.citizen(colony, colony.getCenter());
        walker.setName("Walker of " + colony.getID());
        walker.setWorkBuilding(hut);
        hut.assignCitizen(walker);
        walker.setJob((AbstractJob<?, ?>) ModJobs.builder.get().produceJob(walker));
        // Something holds him back: before every tick he is put back where he stood, so with his path
        // there he never gets off his block.
        final AtomicBoolean holding = new AtomicBoolean(true);
        final Vec3 spot = walker.getEntity().orElseThrow().position();
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Pre e) -> {
            if (holding.get()) walker.getEntity().orElseThrow().setPos(spot);
        });
        final ICitizenData idler = TestHost.citizen(colony, colony.getCenter().west(3));
        idler.setName("Idler of " + colony.getID());

        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        Config.DEBUG_LOGGING.set(true);
        try {
            System.setErr(new PrintStream(log, true));
            TestHost.tick(300);
        } finally {
            System.setErr(err);
            Config.DEBUG_LOGGING.set(false);
            holding.set(false);
        }
        final String out = log.toString();
        assertTrue(out.contains("Stuck citizen " + walker.getName() + " (minecolonies:builder) state START_WORKING"), out);
        assertFalse(out.contains("Stuck citizen " + idler.getName()));
    }
}
