package bririvan.mods.compactores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The compact ore block. Acts like its base block mechanically
 * (mining time, drops, tool requirements) but with multiplied drops.
 *
 * Uses live config lookup for runtime settings (drop count, spawn chance).
 * Block identity (resourceName) remains fixed.
 */
public class CompactOreBlock extends Block {

    /** Fallback ore data from initial config (used if block not in live config) */
    private final CompactOre initialOreData;
    /** Resource name used to look up live config data */
    private final String resourceName;
    /** The base block that this compact ore acts like (cached after first resolve) */
    private Block baseBlockCache = null;

    /**
     * The resource name is fixed here; it is the key for every later live config lookup.
     */
    public CompactOreBlock(BlockBehaviour.Properties props, CompactOre oreData) {
        super(props);
        this.initialOreData = oreData;
        this.resourceName = oreData.getResourceName();
    }

    /** Get the current live ore data for runtime decisions (drop count, spawn chance). */
    public CompactOre getOreData() {
        // Looked up on each call, so config changes apply without re-creating the block.
        CompactOre live = CompactOreRegistry.getOreByResourceName(resourceName);
        return live != null ? live : initialOreData;
    }

    /** Get the base block that this compact ore acts like. */
    public Block getBaseBlock() {
        // Only a non-null result is cached. An unresolved id is looked up again on each call. Once
        // cached, later changes to the live baseBlockId have no effect.
        if (baseBlockCache == null) {
            baseBlockCache = ForgeRegistries.BLOCKS.getValue(
                new ResourceLocation(getOreData().getBaseBlockId()));
        }
        return baseBlockCache;
    }

    // ========================================================================
    // Mining properties — delegate to base block
    // ========================================================================

    @Override
    public float m_7325_() {
        Block base = getBaseBlock();
        // Falls back to this block's own value while the base block cannot be resolved.
        return base != null ? base.m_7325_() : super.m_7325_();
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        Block base = getBaseBlock();
        if (base != null) {
            // Use base block's default state for harvest speed calculations
            BlockState baseState = base.m_49966_();
            // This block's own state is ignored; only the base block's default state matters.
            return baseState.m_60625_(player, level, pos);
        }
        return super.m_5880_(state, player, level, pos);
    }

    // ========================================================================
    // Drops — multiply by random rolls
    // ========================================================================

    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        Block base = getBaseBlock();
        if (base == null) return Collections.emptyList();

        CompactOre data = getOreData();
        if (data.isUseGetDrops()) {
            return getMultipliedDropsViaGetDrops(base, builder);
        }

        // Default: no drops (ores that don't use getDrops drop nothing
        // unless we implement full loot table copying)
        return Collections.emptyList();
    }

    /**
     * Call getDrops() on the base block's default state, then multiply by random rolls.
     */
    private List<ItemStack> getMultipliedDropsViaGetDrops(Block base, LootParams.Builder builder) {
        BlockState baseState = base.m_49966_();
        // Base drops are computed once and repeated per roll. For example, one raw item and 4
        // rolls give 4 separate stacks.
        List<ItemStack> baseDrops = baseState.m_287290_(builder);

        int rolls = getRandomRolls();
        List<ItemStack> result = new ArrayList<>();
        for (int i = 0; i < rolls; i++) {
            for (ItemStack drop : baseDrops) {
                // Each copy is a separate stack, so changing one result does not change the
                // others.
                result.add(drop.m_41777_()); // copy
            }
        }
        return result;
    }

    // ========================================================================
    // XP drops
    // ========================================================================

    @Override
    public int getExpDrop(BlockState state, LevelReader level, RandomSource random,
                          BlockPos pos, int fortuneLevel, int silkTouchLevel) {
        Block base = getBaseBlock();
        // Silk touch gives no XP, and neither does an unresolved base block.
        if (base != null && silkTouchLevel == 0) {
            // Get base block's XP and multiply
            int baseXp = base.getExpDrop(base.m_49966_(), level, random, pos, fortuneLevel, silkTouchLevel);
            // This roll is drawn separately from the drop roll, so the XP multiplier can differ
            // from the drop count for the same break.
            int rolls = getRandomRolls();
            return baseXp * rolls;
        }
        return 0;
    }

    // ========================================================================
    // Tool requirements
    // ========================================================================

    public boolean canPlayerHarvest(Player player) {
        Block base = getBaseBlock();
        if (base != null) {
            BlockState baseState = base.m_49966_();
            // Harvestable if the base default state's m_60834_() is false, or if ForgeHooks
            // accepts the player's tool for that state.
            return !baseState.m_60834_() || ForgeHooks.isCorrectToolForDrops(baseState, player);
        }
        return true;
    }

    // ========================================================================
    // Helpers
    // ========================================================================

    /** Get a random number of rolls between min and max (inclusive). Uses live config. */
    public int getRandomRolls() {
        int min = getOreData().getMinRolls();
        int max = getOreData().getMaxRolls();
        // nextInt throws when min exceeds max + 1, so that case and equal bounds both return min.
        if (min >= max) return min;
        // The + 1 makes max inclusive, e.g. 3 and 5 give 3, 4 or 5.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
