package com.minecolonies.api.sounds;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

// Stand-in for MineColonies's ModSoundEvents: per job name, the citizen sound ids by event name (no sound is played).
public final class ModSoundEvents {
    public static final Map<String, Map<String, ResourceLocation>> CITIZEN_SOUND_EVENTS = new HashMap<>();

    static {
        for (String job : new String[] {"builder", "deliveryman", "lumberjack", "miner", "netherworker", "stablemaster", "unemployed"}) {
            Map<String, ResourceLocation> events = new HashMap<>();
            for (String event : new String[] {"greeting", "farewell", "general", "noise", "success", "missing"}) {
                events.put(event, ResourceLocation.fromNamespaceAndPath("minecolonies", "citizen." + job + "." + event));
            }
            CITIZEN_SOUND_EVENTS.put(job, events);
        }
    }

    private ModSoundEvents() {
    }
}
