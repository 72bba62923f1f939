/*
 * Job 1-3: the mod's start registers its content, setup wires MineColonies and Structurize, and the
 * config is read.
 */
package com.albevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.building.ModBuildingsCC;
import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startRegistersHutsAndBuildings() {
        TestHost.server();
        assertEquals(19, BuiltInRegistries.byKey(CommonMinecoloniesAPIImpl.BUILDINGS).keySet().stream()
                .filter(id -> id.getNamespace().equals(AlbeVo.MODID)).count());
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("albevo", "blockhutcreatefarm")));
        assertEquals(ModBuildingsCC.CREATE_FARM.get().getBuildingBlock(),
                BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("albevo", "blockhutcreatefarm")));
    }
}
