/*
 * Picks a request class by the requestable's type and falls back to a generic request. Every class
 * shares the same mutable state: requester, token, a state that starts at CREATED, result, parent,
 * children without duplicates, and delivered stacks that are copied on the way in and on the way
 * out.
 */
package com.minecolonies.core.colony.requestsystem.requests;

import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requestable.RequestTag;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Pickup;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Stand-in for MineColonies's StandardRequests: the request classes, one per requestable kind.
public final class StandardRequests {
    private StandardRequests() {
    }

    /** Host-side: a request of the matching class for the requestable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static IRequest<?> create(IRequester requester, IToken<?> token, IRequestable requestable) {
        if (requestable instanceof Stack s) return new ItemStackRequest(requester, token, s);
        if (requestable instanceof StackList s) return new ItemStackListRequest(requester, token, s);
        if (requestable instanceof RequestTag t) return new ItemTagRequest(requester, token, t);
        if (requestable instanceof Delivery d) return new DeliveryRequest(requester, token, d);
        if (requestable instanceof Pickup p) return new PickupRequest(requester, token, p);
        return new GenericRequest(requester, token, requestable);
    }

    /** The common state of every request. */
    public abstract static class AbstractRequest<R extends IRequestable> implements IRequest<R> {
        private final IRequester requester;
        private final IToken<?> token;
        private final R requested;
        private RequestState state = RequestState.CREATED;
        private Object result;
        private IToken<?> parent;
        private final List<IToken<?>> children = new ArrayList<>();
        private final List<ItemStack> deliveries = new ArrayList<>();

        protected AbstractRequest(IRequester requester, IToken<?> token, R requested) {
            this.requester = requester;
            this.token = token;
            this.requested = requested;
        }

        @Override
        public IToken<?> getId() {
            return token;
        }

        @Override
        public R getRequest() {
            return requested;
        }

        @Override
        public IRequester getRequester() {
            return requester;
        }

        @Override
        public RequestState getState() {
            return state;
        }

        @Override
        public void setState(RequestState state) {
            this.state = state;
        }

        @Override
        public Object getResult() {
            return result;
        }

        @Override
        public void setResult(Object result) {
            this.result = result;
        }

        @Override
        public IToken<?> getParent() {
            return parent;
        }

        @Override
        public void setParent(IToken<?> parent) {
            this.parent = parent;
        }

        @Override
        public boolean hasParent() {
            return parent != null;
        }

        @Override
        public Collection<IToken<?>> getChildren() {
            return List.copyOf(children);
        }

        @Override
        public boolean hasChildren() {
            return !children.isEmpty();
        }

        @Override
        public void addChild(IToken<?> child) {
            if (!children.contains(child)) {
                children.add(child);
            }
        }

        @Override
        public void removeChild(IToken<?> child) {
            children.remove(child);
        }

        @Override
        public MutableComponent getShortDisplayString() {
            return Component.literal(String.valueOf(requested));
        }

        @Override
        public void addDelivery(List<ItemStack> stacks) {
            for (ItemStack s : stacks) {
                deliveries.add(s.copy());
            }
        }

        @Override
        public List<ItemStack> getDeliveries() {
            return List.copyOf(deliveries);
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + token + ", " + requested + ", " + state + "}";
        }
    }

    public static class ItemStackRequest extends AbstractRequest<Stack> {
        public ItemStackRequest(IRequester requester, IToken<?> token, Stack requested) {
            super(requester, token, requested);
        }
    }

    public static class ItemStackListRequest extends AbstractRequest<StackList> {
        public ItemStackListRequest(IRequester requester, IToken<?> token, StackList requested) {
            super(requester, token, requested);
        }
    }

    public static class ItemTagRequest extends AbstractRequest<RequestTag> {
        public ItemTagRequest(IRequester requester, IToken<?> token, RequestTag requested) {
            super(requester, token, requested);
        }
    }

    public static class DeliveryRequest extends AbstractRequest<Delivery> {
        public DeliveryRequest(IRequester requester, IToken<?> token, Delivery requested) {
            super(requester, token, requested);
        }
    }

    public static class PickupRequest extends AbstractRequest<Pickup> {
        public PickupRequest(IRequester requester, IToken<?> token, Pickup requested) {
            super(requester, token, requested);
        }
    }

    public static class GenericRequest<R extends IRequestable> extends AbstractRequest<R> {
        public GenericRequest(IRequester requester, IToken<?> token, R requested) {
            super(requester, token, requested);
        }
    }
}
