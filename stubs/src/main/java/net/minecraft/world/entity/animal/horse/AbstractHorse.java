/*
 * A horse whose inventory is rebuilt from getInventorySize, with slot 0 read as the saddle.
 */
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

// Stand-in for Minecraft's AbstractHorse: a rideable animal with a tamed flag, an owner and an inventory whose
// slot 0 holds the saddle.
public class AbstractHorse extends Animal {
    public static final int INV_SLOT_SADDLE = 0;

    protected SimpleContainer inventory;
    private boolean tamed;
    private UUID ownerUUID;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
        createInventory();
    }

    protected int getInventorySize() {
        return 1;
    }

    /** (Re)makes the inventory at the current size, keeping what fits. */
    protected void createInventory() {
        SimpleContainer old = inventory;
        inventory = new SimpleContainer(getInventorySize());
        if (old != null) {
            int n = Math.min(old.getContainerSize(), inventory.getContainerSize());
            for (int i = 0; i < n; i++) {
                ItemStack s = old.getItem(i);
                if (!s.isEmpty()) inventory.setItem(i, s.copy());
            }
        }
    }

    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public boolean isSaddleable() {
        return isAlive() && !isBaby() && isTamed();
    }

    public boolean isSaddled() {
        return inventory.getItem(INV_SLOT_SADDLE).is(Items.SADDLE);
    }

    /** Puts the saddle stack into the saddle slot. */
    public void equipSaddle(ItemStack stack, SoundSource source) {
        // The sound source is ignored in this stub, where the game plays the saddle sound unless
        // the source is null.
        inventory.setItem(INV_SLOT_SADDLE, stack);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return !isVehicle();
    }
}
