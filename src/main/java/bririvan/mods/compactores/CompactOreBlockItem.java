package bririvan.mods.compactores;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * BlockItem for compact ores.
 * Shows the base block's display name through the compact ore lang key.
 */
public class CompactOreBlockItem extends BlockItem {

    /**
     * Kept from construction. Its baseBlockId names the item; its resourceName keys the live
     * lookup.
     */
    private final CompactOre oreData;

    public CompactOreBlockItem(Block block, Item.Properties props, CompactOre ore) {
        super(block, props);
        this.oreData = ore;
    }

    /**
     * The base block is looked up on every call, with no caching.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        // Try to resolve the base block's name
        Block baseBlock = ForgeRegistries.BLOCKS.getValue(
            new ResourceLocation(oreData.getBaseBlockId()));
        // The block registry answers air for an id it doesn't hold.
        if (baseBlock != null && baseBlock != Blocks.f_50016_) {
            Component baseName = baseBlock.m_5456_().m_7968_()
                .m_41786_();
            // Use a lang key to support localization
            return Component.m_237110_(
                "block.compactores.compact_ore",
                baseName);
        }
        // Fallback to default
        return super.m_7626_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                         List<Component> tooltip, TooltipFlag flag) {
        // Use live config data for tooltip (reflects runtime changes)
        CompactOre live = CompactOreRegistry.getOreByResourceName(oreData.getResourceName());
        CompactOre ore = live != null ? live : oreData;

        // Show drop count info
        tooltip.add(Component.m_237110_(
            "item.compactores.tooltip.drops",
            ore.getMinRolls(), ore.getMaxRolls())
            .m_130940_(ChatFormatting.GOLD));

        // Show spawn chance
        int pct = Math.round(ore.getSpawnProbability() * 100);
        tooltip.add(Component.m_237110_(
            "item.compactores.tooltip.spawn_chance", pct + "%")
            .m_130940_(ChatFormatting.GREEN));

        // Show base block
        tooltip.add(Component.m_237110_(
            "item.compactores.tooltip.base_block", ore.getBaseBlockId())
            .m_130940_(ChatFormatting.DARK_GRAY));

        // Called last, so these lines come before anything the superclass adds.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
