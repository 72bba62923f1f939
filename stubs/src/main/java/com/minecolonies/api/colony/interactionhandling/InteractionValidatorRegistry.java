package com.minecolonies.api.colony.interactionhandling;

import com.minecolonies.api.colony.ICitizenData;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

// Stand-in for MineColonies's InteractionValidatorRegistry: validator predicates by their key text.
public final class InteractionValidatorRegistry {
    private static final Map<String, Predicate<ICitizenData>> STANDARD = new ConcurrentHashMap<>();

    private InteractionValidatorRegistry() {
    }

    public static void registerStandardPredicate(Component key, Predicate<ICitizenData> predicate) {
        STANDARD.put(key.getString(), predicate);
    }

    @Nullable
    public static Predicate<ICitizenData> getStandardInteractionValidatorPredicate(Component key) {
        return STANDARD.get(key.getString());
    }

    /** Host-side: whether a predicate is registered under that key. */
    public static boolean hasStandardPredicate(Component key) {
        return STANDARD.containsKey(key.getString());
    }
}
