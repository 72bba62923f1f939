package com.minecolonies.core.colony.interactionhandling;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.api.colony.interactionhandling.IInteractionResponseHandler;
import com.minecolonies.api.colony.interactionhandling.InteractionValidatorRegistry;
import net.minecraft.network.chat.Component;

import java.util.function.Predicate;

// Stand-in for MineColonies's StandardInteraction: an inquiry that stays open while its validator predicate
// (looked up by the validator text in the InteractionValidatorRegistry) holds for the citizen.
public class StandardInteraction implements IInteractionResponseHandler {
    private final Component inquiry;
    private final Component validator;
    private final ChatPriority priority;

    public StandardInteraction(Component inquiry, ChatPriority priority) {
        this(inquiry, inquiry, priority);
    }

    public StandardInteraction(Component inquiry, Component validator, ChatPriority priority) {
        this.inquiry = inquiry;
        this.validator = validator;
        this.priority = priority;
    }

    @Override
    public Component getInquiry() {
        return inquiry;
    }

    public Component getValidator() {
        return validator;
    }

    @Override
    public ChatPriority getPriority() {
        return priority;
    }

    @Override
    public boolean isValid(ICitizenData citizen) {
        Predicate<ICitizenData> predicate = InteractionValidatorRegistry.getStandardInteractionValidatorPredicate(validator);
        return predicate == null || predicate.test(citizen);
    }
}
