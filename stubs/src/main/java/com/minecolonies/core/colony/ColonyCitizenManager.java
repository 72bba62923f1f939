package com.minecolonies.core.colony;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.ICivilianData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Stand-in for MineColonies's citizen manager: a colony's citizens by id (ids start at 1).
public class ColonyCitizenManager implements ICitizenManager {
    private final IColony colony;
    private final Map<Integer, ICitizenData> citizens = new TreeMap<>();
    private int lastId;

    public ColonyCitizenManager(IColony colony) {
        this.colony = colony;
    }

    @Override
    public List<ICitizenData> getCitizens() {
        return new ArrayList<>(citizens.values());
    }

    @Override
    public ICivilianData getCivilian(int id) {
        return citizens.get(id);
    }

    @Override
    public ICitizenData getCivilianData(int id) {
        return citizens.get(id);
    }

    @Override
    public ICitizenData createAndRegisterCivilianData() {
        int id = ++lastId;
        CitizenData data = new CitizenData(id, colony);
        citizens.put(id, data);
        colony.markDirty();
        return data;
    }

    @Override
    public void removeCivilian(int id) {
        ICitizenData data = citizens.remove(id);
        if (data != null) {
            if (data.getJob() != null) {
                data.setJob(null);
            }
            colony.markDirty();
        }
    }
}
