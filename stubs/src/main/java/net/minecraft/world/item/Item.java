/*
 * An item kind whose properties fix its stack size, durability and default components at
 * construction.
 */
package net.minecraft.world.item;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

// Stand-in for Minecraft's Item: an item kind with its stack size, durability and default data components.
public class Item implements ItemLike {
    /** The item of each block that has one (filled by BlockItem). */
    public static final Map<Block, Item> BY_BLOCK = Collections.synchronizedMap(new IdentityHashMap<>());
    public static final int DEFAULT_MAX_STACK_SIZE = 64;

    static {
        // as after the game's bootstrap: once items exist, the vanilla ones are registered
        try {
            Class.forName("net.minecraft.world.item.Items", true, Item.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private final int maxStackSize;
    private final int maxDamage;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.components = Collections.unmodifiableMap(new LinkedHashMap<>(properties.components));
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    /** The data components every stack of this item has unless the stack changes them. */
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.holderOf(this);
    }

    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }

    protected String getOrCreateDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        // An unregistered item gets item.unregistered in this stub, where the game gives
        // item.unregistered_sadface.
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** Item settings, as the builder chain of the game sets them. */
    public static class Properties {
        int maxStackSize = DEFAULT_MAX_STACK_SIZE;
        int maxDamage;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties stacksTo(int size) {
            if (maxDamage > 0 && size > 1) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = size;
            return this;
        }

        /**
         * In this stub, damage and stack size stay plain fields rather than the MAX_DAMAGE,
         * MAX_STACK_SIZE and DAMAGE components the game sets, so components() lacks them.
         */
        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties food(FoodProperties food) {
            return component(DataComponents.FOOD, food);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
