// Stand-in for Forge's IModFileInfo: a mod file as the mod list knows it.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();

    String moduleName();
}
