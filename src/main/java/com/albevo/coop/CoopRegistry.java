/*
 * Keeps co-op state for every colony in static maps and drives it from the server tick. Every
 * PAIRING_INTERVAL ticks, pair scans each colony's builder huts, tracks running work orders,
 * matches helpers to sites through CoopMatcher, then updates ASSIGNED and SITES and announces
 * joins and completed constructions. Other code reads assignments through assignmentOf and
 * isWaitingForItems and reports helper block work through countWork. With debug logging on,
 * sampleHelpers counts every SAMPLE_INTERVAL ticks what assigned helpers do instead of co-op work,
 * and drainOutside reads this out. Everything is cleared at server stop.
 */
package com.albevo.coop;

import com.albevo.AlbeVo;
import com.albevo.Config;
import com.albevo.coop.plan.ConstructionPhase;
import com.albevo.coop.plan.CoopMatcher;
import com.albevo.coop.plan.CoopNotice;
import com.albevo.coop.plan.MainStage;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.workorders.IWorkOrder;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.api.quests.IQuestParticipant;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingMiner;
import com.minecolonies.core.entity.ai.workers.AbstractAISkeleton;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Co-op pairing and construction tracking run every 100 ticks; helper sampling runs every
 * 20 ticks while debug logging is on.
 */
public final class CoopRegistry {

    /**
     * Co-op pairing re-check interval in ticks.
     */
    public static final int PAIRING_INTERVAL = 100;
    /**
     * Co-op sites by colony id, then by work order id. After each pairing, only work orders that
     * at least one helper is assigned to keep an entry.
     */
    private static final Map<Integer, Map<Integer, CoopSite>> SITES = new HashMap<>();
    /**
     * Maps each helper citizen id to the work order it helps, per colony. Each pairing replaces it
     * whole, and it is dropped for a colony whose pairing threw.
     */
    private static final Map<Integer, Map<Integer, Integer>> ASSIGNED = new HashMap<>();
    /**
     * Cached blueprint block counts, keyed by (colonyId, work order id).
     */
    private static final Map<Long, Integer> BLOCKS = new HashMap<>();
    /**
     * Citizens waiting for items, per colony.
     */
    private static final Map<Integer, Set<Integer>> WAITING = new HashMap<>();
    /**
     * drainOutside multiplies sample counts by this value to report them as ticks.
     */
    public static final int SAMPLE_INTERVAL = 20;
    /**
     * Samples a helper spent outside co-op work, keyed by (colonyId, citizenId), counted per state+job.
     */
    private static final Map<Long, Map<String, Integer>> OUTSIDE = new HashMap<>();
    /**
     * Notice when clearing starts.
     */
    public static final String CLEARING_KEY = "albevo.construction.clearing";

    /**
     * Notice when clearing is done and building starts.
     */
    public static final String CLEARED_BUILDING_KEY = "albevo.construction.cleared_building";
    /**
     * Notice when building starts without clearing.
     */
    public static final String BUILDING_KEY = "albevo.construction.building";
    /**
     * Notice when a construction finishes, with total, clearing and building times.
     */
    public static final String COMPLETED_KEY = "albevo.construction.completed";
    /**
     * keyed by (colonyId, work order id)
     */
    private static final Map<Long, Construction> CONSTRUCTIONS = new HashMap<>();
    /**
     * Last helper assignment printed, so logs only record changes.
     */
    private static final Map<Integer, Map<Integer, Integer>> LOGGED = new HashMap<>();
    /**
     * Notice when helpers join a builder's site.
     */
    public static final String JOINED_KEY = "albevo.coop.joined";

    private CoopRegistry() {
    }

    /**
     * Puts the colony id in the high 32 bits and the second id in the low 32. The mask stops a
     * negative second id from sign-extending over the colony bits. For example, colony 1 and id 5
     * give 0x100000005.
     */
    private static long key(final int colonyId, final int workOrderId) {
        return ((long) colonyId << 32) | (workOrderId & 0xFFFFFFFFL);
    }

    /**
     * Counts a block placed or cleared on the construction.
     */
    public static void countWork(final int colonyId, final int workOrderId, final boolean placed) {
        // Does nothing when the work order isn't tracked, for example before a pairing pass has
        // seen it running or after it ended.
        final Construction construction = CONSTRUCTIONS.get(key(colonyId, workOrderId));
        if (construction != null) {
            if (placed) {
                construction.placed++;
            } else {
                construction.cleared++;
            }
        }
    }

