package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

// Stand-in for Minecraft's Mob: a living entity with navigation, look control, a leash and loot pickup flag.
public class Mob extends LivingEntity {
    protected PathNavigation navigation;
    protected LookControl lookControl;
    private Entity leashHolder;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = createNavigation(level);
        this.lookControl = new LookControl(this);
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    // ---- leash ----

    public boolean isLeashed() {
        return leashHolder != null;
    }

    public Entity getLeashHolder() {
        return leashHolder;
    }

    public boolean canBeLeashed() {
        return !isLeashed();
    }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        // broadcast is ignored here; Minecraft sends a leash update to watching clients when it is
        // true.
        this.leashHolder = holder;
    }

    /** Lets go of the leash; with dropLead a lead item is dropped where the mob stands. */
    public void dropLeash(boolean broadcast, boolean dropLead) {
        if (leashHolder == null) return;
        leashHolder = null;
        if (dropLead && level() != null) {
            level().addFreshEntity(new ItemEntity(level(), getX(), getY() + 1.0, getZ(), new ItemStack(Items.LEAD)));
        }
    }

    @Override
    public void setRemoved(RemovalReason reason) {
        super.setRemoved(reason);
        if (reason.shouldDestroy()) dropLeash(true, false);
    }
}
