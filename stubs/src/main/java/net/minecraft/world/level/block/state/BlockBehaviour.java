// Stand-in for Minecraft's BlockBehaviour: the settings a block is built with.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {

    public static class Properties {
        public float destroyTime;
        public float explosionResistance;
        public boolean requiresCorrectTool;
        /** XP the block drops when broken; the host gives ores some. */
        public int xp;

        /** of */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** mapColor */
        public Properties m_284180_(MapColor color) {
            return this;
        }

        /** sound */
        public Properties m_60918_(SoundType sound) {
            return this;
        }

        /** strength */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        /** requiresCorrectToolForDrops */
        public Properties m_60999_() {
            this.requiresCorrectTool = true;
            return this;
        }
    }
}