    /**
     * Time the citizen spent outside co-op work, most first, in ticks; clears it. Empty if no sample was taken.
     */
    public static String drainOutside(final ICitizenData citizen) {
        // remove both reads and resets the samples, so each call reports only what was sampled
        // since the last drain.
        Map<String, Integer> map = OUTSIDE.remove(key(citizen.getColony().getID(), citizen.getId()));

        if (map == null) {
            return "";
        }

        // Highest count first, each count shown in ticks. For example, {"IDLE/?": 3} gives "IDLE/?
        // 60t".
        return map.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .map(e -> e.getKey() + " " + e.getValue() * SAMPLE_INTERVAL + "t")
                .collect(Collectors.joining(", "));
    }

    /**
     * Counts one sample for each assigned helper that is not working in the co-op state.
     */
    private static void sampleHelpers(final IColony colony) {
        final Map<Integer, Integer> assigned = ASSIGNED.get(colony.getID());

        if (assigned == null || assigned.isEmpty()) {
            return;
        }

        for (final int citizenId : assigned.keySet()) {
            // Skips ids that don't resolve to citizen data.
            if (!(colony.getCitizenManager().getCivilian(citizenId) instanceof final ICitizenData citizen)) {
                continue;
            }

            // Uses the entity's citizen AI state, "?" for an entity that isn't an EntityCitizen,
            // and UNLOADED when there is no entity. The job state is the worker AI's state, or
            // "?".
            final String modeState = citizen.getEntity()
                    .map(e -> e instanceof final EntityCitizen c ? String.valueOf(c.getCitizenAI().getState()) : "?")
                    .orElse("UNLOADED");

            final String jobState = citizen.getJob() != null
                    && citizen.getJob().getWorkerAI() instanceof final AbstractAISkeleton<?> ai
                    ? String.valueOf(ai.getState())
                    : "?";

            // Only the co-op job state together with citizen state WORK counts as co-op work.
            // Every other pair is tallied under a "mode/job" key.
            if (jobState.equals(CoopAIState.COOP_HELP.name()) && modeState.equals("WORK")) {
                continue;
            }

            OUTSIDE.computeIfAbsent(key(colony.getID(), citizenId), k -> new HashMap<>())
                    .merge(modeState + "/" + jobState, 1, Integer::sum);
        }
    }

    public static void setWaitingForItems(final ICitizenData citizen, final boolean waiting) {
        final Set<Integer> set = WAITING.computeIfAbsent(citizen.getColony().getID(), k -> new HashSet<>());

        if (waiting) {
            set.add(citizen.getId());
        } else {
            set.remove(citizen.getId());
        }
    }

    public static boolean isWaitingForItems(final ICitizenData citizen) {
        // The waiting flag counts only while the citizen still has an assignment whose site
        // exists.
        return WAITING.getOrDefault(citizen.getColony().getID(), Set.of()).contains(citizen.getId())
                && assignmentOf(citizen.getColony().getID(), citizen.getId()).isPresent();
    }

    public static String mainName(final IColony colony, final CoopSite site) {
        // The name comes from the first citizen assigned to the building at the site's main hut
        // position, or "?" if either is missing.
        return mainHut(colony, site)
                .flatMap(CoopRegistry::worker)
                .map(IQuestParticipant::getName)
                .orElse("?");
    }

    public static Optional<CoopSite> assignmentOf(final int colonyId, final int citizenId) {
        // Empty when the citizen has no assignment, or when its work order has no entry in SITES.
        final Integer wo = ASSIGNED.getOrDefault(colonyId, Map.of()).get(citizenId);
        return wo == null ? Optional.empty() : Optional.ofNullable(SITES.getOrDefault(colonyId, Map.of()).get(wo));
    }

    public static void onServerTick(final ServerTickEvent.Post event) {
        final int tick = event.getServer().getTickCount();
        // Sampling happens only with debug logging on. Since 100 is a multiple of 20, every
        // pairing tick is also a sample tick, and sampling runs first.
        final boolean sample = Config.DEBUG_LOGGING.get() && tick % SAMPLE_INTERVAL == 0;

        if (!(sample || tick % PAIRING_INTERVAL == 0)) {
            return;
        }

        for (final IColony colony : IColonyManager.getInstance().getAllColonies()) {
            // Skips colonies with no world or a client-side world; pairing needs server game time
            // and buildings.
            if (colony.getWorld() == null || colony.getWorld().isClientSide()) {
                continue;
            }

            try {
                if (sample) {
                    sampleHelpers(colony);
                }

                // On sample-only ticks the colony is sampled but not paired.
                if (!(tick % PAIRING_INTERVAL == 0)) {
                    continue;
                }

                pair(colony);
            } catch (final RuntimeException e) {
                AlbeVo.LOGGER.error("Co-op pairing failed for colony {}", colony.getID(), e);
                ASSIGNED.remove(colony.getID());
                SITES.remove(colony.getID());
            }
        }
    }

