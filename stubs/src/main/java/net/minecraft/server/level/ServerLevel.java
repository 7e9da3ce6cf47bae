// Stand-in for Minecraft's ServerLevel: a seeded level of one dimension with its players and loaded chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ServerLevel extends Level {
    private final ResourceKey<Level> dimension;
    private final long seed;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        super(false);
        this.dimension = dimension;
        this.seed = seed;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getSeed */
    public long m_7328_() {
        return seed;
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getLightEngine */
    public LevelLightEngine m_5518_() {
        // Returns an empty engine of the level's own, unlike Minecraft, where the light engine
        // comes from the chunk source.
        return lightEngine;
    }
}
