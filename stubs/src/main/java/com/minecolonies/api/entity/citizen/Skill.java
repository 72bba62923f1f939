package com.minecolonies.api.entity.citizen;

// Stand-in for MineColonies's Skill: only what the mod calls.
public class Skill {
}
