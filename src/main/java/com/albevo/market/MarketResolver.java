/*
 * A warehouse request resolver that, for requests of catalogue items, buys the shortfall through
 * the warehouse's MarketModule and then leaves the request to the base warehouse resolver logic.
 * canResolveRequest accepts only when the market is enabled, the request comes from elsewhere, the
 * shelves are short and bundlesForRequest would buy something. attemptResolveRequest makes the
 * purchase before handing the request over. The building is looked up again from the resolver's
 * location on each call.
 */
package com.albevo.market;

import com.albevo.Config;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractWarehouseRequestResolver;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The player's market as a request-system resolver on a warehouse.
 *
 * <p>When a request for a market item reaches it, this resolver steps in only if its
 * warehouse's rule for the item allows request buying, the price is under the rule's ceiling,
 * the daily limit and the warehouse's emeralds allow the whole quantity, and the warehouse's
 * stock really falls short.</p>
 *
 * <p>The buying is delegated to the warehouse's {@link MarketModule}, so rules, daily limits
 * and the log live in one place.</p>
 */
public class MarketResolver extends AbstractWarehouseRequestResolver
{
    /** The priority of this resolver. */
    public static final int PRIORITY = 110;

    public MarketResolver(@NotNull final ILocation location, @NotNull final IToken<?> token)
    {
        super(location, token);
    }

    @Nullable
    private IBuilding warehouse(final IRequestManager manager)
    {
        // Returns the building at this resolver's in-dimension location, or null if there is none.
        return manager.getColony().getServerBuildingManager().getBuilding(getLocation().getInDimensionLocation());
    }

    @Nullable
    private static MarketModule module(@Nullable final IBuilding building)
    {
        // The predicate accepts any MarketModule on the building.
        return building == null ? null : building.getModule(MarketModule.class, m -> true);
    }

    @Nullable
    private static MarketItem itemFor(final IRequest<? extends IDeliverable> request)
    {
        // The first catalogue item whose stack the request accepts wins; the method returns null
        // when no catalogue item satisfies the request.
        for (final MarketItem i : MarketCatalog.all())
        {
            if (request.getRequest().matches(new ItemStack(MarketCatalogLoader.item(i))))
            {
                return i;
            }
        }
        return null;
    }

    @Override
    protected int getWarehouseInternalCount(
        final BuildingWareHouse wareHouse,
        final IRequest<? extends IDeliverable> request)
    {
        // Counts matching items in the warehouse against the requested count.
        return InventoryUtils.hasBuildingEnoughElseCount(
            wareHouse, s -> request.getRequest().matches(s), request.getRequest().getCount());
    }

    /** What the warehouse's shelves are short of, right now. */
    private int missing(final IRequestManager manager, final IRequest<? extends IDeliverable> request)
    {
        // For example, with 64 requested and 40 on the shelves, 24 are missing. If the location is
        // not a warehouse, the whole count is treated as missing.
        return warehouse(manager) instanceof BuildingWareHouse w
            ? Math.max(0, request.getRequest().getCount() - getWarehouseInternalCount(w, request))
            : request.getRequest().getCount();
    }

    @Override
    public boolean canResolveRequest(@NotNull final IRequestManager manager, final IRequest<? extends IDeliverable> request)
    {
        // Refuses when the market is disabled, off the server, for requests from this warehouse
        // itself (so it never buys for its own requests), and for invalid request chains.
        if (!Config.MARKET_ENABLED.get()
            || !(manager.getColony().getWorld() instanceof ServerLevel level)
            || request.getRequester().getLocation().equals(getLocation())
            || !isRequestChainValid(manager, request))
        {
            return false;
        }
        final IBuilding b = warehouse(manager);
        final MarketModule m = module(b);
        final MarketItem item = itemFor(request);
        // Needs the module, a catalogue item and the warehouse's item handler, which holds both
        // the stock and the emeralds.
        if (m == null || item == null || b.getItemHandlerCap() == null)
        {
            return false;
        }
        final int missing = missing(manager, request);
        // Accepts only when something is missing and the all-or-nothing request sizing would buy
        // at least one bundle.
        return missing > 0
            && m.bundlesForRequest(MarketData.of(level).book(), item, missing, level.getGameTime(),
                MarketTrades.emeralds(b.getItemHandlerCap())) > 0;
    }

    @Override
    @Nullable
    public List<IToken<?>> attemptResolveRequest(@NotNull final IRequestManager manager,
        @NotNull final IRequest<? extends IDeliverable> request)
    {
        final IBuilding b = warehouse(manager);
        final MarketModule m = module(b);
        final MarketItem item = itemFor(request);
        // The purchase happens only when all these parts are present on the server; either way,
        // the request then goes to the base resolver.
        if (m != null && item != null && b.getItemHandlerCap() != null
            && manager.getColony().getWorld() instanceof ServerLevel level)
        {
            final MarketData data = MarketData.of(level);
            final BlockPos pos = b.getPosition();
            // Bundles that do not fit are dropped at the warehouse.
            m.buyForRequest(data.book(), data::setDirty, b.getItemHandlerCap(), level.getGameTime(), item,
                missing(manager, request),
                s -> Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, s));
        }
        // Hands the request to the warehouse resolver logic, with any bought stock already in the
        // warehouse.
        return super.attemptResolveRequest(manager, request);
    }

    @Override
    public int getPriority()
    {
        return PRIORITY;
    }

    @Override
    public boolean isValid()
    {
        // Reports itself as valid in every case.
        return true;
    }
}
