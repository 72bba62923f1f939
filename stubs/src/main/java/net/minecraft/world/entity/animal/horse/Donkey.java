/*
 * A chest-carrying horse with only a constructor.
 */
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// Stand-in for Minecraft's Donkey: a donkey.
public class Donkey extends AbstractChestedHorse {
    public Donkey(EntityType<? extends Donkey> type, Level level) {
        super(type, level);
    }
}
