/*
 * Runs the dock hut's per-tick upkeep. DockLayout offsets are turned into world mooring spots, and
 * each machineStep sorts them: a watered, loaded spot holding a free boat counts as stocked and
 * has its boat pulled back into place, while an empty, unclaimed spot is marked free. Boat items
 * in the hut inventory are then spawned into the free spots one at a time. If fewer than WANTED
 * boats end up present and no tag request is open, the colony is asked for the shortfall.
 */
package com.albevo.building;

import com.albevo.boat.BoatTravel;
import com.albevo.boat.DockLayout;
import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.RequestTag;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dockworkers' Hut: its dock tops are permanent boat spots. Keeps this hut stocked with boats
 * and parks delivered boats at the empty spots.
 */
public class BuildingDock extends AbstractBuilding {

    public static final String SCHEMATIC_NAME = "dock";
    public static final int MAX_LEVEL = 1;
    // Boats keeping this hut stocked.
    public static final int WANTED = 2;

    public BuildingDock(IColony colony, BlockPos pos) {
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

    // ---- geometry ----

    /** dock-local offset -> world position */
    public BlockPos world(BlockPos local) {
        // Subtracting DockLayout.HUT makes the offset relative to the hut block, so the placed
        // hut's rotation and mirror turn the layout around the hut before it is added to the hut's
        // world position.
        return getPosition().offset(getRotationMirror().applyToPos(local.subtract(DockLayout.HUT)));
    }

    public List<BlockPos> moorings() {
        return DockLayout.MOORINGS.stream().map(this::world).toList();
    }

    public BlockPos boarding(int i) {
        return world(DockLayout.BOARDING.get(i));
    }

    /** Where a boat sits on a dock top. */
    public static Vec3 berth(BlockPos mooring) {
        // Centres the boat on the block horizontally and lifts it 0.9 above the mooring block's
        // base.
        return new Vec3(mooring.getX() + 0.5, mooring.getY() + 0.9, mooring.getZ() + 0.5);
    }

    // ---- tick ----

    @Nullable
    public static Boat boatAt(ServerLevel level, BlockPos mooring) {
        // The search box is the mooring block grown by 0.2 sideways and 1.0 up and down, so a boat
        // that drifted a little still counts, but the boat on the next mooring, 2 blocks away, does
        // not. Ridden boats are skipped, so their spot can read as empty; a boat reserved in
        // BoatTravel is still found, so its spot is not taken while it waits there.
        for (Boat b : level.getEntitiesOfClass(Boat.class, new AABB(mooring).inflate(0.2, 1.0, 0.2))) {
            if (b.isAlive() && b.getPassengers().isEmpty()) return b;
        }
        return null;
    }

    public static boolean isWater(ServerLevel level, BlockPos mooring) {
        return level.getFluidState(mooring).is(FluidTags.WATER);
    }

    /** Keep it stocked and berth anything delivered or piled up on the dock. */
    public void machineStep(ServerLevel level) {
        if (!isBuilt()) return;
        List<BlockPos> free = new ArrayList<>();
        int boats = 0;
        for (BlockPos m : moorings()) {
            // Dry or unloaded spots are neither counted as stocked nor offered as free.
            if (!isWater(level, m) || !level.isLoaded(m)) continue;
            var b = boatAt(level, m);
            if (b == null) {
                // A spot claimed through BoatTravel stays out of the free list, so no boat is
                // spawned onto it.
                if (!BoatTravel.claimed(m)) free.add(m);
            } else if (!BoatTravel.reserved(b.getUUID())) {
                // A reserved boat keeps its spot out of the free list but is neither counted nor moved.
                boats++;
                // keep them snugly in place
                Vec3 berth = berth(m);
                // 0.36 is a squared distance, so a boat up to 0.6 blocks off its berth is left
                // alone. Beyond that it is stopped and set back on the berth, keeping its yaw.
                if (b.position().distanceToSqr(berth) > 0.36) {
                    b.setDeltaMovement(Vec3.ZERO);
                    b.moveTo(berth.x, berth.y, berth.z, b.getYRot(), 0);
                }
            }
        }
        // berth boats piled up on the inventory: the first boat slot into each free spot
        var inv = getItemHandlerCap();
        for (int i = 0; inv != null && i < inv.getSlots() && !free.isEmpty(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (!(s.getItem() instanceof BoatItem)) continue;
            var boat = BoatTravel.boatFrom(level, s);
            // When no entity can be made from the stack, the item stays in the slot and the loop
            // moves on.
            if (boat == null) continue;
            // new boats are placed facing south
            Vec3 berth = berth(free.remove(0));
            boat.moveTo(berth.x, berth.y, berth.z, 0, 0);
            level.addFreshEntity(boat);
            // The item is removed only after its boat entity has been added to the level.
            inv.extractItem(i, 1, false);
            boats++;
            // The loop's i++ cancels this, so the same slot is read again. Once the stack is used
            // up it holds air, fails the BoatItem check, and the loop goes on to the next slot.
            i--; // look at the same slot again for the rest of the stack
        }
        // stock the hut
        if (boats < WANTED && getOpenRequestsOfType(-1, TypeToken.of(RequestTag.class)).isEmpty()) {
            createRequest(new RequestTag(ItemTags.BOATS, WANTED - boats, 1), false);
        }
    }
}
