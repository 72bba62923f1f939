package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Stand-in for Minecraft's Player: a named living entity with an inventory, an open menu and the chat messages
// the game sent it (kept, host-side, for reading back).
public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final List<Component> messages = new ArrayList<>();

    /** A player named name standing at pos; its UUID is the game's offline UUID of that name. */
    public Player(Level level, BlockPos pos, float yRot, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventoryMenu = new InventoryMenu(inventory, true, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    /** Host-side: the messages sent to this player so far. */
    public List<Component> getReceivedMessages() {
        return Collections.unmodifiableList(messages);
    }

    /** Throws the stack out in front of the player; returns the item entity (null for an empty stack). */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack.copy());
        level().addFreshEntity(e);
        return e;
    }

    public boolean isCreative() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }
}
