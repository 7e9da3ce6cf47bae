// Stand-in for Minecraft's Block (with Forge's getExpDrop): a base block drops one of its own item.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    public final Properties properties;
    public final Set<TagKey<Block>> tags = new HashSet<>();
    private final BlockState defaultState = new BlockState(this);
    private Item item;

    public Block(Properties properties) {
        this.properties = properties;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** getExplosionResistance */
    public float m_7325_() {
        return properties.explosionResistance;
    }

    /** getDestroyProgress: the share of the block mined in one tick. */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Any destroy time at or below zero gives 1, so -1 breaks at once; Minecraft gives 0 for
        // -1.
        if (properties.destroyTime <= 0) return 1.0f;
        // Any pickaxe gives 6 on any block, ignoring tier, enchantments and effects, which
        // Minecraft counts.
        float speed = player.m_21205_().getItem() instanceof PickaxeItem ? 6.0f : 1.0f;
        int divisor = ForgeHooks.isCorrectToolForDrops(state, player) ? 30 : 100;
        return speed / properties.destroyTime / divisor;
    }

    /** getDrops: stands in for the loot table, one of the block's own item. */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        return item == null ? List.of() : List.of(new ItemStack(item));
    }

    public int getExpDrop(BlockState state, LevelReader level, RandomSource random, BlockPos pos,
                          int fortuneLevel, int silkTouchLevel) {
        // A fixed amount, where Minecraft's ore blocks draw a random amount that fortune does not
        // change.
        return silkTouchLevel == 0 ? properties.xp : 0;
    }

    /** getName */
    public MutableComponent m_49954_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return Component.m_237115_("block." + id.m_135827_() + "." + id.m_135815_());
    }

    @Override
    public Item m_5456_() {
        return item;
    }

    /** getDrops of a state broken by an entity with a tool */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, Object blockEntity,
                                           Player entity, ItemStack tool) {
        return state.m_287290_(new LootParams.Builder(level, pos, entity, tool));
    }

    /** popResource: drops the stack into the level. */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        level.dropped.add(stack);
    }
}
