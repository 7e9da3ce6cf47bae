// Stand-in for Minecraft's ServerChunkCache: the loaded chunks of a level.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final Map<Long, LevelChunk> loaded = new HashMap<>();

    public void add(LevelChunk chunk) {
        loaded.put(chunk.m_7697_().m_45588_(), chunk);
    }

    /** getChunkNow: the loaded chunk, or null. */
    public LevelChunk m_7131_(int x, int z) {
        return loaded.get(ChunkPos.m_45589_(x, z));
    }
}
