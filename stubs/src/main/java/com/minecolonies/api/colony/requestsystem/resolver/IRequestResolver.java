package com.minecolonies.api.colony.requestsystem.resolver;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import org.jetbrains.annotations.Nullable;

import java.util.List;

// Stand-in for MineColonies's IRequestResolver: takes on requests of one requestable type.
public interface IRequestResolver<R extends IRequestable> extends IRequester {
    TypeToken<? extends R> getRequestType();

    boolean canResolveRequest(IRequestManager manager, IRequest<? extends R> request);

    /** The child requests needed first (empty: ready now), or null when it cannot take the request. */
    @Nullable
    List<IToken<?>> attemptResolveRequest(IRequestManager manager, IRequest<? extends R> request);

    void resolveRequest(IRequestManager manager, IRequest<? extends R> request);

    void onAssignedRequestBeingCancelled(IRequestManager manager, IRequest<? extends R> request);

    void onAssignedRequestCancelled(IRequestManager manager, IRequest<? extends R> request);

    int getPriority();

    boolean isValid();
}