    /**
     * Drops all state at server stop so nothing is carried over to the next world.
     */
    public static void onServerStopping(final ServerStoppingEvent event) {
        SITES.clear();
        ASSIGNED.clear();
        LOGGED.clear();
        WAITING.clear();
        OUTSIDE.clear();
        CONSTRUCTIONS.clear();
        BLOCKS.clear();
    }

    /**
     * Advances the construction's phase from the main builder's stage, records when clearing and
     * building start, and tells the colony's managers.
     */
    private static void trackPhase(
            final IColony colony, final Construction c, final IWorkOrder workOrder, final String builderName,
            final MainStage stage
    ) {
        // The next phase comes from the current phase and the main builder's stage. A NONE event
        // means there is nothing to record or announce.
        final ConstructionPhase next = c.phase.next(stage);
        final ConstructionPhase.Event event = c.phase.eventTo(next);

        if (event == ConstructionPhase.Event.NONE) {
            return;
        }

        final long now = colony.getWorld().getGameTime();
        final Component name = workOrder.getDisplayName();
        final MutableComponent notice = switch (event) {
            case CLEARING_STARTED -> {
                c.clearStart = now;
                yield Component.translatable(CLEARING_KEY, name, builderName);
            }
            case CLEARED_NOW_BUILDING -> {
                c.buildStart = now;
                // Durations are in game ticks: 1200 is a minute and 20 a second. For example, 2650
                // ticks gives 2 min and (2650 % 1200) / 20 = 12 s.
                final long took = now - c.clearStart;
                yield Component.translatable(CLEARED_BUILDING_KEY, name, took / 1200, took % 1200 / 20);
            }
            case BUILDING_STARTED -> {
                c.buildStart = now;
                yield Component.translatable(BUILDING_KEY, name, builderName);
            }
            case NONE -> null;
        };
        // The phase advances even when notices are off, so the completion check still sees how far
        // the construction got.
        c.phase = next;

        if (notice != null && Config.CONSTRUCTION_NOTICES.get()) {
            MessageUtils.format(notice).sendTo(colony).forManagers();
        }
    }

    /**
     * Maps builder progress stages onto the coarser MainStage. A null stage, meaning no progress,
     * and any unlisted stage become OTHER.
     */
    static MainStage stageOf(final BuildingProgressStage stage) {
        if (stage == null) {
            return MainStage.OTHER;
        }

        return switch (stage) {
            case CLEAR -> MainStage.CLEAR;
            case BUILD_FRAME -> MainStage.FRAME;
            case BUILD_SOLID -> MainStage.SOLID;
            case WEAK_SOLID, CLEAR_WATER, CLEAR_NON_SOLIDS, DECORATE, SPAWN -> MainStage.LATER;
            default -> MainStage.OTHER;
        };
    }

    /**
     * A builder hut's worker is its first assigned citizen, or empty if there is none.
     */
    private static Optional<ICitizenData> worker(final IBuilding building) {
        return building.getAllAssignedCitizen().stream().findFirst();
    }

    private static boolean awake(final ICitizenData citizen) {
        // Awake means not asleep and with a loaded entity.
        return !citizen.isAsleep() && citizen.getEntity().isPresent();
    }

