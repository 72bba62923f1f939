package com.minecolonies.api.research;

import com.minecolonies.api.research.effects.IResearchEffectManager;

// Stand-in for MineColonies's IResearchManager: a colony's research, here only its effects.
public class IResearchManager {
    private final IResearchEffectManager effects = new IResearchEffectManager();

    public IResearchEffectManager getResearchEffects() {
        return effects;
    }
}
