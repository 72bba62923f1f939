package com.minecolonies.api.colony.requestsystem.request;

import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

// Stand-in for MineColonies's IRequest: one request for a requestable, made by a requester.
public interface IRequest<R extends IRequestable> {
    IToken<?> getId();

    R getRequest();

    IRequester getRequester();

    RequestState getState();

    void setState(RequestState state);

    @Nullable
    Object getResult();

    void setResult(@Nullable Object result);

    @Nullable
    IToken<?> getParent();

    void setParent(@Nullable IToken<?> parent);

    boolean hasParent();

    Collection<IToken<?>> getChildren();

    boolean hasChildren();

    void addChild(IToken<?> child);

    void removeChild(IToken<?> child);

    MutableComponent getShortDisplayString();

    /** Records stacks delivered for this request. */
    void addDelivery(List<ItemStack> stacks);

    /** The stacks delivered so far. */
    List<ItemStack> getDeliveries();
}
