/*
 * METAL has pitch 1.0 here where vanilla uses 1.5, EMPTY names block.empty events instead of
 * vanilla's silent event, and no hit or fall sounds are held, though vanilla's are.
 */
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

// Stand-in for Minecraft's SoundType: the sounds of a block kind (only named; nothing is played here).
public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, "stone");
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, "wood");
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F, "gravel");
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F, "grass");
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F, "glass");
    public static final SoundType METAL = new SoundType(1.0F, 1.0F, "metal");
    public static final SoundType LANTERN = new SoundType(1.0F, 1.0F, "lantern");
    public static final SoundType EMPTY = new SoundType(1.0F, 1.0F, "empty");

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;

    private SoundType(float volume, float pitch, String kind) {
        this(volume, pitch, event(kind, "break"), event(kind, "step"), event(kind, "place"));
    }

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
    }

    private static SoundEvent event(String kind, String what) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + kind + "." + what));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }
}
