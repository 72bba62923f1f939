package com.minecolonies.api.research.effects;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

// Stand-in for MineColonies's IResearchEffectManager: the strength of each unlocked research effect (0 if none).
public class IResearchEffectManager {
    private final Map<ResourceLocation, Double> strengths = new HashMap<>();

    public double getEffectStrength(ResourceLocation id) {
        return strengths.getOrDefault(id, 0D);
    }

    /** Host-side. */
    public void setEffectStrength(ResourceLocation id, double strength) {
        strengths.put(id, strength);
    }
}
