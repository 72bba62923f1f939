package com.minecolonies.api.research.util;

import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's ResearchConstants: research effect ids.
public final class ResearchConstants {
    /**
     * Only this one research effect id is defined here, unlike MineColonies' many.
     */
    public static final ResourceLocation BLOCK_PLACE_SPEED = ResourceLocation.fromNamespaceAndPath("minecolonies", "effects/blockplacespeed");

    private ResearchConstants() {
    }
}
