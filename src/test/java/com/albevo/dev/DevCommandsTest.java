/*
 * Job 26: the operator commands under /albevo, run through the dispatcher the server start filled,
 * build their layout beside a player standing in a fresh colony's spot: the farm under the player's
 * feet, each factory at its fixed offset, a level-1 windmill assembled. Also the gate: levels outside
 * 1..3, sources without permission 2 and unknown crops are turned away before anything is placed.
 */
package com.albevo.dev;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.factory.alloy.layout.AlloyLayout;
import com.albevo.factory.alloy.layout.AlloyPart;
import com.albevo.factory.alloy.place.AlloyPlacer;
import com.albevo.factory.andesite.layout.AndesiteLayout;
import com.albevo.factory.andesite.layout.AndesitePart;
import com.albevo.factory.andesite.place.AndesitePlacer;
import com.albevo.factory.cobble.layout.CobbleLayout;
import com.albevo.factory.cobble.layout.CobblePart;
import com.albevo.factory.cobble.place.CobblePlacer;
import com.albevo.factory.power.PowerTrain;
import com.albevo.factory.wash.layout.WashLayout;
import com.albevo.factory.wash.layout.WashPart;
import com.albevo.factory.wash.place.WashPlacer;
import com.albevo.farm.layout.Cell;
import com.albevo.farm.layout.CropType;
import com.albevo.farm.layout.FarmLayout;
import com.albevo.farm.layout.FarmPart;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.simibubi.create.content.contraptions.bearing.WindmillBearingBlockEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Commands go through the COMMANDS dispatcher, and each check reads the world of the shared
 * TestHost level afterwards.
 */
class DevCommandsTest {
    /** A player standing at a fresh colony's centre, and a command source for it. */
    private static CommandSourceStack source(final BlockPos feet, final int permission) {
        final ServerLevel level = TestHost.level();
        final ServerPlayer player = new ServerPlayer(level, feet, "op");
        // The source sits at the bottom centre of the feet block, which is where the commands
        // measure their offsets from.
        return new CommandSourceStack(player, level, Vec3.atBottomCenterOf(feet), permission);
    }

    private static BlockPos feet() {
        // Ten blocks above the colony centre, so the layouts are built around that point.
        return TestHost.colony().getCenter().above(10);
    }

    private static TranslatableContents feedback(final CommandSourceStack source) {
        // Reads only the newest feedback message and casts its content to a translatable one. It
        // fails if nothing was sent or the message is plain text.
        return (TranslatableContents) source.getFeedback().get(source.getFeedback().size() - 1).message().getContents();
    }

    @Test
    void devfarmBuildsPlantedFieldUnderPlayerAndStartsWindmill() throws CommandSyntaxException {
        // Makes sure the server, and with it the filled dispatcher, exists before executing.
        TestHost.server();
        final BlockPos feet = feet();
        final CommandSourceStack source = source(feet, 2);

        // A result of 1 from execute means the command succeeded.
        assertEquals(1, StandInLauncher.COMMANDS.execute("albevo devfarm 1 wheat", source));

        final ServerLevel level = TestHost.level();
        // The farm's origin is one block below the feet, so the field is built under the player.
        final BlockPos field = feet.below();
        final FarmLayout layout = FarmLayout.of(1, CropType.WHEAT);
        // Every crop cell must hold wheat, which shows the field was planted and not just laid
        // out.
        for (Cell crop : layout.cells(FarmPart.CROP)) {
            assertEquals(Blocks.WHEAT, level.getBlockState(field.offset(crop.x(), crop.y(), crop.z())).getBlock());
        }
        final Cell bearing = layout.cells(FarmPart.WINDMILL_BEARING).get(0);
        // Only the first bearing cell is checked; its block entity has to report the windmill as
        // running.
        assertTrue(((WindmillBearingBlockEntity) level.getBlockEntity(
                field.offset(bearing.x(), bearing.y(), bearing.z()))).isRunning());
        assertEquals("albevo.command.devfarm.done", feedback(source).getKey());
        // The arguments are the level and the crop name as the command reports it.
        assertEquals(List.of(1, "wheat"), List.of(feedback(source).getArgs()));
    }