    /**
     * Runs one pairing pass for a colony. Each builder hut with a worker that has a running work
     * order is tracked as a construction, moved to its next phase and offered as a site. Every hut
     * with a worker is also offered as a helper. The pass then closes ended constructions and
     * matches helpers to sites. It makes moved helpers leave, announces joins, creates sites that
     * gained helpers and drops unused ones.
     */
    private static void pair(final IColony colony) {
        final int colonyId = colony.getID();
        final boolean enabled = Config.COOP_ENABLED.get();
        final int minBlocks = Config.COOP_MIN_BLOCKS.get();
        final Map<Integer, CoopSite> sites = SITES.computeIfAbsent(colonyId, k -> new HashMap<>());
        final Map<Integer, Integer> assigned = ASSIGNED.computeIfAbsent(colonyId, k -> new HashMap<>());
        final List<CoopMatcher.SiteInfo> siteInfos = new ArrayList<>();
        final List<CoopMatcher.HelperInfo> helperInfos = new ArrayList<>();
        final Map<Integer, BuildingBuilder> mainOf = new HashMap<>();
        final Set<Integer> running = new HashSet<>();

        for (final IBuilding building : colony.getServerBuildingManager().getBuildings().values()) {
            if (!(building instanceof final BuildingBuilder builder)) {
                continue;
            }

            final Optional<ICitizenData> citizen = worker(builder);

            if (citizen.isEmpty()) {
                continue;
            }

            final IWorkOrder workOrder = builder.getWorkOrder();

            // Currently constructing
            if (builder.hasWorkOrder() && workOrder != null) {
                running.add(workOrder.getID());
                // The construction is created once, on the first pass that sees the work order
                // running. Its start tick is that pass's game time, not the moment the order
                // began.
                CONSTRUCTIONS.computeIfAbsent(key(colonyId, workOrder.getID()), k -> {
                    final String name = workOrder.getDisplayName().getString();

                    if (Config.DEBUG_LOGGING.get()) {
                        AlbeVo.LOGGER.info(
                                "Construction started: {} (colony {}, work order {}, builder {})",
                                name, colonyId, workOrder.getID(), citizen.get().getName()
                        );
                    }

                    final Construction construction = new Construction(colony.getWorld().getGameTime(), name);
                    construction.displayName = workOrder.getDisplayName();
                    construction.location = workOrder.getLocation();
                    construction.targetLevel = workOrder.getTargetLevel();
                    construction.removal = workOrder.getWorkOrderType() == WorkOrderType.REMOVE;
                    return construction;
                });

                final Blueprint blueprint = workOrder.getBlueprint();

                // Without a blueprint, the builder is still offered as a helper below, but not as
                // a site, and its phase isn't tracked.
                if (blueprint == null) {
                    continue;
                }

                final Tuple<BlockPos, BuildingProgressStage> progress = builder.getProgress();
                final MainStage stage = stageOf(progress == null ? null : progress.getB());
                EarlyMaterials.tick(builder, citizen.get(), stage);
                final Construction construction = CONSTRUCTIONS.get(key(colonyId, workOrder.getID()));

                if (construction != null) {
                    trackPhase(colony, construction, workOrder, citizen.get().getName(), stage);
                }
                // Blueprint blocks are counted once per work order and then read from BLOCKS.
                final int blocks = BLOCKS.computeIfAbsent(key(colonyId, workOrder.getID()), k -> CoopSite.blockCount(blueprint));
                siteInfos.add(new CoopMatcher.SiteInfo(
                        workOrder.getID(), workOrder.getLocation().getX(), workOrder.getLocation().getZ(),
                        blocks, stage, awake(citizen.get())
                ));
                mainOf.put(workOrder.getID(), builder);
                final CoopSite site = sites.get(workOrder.getID());

                if (site != null) {
                    // An existing site gets the main builder's current stage and progress
                    // position, and the configured lead layers, on every pass.
                    site.setMain(stage, progress == null ? null : progress.getA());
                    site.setLead(Config.COOP_LEAD_LAYERS.get());
                }
            }

            final int citizenId = citizen.get().getId();
            // Each helper entry carries its hut position, whether it has its own work order,
            // whether it is awake, and its current work order, or -1 for none.
            helperInfos.add(new CoopMatcher.HelperInfo(
                    citizenId, building.getPosition().getX(), building.getPosition().getZ(),
                    builder.hasWorkOrder(), awake(citizen.get()),
                    assigned.getOrDefault(citizenId, -1)
            ));
        }

        // Runs before matching, so constructions whose work order is gone are judged, announced if
        // finished and dropped in this pass.
        finishConstructions(colony, running);
        // With co-op disabled the result is empty, so below every helper leaves its site and all
        // sites are dropped.
        final Map<Integer, Integer> next = enabled
                ? CoopMatcher.match(
                siteInfos, helperInfos,
                Config.COOP_MAX_HELPERS.get(), Config.COOP_RECRUIT_RADIUS.get(), minBlocks
        ) : Map.of();

        // A helper that was moved to another work order or left unassigned leaves its old site
        // before the maps are replaced.
        for (final Map.Entry<Integer, Integer> old : assigned.entrySet()) {
            if (!old.getValue().equals(next.get(old.getKey()))) {
                final CoopSite site = sites.get(old.getValue());

                if (site != null) {
                    site.leave(old.getKey());
                }
            }
        }

        // newlyJoined has to compare against the old assignments, so it runs before assigned is
        // cleared.
        final Map<Integer, List<Integer>> joined = CoopNotice.newlyJoined(assigned, next);
        assigned.clear();
        assigned.putAll(next);
        joined.forEach((woId, citizens) -> announce(colony, mainOf.get(woId), citizens));

        // Creates sites only for work orders that have helpers but no site yet. The main builder
        // is looked up in mainOf, which holds the builder of each work order offered as a site.
        for (final int woId : next.values()) {
            if (!sites.containsKey(woId)) {
                final BuildingBuilder main = mainOf.get(woId);
                final IWorkOrder workOrder = main.getWorkOrder();
                final CoopSite site = new CoopSite(
                        colony.getWorld(), woId, main.getPosition(), workOrder.getLocation(),
                        workOrder.getBlueprint(), workOrder.getRotationMirror(), linkTo(main)
                );
                final Tuple<BlockPos, BuildingProgressStage> progress = main.getProgress();
                // A new site gets the same stage, position and lead layers that existing sites
                // were given above.
                site.setMain(stageOf(progress == null ? null : progress.getB()), progress == null ? null : progress.getA());
                site.setLead(Config.COOP_LEAD_LAYERS.get());
                sites.put(woId, site);
            }
        }

        sites.keySet().removeIf(woId -> !next.containsValue(woId));
        // Keeps this colony's cached counts only for work orders offered as sites in its pass;
        // other colonies' counts stay.
        BLOCKS.keySet().removeIf(k -> (int) (k >> 32) == colonyId && !mainOf.containsKey((int) (long) k));

        // LOGGED.put returns the last assignment logged, so a line prints only when the non-empty
        // assignment has changed.
        if (Config.DEBUG_LOGGING.get() && !next.isEmpty() && !next.equals(LOGGED.put(colonyId, Map.copyOf(next)))) {
            AlbeVo.LOGGER.info("Co-op colony {}: helpers {}", colonyId, next);
        }
    }

