package com.minecolonies.api.colony;

import com.minecolonies.api.entity.citizen.Skill;

import java.util.HashMap;
import java.util.Map;

// Stand-in for MineColonies's ICitizenSkillHandler: a citizen's skill levels.
public class ICitizenSkillHandler {
    private final Map<Skill, Integer> levels = new HashMap<>();

    public int getLevel(Skill skill) {
        return levels.getOrDefault(skill, 1);
    }

    /** Host-side. */
    public void setLevel(Skill skill, int level) {
        levels.put(skill, level);
    }
}
