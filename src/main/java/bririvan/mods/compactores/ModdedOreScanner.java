package bririvan.mods.compactores;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scans loaded mod JARs for ore-like blocks and generates default TOML configs
 * for any ores not already covered by existing configs.
 */
public class ModdedOreScanner {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final TagKey<Block> FORGE_ORES_TAG =
            TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores"));

    /**
     * Scan all mod JARs in the mods directory for ore-like blocks.
     *
     * @return list of detected ore entries
     */
    public static List<AutoDiscoveryCache.OreEntry> scanModJars() {
        // Reads blockstate file names straight from jar entries instead of the registry. Only the
        // name heuristic applies here, because no Block objects exist to check tags on.
        List<AutoDiscoveryCache.OreEntry> results = new ArrayList<>();
        // Shared across all jars, so when two jars contain the same id, the first jar listed wins.
        Set<String> seenIds = new HashSet<>();
        int scannedJars = 0;
        int skippedJars = 0;

        // Build set of loaded mod IDs for filtering JAR entries
        Set<String> loadedModIds = new HashSet<>();
        for (IModInfo modInfo : ModList.get().getMods()) {
            loadedModIds.add(modInfo.getModId());
        }

        Path modsDir = FMLPaths.MODSDIR.get();
        LOGGER.info("JAR scan: mods directory = {}", modsDir);
        if (!Files.isDirectory(modsDir)) {
            LOGGER.warn("JAR scan: mods directory not found!");
            return results;
        }

        try (DirectoryStream<Path> jarStream = Files.newDirectoryStream(modsDir, "*.jar")) {
            for (Path jarPath : jarStream) {
                // A jar that cannot be opened or read is logged, counted as skipped, and the scan
                // moves on.
                try (ZipFile zip = new ZipFile(jarPath.toFile())) {
                    Set<String> modsInThisJar = new HashSet<>();

                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String name = entry.getName();

                        // Cheap string checks before splitting. Most jar entries are classes or
                        // textures.
                        if (!name.startsWith("assets/")
                                || !name.endsWith(".json")
                                || !name.contains("/blockstates/")) {
                            continue;
                        }

                        // assets/{namespace}/blockstates/{name}.json
                        String[] parts = name.split("/");
                        // Exactly four segments, so nested files such as
                        // "assets/mod/blockstates/sub/x.json" are rejected.
                        if (parts.length != 4 || !"assets".equals(parts[0]) || !"blockstates".equals(parts[2])) {
                            continue;
                        }

                        String modId = parts[1];
                        // Strips the ".json" suffix that the filter above guarantees:
                        // "tin_ore.json" becomes "tin_ore".
                        String blockName = parts[3].substring(0, parts[3].length() - 5);

                        // Skip vanilla and already-handled mods
                        if ("minecraft".equals(modId) || "forge".equals(modId)
                                || "compactores".equals(modId)) {
                            continue;
                        }

                        // Skip if not a loaded mod
                        if (!loadedModIds.contains(modId)) {
                            // Drops namespaces that are not a loaded mod id, for example
                            // resource-only namespaces bundled inside a jar.
                            continue;
                        }

                        // Name heuristic only for JAR scan
                        if (!isLikelyOreByName(blockName)) {
                            continue;
                        }

                        String fullId = modId + ":" + blockName;
                        if (seenIds.contains(fullId)) {
                            continue;
                        }
                        seenIds.add(fullId);

                        String oreTexture = modId + ":block/" + blockName;
                        String rockTexture = guessRockTexture(new ResourceLocation(fullId));
                        results.add(new AutoDiscoveryCache.OreEntry(fullId, oreTexture, rockTexture));
                        modsInThisJar.add(modId);

                        LOGGER.info("JAR scan: found ore '{}' in {}", fullId, jarPath.getFileName());
                    }

                    // A jar whose ores were all already seen in earlier jars counts as skipped,
                    // not scanned.
                    if (!modsInThisJar.isEmpty()) {
                        scannedJars++;
                    } else {
                        skippedJars++;
                    }
                } catch (Exception e) {
                    LOGGER.debug("Failed to scan {}: {}", jarPath.getFileName(), e.getMessage());
                    skippedJars++;
                }
            }
        } catch (IOException e) {
            // A listing failure keeps whatever was collected before it and still returns a list.
            LOGGER.warn("Failed to list mods directory: {}", e.getMessage());
        }

