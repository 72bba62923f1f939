package com.minecolonies.api.colony.requestsystem.requester;

import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import net.minecraft.network.chat.MutableComponent;

// Stand-in for MineColonies's IRequester: whoever makes requests (buildings, resolvers).
public interface IRequester {
    IToken<?> getId();

    ILocation getLocation();

    /**
     * These bodies are empty here; in the public interface both callbacks are abstract.
     */
    default void onRequestedRequestComplete(IRequestManager manager, IRequest<?> request) {
    }

    default void onRequestedRequestCancelled(IRequestManager manager, IRequest<?> request) {
    }

    MutableComponent getRequesterDisplayName(IRequestManager manager, IRequest<?> request);
}
