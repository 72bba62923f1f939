/*
 * Plugs the courier office into the MineColonies request system as a resolver for deliverable
 * requests that factory buildings raise while the office is on duty. attemptResolveRequest accepts
 * a request outright when the office stock meets its minimum. Otherwise it opens a child request
 * for the shortfall and registers a pending carry at the office. resolveRequest then marks the
 * carry ready and the cancel callbacks drop it, so the office's carry list follows the request's
 * life cycle while the courier AI does the actual delivery.
 */
package com.albevo.courier;

import com.albevo.building.BuildingFactoryCourier;
import com.albevo.building.IColonyFactory;
import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractRequestResolver;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Routes factory deliverable requests to the courier office.
 *
 * <p>If the office stockpile already holds the minimum, the request is
 * resolved directly. Otherwise the missing amount is requested as a child
 * request and the full count is recorded at the office as a pending carry.
 */
public class OfficeResolver extends AbstractRequestResolver<IDeliverable> {

    public static final int PRIORITY = 175;

    public OfficeResolver(@NotNull ILocation location, @NotNull IToken<?> token) {
        super(location, token);
    }

    @Nullable
    private BuildingFactoryCourier office(IRequestManager manager) {
        // The office is whatever building sits at this resolver's location; any other building, or
        // none, gives null.
        IBuilding b = manager.getColony().getServerBuildingManager().getBuilding(getLocation().getInDimensionLocation());
        return b instanceof BuildingFactoryCourier o ? o : null;
    }

    @Override
    public TypeToken<? extends IDeliverable> getRequestType() {
        return TypeConstants.DELIVERABLE;
    }

    @Override
    public boolean canResolveRequest(@NotNull IRequestManager manager, IRequest<? extends IDeliverable> request) {
        // Works on the server side only, since the office and its stock are read from the server
        // building manager.
        if (manager.getColony().getWorld().isClientSide) return false;
        // Never the office's own requests.
        if (request.getRequester().getLocation().equals(getLocation())) return false;
        BuildingFactoryCourier office = office(manager);
        // A missing or off-duty office declines, leaving the request to other resolvers.
        if (office == null || !office.onDuty()) return false;
        IBuilding requester = manager.getColony().getServerBuildingManager()
                .getBuilding(request.getRequester().getLocation().getInDimensionLocation());
        return requester instanceof IColonyFactory;
    }

    @Nullable
    @Override
    public List<IToken<?>> attemptResolveRequest(@NotNull IRequestManager manager,
                                                 @NotNull IRequest<? extends IDeliverable> request) {
        BuildingFactoryCourier office = office(manager);
        if (office == null) return null;

        // have counts the matching items the office holds, and want is the full requested count.
        int have = office.available(request.getRequest()::matches);
        int want = request.getRequest().getCount();
        if (have >= request.getRequest().getMinimumCount()) {
            // An empty list means no child requests are needed. Example: with minimum 16 and 20 in
            // stock, the request is served from stock.
            return Lists.newArrayList(); // enough in stock
        }
        // Request what the office is missing and record the full count as pending.
        IToken<?> child = manager.createRequest(this, request.getRequest().copyWithCount(want - have));
        office.addPending(request.getId(),
                request.getRequester().getLocation().getInDimensionLocation(), want);
        return Lists.newArrayList(child);
    }

    @Override
    public void resolveRequest(@NotNull IRequestManager manager,
                               @NotNull IRequest<? extends IDeliverable> request) {
        BuildingFactoryCourier office = office(manager);
        if (office == null) {
            // Office gone: let another resolver take it.
            manager.reassignRequest(request.getId(), List.of(getId()));
            return;
        }
        // Records the carry as ready for the requester's position with the full requested count.
        // The courier's readyCarry then decides when stock allows a trip.
        office.ready(request.getId(),
                request.getRequester().getLocation().getInDimensionLocation(),
                request.getRequest().getCount());
    }

    @Override
    public void onAssignedRequestBeingCancelled(@NotNull IRequestManager manager,
                                                @NotNull IRequest<? extends IDeliverable> request) {
        BuildingFactoryCourier office = office(manager);
        if (office != null) {
            // Removing the carry keeps readyCarry from offering it again.
            office.removeCarry(request.getId());
        }
    }

    @Override
    public void onAssignedRequestCancelled(@NotNull IRequestManager manager,
                                           @NotNull IRequest<? extends IDeliverable> request) {
        // Full cancellation runs the same cleanup, so the carry is dropped whichever of the two
        // callbacks arrives.
        onAssignedRequestBeingCancelled(manager, request);
    }

    @Override
    public void onRequestedRequestComplete(@NotNull IRequestManager manager, @NotNull IRequest<?> request) {
        // Nothing to do when a child request completes.
    }

    @Override
    public void onRequestedRequestCancelled(@NotNull IRequestManager manager, @NotNull IRequest<?> request) {
        // Nothing to do when a child request is cancelled.
    }

    @NotNull
    @Override
    public MutableComponent getRequesterDisplayName(@NotNull IRequestManager manager, @NotNull IRequest<?> request) {
        return Component.translatable("block.albevo.blockhutfactorycourier");
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
