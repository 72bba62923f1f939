package com.minecolonies.core.colony.buildings.utils;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for MineColonies's BuilderBucket: the resources (by identifier) one building step needs.
public class BuilderBucket {
    private final Map<String, Integer> resourceMap = new LinkedHashMap<>();
    private int totalStacks;

    public Map<String, Integer> getResourceMap() {
        return resourceMap;
    }

    /** Sets the amount needed of a resource. */
    public void addOrAdjustResource(final String key, final Integer amount) {
        resourceMap.put(key, amount);
    }

    public void removeResources(final String key) {
        resourceMap.remove(key);
    }

    public int getTotalStacks() {
        return totalStacks;
    }

    public void setTotalStacks(final int totalStacks) {
        this.totalStacks = totalStacks;
    }
}
