// Stand-in for a mod loaded by FML: its id, version and file (a jar, a folder, or none for built-ins).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class LoadedMod implements IModInfo, IModFileInfo, IModFile {
    private final String modId;
    private final String version;
    private final Path root;

    /** root: the mod's jar or class folder, or null for a mod with no file. */
    public LoadedMod(String modId, String version, Path file) {
        this.modId = modId;
        this.version = version;
        this.root = file == null ? null : open(file);
    }

    private static Path open(Path file) {
        if (Files.isDirectory(file)) return file;
        try {
            FileSystem fs = FileSystems.newFileSystem(file);
            return fs.getPath("/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean hasFile() {
        return root != null;
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public IModFile getFile() {
        return this;
    }

    @Override
    public String moduleName() {
        return modId;
    }

    @Override
    public Path findResource(String... pathParts) {
        return root.resolve(String.join("/", pathParts));
    }
}