        LOGGER.info("Compact Ores JAR scan: found {} ore-like blocks from {} JARs ({} without ores)",
                results.size(), scannedJars, skippedJars);
        return results;
    }

    /**
     * Scan registry for ore-like blocks (tag + name heuristic).
     *
     * @return list of detected ore entries
     */
    public static List<AutoDiscoveryCache.OreEntry> scanRegistry() {
        List<AutoDiscoveryCache.OreEntry> results = new ArrayList<>();
        int tagHits = 0;
        int nameHits = 0;
        int skipped = 0;

        for (Map.Entry<ResourceKey<Block>, Block> entry : ForgeRegistries.BLOCKS.getEntries()) {
            ResourceLocation blockId = entry.getKey().m_135782_();
            Block block = entry.getValue();

            String modId = blockId.m_135827_();
            // Unlike the jar scan, "forge" blocks are not excluded here.
            if ("minecraft".equals(modId) || "compactores".equals(modId)) {
                continue;
            }

            boolean isOre = false;
            String reason = "";

            // Check forge:ores tag first
            try {
                // If the tag check throws, the block falls through to the name heuristic instead
                // of failing the scan.
                if (block.m_49966_().m_204336_(FORGE_ORES_TAG)) {
                    isOre = true;
                    reason = "forge:ores tag";
                    tagHits++;
                }
            } catch (Exception ignored) {
            }

            // Fallback: name heuristic with internal filtering
            if (!isOre && isLikelyOreByName(blockId.m_135815_())) {
                isOre = true;
                reason = "name heuristic";
                nameHits++;
            }

            if (!isOre) {
                skipped++;
                continue;
            }

            String fullId = blockId.toString();
            String oreTexture = modId + ":block/" + blockId.m_135815_();
            String rockTexture = guessRockTexture(blockId);
            results.add(new AutoDiscoveryCache.OreEntry(fullId, oreTexture, rockTexture));
            LOGGER.debug("Detected ore: {} ({})", fullId, reason);
        }

        LOGGER.info("Compact Ores scan: {} ores detected ({} by tag, {} by name), {} blocks skipped",
                results.size(), tagHits, nameHits, skipped);
        return results;
    }

    /**
     * Scan the block registry for ore blocks that are not covered by existing configs.
     *
     * @param existingOreIds set of block IDs already in CompactOreRegistry
     * @return number of new config files generated
     */
    public static int scanAndGenerateConfigs(Set<String> existingOreIds) {
        // Uses only the registry scan; jar-scan results do not feed this path.
        List<AutoDiscoveryCache.OreEntry> allFound = scanRegistry();
        return generateMissingConfigs(allFound, existingOreIds);
    }

    /**
     * Check if a block path name looks like an ore by naming convention.
     * Filters out common non-ore blocks (storage, machines, pipes and similar).
     * Used by both JAR scan (mod IDs from zip) and registry scan (mod IDs from registry).
     */
    public static boolean isLikelyOreByName(String path) {
        // Ancient Debris is treated as an ore (no _ore suffix)
        if ("ancient_debris".equals(path)) {
            return true;
        }

        // Mineral sand blocks (e.g. natural_iron_mineral_sand, metallic_mineral_sand)
        if (path.contains("mineral_sand")) {
            return true;
        }

        // Must match ore naming pattern
        // Covers: *_ore, *_ores, ore_*, *_ore_*, *_ores_*
        if (!path.endsWith("_ore") && !path.endsWith("_ores")
                && !path.startsWith("ore_") && !path.contains("_ore_") && !path.contains("_ores_")) {
            // All filters below are plain substring tests. "press" rejects "compressed_iron_ore",
            // and "miner" rejects "raw_mineral_ore".
            return false;
        }

        // Filter out common non-ore blocks by substring
        return !path.contains("storage") && !path.contains("crusher") && !path.contains("grinder")
                && !path.contains("washer") && !path.contains("miner") && !path.contains("machine")
                && !path.contains("drill") && !path.contains("pump") && !path.contains("scanner")
                && !path.contains("detector") && !path.contains("processor")
                && !path.contains("smelter") && !path.contains("furnace")
                && !path.contains("macerator") && !path.contains("centrifuge")
                && !path.contains("electrolyzer") && !path.contains("press")
                && !path.contains("extractor") && !path.contains("compressor")
                && !path.contains("mixer") && !path.contains("hammer") && !path.contains("bench")
                && !path.contains("table") && !path.contains("station")
                && !path.contains("generator") && !path.contains("boiler")
                && !path.contains("controller") && !path.contains("conveyor")
                && !path.contains("sensor") && !path.contains("filter")
                && !path.contains("pipe") && !path.contains("cable")
                && !path.contains("hatch") && !path.contains("bus")
                && !path.contains("casing") && !path.contains("coil");
    }

    /**
     * Determine if a block is likely an ore by tag or name.
     */
    public static boolean isLikelyOre(Block block, ResourceLocation blockId) {
        try {
            if (block.m_49966_().m_204336_(FORGE_ORES_TAG)) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return isLikelyOreByName(blockId.m_135815_());
    }

    /**
     * Generate default config files for ores that are not in any existing config.
     * Groups unconfigured ores by their source mod ID so each mod keeps its own file.
     */
    public static int generateMissingConfigs(List<AutoDiscoveryCache.OreEntry> discoveredOres,
                                              Set<String> existingOreIds) {
        Path configDir = FMLPaths.CONFIGDIR.get().resolve("compactores");

        // Collect mod IDs that already have a config file
        Set<String> modsWithConfig = new HashSet<>();
        // Seeded ids are always treated as configured, so their ores never get a generated file.
        modsWithConfig.add("minecraft"); // builtin ores, always excluded
        modsWithConfig.add("_global");
        if (Files.exists(configDir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(configDir, "*.toml")) {
                for (Path file : stream) {
                    // The file name minus ".toml" is taken as a mod id. Any existing file blocks
                    // all new ores for that mod until the file is deleted.
                    modsWithConfig.add(file.getFileName().toString().replace(".toml", ""));
                }
            } catch (IOException e) {
                LOGGER.warn("Failed to list config dir", e);
            }
        }

        // Group unconfigured ores by mod ID
        Map<String, List<AutoDiscoveryCache.OreEntry>> newOresByMod = new LinkedHashMap<>();
        for (AutoDiscoveryCache.OreEntry entry : discoveredOres) {
            if (existingOreIds.contains(entry.blockId)) continue;
            // An id without a colon is grouped as "minecraft" and is then skipped by the check
            // below.
            String modId = entry.blockId.contains(":")
                    ? entry.blockId.substring(0, entry.blockId.indexOf(':'))
                    : "minecraft";
            // Skip ores from mods that already have a config file
            if (modsWithConfig.contains(modId)) continue;
            newOresByMod.computeIfAbsent(modId, k -> new ArrayList<>()).add(entry);
        }

        // Returns before creating the directory when there is nothing to write.
        if (newOresByMod.isEmpty()) return 0;

        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            LOGGER.error("Cannot create config directory", e);
            return 0;
        }

        int written = 0;
        for (Map.Entry<String, List<AutoDiscoveryCache.OreEntry>> e : newOresByMod.entrySet()) {
            String modId = e.getKey();
            List<AutoDiscoveryCache.OreEntry> ores = e.getValue();
            // One file per mod. Only mods without an existing file reach this point.
            Path cfgFile = configDir.resolve(modId + ".toml");

            StringBuilder sb = new StringBuilder();
            sb.append("# Auto-generated by Compact Ores Port\n");
            sb.append("# Mod: ").append(modId).append("\n");
            sb.append("# Edit as needed. Delete this file to regenerate.\n\n");

            for (AutoDiscoveryCache.OreEntry ore : ores) {
                // The block id is quoted as the table key because it contains a colon.
                sb.append("[\"").append(ore.blockId).append("\"]\n");
                sb.append("oreTexture = \"").append(ore.oreTexture).append("\"\n");
                // guessRockTexture never returns null, so scanner output always gets this line.
                if (ore.rockTexture != null) {
                    sb.append("rockTexture = \"").append(ore.rockTexture).append("\"\n");
                }
                sb.append('\n');
            }

            try {
                // A failed write is logged and not counted. The return value is the number of
                // files actually written.
                Files.writeString(cfgFile, sb.toString());
                written++;
                LOGGER.info("Compact Ores: Generated config for {} ({} ores)", modId, ores.size());
            } catch (IOException ex) {
                LOGGER.error("Failed to write config for {}", modId, ex);
            }
        }

        return written;
    }

    /**
     * Get all block IDs currently registered as compact ores.
     */
    public static Set<String> getConfiguredOreIds() {
        Set<String> ids = new HashSet<>();
        for (CompactOre ore : CompactOreRegistry.getAllOres()) {
            ids.add(ore.getBaseBlockId());
        }
        return ids;
    }

    /**
     * Guess a stone texture for an ore based on naming patterns.
     */
    public static String guessRockTexture(ResourceLocation blockId) {
        // Checks run in order and the first match wins: "deepslate_nether_gold_ore" gets
        // deepslate, not netherrack.
        String path = blockId.m_135815_();
        if (path.contains("deepslate")) {
            return "minecraft:block/deepslate";
        }
        // Nether ores use netherrack as rock
        if (path.contains("nether") || path.contains("netherrack")) {
            return "minecraft:block/netherrack";
        }
        // End ores use end_stone as rock, not regular stone
        if (path.contains("end_stone") || path.startsWith("end_")) {
            // Only a leading "end_" counts. "blend_ore" contains "end_" but does not start with
            // it, so it falls through.
            return "minecraft:block/end_stone";
        }
        // Basalt/granite/stone variant ores use their stone variant as rock
        if (path.contains("blackstone")) {
            return "minecraft:block/blackstone";
        }
        // Red granite has its own check but gets the same plain granite texture.
        if (path.startsWith("red_granite_") || path.contains("_red_granite_")) {
            return "minecraft:block/granite";
        }
        if (path.startsWith("granite_") || path.contains("_granite_") || path.contains("granitic")) {
            return "minecraft:block/granite";
        }
        if (path.startsWith("diorite_") || path.contains("_diorite_")) {
            return "minecraft:block/diorite";
        }
        if (path.startsWith("andesite_") || path.contains("_andesite_")) {
            return "minecraft:block/andesite";
        }
        if (path.startsWith("marble_") || path.contains("_marble_")) {
            // Marble ores are given calcite as their rock texture.
            return "minecraft:block/calcite";
        }
        if (path.startsWith("tuff_") || path.contains("_tuff_")) {
            return "minecraft:block/tuff";
        }
        if (path.contains("basalt") || path.contains("basaltic")) {
            return "minecraft:block/basalt_side";
        }
        // Sand and gravel based ores
        if (path.contains("red_sand")) {
            return "minecraft:block/red_sand";
        }
        if (path.contains("sand")) {
            return "minecraft:block/sand";
        }
        if (path.contains("gravel")) {
            return "minecraft:block/gravel";
        }
        // Stone is the fallback, so this method never returns null.
        return "minecraft:block/stone";
    }
}
