/*
 * Keeps a building's blaze-burner fuel topped up through the colony request system. allowed tests
 * a stack against the building's fuel list module. request sums the allowed items in an inventory
 * and, subject to RefillPolicy, files one StackList request that lists every fuel type. request
 * does nothing below the hut level, without a fuel list module, or when the list is empty.
 */
package com.albevo.factory.power;

import com.albevo.factory.RefillPolicy;
import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.modules.ItemListModule;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Blaze-burner fuel delivery, driven by the building's MineColonies
 * {@link ItemListModule} fuel list and a standard {@link StackList} request.
 * {@link #request} does nothing while the building has no fuel list module or
 * the list is empty.
 *
 * <p>Gated on hut level: by default only refills at {@link #BLAZE_LEVEL}+.
 */
public final class FuelSupply {

    /** Refill threshold and target for the fuel request. */
    public static final RefillPolicy.Refill REFILL = new RefillPolicy.Refill(16, 64);

    /** Default hut level from which fuel is requested. */
    public static final int BLAZE_LEVEL = 3;

    private FuelSupply() {}

    /** Whether {@code stack} is in the building's fuel list. */
    public static boolean allowed(IBuilding building, ItemStack stack) {
        if (stack.isEmpty()) return false;
        final ItemListModule fuel = building.getModule(BuildingModules.ITEMLIST_FUEL);
        return fuel != null && fuel.isItemInList(new ItemStorage(stack));
    }

    /**
     * Request a top-up of the fuel types in the building's fuel list.
     * Threshold/target from {@link RefillPolicy}.
     */
    public static void request(IBuilding building, IItemHandler inventory) {
        request(building, inventory, BLAZE_LEVEL);
    }

    /**
     * Variant with an explicit minimum hut level {@code fromLevel} in place of
     * {@link #BLAZE_LEVEL}.
     */
    public static void request(IBuilding building, IItemHandler inventory, int fromLevel) {
        // The level gate comes first, so below fromLevel nothing else is read.
        if (building.getBuildingLevel() < fromLevel) return;
        final ItemListModule module = building.getModule(BuildingModules.ITEMLIST_FUEL);
        if (module == null || module.getList().isEmpty()) return;
        int stock = 0;
        // Counts every slot whose stack is on the fuel list, summed across fuel types; e.g. 10
        // coal and 5 charcoal give a stock of 15.
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (allowed(building, inventory.getStackInSlot(i))) stock += inventory.getStackInSlot(i).getCount();
        }
        // Any open StackList request of the building counts here, whether or not it is for fuel,
        // and the result goes to RefillPolicy.
        final boolean open = !building.getOpenRequestsOfType(-1, TypeToken.of(StackList.class)).isEmpty();
        if (RefillPolicy.shouldRequest(stock, open, REFILL)) {
            // The request offers every listed fuel, so any of them can fill it; its count comes
            // from RefillPolicy.count for the current stock.
            final List<ItemStack> fuels = module.getList().stream().map(ItemStorage::getItemStack).toList();
            building.createRequest(new StackList(fuels, "com.minecolonies.coremod.request.burnable",
                    RefillPolicy.count(stock, REFILL), 1), false);
        }
    }
}
