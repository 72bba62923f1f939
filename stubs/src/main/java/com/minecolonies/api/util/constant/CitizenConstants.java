package com.minecolonies.api.util.constant;

import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's CitizenConstants: citizen attribute modifier ids.
public final class CitizenConstants {
    public static final ResourceLocation SKILL_BONUS_ADD_NAME = ResourceLocation.fromNamespaceAndPath("minecolonies", "skill_bonus_add");

    private CitizenConstants() {
    }
}
