// Stand-in for Minecraft's BlockItem: the item of a block, named after it.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return block.m_49954_();
    }
}
