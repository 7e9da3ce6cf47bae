/*
 * Builds the list of compact ores while the mod loads and keeps that list and its status counters
 * in static fields for the rest of the session. The constructor runs a fixed sequence. It checks
 * the mod fingerprint, loads the TOML ores, merges cached and JAR-scanned entries by base block
 * id, queues blocks and items for registration, generates a resource pack and attaches listeners
 * to the buses. Later, commonSetup rescans the registry, saves the cache and fingerprint, and
 * works out which found ores were not registered. addPackFinders merges ores from
 * CompactOreRegistry's phase 2 list and offers the generated pack. The chat status, the
 * /compactores commands, cmdReload and hotReload all read or replace the same static list and
 * counters.
 */
package bririvan.mods.compactores;

import com.mojang.brigadier.CommandDispatcher;

import bririvan.mods.compactores.config.ConfigLoader;
import bririvan.mods.compactores.config.ConfigScreenRegistration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Compact Ores Port
 *
 * Startup-Pipeline:
 * Schritt 0:  AutoDiscoveryCache pruefen (Fingerprint)
 * Schritt 1:  TOML-Configs laden (bestehende User-Configs)
 * Schritt 2:  Auto-Discovery Cache mergen (vorherige Runs)
 * Schritt 2.5: JAR-Scanner
 * Schritt 3:  DeferredRegister -- Bloecke+Items registrieren
 * Schritt 4:  Resource Pack generieren
 */
@Mod("compactores")
public class CompactOres {

    /**
     * Also used as the namespace filter when the debug output counts this mod's entries in the
     * Forge block and item registries.
     */
    public static final String MOD_ID = "compactores";
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Counters filled by the constructor steps, commonSetup and addPackFinders, and read only by
     * the chat status and debug output. cmdReload and hotReload do not update them, so after a
     * reload they still describe the startup run.
     */
    private static int configOreCount = 0;
    private static int cacheOreCount = 0;
    private static int cacheMergedCount = 0;
    private static int jarScanCount = 0;
    private static int jarMergedCount = 0;
    private static int totalRegistered = 0;
    private static int scanFoundCount = 0;
    private static int phase2RegisteredCount = 0;
    private static int needRestartCount = 0;
    /**
     * Replaced with a new list by each commonSetup run and read by the join status, the debug
     * output and /compactores list.
     */
    private static List<String> needRestartNames = new ArrayList<>();
    /**
     * Only the catch block in commonSetup assigns this. Once it is set, every join status shows
     * the failure line instead of OK or partial.
     */
    private static String lastError = null;
    /**
     * Holds the reason text from the step 0 fingerprint check, shown verbatim in the debug output.
     */
    private static String modChangeInfo = "unknown";

    // ---- Custom Creative Tab ----
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
        DeferredRegister.create(Registries.f_279569_, MOD_ID);

