package com.minecolonies.api.quests;

// Stand-in for MineColonies's IQuestParticipant: only what the mod calls.
public class IQuestParticipant {
}
