// Stand-in for Minecraft's LootParams: where, by whom and with what a block is broken.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LootParams {
    public record Builder(ServerLevel level, BlockPos pos, Player player, ItemStack tool) {}
}
