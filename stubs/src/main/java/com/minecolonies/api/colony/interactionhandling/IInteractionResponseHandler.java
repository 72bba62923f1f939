package com.minecolonies.api.colony.interactionhandling;

import com.minecolonies.api.colony.ICitizenData;
import net.minecraft.network.chat.Component;

// Stand-in for MineColonies's IInteractionResponseHandler: a citizen's chat interaction.
public interface IInteractionResponseHandler {
    Component getInquiry();

    ChatPriority getPriority();

    /** Whether the interaction still applies to the citizen. */
    boolean isValid(ICitizenData citizen);
}
