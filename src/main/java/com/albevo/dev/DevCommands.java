/*
 * Registers operator-only (permission level 2) commands under "albevo" that build a farm
 * or a factory layout of level 1 to 3 beside the player running them. Each handler reads the
 * level, asks the matching layout class for that level, and turns the block containing the source
 * position into an origin using a fixed offset. It then hands the world, origin and layout to the
 * matching placer. For level 1 of the cobble, wash and farm layouts it also assembles a windmill
 * at the layout's bearing cell. Each handler finishes with a translatable success message and
 * returns 1, or returns 0 when the crop is unknown.
 */
package com.albevo.dev;

import com.albevo.factory.alloy.layout.AlloyLayout;
import com.albevo.factory.alloy.place.AlloyPlacer;
import com.albevo.factory.andesite.layout.AndesiteLayout;
import com.albevo.factory.andesite.place.AndesitePlacer;
import com.albevo.factory.cobble.layout.CobbleLayout;
import com.albevo.factory.cobble.place.CobblePlacer;
import com.albevo.factory.power.PowerTrain;
import com.albevo.factory.wash.layout.WashLayout;
import com.albevo.factory.wash.place.WashPlacer;
import com.albevo.farm.WindmillStarter;
import com.albevo.farm.layout.Cell;
import com.albevo.farm.layout.CropType;
import com.albevo.farm.layout.FarmLayout;
import com.albevo.farm.layout.FarmPart;
import com.albevo.farm.place.FarmPlacer;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Development commands that hand-place farm and factory layouts of a given level
 * next to the executing player.
 */
public final class DevCommands {

    /**
     * Translation keys for the factory success messages, each given the level as its only
     * argument; the farm keys are written inline in devfarm instead.
     */
    public static final String DEVCOBBLE_DONE_KEY = "albevo.command.devcobble.done";
    public static final String DEVWASH_DONE_KEY = "albevo.command.devwash.done";
    public static final String DEVANDESITE_DONE_KEY = "albevo.command.devandesite.done";
    public static final String DEVALLOY_DONE_KEY = "albevo.command.devalloy.done";

    private DevCommands() {}

    /**
     * The permission check sits on the root literal, so it gates every subcommand. Brigadier
     * rejects a level outside 1..3 before any handler runs, so the layout factories only ever see
     * 1, 2 or 3. Crop suggestions come from CropType ids, but any single word is accepted and
     * devfarm checks it.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands
                .literal("albevo")
                .requires(source -> source.hasPermission(2))
                .then(Commands
                        .literal("devfarm")
                        .then(Commands
                                .argument("level", IntegerArgumentType.integer(1, 3))
                                .then(Commands
                                        .argument("crop", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider
                                                .suggest(Arrays.stream(CropType.values()).map(CropType::id), builder))
                                        .executes(DevCommands::devfarm))))
                .then(Commands
                        .literal("devwash")
                        .then(Commands
                                .argument("level", IntegerArgumentType.integer(1, 3))
                                .executes(DevCommands::devwash)))
                .then(Commands
                        .literal("devandesite")
                        .then(Commands
                                .argument("level", IntegerArgumentType.integer(1, 3))
                                .executes(DevCommands::devandesite)))
                .then(Commands
                        .literal("devalloy")
                        .then(Commands
                                .argument("level", IntegerArgumentType.integer(1, 3))
                                .executes(DevCommands::devalloy)))
                .then(Commands
                        .literal("devcobble")
                        .then(Commands
                                .argument("level", IntegerArgumentType.integer(1, 3))
                                .executes(DevCommands::devcobble))));
    }

    /**
     * Where a dev-placed cobblestone factory's footprint origin lands relative to the
     * player's feet.
     */
    public static BlockPos cobbleOrigin(BlockPos feet) {
        // Example: feet at (10, 64, 20) give an origin of (13, 64, 20), at feet height rather than
        // one block lower as with the other factories.
        return feet.offset(3, 0, 0);
    }

    /**
     * The windmill is assembled only after placement, at the bearing cell translated from layout
     * coordinates to world coordinates.
     */
    private static int devcobble(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        int level = IntegerArgumentType.getInteger(ctx, "level");
        CobbleLayout layout = CobbleLayout.of(level);
        // BlockPos.containing floors each coordinate, so a player at x = -0.5 stands in block -1.
        BlockPos origin = cobbleOrigin(BlockPos.containing(source.getPosition()));

        CobblePlacer.placeInWorld(source.getLevel(), origin, layout, false);
        if (level == 1) {
            // Level 1 is powered by a windmill, which is assembled right away.
            PowerTrain.PowerCell bearing = layout.windmillBearing();
            // The bearing cell is relative to the origin: origin (13, 64, 20) and bearing (2, 5,
            // 1) give (15, 69, 21).
            WindmillStarter.assemble(
                    source.getLevel(), origin.offset(bearing.x(), bearing.y(), bearing.z()));
        }
        // Passing true also logs the message and broadcasts it to other operators; the returned 1
        // is the command's success count.
        source.sendSuccess(() -> Component.translatable(DEVCOBBLE_DONE_KEY, level), true);
        return 1;
    }

