/*
 * Keeps the resolver's location and token as given; every request callback has an empty body, the
 * priority is always 0, validity is always true, and the display name is the runtime class's
 * simple name.
 */
package com.minecolonies.core.colony.requestsystem.resolvers.core;

import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

// Stand-in for MineColonies's AbstractRequestResolver: a resolver with a fixed location and token.
public abstract class AbstractRequestResolver<R extends IRequestable> implements IRequestResolver<R> {
    private final ILocation location;
    private final IToken<?> token;

    public AbstractRequestResolver(ILocation location, IToken<?> token) {
        this.location = location;
        this.token = token;
    }

    @Override
    public IToken<?> getId() {
        return token;
    }

    @Override
    public ILocation getLocation() {
        return location;
    }

    @Override
    public void onRequestedRequestComplete(IRequestManager manager, IRequest<?> request) {
    }

    @Override
    public void onRequestedRequestCancelled(IRequestManager manager, IRequest<?> request) {
    }

    @Override
    public void onAssignedRequestBeingCancelled(IRequestManager manager, IRequest<? extends R> request) {
    }

    @Override
    public void onAssignedRequestCancelled(IRequestManager manager, IRequest<? extends R> request) {
    }

    @Override
    public MutableComponent getRequesterDisplayName(IRequestManager manager, IRequest<?> request) {
        return Component.literal(getClass().getSimpleName());
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + token + " at " + location + "}";
    }
}
