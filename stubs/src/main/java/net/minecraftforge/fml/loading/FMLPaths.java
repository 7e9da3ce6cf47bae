// Stand-in for Forge's FMLPaths: the folders of the game folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private final String relative;
    private Path path;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameDir(Path gameDir) {
        for (FMLPaths p : values()) p.path = gameDir.resolve(p.relative).toAbsolutePath().normalize();
    }

    /**
     * Null until setGameDir; Forge fills paths at launch.
     */
    public Path get() {
        return path;
    }
}
