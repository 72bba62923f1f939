/*
 * Every INTERVAL server ticks, while the configured share is above zero, checks every built
 * builder hut in every colony and asks for a pickup when its inventory is full enough. check
 * counts used slots and takeable items, lets HutPickupRule decide, then calls createPickupRequest
 * with the takeable count.
 */
package com.albevo.ai;

import com.albevo.AlbeVo;
import com.albevo.Config;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Asks for a pickup at builder huts whose inventory is filled past the
 * configured share (builderHutPickupShare), so a deliveryman takes away what
 * the builder does not need.
 */
public final class BuilderHutPickup {

    /** Server ticks between checks. */
    static final int INTERVAL = 600;

    private BuilderHutPickup() {
    }

    public static void onServerTick(final ServerTickEvent.Post event) {
        // Only ticks divisible by 600 pass, so the scan over all colonies runs once per 600 ticks;
        // a share of zero or below turns it off.
        if (event.getServer().getTickCount() % INTERVAL != 0
                || Config.BUILDER_HUT_PICKUP_SHARE.get() <= 0) {
            return;
        }
        for (final IColony colony : IColonyManager.getInstance().getAllColonies()) {
            for (final IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
                // Huts that are not built yet are skipped.
                if (b instanceof BuildingBuilder builder && builder.isBuilt()) {
                    check(builder);
                }
            }
        }
    }

    /**
     * @return true when a pickup was asked for
     */
    public static boolean check(final IBuilding building) {
        final IItemHandler inv = building.getItemHandlerCap();
        // A building without an item handler never asks.
        if (inv == null) {
            return false;
        }
        int used = 0;
        int takeable = 0;
        final List<ItemStorage> kept = new ArrayList<>();
        for (int i = 0; i < inv.getSlots(); i++) {
            final ItemStack s = inv.getStackInSlot(i);
            if (!s.isEmpty()) {
                used++;
                // Each non-empty stack adds what workerRequiresItem reports for it, with negative
                // values counted as zero; the same kept list is passed to every call.
                takeable += Math.max(0, EntityAIWorkDeliveryman.workerRequiresItem(building, s, kept));
            }
        }
        if (!HutPickupRule.shouldRequest(used, inv.getSlots(), takeable,
                building.getPickUpPriority(), Config.BUILDER_HUT_PICKUP_SHARE.get())) {
            return false;
        }
        // This return value decides both the log line and the result of check.
        final boolean asked = building.createPickupRequest(takeable, false);
        if (asked && Config.DEBUG_LOGGING.get()) {
            AlbeVo.LOGGER.info("Builder hut at {} asks for a pickup: {} of {} slots used, {} items to take",
                    building.getPosition().toShortString(), used, inv.getSlots(), takeable);
        }
        return asked;
    }
}
