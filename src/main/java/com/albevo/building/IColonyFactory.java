/*
 * Lets building windows and block clicks treat any factory building alike: switch it, read its
 * status lines, recognise its controller block, and optionally drive one secondary control.
 */
package com.albevo.building;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Hooks shared by the factory buildings. */
public interface IColonyFactory {

    /** Switches the whole machine on or off. */
    void setEnabled(boolean enabled);

    /** Whether the factory machine is switched on. */
    boolean isEnabled();

    /** Status lines for the building window. */
    List<Component> statusLines();

    /** Whether a block-click on {@code pos} should open the building window. */
    boolean isControllerAt(BlockPos pos);

    /** The building's display name. */
    String getBuildingDisplayName();

    /** The secondary control's state for the view; {@code -1} marks "no secondary control". */
    default int secondaryState() {
        // Buildings without a secondary control keep this default, so views should treat -1 as
        // nothing to show.
        return -1;
    }

    /** Toggles the secondary control. The default is a no-op. */
    default void toggleSecondary() {
    }
}
