// Stand-in for Minecraft's PackResources: the files one resource pack serves.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * The metadata method here declares no IOException, unlike Minecraft's, which does.
 */
public interface PackResources extends AutoCloseable {
    /** getRootResource */
    IoSupplier<InputStream> m_8017_(String... pathParts);

    /** getResource */
    IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location);

    /** listResources */
    void m_8031_(PackType type, String namespace, String path, ResourceOutput output);

    /** getNamespaces */
    Set<String> m_5698_(PackType type);

    /** getMetadataSection */
    <T> T m_5550_(MetadataSectionSerializer<T> serializer);

    /** packId */
    String m_5542_();

    /** isBuiltin */
    boolean m_246538_();

    @Override
    void close();

    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}
