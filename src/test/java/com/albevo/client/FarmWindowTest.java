/*
 * Job 24: the building windows. End to end, a fluid hub's view is synced, its window shows the
 * status lines and names the actions of both toggles, and clicks send ToggleFarmPayload, which
 * flips the hub's switches; the labels follow only the next sync. Then the farm window without a
 * secondary control, and the handler's checks (distance, permission, building found).
 */
package com.albevo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.TestHost;
import com.albevo.building.BuildingCreateFarm;
import com.albevo.building.BuildingCreateFarmView;
import com.albevo.building.BuildingFluidHub;
import com.albevo.building.ModBuildingsCC;
import com.albevo.network.ToggleFarmPayload;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.BOWindow;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.ColonyPermissions;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class FarmWindowTest {

    /** Sends the building's view data into the view, as a view update does. */
    private static void sync(AbstractBuilding building, BuildingCreateFarmView view) {
        // The buffer carries the level's registry access for registry-aware codecs; the building
        // writes its view data and the view reads the same bytes back, so serialising has to come
        // first.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), TestHost.level().registryAccess());
        building.serializeToView(buf, true);
        view.deserialize(buf);
    }

    private static BuildingCreateFarmView view(AbstractBuilding building) {
        // The view is made by the building's type at the building's position and synced at once,
        // so its data is filled before any window is built from it.
        BuildingCreateFarmView view = (BuildingCreateFarmView) building.getBuildingType()
                .produceBuildingView(building.getPosition(), null);
        sync(building, view);
        return view;
    }

    private static Component label(BOWindow window, String id) {
        // A label is the current text of the button with the given id.
        return window.findPaneOfTypeByID(id, Button.class).getText();
    }

    private static ServerPlayer owner(IColony colony, BlockPos at) {
        // The new player is made colony owner, which grants the permissions the toggle handler
        // checks.
        ServerPlayer player = new ServerPlayer(TestHost.level(), at, "Ann");
        ((ColonyPermissions) colony.getPermissions()).setOwner(player.getUUID());
        return player;
    }

    @Test
    void fluidHubWindowShowsStatusAndItsTogglesFlipTheSwitches() {
        TestHost.server();
        IColony colony = TestHost.colony();
        BuildingFluidHub hub = TestHost.building(colony, ModBuildingsCC.FLUID_HUB, colony.getCenter(), 1, RotationMirror.NONE);
        // The owner stands three blocks from the hub as the client player, so payloads sent by
        // window clicks are handled as coming from him.
        PacketDistributor.setClientPlayer(owner(colony, colony.getCenter().north(3)));
        BuildingCreateFarmView view = view(hub);
        BOWindow window = view.getWindow();
        window.open();

        // Both switches start on: the status names store and supply as on, and each button names
        // the action a click would take, so both read "off".
        String status = window.findPaneOfTypeByID("farmstatus", Text.class).getText().getString();
        assertTrue(status.contains("albevo.fluidhub.status.store_on") && status.contains("albevo.fluidhub.status.supply_on"), status);
        assertEquals(Component.translatable("albevo.gui.fluidhub.store_off"), label(window, "farmtoggle"));
        assertEquals(Component.translatable("albevo.gui.fluidhub.supply_off"), label(window, "farmtoggle2"));
        assertTrue(window.findPaneOfTypeByID("farmtoggle2", Button.class).isVisible());

        // Each click sends a payload, and the handler turns the hub off and sets the secondary
        // state to 0.
        window.click("farmtoggle");
        window.click("farmtoggle2");
        assertFalse(hub.isEnabled());
        assertEquals(0, hub.secondaryState());
        // The window never flips its own labels; the next sync does.
        window.onUpdate();
        // The update alone still shows the old label; only after the next sync do both buttons
        // name the "on" actions.
        assertEquals(Component.translatable("albevo.gui.fluidhub.store_off"), label(window, "farmtoggle"));
        sync(hub, view);
        window.onUpdate();
        assertEquals(Component.translatable("albevo.gui.fluidhub.store_on"), label(window, "farmtoggle"));
        assertEquals(Component.translatable("albevo.gui.fluidhub.supply_on"), label(window, "farmtoggle2"));
    }

    @Test
    void farmWindowWithoutSecondaryHidesItsSecondButton() {
        TestHost.server();
        IColony colony = TestHost.colony();
        BuildingCreateFarm farm = TestHost.building(colony, ModBuildingsCC.CREATE_FARM, colony.getCenter(), 1, RotationMirror.NONE);
        BuildingCreateFarmView view = view(farm);
        BOWindow window = view.getWindow();
        // The farm's window is the plain farm window, not the fluid hub subclass.
        assertTrue(window instanceof WindowCreateFarm && !(window instanceof WindowFluidHub));
        window.open();
        assertEquals(farm.isEnabled(), view.data().enabled());
        // The button names the opposite of the farm's current state: "turn off" while it is
        // enabled.
        assertEquals(Component.translatable(farm.isEnabled() ? "albevo.gui.toggle.turn_off" : "albevo.gui.toggle.turn_on"),
                label(window, "farmtoggle"));
        // Without a secondary control the second toggle button is hidden.
        assertFalse(window.findPaneOfTypeByID("farmtoggle2", Button.class).isVisible());
    }

    @Test
    void toggleIsDroppedUnlessNearbyManagerAndFactory() {
        TestHost.server();
        IColony colony = TestHost.colony();
        BlockPos at = colony.getCenter();
        BuildingFluidHub hub = TestHost.building(colony, ModBuildingsCC.FLUID_HUB, at, 1, RotationMirror.NONE);
        // The owner, but too far away.
        ServerPlayer owner = owner(colony, at.north(70));
        // At 70 blocks from the hub the owner's request is dropped, and the hub stays on.
        PacketDistributor.setClientPlayer(owner);
        PacketDistributor.sendToServer(new ToggleFarmPayload(at, false));
        assertTrue(hub.isEnabled());
        // Moving the owner to 3 blocks north of the hub brings him in range for the later sends.
        owner.setPos(at.getX(), at.getY(), at.getZ() - 3);
        // Near, but only a member: no MANAGE_HUTS.
        ServerPlayer member = new ServerPlayer(TestHost.level(), at.north(3), "Bob");
        ((ColonyPermissions) colony.getPermissions()).addMember(member.getUUID());
        // The member is near enough, but his request is dropped as well.
        PacketDistributor.setClientPlayer(member);
        PacketDistributor.sendToServer(new ToggleFarmPayload(at, false));
        assertTrue(hub.isEnabled());

        // A building that is no factory, and a spot without a building, change nothing.
        AbstractBuilding office = TestHost.building(colony, ModBuildingsCC.FACTORY_COURIER, at.west(8), 1, RotationMirror.NONE);
        PacketDistributor.setClientPlayer(owner);
        // One call sends two payloads: one aimed at a courier office and one at a spot 8 blocks
        // east where no building stands.
        PacketDistributor.sendToServer(new ToggleFarmPayload(office.getPosition(), false), new ToggleFarmPayload(at.east(8), true));
        assertTrue(hub.isEnabled());

        // Only this payload passes every check; afterwards the hub is still on and its secondary
        // state is 0.
        PacketDistributor.sendToServer(new ToggleFarmPayload(at, true));
        assertTrue(hub.isEnabled());
        assertEquals(0, hub.secondaryState());
    }
}
