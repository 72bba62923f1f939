package com.simibubi.create.content.fluids.spout;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

// Stand-in for Create's FillingBySpout: the fluid a spout needs to fill one item, from Create's filling
// recipes and bucket/bottle filling: -1 when the item cannot take that fluid or the stack holds too little.
public final class FillingBySpout {
    /** item id -> (fluid id -> mB). */
    private static final Map<String, Map<String, Integer>> RECIPES = Map.of(
            "minecraft:glass_bottle", Map.of("minecraft:water", 250, "create:honey", 250),
            "minecraft:bucket", Map.of("minecraft:water", 1000, "minecraft:lava", 1000, "minecraft:milk", 1000,
                    "create:honey", 1000, "create:chocolate", 1000),
            "minecraft:apple", Map.of("create:honey", 250),
            "minecraft:bread", Map.of("minecraft:milk", 250),
            "minecraft:sweet_berries", Map.of("create:chocolate", 250),
            "minecraft:glow_berries", Map.of("create:chocolate", 250),
            "create:blaze_cake_base", Map.of("minecraft:lava", 250));

    private FillingBySpout() {
    }

    public static int getRequiredAmountForItem(Level level, ItemStack stack, FluidStack available) {
        if (stack.isEmpty() || available.isEmpty()) return -1;
        ResourceLocation item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Map<String, Integer> byFluid = item == null ? null : RECIPES.get(item.toString());
        if (byFluid == null) return -1;
        Integer need = byFluid.get(available.getFluid().getSource().id().toString());
        return need == null || available.getAmount() < need ? -1 : need;
    }
}
