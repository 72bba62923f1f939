/*
 * Only BLOCK capabilities are defined here; NeoForge also defines entity and item ones for these
 * handlers.
 */
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

// Stand-in for NeoForge's Capabilities: the item and fluid handler block capabilities (context: side, may be null).
public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, Direction> BLOCK = BlockCapability.create(
                ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class, Direction.class);

        private ItemHandler() {
        }
    }

    public static final class FluidHandler {
        public static final BlockCapability<IFluidHandler, Direction> BLOCK = BlockCapability.create(
                ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_handler"), IFluidHandler.class, Direction.class);

        private FluidHandler() {
        }
    }
}
