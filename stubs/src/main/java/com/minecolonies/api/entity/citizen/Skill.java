package com.minecolonies.api.entity.citizen;

// Stand-in for MineColonies's Skill: the citizen skills.
public enum Skill {
    Athletics, Dexterity, Strength, Agility, Stamina, Mana, Adaptability, Focus, Creativity, Knowledge, Intelligence
}
