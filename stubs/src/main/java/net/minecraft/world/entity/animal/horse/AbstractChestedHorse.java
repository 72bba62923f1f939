package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// Stand-in for Minecraft's AbstractChestedHorse: a horse that may carry a chest (15 more inventory slots).
public class AbstractChestedHorse extends AbstractHorse {
    private boolean chest;

    protected AbstractChestedHorse(EntityType<? extends AbstractChestedHorse> type, Level level) {
        super(type, level);
    }

    public boolean hasChest() {
        return chest;
    }

    /** Sets the flag only; the inventory keeps its size until createInventory runs. */
    public void setChest(boolean chest) {
        this.chest = chest;
    }

    public int getInventoryColumns() {
        return 5;
    }

    @Override
    protected int getInventorySize() {
        return hasChest() ? 1 + 3 * getInventoryColumns() : super.getInventorySize();
    }
}