    /** Each factory lands at its own offset from the player's feet, every cell but the hut placed. */
    @ParameterizedTest
    @CsvSource({"devcobble, 1, 3, 0, 0", "devwash, 1, 7, -1, -3", "devandesite, 2, 6, -1, 0", "devalloy, 3, 9, -1, 0"})
    void factoryCommandsPlaceTheirLayoutAtTheirOrigin(final String command, final int lv, final int dx, final int dy,
            final int dz) throws CommandSyntaxException {
        TestHost.server();
        final BlockPos feet = feet();
        final BlockPos origin = feet.offset(dx, dy, dz);
        final CommandSourceStack source = source(feet, 2);
        assertEquals(1, StandInLauncher.COMMANDS.execute("albevo " + command + " " + lv, source));

        // Maps a position to the expected state; a later cell at the same spot overwrites an
        // earlier one.
        final Map<BlockPos, BlockState> expected = new HashMap<>();
        // Stays null for andesite and alloy, which skips the windmill check for those two.
        PowerTrain.PowerCell bearing = null;
        switch (command) {
            case "devcobble" -> {
                CobbleLayout.of(lv).cells().stream().filter(c -> c.part() != CobblePart.HUT)
                        .forEach(c -> expected.put(origin.offset(c.x(), c.y(), c.z()), CobblePlacer.stateFor(c)));
                bearing = CobbleLayout.of(lv).windmillBearing();
            }
            case "devwash" -> {
                WashLayout.of(lv).cells().stream().filter(c -> c.part() != WashPart.HUT)
                        .forEach(c -> expected.put(origin.offset(c.x(), c.y(), c.z()), WashPlacer.stateFor(c)));
                bearing = WashLayout.of(lv).windmillBearing();
            }
            case "devandesite" -> AndesiteLayout.of(lv).cells().stream().filter(c -> c.part() != AndesitePart.HUT)
                    .forEach(c -> expected.put(origin.offset(c.x(), c.y(), c.z()), AndesitePlacer.stateFor(c)));
            default -> AlloyLayout.of(lv).cells().stream().filter(c -> c.part() != AlloyPart.HUT)
                    .forEach(c -> expected.put(origin.offset(c.x(), c.y(), c.z()), AlloyPlacer.stateFor(c)));
        }
        // Only blocks are compared, not full states, so rotation or other properties in the placed
        // states are not checked.
        final long misplaced = expected.entrySet().stream()
                .filter(e -> TestHost.level().getBlockState(e.getKey()).getBlock() != e.getValue().getBlock()).count();
        // The command name is passed as the message, so a failure shows which row broke.
        assertEquals(0, misplaced, command);
        if (bearing != null) {
            assertTrue(((WindmillBearingBlockEntity) TestHost.level().getBlockEntity(
                    origin.offset(bearing.x(), bearing.y(), bearing.z()))).isRunning(), command);
        }
        assertEquals("albevo.command." + command + ".done", feedback(source).getKey());
        // Factory commands report just the level as their argument.
        assertEquals(List.of(lv), List.of(feedback(source).getArgs()));
    }

    @Test
    void levelBoundsPermissionAndUnknownCropStopBeforePlacing() throws CommandSyntaxException {
        TestHost.server();
        final BlockPos feet = feet();
        final CommandSourceStack op = source(feet, 2);
        // Level 0 is below the range, so the dispatcher throws a syntax error instead of returning
        // a result.
        assertThrows(CommandSyntaxException.class, () -> StandInLauncher.COMMANDS.execute("albevo devcobble 0", op));
        // Level 4 is above the range and is rejected the same way.
        assertThrows(CommandSyntaxException.class, () -> StandInLauncher.COMMANDS.execute("albevo devwash 4", op));
        assertThrows(CommandSyntaxException.class,
                () -> StandInLauncher.COMMANDS.execute("albevo devfarm 1 wheat", source(feet, 1)));

        // An unknown crop gets past parsing, and the command itself returns 0.
        assertEquals(0, StandInLauncher.COMMANDS.execute("albevo devfarm 1 cactus", op));
        // The first feedback message is marked as a failure.
        assertTrue(op.getFeedback().get(0).failure());
        assertEquals("albevo.command.devfarm.unknown_crop", feedback(op).getKey());
        final Cell soil = FarmLayout.of(1, CropType.WHEAT).cells(FarmPart.SOIL).get(0);
        // The first soil cell of a level-1 wheat farm is still air, so nothing was placed before
        // the crop was turned down.
        assertTrue(TestHost.level().getBlockState(feet.below().offset(soil.x(), soil.y(), soil.z())).isAir());

        // Crop names are matched case-blind.
        assertEquals(1, StandInLauncher.COMMANDS.execute("albevo devfarm 2 Carrot", op));
        // The crop argument comes back in lower case, while the level is reported as given.
        assertEquals(List.of(2, "carrot"), List.of(feedback(op).getArgs()));
    }
}
