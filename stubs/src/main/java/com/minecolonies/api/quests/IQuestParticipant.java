package com.minecolonies.api.quests;

// Stand-in for MineColonies's IQuestParticipant: someone with a name in a quest.
public interface IQuestParticipant {
    String getName();
}
