package com.minecolonies.core.colony.requestsystem.management;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.core.colony.requestsystem.management.data.AssignmentDataStore;
import com.minecolonies.core.colony.requestsystem.management.handlers.ProviderHandler;
import com.minecolonies.core.colony.requestsystem.management.handlers.ResolverHandler;

// Stand-in for MineColonies's IStandardRequestManager: the request manager with its handlers and stores.
public interface IStandardRequestManager extends IRequestManager {
    ProviderHandler getProviderHandler();

    ResolverHandler getResolverHandler();

    /** Provider token -> the tokens of the resolvers it brought. */
    AssignmentDataStore getProviderResolverAssignmentDataStore();

    /** Resolver token -> the tokens of the requests assigned to it. */
    AssignmentDataStore getRequestResolverRequestAssignmentDataStore();
}