    /**
     * The icon is the first registered compact block, or the empty stack when none exists. The
     * contents list every ore in CompactOreRegistry whose block instance resolves; ores without a
     * block are left out.
     */
    public static final RegistryObject<CreativeModeTab> COMPACT_ORES_TAB =
        CREATIVE_TABS.register("compact_ores_tab", () ->
            CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("itemGroup.compactores"))
                .m_257737_(() -> {
                    // The icon lambda runs when the tab asks for it, not at registration time, so
                    // it reflects the registry contents at that moment.
                    Block first = CompactOreRegistry.getFirstBlock();
                    if (first != null) return new ItemStack(first);
                    return ItemStack.f_41583_;
                })
                .m_257501_((params, output) -> {
                    // The tab takes its contents from CompactOreRegistry, not from compactOres, so
                    // rebuildCreativeTab picks up whatever updateOreData last stored.
                    for (CompactOre ore : CompactOreRegistry.getAllOres()) {
                        Block block = CompactOreRegistry.getBlockInstance(ore.getResourceName());
                        if (block != null) {
                            output.m_246326_(block);
                        }
                    }
                })
                .m_257652_()
        );

    /**
     * A mutable list owned by this class. addPackFinders appends to it, and cmdReload and
     * hotReload replace it. commonSetup copies it rather than changing it.
     */
    private static List<CompactOre> compactOres;
    private static Path resourcePackPath;

    /**
     * cmdReload can set this on the server thread and rebuildCreativeTab clears it on the client.
     * It is volatile so each thread sees the other's write.
     */
    public static volatile boolean needsCreativeTabRebuild = false;

    public CompactOres() {
        LOGGER.info("Compact Ores Port initializing...");

        // ================================================================
        // Schritt 0: Mod-Fingerprint pruefen
        // ================================================================
        AutoDiscoveryCache.ModChangeResult modChange = AutoDiscoveryCache.checkModsChanged();
        // The same flag later forces resource pack regeneration in step 4.
        boolean modsChanged = modChange.changed;
        modChangeInfo = modChange.reason;
        if (modsChanged) {
            LOGGER.info("Step 0: Mod list changed ({}). Invalidating auto-discovery cache, forcing full rescan.", modChange.reason);
            try {
                // The file is deleted here, before the cache is loaded in step 2, so that a
                // changed mod list does not merge stale entries from the earlier run.
                Path cachePath = FMLPaths.CONFIGDIR.get().resolve("compactores").resolve("_auto_discovered.json");
                if (Files.exists(cachePath)) {
                    Files.delete(cachePath);
                    LOGGER.info("  Deleted stale auto-discovery cache");
                }
            } catch (Exception e) {
                // A failed delete only logs a warning. Startup continues, and step 2 then reads
                // whatever the file still holds.
                LOGGER.warn("  Failed to delete cache: {}", e.getMessage());
            }
        } else {
            LOGGER.info("Step 0: Mod list unchanged — using existing cache");
        }

        // ================================================================
        // Schritt 1: Bestehende TOML-Configs laden
        // ================================================================
        compactOres = ConfigLoader.loadOres();
        // Counted before any merge, so it covers TOML ores only.
        configOreCount = compactOres.size();
        LOGGER.info("Step 1: Loaded {} ores from TOML configs", configOreCount);
        for (CompactOre ore : compactOres) {
            LOGGER.info("  CONFIG: {} → {}", ore.getBaseBlockId(), ore.getResourceName());
        }

        // ================================================================
        // Schritt 2: Previously auto-discovered ores aus Cache mergen
        // ================================================================
        List<AutoDiscoveryCache.OreEntry> discovered = AutoDiscoveryCache.load();
        cacheOreCount = discovered.size();
        if (!discovered.isEmpty()) {
            // Entries are deduplicated by base block id, and TOML entries take precedence. For
            // example, if the config has a and the cache has a and b, only b is added and
            // cacheMergedCount becomes 1.
            Set<String> knownBaseIds = new HashSet<>();
            for (CompactOre ore : compactOres) {
                knownBaseIds.add(ore.getBaseBlockId());
            }
            for (AutoDiscoveryCache.OreEntry entry : discovered) {
                if (!knownBaseIds.contains(entry.blockId)) {
                    compactOres.add(AutoDiscoveryCache.toCompactOre(entry));
                    // The new id is added to the set so that a block id repeated within the cache
                    // itself is merged only once.
                    knownBaseIds.add(entry.blockId);
                    cacheMergedCount++;
                    LOGGER.info("  CACHE+: {} (merged from auto-discovery)", entry.blockId);
                }
            }
            LOGGER.info("Step 2: Cache had {} entries, merged {} new ores (total: {})",
                cacheOreCount, cacheMergedCount, compactOres.size());
        } else {
            LOGGER.info("Step 2: No auto-discovery cache found (first run?)");
        }

        // ================================================================
        // Schritt 2.5: JAR-Scanner ausfuehren
        // ================================================================
        List<AutoDiscoveryCache.OreEntry> jarOres = ModdedOreScanner.scanModJars();
        jarScanCount = jarOres.size();
        if (!jarOres.isEmpty()) {
            // The set is rebuilt after the cache merge, so a JAR entry is added only if neither
            // the config nor the cache already has its base block.
            Set<String> knownBaseIds = new HashSet<>();
            for (CompactOre ore : compactOres) {
                knownBaseIds.add(ore.getBaseBlockId());
            }
            for (AutoDiscoveryCache.OreEntry entry : jarOres) {
                if (!knownBaseIds.contains(entry.blockId)) {
                    compactOres.add(AutoDiscoveryCache.toCompactOre(entry));
                    knownBaseIds.add(entry.blockId);
                    jarMergedCount++;
                    LOGGER.info("  JAR+: {} (pre-discovered from mod JAR)", entry.blockId);
                }
            }
            LOGGER.info("Step 2.5: JAR scan found {} ores, merged {} new (total: {})",
                jarScanCount, jarMergedCount, compactOres.size());
        } else {
            LOGGER.info("Step 2.5: No ore-like blocks found in mod JARs");
        }

        // ================================================================
        // Schritt 3: Ores via DeferredRegister registrieren
        // ================================================================
        CompactOreRegistry.registerAll(compactOres);
        // This counts list entries, not confirmed blocks. The debug output shows it next to the
        // actual Forge block and item counts.
        totalRegistered = compactOres.size();
        LOGGER.info("Step 3: Registered {} compact ore blocks+items via DeferredRegister", totalRegistered);

        // ================================================================
        // Schritt 4: Resource Pack generieren
        // ================================================================
        resourcePackPath = CompactOreResourceGen.generateResourcePack(compactOres, modsChanged);
        // The resulting path is read lazily by the pack source in addPackFinders, and a null path
        // means no pack is offered.
        LOGGER.info("Step 4: Resource pack generated at {}{}",
            resourcePackPath,
            modsChanged ? " (forced regen: mod list changed)" : "");

        // ---- Events registrieren ----
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        CompactOreRegistry.BLOCKS.register(modBus);
        CompactOreRegistry.ITEMS.register(modBus);
        CREATIVE_TABS.register(modBus);
        // LOW Priority: laeuft nach den DeferredRegister-Listenern
        modBus.addListener(EventPriority.LOW, CompactOreRegistry::onRegisterEvent);
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::addPackFinders);
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new CompactOreWorldGen());

        // These listeners and the config screen are registered only when running on the physical
        // client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(CompactOreClientSetup::onResourceReload);
            modBus.addListener(KeyBindings::registerKeyMappings);
            ConfigScreenRegistration.register();
        }
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // World gen is initialised with the constructor's list. Ores found later are added only by
        // addPackFinders, cmdReload or hotReload.
        CompactOreWorldGen.init(compactOres);
        LOGGER.info("Compact Ores Port: {} ore types active for WorldGen", compactOres.size());

        // The enqueued work runs on the main thread after the parallel setup dispatch, so the
        // registry scan sees the registries as they stand after registration.
        event.enqueueWork(() -> {
            try {
                // RegistryScan: findet alle Ore-Bloecke
                List<AutoDiscoveryCache.OreEntry> allFoundOres = ModdedOreScanner.scanRegistry();
                scanFoundCount = allFoundOres.size();
                LOGGER.info("CommonSetup scan: {} ore-like blocks found in registry", scanFoundCount);

                // Ergebnisse in Cache schreiben
                AutoDiscoveryCache.save(allFoundOres);
                // The fingerprint is saved after the cache. If the scan or the cache save throws,
                // the previous fingerprint stays on disk.
                AutoDiscoveryCache.saveModFingerprint(AutoDiscoveryCache.buildCurrentFingerprint());

                // Fehlende TOML-Configs generieren
                int newConfigs = ModdedOreScanner.generateMissingConfigs(allFoundOres, ModdedOreScanner.getConfiguredOreIds());
                if (newConfigs > 0) {
                    LOGGER.info("Generated {} new TOML config files", newConfigs);
                }

                // Resource Pack mit ALLEN gefundenen Ores neu generieren
                List<CompactOre> fullList = new ArrayList<>(compactOres);
                Set<String> knownBaseIds = new HashSet<>();
                for (CompactOre ore : compactOres) {
                    knownBaseIds.add(ore.getBaseBlockId());
                }
                for (AutoDiscoveryCache.OreEntry entry : allFoundOres) {
                    if (!knownBaseIds.contains(entry.blockId)) {
                        fullList.add(AutoDiscoveryCache.toCompactOre(entry));
                        knownBaseIds.add(entry.blockId);
                    }
                }
                resourcePackPath = CompactOreResourceGen.generateResourcePack(fullList);

                // Vergleichen: Welche Ores wurden in diesem Run registriert?
                Set<String> registeredBases = new HashSet<>();
                for (CompactOre ore : compactOres) {
                    registeredBases.add(ore.getBaseBlockId());
                }
                needRestartNames = new ArrayList<>();
                for (AutoDiscoveryCache.OreEntry entry : allFoundOres) {
                    if (!registeredBases.contains(entry.blockId)) {
                        needRestartNames.add(entry.blockId);
                    }
                }
                needRestartCount = needRestartNames.size();

                if (needRestartCount > 0) {
                    LOGGER.warn("Compact Ores: {} NEW modded ores found — RESTART REQUIRED:", needRestartCount);
                    for (String name : needRestartNames) {
                        LOGGER.warn("  NEEDS RESTART: {}", name);
                    }
                } else {
                    LOGGER.info("Compact Ores: All discovered ores are already registered. No restart needed.");
                }
            } catch (Exception e) {
                lastError = e.getMessage();
                LOGGER.error("Compact Ores: Modded ore scan FAILED!", e);
            }
        });
    }

    /**
     * Sendet Statusnachricht an Spielerchat wenn Spieler joined.
     * Wird ueber den Server-Executor eingeplant.
     */
    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // The status message is not sent inside the event handler. It is sent from a task passed
        // to the executor returned by m_20194_, and only for ServerPlayer instances.
        Player player = event.getEntity();
        if (player == null) return;
        if (player instanceof ServerPlayer sp) {
            sp.m_20194_().execute(() -> sendStatusToPlayer(sp));
        }
    }

    /** Kurzer Status: OK / Ores fehlen / FEHLER */
    private static void sendStatusToPlayer(ServerPlayer player) {
        // Each ore is classed by whether CompactOreRegistry has a block instance for its resource
        // name.
        int withBlocks = 0;
        int withoutBlocks = 0;
        for (CompactOre ore : CompactOreRegistry.getAllOres()) {
            Block b = CompactOreRegistry.getBlockInstance(ore.getResourceName());
            if (b != null) withBlocks++;
            else withoutBlocks++;
        }

        MutableComponent prefix = Component.m_237113_("[Compact Ores] ").m_130940_(ChatFormatting.AQUA);

        // The checks run in order: a recorded error wins, OK needs no missing blocks and no
        // pending restart, and anything else is partial. For example, 4 of 5 blocks present gives
        // the partial message with the arguments 4 and 5. The hint line follows in every case.
        if (lastError != null) {
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237113_("✗ ").m_7220_(Component.m_237115_("chat.compactores.status.failed")).m_130940_(ChatFormatting.RED)));
        } else if (withoutBlocks <= 0 && needRestartCount <= 0) {
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237113_("✓ ").m_7220_(Component.m_237110_("chat.compactores.status.ok", withBlocks)).m_130940_(ChatFormatting.GREEN)));
        } else {
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237110_("chat.compactores.status.partial", withBlocks, withBlocks + withoutBlocks).m_130940_(ChatFormatting.YELLOW)));
        }
        player.m_213846_(prefix.m_6881_()
            .m_7220_(Component.m_237115_("chat.compactores.status.hint").m_130940_(ChatFormatting.DARK_GRAY)));
    }

    /** Debug-Ausgabe: nur auf Anfrage (/compactores). */
    private static void sendDebugToPlayer(ServerPlayer player) {
        // The detailed report shown for /compactores and /compactores status. Unlike the join
        // status, it names every missing base block.
        MutableComponent prefix = Component.m_237113_("[Compact Ores] ").m_130940_(ChatFormatting.AQUA);

        int withBlocks = 0;
        int withoutBlocks = 0;
        List<String> missingBlockNames = new ArrayList<>();
        for (CompactOre ore : CompactOreRegistry.getAllOres()) {
            Block b = CompactOreRegistry.getBlockInstance(ore.getResourceName());
            if (b != null) withBlocks++;
            else {
                withoutBlocks++;
                missingBlockNames.add(ore.getBaseBlockId());
            }
        }

        // These loops count every Forge registry entry in this mod's namespace, so the figures can
        // be compared with totalRegistered. With 10 ores and 9 blocks, one registration did not
        // take.
        int forgeItems = 0;
        for (Map.Entry<ResourceKey<Item>, Item> entry : ForgeRegistries.ITEMS.getEntries()) {
            if (MOD_ID.equals(entry.getKey().m_135782_().m_135827_())) forgeItems++;
        }
        int forgeBlocks = 0;
        for (Map.Entry<ResourceKey<Block>, Block> entry : ForgeRegistries.BLOCKS.getEntries()) {
            if (MOD_ID.equals(entry.getKey().m_135782_().m_135827_())) forgeBlocks++;
        }

        // Zeile 1: Header
        player.m_213846_(prefix.m_6881_()
            .m_7220_(Component.m_237115_("commands.compactores.status.header").m_130940_(ChatFormatting.GOLD)));

        // Zeile 2: Datenquellen
        player.m_213846_(prefix.m_6881_()
            .m_7220_(Component.m_237110_("commands.compactores.status.sources",
                configOreCount, cacheOreCount, cacheMergedCount,
                jarScanCount, jarMergedCount, phase2RegisteredCount)
            .m_130940_(ChatFormatting.GREEN)));

        // Zeile 2b: Mod-Fingerprint
        player.m_213846_(prefix.m_6881_()
            .m_7220_(Component.m_237113_("Mod fingerprint: " + modChangeInfo).m_130940_(ChatFormatting.GREEN)));

        // Zeile 3: Registry
        player.m_213846_(prefix.m_6881_()
            .m_7220_(Component.m_237110_("commands.compactores.status.registered",
                totalRegistered, forgeBlocks, forgeItems).m_130940_(ChatFormatting.GREEN)));

        // Zeile 4: Aktiv
        player.m_213846_(prefix.m_6881_()
            .m_7220_(Component.m_237110_("commands.compactores.status.active", withBlocks).m_130940_(ChatFormatting.GREEN)));

        // Zeile 5: Scan
        if (scanFoundCount > 0) {
            // This line appears only after a commonSetup scan that found at least one ore-like
            // block.
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237110_("commands.compactores.status.scan", scanFoundCount)
                    .m_130940_(ChatFormatting.GREEN)));
        }

        // Zeile 6: Fehlende Bloecke
        if (withoutBlocks > 0) {
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237110_("commands.compactores.status.missing", withoutBlocks)
                    .m_130940_(ChatFormatting.YELLOW)));
            // The bullet lines carry no prefix, so they read as a continuation of the
            // missing-blocks line above.
            for (String name : missingBlockNames) {
                player.m_213846_(Component.m_237113_("    • " + name).m_130940_(ChatFormatting.YELLOW));
            }
        }

        if (needRestartCount > 0) {
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237110_("commands.compactores.status.need_restart", needRestartCount)
                    .m_130940_(ChatFormatting.YELLOW)));
            for (String name : needRestartNames) {
                player.m_213846_(Component.m_237113_("    • " + name).m_130940_(ChatFormatting.YELLOW));
            }
        }

        if (lastError != null) {
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237110_("commands.compactores.status.error", lastError)
                    .m_130940_(ChatFormatting.RED)));
        }

        // The all-OK line needs all three conditions, so it never appears alongside a missing,
        // restart or error line.
        if (withoutBlocks == 0 && needRestartCount == 0 && lastError == null) {
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237110_("commands.compactores.status.all_ok", withBlocks)
                    .m_130940_(ChatFormatting.GREEN)));
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Bare /compactores and /compactores status both run sendDebugToPlayer. Only reload
        // carries a requires predicate; list and status are open to any source. Each handler
        // passes the source's player to the helper.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("compactores")
            .then(Commands.m_82127_("status")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    sendDebugToPlayer(player);
                    return 1;
                })
            )
            .then(Commands.m_82127_("list")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    return cmdListOres(player);
                })
            )
            .then(Commands.m_82127_("reload")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    return cmdReload(player);
                })
            )
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                sendDebugToPlayer(player);
                return 1;
            })
        );
    }

    /** Alle bekannten Ores anzeigen */
    private static int cmdListOres(ServerPlayer player) {
        MutableComponent prefix = Component.m_237113_("[Compact Ores] ").m_130940_(ChatFormatting.AQUA);

        player.m_213846_(prefix.m_6881_()
            .m_7220_(Component.m_237115_("commands.compactores.list.header").m_130940_(ChatFormatting.GOLD)));

        // Green ✓ marks ores with a block instance and red ✗ marks ores without one. The
        // probability is scaled by 100 and rounded, so 0.125 shows as 13%.
        for (CompactOre ore : CompactOreRegistry.getAllOres()) {
            Block block = CompactOreRegistry.getBlockInstance(ore.getResourceName());
            boolean hasBlock = block != null;
            ChatFormatting color = hasBlock ? ChatFormatting.GREEN : ChatFormatting.RED;
            String status = hasBlock ? "✓" : "✗";
            String info = status + " " + ore.getBaseBlockId()
                + " → " + ore.getResourceName()
                + " [rolls:" + ore.getMinRolls() + "-" + ore.getMaxRolls()
                + ", prob:" + Math.round(ore.getSpawnProbability() * 100.0F) + "%"
                + ", tex:" + (ore.getOreTexture() != null ? "✓" : "✗")
                + ", rock:" + (ore.getRockTexture() != null ? "✓" : "✗")
                + "]";
            player.m_213846_(Component.m_237113_("  " + info).m_130940_(color));
        }

        // The names come from the last commonSetup scan, not from the live registry.
        if (!needRestartNames.isEmpty()) {
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237115_("commands.compactores.list.awaiting_restart").m_130940_(ChatFormatting.YELLOW)));
            for (String name : needRestartNames) {
                player.m_213846_(Component.m_237113_("  ⏳ " + name).m_130940_(ChatFormatting.YELLOW));
            }
        }
        return 1;
    }

    /** Ores neu laden mit sofortiger Anwendung. Nur fuer OPs (Permission Level 2). */
    private static int cmdReload(ServerPlayer player) {
        MutableComponent prefix = Component.m_237113_("[Compact Ores] ").m_130940_(ChatFormatting.AQUA);
        try {
            // Start timing
            long startTime = System.currentTimeMillis();

            // Reload configs from disk
            List<CompactOre> reloaded = ConfigLoader.loadOres();
            int mergedFromCache = 0;
            int mergedFromScan = 0;

            // Merge cached auto-discovered ores
            List<AutoDiscoveryCache.OreEntry> cached = AutoDiscoveryCache.load();
            Set<String> knownBaseIds = new HashSet<>();
            for (CompactOre ore : reloaded) {
                knownBaseIds.add(ore.getBaseBlockId());
            }
            for (AutoDiscoveryCache.OreEntry entry : cached) {
                if (!knownBaseIds.contains(entry.blockId)) {
                    reloaded.add(AutoDiscoveryCache.toCompactOre(entry));
                    knownBaseIds.add(entry.blockId);
                    mergedFromCache++;
                }
            }

            // Rescan registry for any new modded ores
            List<AutoDiscoveryCache.OreEntry> scanned = ModdedOreScanner.scanRegistry();
            // Ores found by the rescan but absent from the config and cache are added to the list.
            // The noBlock count below still reports them, because nothing here creates their
            // blocks.
            for (AutoDiscoveryCache.OreEntry entry : scanned) {
                if (!knownBaseIds.contains(entry.blockId)) {
                    reloaded.add(AutoDiscoveryCache.toCompactOre(entry));
                    knownBaseIds.add(entry.blockId);
                    mergedFromScan++;
                }
            }
            // The cache is overwritten with the raw scan results, not the merged list, so
            // config-only ores are not written into it.
            AutoDiscoveryCache.save(scanned);

            // Hot-reload into all active systems
            compactOres = reloaded;
            CompactOreRegistry.updateOreData(reloaded);
            CompactOreWorldGen.init(reloaded);

            // Regenerate resource pack
            CompactOreResourceGen.invalidateCache();
            resourcePackPath = CompactOreResourceGen.generateResourcePack(reloaded, true);

            // Count successfully applied ores
            int active = 0;
            int noBlock = 0;
            for (CompactOre ore : reloaded) {
                if (CompactOreRegistry.getBlockInstance(ore.getResourceName()) != null) active++;
                else noBlock++;
            }

            // Rebuild creative tab so new items appear in the inventory. The command runs on the
            // server thread, so the client tick rebuilds it on the client thread.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                needsCreativeTabRebuild = true;
            }

            // The elapsed time in milliseconds covers config loading, the registry rescan and pack
            // generation.
            long elapsed = System.currentTimeMillis() - startTime;

            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237115_("commands.compactores.reload.success").m_130940_(ChatFormatting.GREEN)));
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237110_("commands.compactores.reload.details",
                    reloaded.size(), active, mergedFromCache, mergedFromScan, elapsed)
                    .m_130940_(ChatFormatting.GREEN)));
            if (noBlock > 0) {
                player.m_213846_(prefix.m_6881_()
                    .m_7220_(Component.m_237110_("commands.compactores.reload.no_block", noBlock).m_130940_(ChatFormatting.YELLOW)));
            }
            return 1;
        } catch (Exception e) {
            player.m_213846_(prefix.m_6881_()
                .m_7220_(Component.m_237110_("commands.compactores.reload.error", e.getMessage()).m_130940_(ChatFormatting.RED)));
            LOGGER.error("Compact Ores reload failed", e);
            // A return value of 0 marks the command as failed to the dispatcher, while 1 marks
            // success elsewhere.
            return 0;
        }
    }

    private void addPackFinders(AddPackFindersEvent event) {
        // When phase 2 ores exist, they are merged into compactOres by base block id before the
        // pack is offered, so the pack includes their assets.
        List<CompactOre> phase2 = CompactOreRegistry.getPhase2Ores();
        if (!phase2.isEmpty()) {
            Set<String> knownBaseIds = new HashSet<>();
            for (CompactOre ore : compactOres) {
                knownBaseIds.add(ore.getBaseBlockId());
            }
            int merged = 0;
            for (CompactOre ore : phase2) {
                if (!knownBaseIds.contains(ore.getBaseBlockId())) {
                    compactOres.add(ore);
                    knownBaseIds.add(ore.getBaseBlockId());
                    merged++;
                }
            }
            CompactOreRegistry.mergePhase2Ores();
            // This counts every phase 2 ore, including ones skipped as already known. For example,
            // 3 phase 2 ores with 1 already present give phase2RegisteredCount 3 and merged 2.
            phase2RegisteredCount = phase2.size();
            totalRegistered = compactOres.size();
            LOGGER.info("Phase 2 merged: {} new ores from registry scan (total: {})", merged, totalRegistered);
            // Regeneration uses the one-argument overload, without the force flag passed by the
            // constructor and cmdReload.
            resourcePackPath = CompactOreResourceGen.generateResourcePack(compactOres);
            LOGGER.info("Resource pack regenerated with {} ores (including Phase 2)", compactOres.size());
        }

        // No pack is offered when generation gave no path. The pack id is fixed, and the resources
        // lambda reads the static path when it is invoked, not when the source is added.
        if (resourcePackPath != null) {
            event.addRepositorySource(consumer -> {
                Pack pack = Pack.m_245429_(
                    "compactores_generated",
                    Component.m_237113_("Compact Ores Port Generated"),
                    true,
                    id -> new PathPackResources(id, resourcePackPath, true),
                    event.getPackType(),
                    Pack.Position.BOTTOM,
                    PackSource.f_10528_
                );
                // The result of m_245429_ is null-checked, and the pack is passed to the consumer
                // only when one was built.
                if (pack != null) {
                    consumer.accept(pack);
                }
            });
        }
    }

    @SubscribeEvent
    public void onBlockBroken(BlockEvent.BreakEvent event) {
        // Extra drops are computed only on a server-side ServerLevel and only for CompactOreBlock.
        // Blocks whose ore data is flagged isUseGetDrops are left to that other drop path.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        BlockState state = event.getState();
        Block block = state.m_60734_();
        if (!(block instanceof CompactOreBlock compactBlock)) return;
        if (compactBlock.getOreData().isUseGetDrops()) return;

        Player player = event.getPlayer();
        // Drops are skipped when player.m_7500_() is true or when the block reports that the
        // player cannot harvest it.
        if (player.m_7500_()) return;
        if (!compactBlock.canPlayerHarvest(player)) return;

        Block baseBlock = compactBlock.getBaseBlock();
        if (baseBlock == null) return;

        BlockPos pos = event.getPos();
        ItemStack tool = player.m_21205_();
        BlockState baseState = baseBlock.m_49966_();

        // Each roll asks the base block's default state for its drops with the player's held tool
        // and spawns them at the broken position. For example, 3 rolls of a base block dropping
        // one item yield three separate stacks.
        int rolls = compactBlock.getRandomRolls();
        for (int i = 0; i < rolls; i++) {
            List<ItemStack> thisRoll = Block.m_49874_(baseState, serverLevel, pos, null, player, tool);
            for (ItemStack drop : thisRoll) {
                Block.m_49840_(serverLevel, pos, drop);
            }
        }
    }

    /**
     * Returns the live list, not a copy. Later appends or replacements done by this class are
     * visible through it, depending on when it was fetched.
     */
    public static List<CompactOre> getCompactOres() {
        return compactOres;
    }

    /**
     * Applies a new ore list like cmdReload, but also reprocesses loaded chunks and does not
     * regenerate the resource pack.
     */
    public static void hotReload(List<CompactOre> newOres) {
        compactOres = newOres;
        CompactOreRegistry.updateOreData(newOres);
        CompactOreWorldGen.init(newOres);

        // Re-process already-loaded chunks on the server thread
        try {
            // Chunk reprocessing is skipped when no server is returned. Otherwise it runs later as
            // a task on the server, and both scheduling and execution failures are only logged.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                server.execute(() -> {
                    try {
                        CompactOreWorldGen.reprocessLoadedChunks(server);
                    } catch (Exception e) {
                        LOGGER.warn("Failed to reprocess loaded chunks", e);
                    }
                });
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to schedule chunk reprocessing", e);
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            needsCreativeTabRebuild = true;
        }
        LOGGER.info("Compact Ores Port: Hot-reloaded {} ores", newOres.size());
    }

    /** Rebuild the custom Compact Ores creative tab (client-side). */
    @OnlyIn(Dist.CLIENT)
    public static void rebuildCreativeTab() {
        // Returns early when the client instance or its f_91073_ field is null. The display
        // parameters are built from values read through that field and f_91074_.
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return;
        FeatureFlagSet flags = mc.f_91073_.m_246046_();
        boolean perms = mc.f_91074_ != null && mc.f_91074_.m_36337_();
        HolderLookup.Provider holders = mc.f_91073_.m_9598_();
        CreativeModeTab.ItemDisplayParameters params =
            new CreativeModeTab.ItemDisplayParameters(flags, perms, holders);
        try {
            // Rebuild our custom tab directly
            COMPACT_ORES_TAB.get().m_269498_(params);
        } catch (Exception e) {
            LOGGER.warn("Failed to rebuild compact ores tab directly", e);
        }
        // Also rebuild all registered creative tabs
        try {
            for (CreativeModeTab tab : BuiltInRegistries.f_279662_) {
                tab.m_269498_(params);
            }
        } catch (Exception ignored) {}

        // The flag is cleared even if either rebuild threw, so a failed rebuild is not retried
        // until someone sets the flag again.
        needsCreativeTabRebuild = false;
        LOGGER.info("Compact Ores Port: Creative tabs rebuilt ({} ores)", CompactOreRegistry.getAllOres().size());
    }
}
