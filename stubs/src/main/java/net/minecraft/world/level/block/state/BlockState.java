// Stand-in for Minecraft's BlockState: the host's blocks have one state each.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** getDestroyProgress */
    public float m_60625_(Player player, BlockGetter level, BlockPos pos) {
        return block.m_5880_(this, player, level, pos);
    }

    /** requiresCorrectToolForDrops */
    public boolean m_60834_() {
        return block.properties.requiresCorrectTool;
    }

    /** getDrops */
    public List<ItemStack> m_287290_(LootParams.Builder builder) {
        return block.m_49635_(this, builder);
    }

    /** is(tag) */
    public boolean m_204336_(TagKey<Block> tag) {
        return block.tags.contains(tag);
    }

    @Override
    public String toString() {
        // Gives just the registry id, where Minecraft prints Block{id} followed by the state's
        // properties.
        return String.valueOf(net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block));
    }
}
