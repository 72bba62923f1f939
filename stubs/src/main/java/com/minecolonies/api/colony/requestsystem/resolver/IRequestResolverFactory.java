package com.minecolonies.api.colony.requestsystem.resolver;

import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.location.ILocation;

// Stand-in for MineColonies's IRequestResolverFactory: a factory making resolvers at a location.
public interface IRequestResolverFactory<T extends IRequestResolver<?>> extends IFactory<ILocation, T> {
}
