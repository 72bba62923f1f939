/*
 * Tracks a builder's needed items by key, plus a queue of buckets whose first entry is the current
 * step. Additions raise the total and the last bucket, creating a bucket if there is none.
 * Reductions lower the total and draw down buckets from the front, dropping any bucket that
 * empties. Requesting a bucket counts matching items in the worker's inventory and the hut
 * storage, then requests the shortfall unless a matching Stack request is already open for the
 * building or an assigned citizen.
 */
package com.minecolonies.core.colony.buildings.modules;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;
import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

// Stand-in for MineColonies's BuildingResourcesModule: what a builder's current work order needs, and
// the queue of buckets (steps) those needs are requested in.
public class BuildingResourcesModule extends AbstractBuildingModule {
    /** Needed resources by identifier. */
    private Map<String, BuildingBuilderResource> neededResources = new LinkedHashMap<>();
    /** Buckets still to be worked through, the current one first. */
    private final Deque<BuilderBucket> buckets = new ArrayDeque<>();

    public Map<String, BuildingBuilderResource> getNeededResources() {
        return neededResources;
    }

    public BuildingBuilderResource getResourceFromIdentifier(final String key) {
        return neededResources.get(key);
    }

    /** Adds to the amount needed of a resource, and to the given bucket (or a new one). */
    public void addNeededResource(final ItemStack stack, final int amount) {
        if (stack.isEmpty() || amount <= 0) {
            return;
        }
        final String key = BuildingBuilderResource.keyOf(stack);
        neededResources.computeIfAbsent(key, k -> new BuildingBuilderResource(stack, 0)).addToAmount(amount);
        if (buckets.isEmpty()) {
            buckets.add(new BuilderBucket());
        }
        final BuilderBucket last = buckets.peekLast();
        last.addOrAdjustResource(key, last.getResourceMap().getOrDefault(key, 0) + amount);
        last.setTotalStacks(last.getTotalStacks() + Math.max(1, amount / Math.max(1, stack.getMaxStackSize())));
        markDirty();
    }

    /** Host-side: starts a new bucket for the next needs added. */
    public void startNewBucket() {
        buckets.add(new BuilderBucket());
    }

    /** Lowers the need for a resource (used up or handed in), dropping it when met. */
    public void reduceNeededResource(final ItemStack stack, final int amount) {
        final String key = BuildingBuilderResource.keyOf(stack);
        final BuildingBuilderResource res = neededResources.get(key);
        if (res != null) {
            res.setAmount(res.getAmount() - amount);
            if (res.getAmount() <= 0) {
                neededResources.remove(key);
            }
        }
        final Iterator<BuilderBucket> it = buckets.iterator();
        int left = amount;
        while (it.hasNext() && left > 0) {
            final BuilderBucket bucket = it.next();
            final Integer need = bucket.getResourceMap().get(key);
            if (need != null) {
                final int used = Math.min(need, left);
                left -= used;
                if (need - used <= 0) {
                    bucket.removeResources(key);
                } else {
                    bucket.addOrAdjustResource(key, need - used);
                }
            }
            if (bucket.getResourceMap().isEmpty()) {
                it.remove();
            }
        }
        markDirty();
    }

    public BuilderBucket getRequiredResources() {
        return buckets.peekFirst();
    }

    public BuilderBucket getNextBucket() {
        final Iterator<BuilderBucket> it = buckets.iterator();
        if (!it.hasNext()) {
            return null;
        }
        it.next();
        return it.hasNext() ? it.next() : null;
    }

    /** Moves on to the next bucket. */
    public void nextBucket() {
        buckets.pollFirst();
        markDirty();
    }

    public void clearResources() {
        neededResources.clear();
        buckets.clear();
        markDirty();
    }

    /**
     * Requests what the worker (inventory) and the hut together lack of a bucket, unless a request for
     * that item is already open.
     */
    public void checkOrRequestBucket(final BuilderBucket bucket, final ICitizenData worker) {
        if (bucket == null || building == null) {
            return;
        }
        final IItemHandler hut = building.getItemHandlerCap();
        for (final Map.Entry<String, Integer> entry : bucket.getResourceMap().entrySet()) {
            final BuildingBuilderResource res = neededResources.get(entry.getKey());
            if (res == null) {
                continue;
            }
            final ItemStack like = res.getItemStack();
            int have = 0;
            if (worker != null && worker.getInventory() != null) {
                have += InventoryUtils.getItemCountInItemHandler(worker.getInventory(),
                    s -> ItemStackUtils.compareItemStacksIgnoreStackSize(s, like, true, true));
            }
            have += countIn(hut, like);
            final int missing = entry.getValue() - have;
            if (missing > 0 && !hasOpenRequestFor(like)) {
                building.createRequest(worker, new Stack(like, missing, 1), true);
            }
        }
    }

    private boolean hasOpenRequestFor(final ItemStack like) {
        for (final IRequest<?> r : building.getOpenRequestsOfType(-1, TypeToken.of(Stack.class))) {
            if (r.getRequest() instanceof Stack st && st.matches(like)) {
                return true;
            }
        }
        for (final ICitizenData citizen : building.getAllAssignedCitizen()) {
            for (final IRequest<?> r : building.getOpenRequestsOfType(citizen.getId(), TypeToken.of(Stack.class))) {
                if (r.getRequest() instanceof Stack st && st.matches(like)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Recounts what is available of each needed resource in the hut and the workers' inventories. */
    public void updateAvailableResources() {
        final IItemHandler hut = building == null ? null : building.getItemHandlerCap();
        for (final BuildingBuilderResource res : neededResources.values()) {
            final ItemStack like = res.getItemStack();
            int available = 0;
            if (hut != null) {
                available += InventoryUtils.getItemCountInItemHandler(hut,
                    s -> ItemStackUtils.compareItemStacksIgnoreStackSize(s, like, true, true));
            }
            if (building != null) {
                for (final ICitizenData citizen : building.getAllAssignedCitizen()) {
                    if (citizen.getInventory() != null) {
                        available += InventoryUtils.getItemCountInItemHandler(citizen.getInventory(),
                            s -> ItemStackUtils.compareItemStacksIgnoreStackSize(s, like, true, true));
                    }
                }
            }
            res.setAvailable(available);
        }
    }

    private static int countIn(final IItemHandler handler, final ItemStack like) {
        int n = 0;
        if (handler != null) {
            for (int i = 0; i < handler.getSlots(); i++) {
                final ItemStack s = handler.getStackInSlot(i);
                if (!s.isEmpty() && ItemStackUtils.compareItemStacksIgnoreStackSize(s, like, true, true)) {
                    n += s.getCount();
                }
            }
        }
        return n;
    }
}
