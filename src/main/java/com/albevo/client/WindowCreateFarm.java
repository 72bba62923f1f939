/*
 * Shows a building's status lines and two toggle buttons, and rebuilds every label from the view's
 * FarmViewData when the window opens and on every update tick. A button click never changes local
 * state. It sends a ToggleFarmPayload with the building id and a flag saying which toggle was
 * pressed, so the labels change only when new view data arrives. Subclasses pass their own layout
 * and override toggleLabel to reword the main button.
 */
package com.albevo.client;

import com.albevo.building.BuildingCreateFarmView;
import com.albevo.building.FarmViewData;
import com.albevo.network.ToggleFarmPayload;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.Text;
import com.minecolonies.core.client.gui.AbstractBuildingMainWindow;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** Shared building window: status lines plus a main and a secondary toggle. */
public class WindowCreateFarm extends AbstractBuildingMainWindow<BuildingCreateFarmView> {

    /**
     * These pane ids are looked up in whichever layout is loaded, so any layout a subclass passes
     * must define all three.
     */
    static final String STATUS = "farmstatus";
    static final String TOGGLE = "farmtoggle";
    static final String TOGGLE2 = "farmtoggle2";

    private final BuildingCreateFarmView view;

    public WindowCreateFarm(BuildingCreateFarmView view) {
        this(view, ResourceLocation.fromNamespaceAndPath("albevo", "gui/windowcreatefarm.xml"));
    }

    /**
     * refresh looks up the STATUS, TOGGLE and TOGGLE2 panes on every open and update, so the given
     * layout must contain them.
     */
    protected WindowCreateFarm(BuildingCreateFarmView view, ResourceLocation layout) {
        super(view, layout);
        this.view = view;

        registerButton(TOGGLE, this::toggle);
        registerButton(TOGGLE2, this::toggleSecondary);
    }

    @Override
    public void onOpened() {
        super.onOpened();
        refresh();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        refresh();
    }

    private void refresh() {
        FarmViewData data = view.data();

        // Each stored line is copied into a MutableComponent, which leaves the view's own
        // components untouched.
        final List<MutableComponent> lines = data.lines().stream().map(Component::copy).toList();
        findPaneOfTypeByID(STATUS, Text.class).setText(lines);

        findPaneOfTypeByID(TOGGLE, Button.class).setText(toggleLabel(data.enabled()));

        final Button second = findPaneOfTypeByID(TOGGLE2, Button.class);
        // secondary works as three states: any negative value hides the second button, 1 selects
        // secondaryLabelKey(true), and any other value selects secondaryLabelKey(false). For
        // example, -1 hides the button and 0 shows it with the false key.
        second.setVisible(data.secondary() >= 0);
        second.setText(Component.translatable(view.secondaryLabelKey(data.secondary() == 1)));
    }

    /**
     * The label names the action a click will take, so an enabled building reads "turn off".
     */
    protected Component toggleLabel(boolean enabled) {
        return Component.translatable(enabled ? "albevo.gui.toggle.turn_off"
            : "albevo.gui.toggle.turn_on");
    }

    private void toggle() {
        // The false flag marks the main toggle and toggleSecondary sends true. The window never
        // flips data.enabled itself.
        PacketDistributor.sendToServer(new ToggleFarmPayload(view.getID(), false));
    }

    private void toggleSecondary() {
        PacketDistributor.sendToServer(new ToggleFarmPayload(view.getID(), true));
    }
}
