// Stand-in for Minecraft's Blocks: the air blocks; the host registers the other vanilla blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block(BlockBehaviour.Properties.m_284310_());
    /** VOID_AIR */
    public static final Block f_50626_ = new Block(BlockBehaviour.Properties.m_284310_());
    /** CAVE_AIR */
    public static final Block f_50627_ = new Block(BlockBehaviour.Properties.m_284310_());
}
