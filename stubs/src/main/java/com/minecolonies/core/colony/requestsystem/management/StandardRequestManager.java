/*
 * Keeps open requests by token in creation order, plus a map from resolver token to assigned
 * request tokens. Assign tries resolvers from highest priority down, skipping blacklisted, invalid
 * or wrong-type ones, the requester itself, any that refuse the request and any that return null
 * children; it resolves at once when the request has no children after linking. Completing a
 * request notifies its requester, removes the request and resolves an in-progress parent once its
 * last child is gone. Cancelling cascades to the children and reassigns an in-progress parent.
 * Requests left CREATED are retried on each tick.
 */
package com.minecolonies.core.colony.requestsystem.management;

import com.google.common.collect.ImmutableList;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverProvider;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.requestsystem.management.data.AssignmentDataStore;
import com.minecolonies.core.colony.requestsystem.management.handlers.ProviderHandler;
import com.minecolonies.core.colony.requestsystem.management.handlers.ResolverHandler;
import com.minecolonies.core.colony.requestsystem.requests.StandardRequests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

// Stand-in for MineColonies's StandardRequestManager: records requests, assigns them to resolvers by priority,
// follows child requests and notifies requesters and resolvers as states change.
public class StandardRequestManager implements IStandardRequestManager {
    private final IColony colony;
    private final Map<IToken<?>, IRequest<?>> requests = new LinkedHashMap<>();
    private final ResolverHandler resolverHandler = new ResolverHandler();
    private final ProviderHandler providerHandler = new ProviderHandler(this);
    private final AssignmentDataStore providerResolvers = new AssignmentDataStore();
    private final AssignmentDataStore resolverRequests = new AssignmentDataStore();

    public StandardRequestManager(IColony colony) {
        this.colony = colony;
    }

    @Override
    public IColony getColony() {
        return colony;
    }

    @Override
    public IFactoryController getFactoryController() {
        return StandardFactoryController.getInstance();
    }

    @Override
    public ProviderHandler getProviderHandler() {
        return providerHandler;
    }

    @Override
    public ResolverHandler getResolverHandler() {
        return resolverHandler;
    }

    @Override
    public AssignmentDataStore getProviderResolverAssignmentDataStore() {
        return providerResolvers;
    }

    @Override
    public AssignmentDataStore getRequestResolverRequestAssignmentDataStore() {
        return resolverRequests;
    }

    // ---------------------------------------------------------------------------------- requests

    @Override
    public <T extends IRequestable> IToken<?> createRequest(IRequester requester, T requestable) {
        IToken<?> token = getFactoryController().getNewInstance(TypeConstants.ITOKEN);
        IRequest<?> request = StandardRequests.create(requester, token, requestable);
        requests.put(token, request);
        colony.markDirty();
        assign(request, List.of());
        return token;
    }

    @Override
    public IRequest<?> getRequestForToken(IToken<?> token) {
        return token == null ? null : requests.get(token);
    }

    @Override
    public List<IRequest<?>> getRequestsMadeBy(IRequester requester) {
        List<IRequest<?>> out = new ArrayList<>();
        for (IRequest<?> r : requests.values()) {
            if (Objects.equals(r.getRequester().getId(), requester.getId())) {
                out.add(r);
            }
        }
        return out;
    }

    /** Host-side: every open request. */
    public List<IRequest<?>> getRequests() {
        return new ArrayList<>(requests.values());
    }

    /** Host-side: the token of the resolver a request is assigned to, or null. */
    public IToken<?> getAssignedResolver(IToken<?> request) {
        for (Map.Entry<IToken<?>, Collection<IToken<?>>> e : resolverRequests.getAssignments().entrySet()) {
            if (e.getValue().contains(request)) {
                return e.getKey();
            }
        }
        return null;
    }

    private IRequestResolver<?> resolverOf(IRequest<?> request) {
        IToken<?> token = getAssignedResolver(request.getId());
        return token == null ? null : resolverHandler.getResolver(token);
    }

