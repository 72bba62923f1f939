package com.ldtteam.blockui.views;

// Stand-in for BlockUI's BOWindow: a window built from its layout XML (assets/<ns>/<path> on the
// classpath), with button handlers by pane id. Nothing is drawn; open/close only flip the state and call
// the hooks.

import com.ldtteam.blockui.Loader;
import com.ldtteam.blockui.controls.Button;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

import org.w3c.dom.Element;

public class BOWindow extends View {
    private final Map<String, Consumer<Button>> buttonHandlers = new HashMap<>();
    private boolean open;

    /** Loads the layout; throws when it is missing or unreadable. */
    public BOWindow(final ResourceLocation layout) {
        final Element root = Loader.load(layout);
        Loader.applyAttributes(root, this);
        Loader.createChildren(root, this);
    }

    public void registerButton(final String id, final Runnable action) {
        buttonHandlers.put(id, button -> action.run());
    }

    public void registerButton(final String id, final Consumer<Button> action) {
        buttonHandlers.put(id, action);
    }

    /** Runs the handler registered for the button's id, if any. */
    public void onButtonClicked(final Button button) {
        final Consumer<Button> handler = buttonHandlers.get(button.getID());
        if (handler != null) {
            handler.accept(button);
        }
    }

    /** Host-side: clicks the first button with the id (throws when there is none). */
    public void click(final String id) {
        onButtonClicked(findPaneOfTypeByID(id, Button.class));
    }

    public void open() {
        open = true;
        onOpened();
    }

    public void close() {
        open = false;
        onClosed();
    }

    public boolean isOpen() {
        return open;
    }

    public void onOpened() {
    }

    public void onClosed() {
    }

    /** Called every client tick while open (by the host, here). */
    public void onUpdate() {
    }
}
