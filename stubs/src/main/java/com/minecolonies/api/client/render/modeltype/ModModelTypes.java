package com.minecolonies.api.client.render.modeltype;

import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's ModModelTypes: citizen model ids (rendering is not done here).
public final class ModModelTypes {
    public static final ResourceLocation SETTLER_ID = ResourceLocation.fromNamespaceAndPath("minecolonies", "settler");
    public static final ResourceLocation COURIER_ID = ResourceLocation.fromNamespaceAndPath("minecolonies", "courier");
    public static final ResourceLocation BUILDER_ID = ResourceLocation.fromNamespaceAndPath("minecolonies", "builder");

    private ModModelTypes() {
    }
}