    private void unassign(IToken<?> request) {
        for (Map.Entry<IToken<?>, Collection<IToken<?>>> e : resolverRequests.getAssignments().entrySet()) {
            if (e.getValue().contains(request)) {
                List<IToken<?>> rest = new ArrayList<>(e.getValue());
                rest.remove(request);
                e.setValue(rest);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean assign(IRequest<?> request, Collection<IToken<?>> blacklist) {
        List<IRequestResolver<?>> candidates = resolverHandler.getResolvers();
        candidates.sort(Comparator.comparingInt((IRequestResolver<?> r) -> r.getPriority()).reversed());
        for (IRequestResolver<?> candidate : candidates) {
            IRequestResolver resolver = candidate;
            if (blacklist.contains(resolver.getId()) || !resolver.isValid()
                || resolver.getId().equals(request.getRequester().getId())
                || !resolver.getRequestType().getRawType().isInstance(request.getRequest())
                || !resolver.canResolveRequest(this, request)) {
                continue;
            }
            List<IToken<?>> children = resolver.attemptResolveRequest(this, request);
            if (children == null) {
                continue;
            }
            List<IToken<?>> assigned = new ArrayList<>(resolverRequests.getAssignments().getOrDefault(resolver.getId(), List.of()));
            assigned.add(request.getId());
            resolverRequests.getAssignments().put(resolver.getId(), assigned);
            request.setState(RequestState.IN_PROGRESS);
            for (IToken<?> childToken : children) {
                IRequest<?> child = requests.get(childToken);
                if (child != null && !child.getState().isFinished()) {
                    child.setParent(request.getId());
                    request.addChild(childToken);
                }
            }
            colony.markDirty();
            if (!request.hasChildren()) {
                resolver.resolveRequest(this, request);
            }
            return true;
        }
        request.setState(RequestState.CREATED);
        return false;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void updateRequestState(IToken<?> token, RequestState state) {
        IRequest<?> request = requests.get(token);
        if (request == null || request.getState() == state) {
            return;
        }
        switch (state) {
            case RESOLVED, COMPLETED, RECEIVED -> complete(request, state);
            case CANCELLED, FAILED -> cancel(request, state);
            default -> request.setState(state);
        }
        colony.markDirty();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void complete(IRequest<?> request, RequestState state) {
        request.setState(state);
        unassign(request.getId());
        requests.remove(request.getId());
        request.getRequester().onRequestedRequestComplete(this, request);
        IRequest<?> parent = requests.get(request.getParent());
        if (parent != null) {
            parent.removeChild(request.getId());
            if (!parent.hasChildren() && parent.getState() == RequestState.IN_PROGRESS) {
                IRequestResolver resolver = resolverOf(parent);
                if (resolver != null) {
                    resolver.resolveRequest(this, parent);
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void cancel(IRequest<?> request, RequestState state) {
        IRequestResolver resolver = resolverOf(request);
        if (resolver != null) {
            resolver.onAssignedRequestBeingCancelled(this, request);
        }
        unassign(request.getId());
        for (IToken<?> child : request.getChildren()) {
            IRequest<?> c = requests.get(child);
            if (c != null) {
                c.setParent(null);
                cancel(c, RequestState.CANCELLED);
            }
        }
        if (resolver != null) {
            resolver.onAssignedRequestCancelled(this, request);
        }
        request.setState(state);
        requests.remove(request.getId());
        request.getRequester().onRequestedRequestCancelled(this, request);
        IRequest<?> parent = requests.get(request.getParent());
        if (parent != null) {
            parent.removeChild(request.getId());
            if (parent.getState() == RequestState.IN_PROGRESS) {
                reassignRequest(parent.getId(), List.of());
            }
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public IToken<?> reassignRequest(IToken<?> token, Collection<IToken<?>> resolverTokenBlackList) {
        IRequest<?> request = requests.get(token);
        if (request == null) {
            return null;
        }
        IRequestResolver resolver = resolverOf(request);
        if (resolver != null) {
            resolver.onAssignedRequestBeingCancelled(this, request);
            unassign(token);
            for (IToken<?> child : request.getChildren()) {
                IRequest<?> c = requests.get(child);
                request.removeChild(child);
                if (c != null) {
                    c.setParent(null);
                    cancel(c, RequestState.CANCELLED);
                }
            }
            resolver.onAssignedRequestCancelled(this, request);
        }
        request.setState(RequestState.CREATED);
        colony.markDirty();
        return assign(request, resolverTokenBlackList) ? getAssignedResolver(token) : null;
    }

    // ---------------------------------------------------------------------------------- providers

    @Override
    public void onProviderAddedToColony(IRequestResolverProvider provider) {
        List<IToken<?>> tokens = new ArrayList<>(providerHandler.getRegisteredResolvers(provider));
        for (IRequestResolver<?> resolver : provider.createResolvers()) {
            tokens.add(resolverHandler.registerResolver(resolver));
        }
        providerResolvers.getAssignments().put(provider.getId(), ImmutableList.copyOf(tokens));
        colony.markDirty();
    }

    @Override
    public void onProviderRemovedFromColony(IRequestResolverProvider provider) {
        Collection<IToken<?>> tokens = providerResolvers.getAssignments().remove(provider.getId());
        if (tokens == null) {
            return;
        }
        for (IToken<?> resolver : tokens) {
            Collection<IToken<?>> assigned = resolverRequests.getAssignments().remove(resolver);
            resolverHandler.removeResolver(resolver);
            if (assigned != null) {
                for (IToken<?> request : List.copyOf(assigned)) {
                    IRequest<?> r = requests.get(request);
                    if (r != null) {
                        r.setState(RequestState.CREATED);
                        assign(r, List.of(resolver));
                    }
                }
            }
        }
        colony.markDirty();
    }

    @Override
    public void tick() {
        for (IRequest<?> request : new ArrayList<>(requests.values())) {
            if (request.getState() == RequestState.CREATED && requests.containsKey(request.getId())) {
                assign(request, List.of());
            }
        }
    }
}
