// Stand-in for Minecraft's LevelChunkSection: 16x16x16 block states.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];

    public LevelChunkSection() {
        Arrays.fill(states, Blocks.f_50016_.m_49966_());
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    /** hasOnlyAir */
    public boolean m_188008_() {
        // Counts only plain air as empty; Minecraft also counts cave and void air.
        for (BlockState s : states) if (s != Blocks.f_50016_.m_49966_()) return false;
        return true;
    }

    /** getBlockState */
    public BlockState m_62982_(int x, int y, int z) {
        return states[index(x, y, z)];
    }

    /** setBlockState: returns the state that was there. */
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        BlockState old = states[index(x, y, z)];
        states[index(x, y, z)] = state;
        return old;
    }
}
