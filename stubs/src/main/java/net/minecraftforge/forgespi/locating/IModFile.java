// Stand-in for Forge's IModFile: finds entries inside a mod's jar or folder.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of the entry, whether it exists or not. */
    Path findResource(String... pathParts);
}
