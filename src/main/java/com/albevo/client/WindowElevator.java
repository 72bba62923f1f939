/*
 * Reuses the farm window with the elevator layout and relabels the main toggle as stop or start.
 * It adds up and down buttons that each send an ElevatorFloorPayload to the server with the
 * building id and the direction.
 */
package com.albevo.client;

import com.albevo.building.BuildingElevatorView;
import com.albevo.network.ElevatorFloorPayload;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public class WindowElevator extends WindowCreateFarm {

    static final String UP = "elevatorup";
    static final String DOWN = "elevatordown";

    /**
     * This is kept as the elevator view type because the parent's field is private. It is used
     * only for the building id.
     */
    private final BuildingElevatorView view;

    public WindowElevator(BuildingElevatorView view) {
        super(view, ResourceLocation.fromNamespaceAndPath("albevo", "gui/windowelevator.xml"));
        this.view = view;

        registerButton(UP, () -> order(true));
        registerButton(DOWN, () -> order(false));
    }

    @Override
    protected Component toggleLabel(boolean enabled) {
        return Component.translatable(enabled ? "albevo.gui.elevator.stop"
            : "albevo.gui.elevator.start");
    }

    private void order(boolean up) {
        PacketDistributor.sendToServer(new ElevatorFloorPayload(view.getID(), up));
    }
}
