// Stand-in for Minecraft's HolderLookup: access to a level's registries.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
