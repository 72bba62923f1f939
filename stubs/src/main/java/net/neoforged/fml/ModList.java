package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModFileInfo;

// Stand-in for NeoForge's ModList: the loaded mods by id.
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Host entry: marks a mod as loaded. */
    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    /** Host entry: forgets a mod. */
    public void remove(String modId) {
        mods.remove(modId);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public IModFileInfo getModFileById(String modId) {
        ModContainer container = mods.get(modId);
        return container == null ? null : container.getModFileInfo();
    }
}