    /**
     * Removes the colony's entries in {@code CONSTRUCTIONS} that are no longer running and announces those that were completed.
     */
    private static void finishConstructions(final IColony colony, final Set<Integer> running) {
        final long now = colony.getWorld().getGameTime();
        CONSTRUCTIONS.entrySet().removeIf(e -> {
            // Reverses key(): shifting gives the colony id, and the int cast keeps the low 32
            // bits, which hold the work order id.
            final int colonyId = (int) (e.getKey() >> 32);
            final int woId = (int) (long) e.getKey();

            if (colonyId != colony.getID() || running.contains(woId)) {
                return false;
            }

            final Construction c = e.getValue();
            // A construction that isn't judged finished is removed without a notice.
            announceCompletion(colony, c, now);

            if (Config.DEBUG_LOGGING.get()) {
                final long ticks = now - c.startTick;
                AlbeVo.LOGGER.info(
                        "Construction ended (finished or cancelled): {} (colony {}, work order {}) after {} ticks = {} min {} s; helpers placed {}, cleared {}",
                        c.name, colonyId, woId, ticks, ticks / 1200, ticks % 1200 / 20, c.placed, c.cleared
                );

                // Phase split: before start, then clearing, then building.
                final long prep = (c.clearStart >= 0 ? c.clearStart
                        : (c.buildStart >= 0 ? c.buildStart : now)) - c.startTick;
                // For example, with start 0, clearStart 3000, buildStart 9000 and now 15000, prep
                // is 3000, clearing 6000 and building 6000. Without clearing, prep runs to
                // buildStart and clearing is 0.
                final long clearing = c.clearStart < 0
                        ? 0 : ((c.buildStart >= 0 ? c.buildStart : now) - c.clearStart);
                final long building = c.buildStart < 0 ? 0 : now - c.buildStart;
                AlbeVo.LOGGER.info(
                        "Construction phases: {} | before start {} min {} s, clearing (철거) {} min {} s, construction (시공) {} min {} s",
                        c.name, prep / 1200, prep % 1200 / 20, clearing / 1200, clearing % 1200 / 20,
                        building / 1200, building % 1200 / 20
                );
            }

            return true;
        });
    }

