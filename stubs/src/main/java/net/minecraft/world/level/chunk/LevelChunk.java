// Stand-in for Minecraft's LevelChunk: a loaded chunk, its sections from the bottom up.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk extends ChunkAccess {
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    public boolean unsaved;

    public LevelChunk(ChunkPos pos, int sectionCount) {
        this.pos = pos;
        this.sections = new LevelChunkSection[sectionCount];
        for (int i = 0; i < sectionCount; i++) sections[i] = new LevelChunkSection();
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return pos;
    }

    /** getSections */
    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    /** setUnsaved */
    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }
}
