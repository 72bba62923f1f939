package com.minecolonies.core.colony.requestsystem.management.data;

import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for MineColonies's assignment data stores: a mutable map of token -> assigned tokens.
public class AssignmentDataStore {
    private final Map<IToken<?>, Collection<IToken<?>>> assignments = new LinkedHashMap<>();

    public Map<IToken<?>, Collection<IToken<?>>> getAssignments() {
        return assignments;
    }
}