    private static void announceCompletion(final IColony colony, final Construction c, final long now) {
        final IBuilding building = colony.getServerBuildingManager().getBuilding(c.location);
        // A missing building counts as level 0.
        final int levelNow = building == null ? 0 : building.getBuildingLevel();

        // Whether the work order was finished rather than cancelled is judged from the building's
        // presence and level against the target, and the phase reached.
        if (!ConstructionPhase.finished(c.removal, building != null, levelNow, c.targetLevel, c.phase)) {
            return;
        }

        if (Config.CONSTRUCTION_NOTICES.get()) {
            final long total = now - c.startTick;
            // The same split as the debug log: clearing runs until building starts, or until now
            // if it never did.
            final long clearing = c.clearStart < 0
                    ? 0 : ((c.buildStart >= 0 ? c.buildStart : now) - c.clearStart);
            final long buildingTicks = c.buildStart < 0 ? 0 : now - c.buildStart;
            MessageUtils.format(Component.translatable(
                            COMPLETED_KEY,
                            c.displayName, total / 1200, total % 1200 / 20,
                            clearing / 1200, clearing % 1200 / 20,
                            buildingTicks / 1200, buildingTicks % 1200 / 20
                    ))
                    .sendTo(colony).forManagers();
        }
    }

    /**
     * Tells the colony's managers which helpers joined the main builder's work order.
     */
    private static void announce(
            final IColony colony, final BuildingBuilder main, final List<Integer> citizenIds
    ) {
        // Without a main builder or work order there is nothing to name in the notice.
        if (main == null || main.getWorkOrder() == null) {
            return;
        }

        final List<String> names = new ArrayList<>();

        for (final int id : citizenIds) {
            final ICitizenData c = colony.getCitizenManager().getCivilian(id) instanceof final ICitizenData cd ? cd : null;

            if (c != null) {
                names.add(c.getName());
            }
        }

        // Nothing is sent when none of the ids resolves to citizen data.
        if (names.isEmpty()) {
            return;
        }

        final String mainName = worker(main).map(IQuestParticipant::getName).orElse("?");
        MessageUtils.format(Component.translatable(
                        JOINED_KEY, String.join(", ", names), mainName, main.getWorkOrder().getDisplayName()
                ))
                .sendTo(colony).forManagers();
    }

    /**
     * Links a co-op site to the main builder's fill block setting and needed resources.
     */
    static SiteLink linkTo(final AbstractBuildingStructureBuilder main) {
        // fillBlock reads the main hut's setting on every call, so a changed setting applies at
        // once. reduceNeeded lowers the main hut's needed resources and marks it dirty.
        return new SiteLink() {
            @Override
            public BlockState fillBlock() {
                return main.getSetting(BuildingMiner.FILL_BLOCK).getValue().getBlock().defaultBlockState();
            }

            @Override
            public void reduceNeeded(final ItemStack stack, final int count) {
                main.reduceNeededResource(stack, count);
                main.markDirty();
            }
        };
    }

    /**
     * The building at the site's main hut position, or empty if there is none.
     */
    public static Optional<IBuilding> mainHut(final IColony colony, final CoopSite site) {
        return Optional.ofNullable(colony.getServerBuildingManager().getBuilding(site.mainHutPos()));
    }

    /**
     * A running work order tracked for phase timing, helper work counts and the completion notice.
     */
    private static final class Construction {
        /**
         * Game tick of the pairing pass that first saw the work order running.
         */
        final long startTick;
        final String name;
        /**
         * Helper blocks placed and cleared, counted through countWork.
         */
        int placed;
        int cleared;
        /**
         * Current construction phase.
         */
        ConstructionPhase phase = ConstructionPhase.NONE;
        /**
         * Game tick when clearing started (-1 if no clearing).
         */
        long clearStart = -1;
        /**
         * Game tick when building started (-1 if not yet).
         */
        long buildStart = -1;
        Component displayName = Component.empty();
        BlockPos location = net.minecraft.core.BlockPos.ZERO;
        /**
         * The target level and removal flag are checked against the building when the construction
         * ends, to decide whether it finished.
         */
        int targetLevel;
        boolean removal;

        Construction(final long startTick, final String name) {
            this.startTick = startTick;
            this.name = name;
        }
    }
}
