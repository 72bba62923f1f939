package com.minecolonies.api.util.constant;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.RequestTag;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Pickup;
import com.minecolonies.api.colony.requestsystem.token.IToken;

// Stand-in for MineColonies's TypeConstants: type tokens of the request system's types.
public final class TypeConstants {
    public static final TypeToken<IToken<?>> ITOKEN = new TypeToken<IToken<?>>() {};
    public static final TypeToken<ILocation> ILOCATION = TypeToken.of(ILocation.class);
    public static final TypeToken<IDeliverable> DELIVERABLE = TypeToken.of(IDeliverable.class);
    public static final TypeToken<Stack> STACK = TypeToken.of(Stack.class);
    public static final TypeToken<StackList> STACK_LIST = TypeToken.of(StackList.class);
    public static final TypeToken<RequestTag> REQUEST_TAG = TypeToken.of(RequestTag.class);
    public static final TypeToken<Delivery> DELIVERY = TypeToken.of(Delivery.class);
    public static final TypeToken<Pickup> PICKUP = TypeToken.of(Pickup.class);

    private TypeConstants() {
    }
}
