// Stand-in for Minecraft's PathPackResources: a resource pack in a folder.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final String id;
    private final Path root;
    private final boolean builtin;

    public PathPackResources(String id, Path root, boolean builtin) {
        this.id = id;
        this.root = root;
        this.builtin = builtin;
    }

    private static IoSupplier<InputStream> opener(Path file) {
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public IoSupplier<InputStream> m_8017_(String... pathParts) {
        // Joins the parts with no path check, unlike Minecraft, which validates the path before
        // resolving it.
        return opener(root.resolve(String.join("/", pathParts)));
    }

    @Override
    public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        return opener(root.resolve(type.directory).resolve(location.m_135827_()).resolve(location.m_135815_()));
    }

    @Override
    public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
        Path nsRoot = root.resolve(type.directory).resolve(namespace);
        Path start = nsRoot.resolve(path);
        if (!Files.isDirectory(start)) return;
        try (Stream<Path> files = Files.walk(start)) {
            files.filter(Files::isRegularFile).sorted().forEach(f -> output.accept(
                new ResourceLocation(namespace, nsRoot.relativize(f).toString().replace('\\', '/')), opener(f)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        try (Stream<Path> dirs = Files.list(root.resolve(type.directory))) {
            dirs.filter(Files::isDirectory).forEach(d -> namespaces.add(d.getFileName().toString()));
        } catch (IOException e) {
            return namespaces;
        }
        return namespaces;
    }

    @Override
    public <T> T m_5550_(MetadataSectionSerializer<T> serializer) {
        // Always null in this stub, unlike Minecraft, which parses the named section of the pack's
        // pack.mcmeta.
        return null;
    }

    @Override
    public String m_5542_() {
        return id;
    }

    @Override
    public boolean m_246538_() {
        return builtin;
    }

    @Override
    public void close() {
    }
}
