// Stand-in for Minecraft's MetadataSectionSerializer: reads one section of pack.mcmeta.
package net.minecraft.server.packs.metadata;

public interface MetadataSectionSerializer<T> {
}
