// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: a chunk sent to a client.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientboundLevelChunkWithLightPacket {
    private final LevelChunk chunk;

    /**
     * Light arguments are ignored; the real packet carries light.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine light, BitSet skyLight, BitSet blockLight) {
        this.chunk = chunk;
    }

    @Override
    public String toString() {
        return "chunk " + chunk.m_7697_();
    }
}