    /**
     * Where the andesite factory's footprint origin lands relative to the player's feet.
     */
    public static BlockPos andesiteOrigin(BlockPos feet) {
        // Example: feet at (10, 64, 20) give an origin of (16, 63, 20).
        return feet.offset(6, -1, 0);
    }

    private static int devandesite(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        int level = IntegerArgumentType.getInteger(ctx, "level");
        AndesiteLayout layout = AndesiteLayout.of(level);
        BlockPos origin = andesiteOrigin(BlockPos.containing(source.getPosition()));

        AndesitePlacer.placeInWorld(source.getLevel(), origin, layout);
        source.sendSuccess(() -> Component.translatable(DEVANDESITE_DONE_KEY, level), true);
        return 1;
    }

    /**
     * Where the alloy factory's footprint origin lands relative to the player's feet.
     */
    public static BlockPos alloyOrigin(BlockPos feet) {
        // Example: feet at (10, 64, 20) give an origin of (19, 63, 20).
        return feet.offset(9, -1, 0);
    }

    private static int devalloy(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        int level = IntegerArgumentType.getInteger(ctx, "level");
        AlloyLayout layout = AlloyLayout.of(level);
        BlockPos origin = alloyOrigin(BlockPos.containing(source.getPosition()));

        AlloyPlacer.placeInWorld(source.getLevel(), origin, layout);
        source.sendSuccess(() -> Component.translatable(DEVALLOY_DONE_KEY, level), true);
        return 1;
    }

    /**
     * Where a dev-placed gravel wash's footprint origin lands relative to the
     * player's feet.
     */
    public static BlockPos washOrigin(BlockPos feet) {
        // Example: feet at (10, 64, 20) give an origin of (17, 63, 17); this is the only origin
        // shifted along z.
        return feet.offset(7, -1, -3);
    }

    private static int devwash(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        int level = IntegerArgumentType.getInteger(ctx, "level");
        WashLayout layout = WashLayout.of(level);
        BlockPos origin = washOrigin(BlockPos.containing(source.getPosition()));

        WashPlacer.placeInWorld(source.getLevel(), origin, layout, false);
        // As in devcobble, only level 1 gets a windmill, assembled at the layout's bearing cell
        // offset from the origin.
        if (level == 1) {
            PowerTrain.PowerCell bearing = layout.windmillBearing();
            WindmillStarter.assemble(
                    source.getLevel(), origin.offset(bearing.x(), bearing.y(), bearing.z()));
        }
        source.sendSuccess(() -> Component.translatable(DEVWASH_DONE_KEY, level), true);
        return 1;
    }

    /**
     * An unknown crop sends a failure message and returns 0 before anything is placed.
     */
    private static int devfarm(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String cropName = StringArgumentType.getString(ctx, "crop");
        // The input is lowercased with Locale.ROOT before the exact comparison, so "Wheat" matches
        // an id "wheat"; the first matching enum constant wins.
        CropType crop = Arrays.stream(CropType.values())
                .filter(c -> c.id().equals(cropName.toLowerCase(Locale.ROOT)))
                .findFirst()
                .orElse(null);
        if (crop == null) {
            source.sendFailure(Component.translatable("albevo.command.devfarm.unknown_crop", cropName));
            return 0;
        }
        int level = IntegerArgumentType.getInteger(ctx, "level");
        FarmLayout layout = FarmLayout.of(level, crop);
        // The field origin is the block directly under the player's feet, with no horizontal
        // offset.
        BlockPos field = BlockPos.containing(source.getPosition()).below();

        FarmPlacer.placeInWorld(source.getLevel(), field, layout, true, false);
        if (level == 1) {
            // Level 1 is powered by a windmill, which is assembled right away.
            Cell bearing = layout.cells(FarmPart.WINDMILL_BEARING).get(0);
            WindmillStarter.assemble(
                    source.getLevel(), field.offset(bearing.x(), bearing.y(), bearing.z()));
        }
        // The farm message takes two arguments, the level and the crop id.
        source.sendSuccess(
                () -> Component.translatable("albevo.command.devfarm.done", level, crop.id()), true);
        return 1;
    }
}
