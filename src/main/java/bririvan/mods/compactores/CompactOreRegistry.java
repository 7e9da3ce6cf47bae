/*
 * Registers compact ore blocks and items in two phases and serves lookups over them. registerAll
 * queues each configured ore into the deferred BLOCKS and ITEMS registers. onRegisterEvent then
 * scans the live block registry for ore-like blocks from other namespaces and registers
 * placeholder blocks and items for them directly. The static maps and REGISTERED_NAMES are shared
 * by both phases, so a resource name is registered only once. Lookups try the deferred objects
 * first and fall back to the directly registered ones; mergePhase2Ores and updateOreData later
 * adjust the ore list and indexes without registering anything new.
 */
package bririvan.mods.compactores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompactOreRegistry
{
    private static final Logger LOGGER = LogManager.getLogger();

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "compactores");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "compactores");

    /**
     * Insertion-ordered so iteration follows registration order, which getFirstBlock relies on.
     */
    private static final Map<String, RegistryObject<Block>> DEFERRED_BLOCKS = new LinkedHashMap<>();
    private static final Map<String, RegistryObject<Item>> DEFERRED_ITEMS = new LinkedHashMap<>();

    private static final Map<String, Block> EXTRA_BLOCKS = new LinkedHashMap<>();
    private static final Map<String, Item> EXTRA_ITEMS = new LinkedHashMap<>();

    private static final Map<String, CompactOre> ORE_BY_BASE_BLOCK = new LinkedHashMap<>();
    private static final Map<String, CompactOre> ORE_BY_RESOURCE_NAME = new LinkedHashMap<>();

    /**
     * Filled only by the register-event scan; updateOreData never clears it, so
     * getOreByResourceName can still resolve discovered ores after a config update.
     */
    private static final Map<String, CompactOre> PLACEHOLDER_ORES = new LinkedHashMap<>();

    private static final List<CompactOre> PHASE2_ORES = new ArrayList<>();

    /**
     * Holds the names from both phases; it is checked before every registration, so the same name
     * never reaches the registry twice.
     */
    private static final Set<String> REGISTERED_NAMES = new LinkedHashSet<>();

    private static List<CompactOre> allOres = Collections.emptyList();

    public static void registerAll(List<CompactOre> ores)
    {
        // A mutable copy, so mergePhase2Ores can append to it even if the caller's list cannot
        // change.
        allOres = new ArrayList<>(ores);

        for (CompactOre ore : ores)
        {
            String name = ore.getResourceName();
            // The first ore with a given resource name wins; later ones are logged and skipped.
            if (REGISTERED_NAMES.contains(name))
            {
                LOGGER.warn("Duplicate registration skipped: {}", name);
                continue;
            }
            REGISTERED_NAMES.add(name);

            // The supplier runs only when the deferred register fires; the item supplier below
            // calls block.get(), so blocks must be registered before items.
            RegistryObject<Block> block = BLOCKS.register(name, () -> new CompactOreBlock(
                BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60918_(SoundType.f_56742_)
                    .m_60913_(3.0f, 3.0f)
                    .m_60999_(),
                ore));

            RegistryObject<Item> item = ITEMS.register(name, () -> new CompactOreBlockItem(
                block.get(),
                new Item.Properties(),
                ore));

            DEFERRED_BLOCKS.put(name, block);
            DEFERRED_ITEMS.put(name, item);
            // If two ores share a base block id, the later one replaces the earlier in this index.
            ORE_BY_BASE_BLOCK.put(ore.getBaseBlockId(), ore);
            ORE_BY_RESOURCE_NAME.put(name, ore);
        }

        LOGGER.info("Compact Ores Port: Queued {} blocks/items from config (Phase 1)", ores.size());
    }

    public static void onRegisterEvent(RegisterEvent event)
    {

        // Runs while blocks are being registered; registerAll must already have run, or configured
        // names would not be skipped here.
        event.register(Registries.f_256747_, helper ->
        {
            // A fixed copy, so the loop does not walk entries that helper.register adds during
            // iteration.
            ArrayList<Map.Entry<ResourceKey<Block>, Block>> snapshot =
                new ArrayList<>(ForgeRegistries.BLOCKS.getEntries());

            int count = 0;
            for (Map.Entry<ResourceKey<Block>, Block> entry : snapshot)
            {
                ResourceLocation blockId = entry.getKey().m_135782_();
                Block block = entry.getValue();

                if ("compactores".equals(blockId.m_135827_())
                    || "minecraft".equals(blockId.m_135827_()))
                    continue;

                // For example, othermod:tin_ore becomes compactore__othermod__tin_ore.
                String resourceName = "compactore__" + blockId.toString().replace(":", "__");

                // Skips blocks that a configured ore from registerAll already covers under the
                // same name.
                if (REGISTERED_NAMES.contains(resourceName))
                    continue;

                if (!ModdedOreScanner.isLikelyOreByName(blockId.m_135815_()))
                    continue;

                // The fixed numeric and flag arguments in createPlaceholder are shared by every
                // discovered ore.
                CompactOre placeholder = createPlaceholder(blockId);

                ResourceLocation rl = new ResourceLocation("compactores", resourceName);
                CompactOreBlock compactBlock = new CompactOreBlock(
                    BlockBehaviour.Properties.m_284310_()
                        .m_284180_(MapColor.f_283947_)
                        .m_60918_(SoundType.f_56742_)
                        .m_60913_(3.0f, 3.0f)
                        .m_60999_(),
                    placeholder);

                helper.register(rl, compactBlock);
                EXTRA_BLOCKS.put(resourceName, compactBlock);
                REGISTERED_NAMES.add(resourceName);

                PLACEHOLDER_ORES.put(resourceName, placeholder);
                ORE_BY_BASE_BLOCK.put(placeholder.getBaseBlockId(), placeholder);
                ORE_BY_RESOURCE_NAME.put(resourceName, placeholder);
                PHASE2_ORES.add(placeholder);
                count++;
            }

            if (count > 0)
            {
                LOGGER.info("Compact Ores Phase 2: Auto-discovered {} additional ore blocks", count);
            }
        });

        // Relies on the block callback above having filled EXTRA_BLOCKS, since it only creates
        // items for blocks stored there.
        event.register(Registries.f_256913_, helper ->
        {
            for (Map.Entry<String, Block> e : EXTRA_BLOCKS.entrySet())
            {
                String resourceName = e.getKey();
                Block block = e.getValue();
                CompactOre ore = PLACEHOLDER_ORES.get(resourceName);
                // EXTRA_BLOCKS and PLACEHOLDER_ORES are filled together, so this only guards
                // against a missing pair.
                if (ore == null) continue;

                ResourceLocation rl = new ResourceLocation("compactores", resourceName);
                CompactOreBlockItem item = new CompactOreBlockItem(block, new Item.Properties(), ore);
                helper.register(rl, item);
                EXTRA_ITEMS.put(resourceName, item);
            }

        });
    }

    /**
     * Returns the live list, not a copy.
     */
    public static List<CompactOre> getPhase2Ores()
    {
        return PHASE2_ORES;
    }

    private static CompactOre createPlaceholder(ResourceLocation blockId)
    {
        String fullId = blockId.toString();
        String resourceName = "compactore__" + fullId.replace(":", "__");
        // For othermod:tin_ore this gives othermod:block/tin_ore, which CompactOreTexture resolves
        // to othermod:textures/block/tin_ore.png.
        String oreTexture = blockId.m_135827_() + ":block/" + blockId.m_135815_();

        String rockTexture = ModdedOreScanner.guessRockTexture(blockId);

        return new CompactOre(fullId, resourceName, 3, 5, 0.1f, oreTexture, rockTexture, true, -3, true, false, false);
    }

    public static List<CompactOre> getAllOres()
    {
        return allOres;
    }

    /**
     * Call after registerAll and after the register event has filled PHASE2_ORES. A discovered ore
     * is appended only when its base block id is absent from allOres, so repeated calls add
     * nothing new.
     */
    public static void mergePhase2Ores()
    {
        if (PHASE2_ORES.isEmpty()) return;

        Set<String> knownBaseIds = new HashSet<>();
        for (CompactOre ore : allOres)
        {
            knownBaseIds.add(ore.getBaseBlockId());
        }

        for (CompactOre ore : PHASE2_ORES)
        {
            if (!knownBaseIds.contains(ore.getBaseBlockId()))
            {
                allOres.add(ore);
                knownBaseIds.add(ore.getBaseBlockId());
            }
        }

        LOGGER.info("Compact Ores: Merged {} Phase 2 ores (total: {})",
            PHASE2_ORES.size(), allOres.size());
    }

    /**
     * Both indexes are rebuilt from newOres alone, so placeholders missing from newOres drop out
     * of ORE_BY_BASE_BLOCK. Ores without a registered name are still indexed, but they get no
     * block until registration runs again.
     */
    public static void updateOreData(List<CompactOre> newOres)
    {
        ORE_BY_BASE_BLOCK.clear();
        ORE_BY_RESOURCE_NAME.clear();

        for (CompactOre ore : newOres)
        {
            if (!REGISTERED_NAMES.contains(ore.getResourceName()))
            {
                LOGGER.debug("Ore {} has no registered block (will need restart)", ore.getResourceName());
            }

            ORE_BY_BASE_BLOCK.put(ore.getBaseBlockId(), ore);
            ORE_BY_RESOURCE_NAME.put(ore.getResourceName(), ore);
        }

        // The list is kept as given, not copied.
        allOres = newOres;

        LOGGER.info("Compact Ores Port: Updated ore data \u2014 {} total, {} registered",
            newOres.size(), REGISTERED_NAMES.size());
    }

    public static Block getBlockInstance(String resourceName)
    {
        RegistryObject<Block> ro = DEFERRED_BLOCKS.get(resourceName);
        // isPresent is false until the deferred register has fired, and then lookup falls through
        // to the directly registered blocks.
        if (ro != null && ro.isPresent())
            return ro.get();
        return EXTRA_BLOCKS.get(resourceName);
    }

    public static Item getItemInstance(String resourceName)
    {
        RegistryObject<Item> ro = DEFERRED_ITEMS.get(resourceName);
        if (ro != null && ro.isPresent())
            return ro.get();
        return EXTRA_ITEMS.get(resourceName);
    }

    /**
     * Returns the first present deferred block in registration order, then the first discovered
     * block, and null if there are none.
     */
    public static Block getFirstBlock()
    {
        for (RegistryObject<Block> ro : DEFERRED_BLOCKS.values())
        {
            if (ro.isPresent()) return ro.get();
        }
        for (Block b : EXTRA_BLOCKS.values()) return b;
        return null;
    }

    /**
     * True for names from either phase, even if the deferred object is not yet present.
     */
    public static boolean hasBlock(String resourceName)
    {
        return REGISTERED_NAMES.contains(resourceName);
    }

    /**
     * Covers configured ores only; a discovered resource name returns null here.
     */
    public static RegistryObject<Block> getBlock(String resourceName)
    {
        return DEFERRED_BLOCKS.get(resourceName);
    }

    public static RegistryObject<Item> getItem(String resourceName)
    {
        return DEFERRED_ITEMS.get(resourceName);
    }

    public static Map<String, RegistryObject<Block>> getAllBlocks()
    {
        return DEFERRED_BLOCKS;
    }

    public static CompactOre getOreByBaseBlock(String baseBlockId)
    {
        return ORE_BY_BASE_BLOCK.get(baseBlockId);
    }

    public static CompactOre getOreByResourceName(String resourceName)
    {
        CompactOre ore = ORE_BY_RESOURCE_NAME.get(resourceName);
        if (ore != null) return ore;
        return PLACEHOLDER_ORES.get(resourceName);
    }

    /**
     * Only blocks in the compactores namespace resolve; their registry path is the resource name
     * used as the map key.
     */
    public static CompactOre getOreForBlock(Block block)
    {
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block);
        if (blockId != null && blockId.m_135827_().equals("compactores"))
        {
            return getOreByResourceName(blockId.m_135815_());
        }
        return null;
    }
}
