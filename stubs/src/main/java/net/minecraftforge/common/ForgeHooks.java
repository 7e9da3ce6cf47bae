// Stand-in for Forge's ForgeHooks: the right-tool check.
package net.minecraftforge.common;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.block.state.BlockState;

public class ForgeHooks {
    /** A block that needs the right tool drops only for a pickaxe in the main hand. */
    public static boolean isCorrectToolForDrops(BlockState state, Player player) {
        return !state.m_60834_() || player.m_21205_().getItem() instanceof PickaxeItem;
    }
}
