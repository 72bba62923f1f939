/*
 * Serves deliverable requests from the warehouse building found at the resolver's own location. A
 * request is accepted only on a server-side world, from a requester other than this warehouse,
 * with a parent chain free of loops and of this warehouse, and with a stock of at least max(1,
 * minimum count). Resolving first simulates each extraction, then extracts only what the target
 * really accepted, so items that do not fit stay in the warehouse.
 */
package com.minecolonies.core.colony.requestsystem.resolvers.core;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Stand-in for MineColonies's AbstractWarehouseRequestResolver: serves deliverable requests from a warehouse's
// stock. Plain behaviour: it takes a request when the warehouse holds the minimum, and on resolving moves the
// matching items from the warehouse's storage into the requester building's storage, then marks it RESOLVED.
public abstract class AbstractWarehouseRequestResolver extends AbstractRequestResolver<IDeliverable> {
    public AbstractWarehouseRequestResolver(ILocation location, IToken<?> token) {
        super(location, token);
    }

    @Override
    public TypeToken<? extends IDeliverable> getRequestType() {
        return TypeConstants.DELIVERABLE;
    }

    @Nullable
    protected BuildingWareHouse getWarehouse(IRequestManager manager) {
        IBuilding b = manager.getColony().getServerBuildingManager().getBuilding(getLocation().getInDimensionLocation());
        return b instanceof BuildingWareHouse w ? w : null;
    }

    /** How many matching items the warehouse holds for the request. */
    protected int getWarehouseInternalCount(BuildingWareHouse wareHouse, IRequest<? extends IDeliverable> request) {
        return InventoryUtils.hasBuildingEnoughElseCount(wareHouse, s -> request.getRequest().matches(s), request.getRequest().getCount());
    }

    /** False when this warehouse already appears as a requester up the request's parent chain (or the chain loops). */
    protected boolean isRequestChainValid(IRequestManager manager, IRequest<?> request) {
        Set<IToken<?>> seen = new HashSet<>();
        IRequest<?> current = request;
        while (current != null) {
            if (!seen.add(current.getId())) {
                return false;
            }
            if (current != request && current.getRequester().getLocation().equals(getLocation())) {
                return false;
            }
            current = current.hasParent() ? manager.getRequestForToken(current.getParent()) : null;
        }
        return true;
    }

    @Override
    public boolean canResolveRequest(IRequestManager manager, IRequest<? extends IDeliverable> request) {
        if (manager.getColony().getWorld() == null || manager.getColony().getWorld().isClientSide
            || request.getRequester().getLocation().equals(getLocation()) || !isRequestChainValid(manager, request)) {
            return false;
        }
        BuildingWareHouse w = getWarehouse(manager);
        return w != null && getWarehouseInternalCount(w, request) >= Math.max(1, request.getRequest().getMinimumCount());
    }

    @Override
    @Nullable
    public List<IToken<?>> attemptResolveRequest(IRequestManager manager, IRequest<? extends IDeliverable> request) {
        BuildingWareHouse w = getWarehouse(manager);
        if (w == null || getWarehouseInternalCount(w, request) < Math.max(1, request.getRequest().getMinimumCount())) {
            return null;
        }
        return Lists.newArrayList();
    }

    @Override
    public void resolveRequest(IRequestManager manager, IRequest<? extends IDeliverable> request) {
        BuildingWareHouse w = getWarehouse(manager);
        IBuilding target = manager.getColony().getServerBuildingManager()
            .getBuilding(request.getRequester().getLocation().getInDimensionLocation());
        IItemHandler from = w == null ? null : w.getItemHandlerCap();
        IItemHandler to = target == null ? null : target.getItemHandlerCap();
        if (from == null || to == null) {
            manager.reassignRequest(request.getId(), List.of(getId()));
            return;
        }
        int left = request.getRequest().getCount();
        ItemStack moved = ItemStack.EMPTY;
        // Example: a request for 10 against matching slots holding 6 and 8 takes 6, then 4, and
        // stops once left reaches 0.
        for (int slot = 0; slot < from.getSlots() && left > 0; slot++) {
            ItemStack in = from.getStackInSlot(slot);
            if (in.isEmpty() || !request.getRequest().matches(in)) {
                continue;
            }
            ItemStack taken = from.extractItem(slot, Math.min(left, in.getCount()), true);
            ItemStack rest = InventoryUtils.transferItemStackIntoNextBestSlotInItemHandlerWithResult(taken.copy(), to);
            int fits = taken.getCount() - rest.getCount();
            if (fits <= 0) {
                break;
            }
            ItemStack got = from.extractItem(slot, fits, false);
            left -= got.getCount();
            if (moved.isEmpty()) {
                moved = got.copy();
            } else if (ItemStack.isSameItemSameComponents(moved, got)) {
                moved.grow(got.getCount());
            }
        }
        request.getRequest().setResult(moved);
        request.setResult(moved);
        manager.updateRequestState(request.getId(), RequestState.RESOLVED);
    }

    @Override
    public MutableComponent getRequesterDisplayName(IRequestManager manager, IRequest<?> request) {
        return Component.translatable("com.minecolonies.coremod.job.deliveryman");
    }
}
