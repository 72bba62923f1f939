/*
 * Runs the elevator hut. Each tick it checks whether colony work orders touch its shaft, lets
 * LiftDriver.step drive the pulley with that construction flag, and caches the returned Reading.
 * That cached reading feeds inService, pulley, the LiftShafts registration, the status lines and
 * the client view sync. orderFloor queues a build order for a level above the top or below the
 * bottom floor. That order then shows up in orders() and holds the lift as under construction
 * until it is done. The enabled flag is saved in NBT.
 */
package com.albevo.building;

import com.albevo.AlbeVo;
import com.albevo.dev.BlueprintGenerator;
import com.albevo.lift.LiftDriver;
import com.albevo.lift.LiftPositions;
import com.albevo.lift.LiftRoute;
import com.albevo.lift.LiftShafts;
import com.albevo.lift.LiftTravel;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.storage.StructurePacks;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.workorders.WorkOrderDecoration;
import com.simibubi.create.content.contraptions.elevator.ElevatorPulleyBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Elevator Shaft: drives a Create elevator pulley through {@link LiftDriver} and orders new
 * floors as work orders for the colony's builders.
 */
public class BuildingElevator extends AbstractBuilding implements IColonyFactory {

    public static final String SCHEMATIC_NAME = "elevator";
    public static final int MAX_LEVEL = 1;

    /** Notice to managers when the hut is built. */
    public static final String READY_KEY = "albevo.notice.elevator.ready";

    public static final String STATUS = "albevo.elevator.status.";
    public static final String FLOOR = "albevo.elevator.floor.";

    private static final String TAG_ENABLED = "ccEnabled";
    private boolean enabled = true;

    /**
     * Starts as NONE, so floors stay empty and the lift counts as out of service until the first
     * machineStep.
     */
    private LiftDriver.Reading lastReading = LiftDriver.Reading.NONE;
    /**
     * Fingerprint of the last state sent to the view. Starting empty makes the first step mark the
     * hut dirty.
     */
    private String shown = "";
    /** Level targeted by an open basement work order; the shaft does not open there. */
    @Nullable
    private Integer newBasement;

