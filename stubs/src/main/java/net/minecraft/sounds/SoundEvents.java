package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names.
public final class SoundEvents {
    public static final SoundEvent DONKEY_CHEST =
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.donkey.chest"));

    private SoundEvents() {
    }
}
