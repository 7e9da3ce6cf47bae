// Stand-in for Forge's ModList: the mods the host loaded.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.LoadedMod;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<LoadedMod> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    /**
     * Forge's ModList has no add; here mods join only through this call.
     */
    public void add(LoadedMod mod) {
        mods.add(mod);
    }

    public List<IModInfo> getMods() {
        return new ArrayList<>(mods);
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(m -> m.getModId().equals(modId));
    }

    public List<IModFileInfo> getModFiles() {
        List<IModFileInfo> files = new ArrayList<>();
        for (LoadedMod m : mods) if (m.hasFile()) files.add(m);
        return files;
    }
}