    public BuildingElevator(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    protected boolean keepFood() {
        return false;
    }

    @Override
    public @NotNull String getSchematicName() {
        return SCHEMATIC_NAME;
    }

    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    public LiftPositions positions() {
        return new LiftPositions(getPosition(), getRotationMirror());
    }

    public LiftDriver.Reading reading() {
        return lastReading;
    }

    public boolean inService() {
        // Needs all three: switched on, hut built, and the last reading in service.
        return enabled && isBuilt() && lastReading.inService();
    }

    /** The pulley this hut drives. */
    @Nullable
    public ElevatorPulleyBlockEntity pulley(ServerLevel level) {
        // Uses the floors cached from the last tick, not a fresh read of the world.
        return LiftDriver.pulley(level, positions(), lastReading.floors());
    }

    /** An open work order at the hut or in the shaft means it is under construction. */
    private boolean underConstruction() {
        return !orders().isEmpty();
    }

    /** Locations of open colony work orders at the hut or within the shaft bounds. */
    private List<BlockPos> orders() {
        List<Integer> floors = lastReading.floors();
        LiftPositions p = positions();
        // the bounds reach one floor past each end of the shaft
        BlockPos[] box = floors.isEmpty() ? p.bounds(0, 1)
                : p.bounds(floors.get(0) - 1, floors.get(floors.size() - 1) + 1);
        // A hit is either the hut position itself or a point inside the box's X and Z range and
        // within 6 blocks above or below its Y range. For example, floors [0,1,2] give
        // bounds(-1,3), and no floors give bounds(0,1).
        return getColony().getWorkManager().getWorkOrders().values().stream()
                .map(wo -> wo.getLocation())
                .filter(l -> getPosition().equals(l) || (l.getX() >= box[0].getX() && l.getX() <= box[1].getX()
                        && l.getZ() >= box[0].getZ() && l.getZ() <= box[1].getZ()
                        && l.getY() >= box[0].getY() - 6 && l.getY() <= box[1].getY() + 6))
                .toList();
    }

    /** Whether the shaft opens at this level: not at a basement that is still on order. */
    public boolean opensAt(int k) {
        // With no basement on order every level opens. Otherwise only level newBasement stays
        // shut.
        return newBasement == null || newBasement != k;
    }

    public void machineStep(ServerLevel level) {
        if (!isBuilt() || getBuildingLevel() < MAX_LEVEL) return;
        LiftPositions p = positions();
        boolean other = false;
        Integer basement = null;
        // basementOrder returns a level for an order that builds a basement and null for anything
        // else. Any other order makes other true, and with several basement orders the last one
        // wins.
        for (BlockPos l : orders()) {
            Integer k = p.basementOrder(lastReading.floors(), l);
            if (k == null) other = true;
            else basement = k;
        }
        newBasement = basement;
        // Any non-basement order counts as construction. A basement order counts only when the
        // lift is not already running, so a running lift keeps serving the floors above while its
        // basement is built.
        lastReading = LiftDriver.step(level, p, other || (basement != null && !lastReading.running()));
        // keep the registered shaft volume up to date
        if (lastReading.floors().isEmpty()) {
            LiftShafts.remove(getPosition());
        } else {
            // The registered volume spans from the lowest to the highest floor of this reading and
            // is dropped once no floors are found.
            var shaft = p.shaft(lastReading.floors().get(0),
                    lastReading.floors().get(lastReading.floors().size() - 1));
            LiftShafts.update(getPosition(), level.dimension(), shaft[0], shaft[1]);
        }
        // mark dirty only when the shown state changes
        String now = enabled + "/" + lastReading.floors() + "/" + lastReading.construction()
                + "/" + lastReading.running() + "/" + (lastReading.speed() != 0)
                + "/" + lastReading.cabinFloor() + "/" + lastReading.problems()
                + "/" + LiftTravel.waiting(getPosition());
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    /** Ask for one new level over the shaft: one storey up, or the basement below. */
    public Component orderFloor(boolean up) {
        if (!(getColony().getWorld() instanceof ServerLevel level) || !isBuilt()) {
            return Component.translatable(STATUS + "not_built");
        }
        // Floors are read fresh from the world here, not taken from lastReading.
        var floors = LiftDriver.floors(level, positions());
        if (floors.isEmpty()) return Component.translatable(STATUS + "not_built");
        // Only one order at a time: an open order at the hut or in the shaft blocks a new one.
        if (underConstruction()) return Component.translatable(FLOOR + "busy");
        // With floors [0,1,2], up targets level 3 and down targets level -1.
        int target = up ? floors.get(floors.size() - 1) + 1 : floors.get(0) - 1;
        BlockPos anchor = up ? positions().upAnchor(floors.get(floors.size() - 1))
                : positions().downAnchor(floors.get(0));
        // the anchor must leave room inside the world's build height
        if (anchor.getY() < level.getMinBuildHeight() + 2 || anchor.getY() > level.getMaxBuildHeight() - 7) {
            return Component.translatable(FLOOR + "no_room");
        }
        String path = up ? BlueprintGenerator.elevatorUpPath() : BlueprintGenerator.elevatorDownPath();
        String pack = getStructurePack();
        var bp = StructurePacks.getBlueprint(pack, path, true, level.registryAccess());
        if (bp == null) {
            AlbeVo.LOGGER.error("Elevator floor blueprint {} missing in pack {}", path, pack);
            return Component.translatable(FLOOR + "missing");
        }
        var order = WorkOrderDecoration.create(WorkOrderType.BUILD, pack, path,
                (up ? "Elevator Floor Up " : "Elevator Floor Down ") + LiftRoute.name(target),
                anchor, getRotationMirror(), 0);
        order.setBlueprint(bp, level);
        // Once added, this order is found by orders(), which stops machineStep from running the
        // lift normally and blocks further orderFloor calls until it is finished.
        getColony().getWorkManager().addWorkOrder(order, false);
        markDirty();
        return Component.translatable(FLOOR + (up ? "ordered_up" : "ordered_down"), LiftRoute.name(target));
    }

    @Override
    public void onUpgradeComplete(@Nullable Blueprint blueprint, int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // Managers are told only for a real level, not when the level drops to 0.
        if (newLevel > 0) {
            MessageUtils.format(Component.translatable(READY_KEY, Component.translatable(getBuildingDisplayName())))
                    .sendTo(getColony()).forManagers();
        }
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A missing tag reads as enabled, so a hut saved without it starts switched on.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
    }

    @Override
    public CompoundTag serializeNBT(@NotNull HolderLookup.Provider provider) {
        CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        return compound;
    }

    // ---- IColonyFactory ----

    @Override
    public void setEnabled(boolean enabled) {
        // Marks dirty only on a real change, so repeated calls with the same value cause no
        // resync.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            markDirty();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isControllerAt(BlockPos pos) {
        // Always false: no position counts as this hut's controller.
        return false;
    }

    @Override
    public void serializeToView(@NotNull RegistryFriendlyByteBuf buf, boolean fullSync) {
        super.serializeToView(buf, fullSync);
        // Sends the enabled flag and the same status lines the hut builds for itself to the client
        // view.
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), -1));
    }

    @Override
    public List<Component> statusLines() {
        List<Component> out = new ArrayList<>();
        LiftDriver.Reading r = lastReading;
        // Without floors, only the not-built line is shown.
        if (r.floors().isEmpty()) {
            out.add(Component.translatable(STATUS + "not_built"));
            return out;
        }
        out.add(Component.translatable(STATUS + "floors", r.floors().size(),
                r.floors().stream().map(LiftRoute::name).collect(Collectors.joining(", "))));
        // Only one state line is shown, in this order: construction, then disabled, then in
        // service (moving when no cabin floor is known, otherwise running at that floor), then
        // stopped.
        if (r.construction()) out.add(Component.translatable(STATUS + "construction"));
        else if (!enabled) out.add(Component.translatable(STATUS + "disabled"));
        else if (r.inService()) {
            out.add(r.cabinFloor() == null ? Component.translatable(STATUS + "moving")
                    : Component.translatable(STATUS + "running", LiftRoute.name(r.cabinFloor())));
        } else {
            out.add(Component.translatable(STATUS + "stopped"));
        }
        int waiting = LiftTravel.waiting(getPosition());
        if (waiting > 0) out.add(Component.translatable(STATUS + "waiting", waiting));
        // Each problem's enum name, lowercased, becomes the end of its translation key.
        for (var p : r.problems()) out.add(Component.translatable(STATUS + "problem." + p.name().toLowerCase(Locale.ROOT)));
        if (r.floors().size() < 2) out.add(Component.translatable(STATUS + "problem.one_floor"));
        if (LiftTravel.yieldsToColonyLifts()) out.add(Component.translatable(STATUS + "problem.colonylifts"));
        return out;
    }
}
