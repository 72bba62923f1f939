package com.minecolonies.api.colony.requestsystem.manager;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverProvider;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

// Stand-in for MineColonies's IRequestManager: a colony's requests and their resolvers.
public interface IRequestManager {
    IColony getColony();

    IFactoryController getFactoryController();

    /** Records a new request and tries to assign it at once; returns its token. */
    <T extends IRequestable> IToken<?> createRequest(IRequester requester, T requestable);

    @Nullable
    IRequest<?> getRequestForToken(IToken<?> token);

    void updateRequestState(IToken<?> token, RequestState state);

    /** Takes the request off its resolver and assigns it again, skipping the given resolvers; the new resolver's token or null. */
    @Nullable
    IToken<?> reassignRequest(IToken<?> token, Collection<IToken<?>> resolverTokenBlackList);

    /** Host-side: the open requests made by a requester, oldest first. */
    List<IRequest<?>> getRequestsMadeBy(IRequester requester);

    /** Host-side: registers a provider's resolvers (called when a building joins the colony). */
    void onProviderAddedToColony(IRequestResolverProvider provider);

    /** Host-side: drops a provider's resolvers and hands their requests to others. */
    void onProviderRemovedFromColony(IRequestResolverProvider provider);

    /** Host-side: one colony tick (retries unassigned requests). */
    void tick();
}
