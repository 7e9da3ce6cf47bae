/*
 * Loads the compact ore definitions from the TOML files in the game config's compactores folder
 * and turns them into a sorted list of CompactOre. On a first run, when that folder is absent,
 * default files named in a bundled list are copied into it. Each file is parsed by ConfigFile. The
 * global sections of all files are merged into one map, and every ore becomes one OreBuilder that
 * receives the merged global values, then its own file's local values, then its own entries.
 * Repeated ore ids and ores whose namespace mod is not loaded are dropped.
 */
package bririvan.mods.compactores.config;

import bririvan.mods.compactores.CompactOre;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigLoader {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Subfolder name resolved against the Forge config directory.
     */
    private static final String CONFIG_DIR = "compactores";

    /**
     * Load all ore configs from {gameDir}/config/compactores/*.toml files.
     * Returns the full list of ores, sorted.
     */
    public static List<CompactOre> loadOres() {
        Path configDir = FMLPaths.CONFIGDIR.get().resolve(CONFIG_DIR);

        // 1. Extract default configs if config directory doesn't exist
        if (!Files.exists(configDir)) {
            // Extraction depends only on the folder being absent, so an existing but empty folder
            // stays empty and loading yields no ores.
            extractDefaultConfigs(configDir);
        }

        // 2. Read all .toml files
        List<ConfigFile> configFiles = new ArrayList<>();
        // The glob matches only .toml files directly inside the folder; subfolders are not
        // searched.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(configDir, "*.toml")) {
            for (Path file : stream) {
                configFiles.add(new ConfigFile(file));
            }
        } catch (IOException e) {
            LOGGER.error("Failed to read config directory: {}", configDir, e);
            // A failure while listing the folder discards every file already parsed and returns an
            // empty list.
            return Collections.emptyList();
        }

        // 3. Merge global config from all files (later files override earlier ones)
        Map<String, Object> globalSettings = new HashMap<>();
        for (ConfigFile cf : configFiles) {
            if (cf.hasGlobalConfig()) {
                // putAll lets a key from a later file replace the same key from an earlier one,
                // and "later" means directory-stream order, which the stream does not sort.
                globalSettings.putAll(cf.getGlobalConfig());
            }
        }

        // 4. Collect ore definitions, skipping duplicates
        List<CompactOre> result = new ArrayList<>();
        Set<String> seenOres = new HashSet<>();

        for (ConfigFile cf : configFiles) {
            Map<String, Object> localConfig = cf.getLocalConfig();
            for (Map.Entry<String, Map<String, Object>> entry : cf.getOres().entrySet()) {
                String oreId = entry.getKey();
                Map<String, Object> oreConfig = entry.getValue();

                // The first file to define an id keeps it. Ids are already resolved by ConfigFile,
                // so "tin_ore" in one file and "minecraft:tin_ore" in another count as the same
                // ore.
                if (seenOres.contains(oreId)) {
                    LOGGER.warn("Duplicate ore definition: {} (skipping)", oreId);
                    continue;
                }

                // Check if mod is loaded: extract the namespace as modid
                String modId = oreId.contains(":") ? oreId.substring(0, oreId.indexOf(':')) : "minecraft";
                // The namespace before the first colon is treated as a mod id, e.g.
                // "examplemod:tin_ore" gives "examplemod". The "minecraft" namespace is always
                // accepted.
                if (!"minecraft".equals(modId) && !ModList.get().isLoaded(modId)) {
                    LOGGER.debug("Skipping ore {} - mod {} is not loaded", oreId, modId);
                    continue;
                }

                // The id is recorded only after the mod check passes; any later repeat of it is
                // then skipped.
                seenOres.add(oreId);

                // Each ore gets a fresh builder. The three calls feed separate global, local and
                // per-ore setters, so a key set at every level reaches the builder three times.
                OreBuilder builder = new OreBuilder(oreId);
                applyGlobal(builder, globalSettings);
                applyLocal(builder, localConfig, cf.getFileName());
                applyOre(builder, oreConfig, cf.getFileName());

                CompactOre ore = builder.build();
                result.add(ore);
                LOGGER.debug("Loaded compact ore: {}", ore);
            }
        }

        // Sort
        Collections.sort(result);

        LOGGER.info("Compact Ores Port: Loaded {} ore types from config", result.size());
        return result;
    }

    private static void applyGlobal(OreBuilder builder, Map<String, Object> global) {
        // Numeric keys go through toInt/toFloat and accept numbers or numeric strings. Boolean
        // keys are cast directly, so a string such as "true" throws ClassCastException, and
        // nothing in loadOres catches it.
        if (global.containsKey("minRolls")) builder.globalMinRolls(toInt(global.get("minRolls")));
        if (global.containsKey("maxRolls")) builder.globalMaxRolls(toInt(global.get("maxRolls")));
        if (global.containsKey("spawnProbability")) builder.globalSpawnProbability(toFloat(global.get("spawnProbability")));
        if (global.containsKey("generateTexture")) builder.globalGenerateTexture((Boolean) global.get("generateTexture"));
        if (global.containsKey("maxOreLayerColorDiff")) builder.globalMaxOreLayerColorDiff(toInt(global.get("maxOreLayerColorDiff")));
        if (global.containsKey("retrogen")) builder.globalRetrogen((Boolean) global.get("retrogen"));
        if (global.containsKey("useGetDrops")) builder.globalUseGetDrops((Boolean) global.get("useGetDrops"));
        if (global.containsKey("lateGeneration")) builder.globalLateGeneration((Boolean) global.get("lateGeneration"));
    }

    private static void applyLocal(OreBuilder builder, Map<String, Object> local, String fileName) {
        if (local.containsKey("minRolls")) builder.localMinRolls(toInt(local.get("minRolls")));
        if (local.containsKey("maxRolls")) builder.localMaxRolls(toInt(local.get("maxRolls")));
        if (local.containsKey("spawnProbability")) builder.localSpawnProbability(toFloat(local.get("spawnProbability")));
        if (local.containsKey("generateTexture")) builder.localGenerateTexture((Boolean) local.get("generateTexture"));
        if (local.containsKey("maxOreLayerColorDiff")) builder.localMaxOreLayerColorDiff(toInt(local.get("maxOreLayerColorDiff")));
        if (local.containsKey("retrogen")) builder.localRetrogen((Boolean) local.get("retrogen"));
        if (local.containsKey("useGetDrops")) builder.localUseGetDrops((Boolean) local.get("useGetDrops"));
        if (local.containsKey("lateGeneration")) builder.localLateGeneration((Boolean) local.get("lateGeneration"));
        // Texture keys exist only at the local and ore levels, and both resolve their namespace
        // against the defining file's name.
        if (local.containsKey("oreTexture")) builder.localOreTexture(resolveTextureLoc(local.get("oreTexture").toString(), fileName));
        if (local.containsKey("rockTexture")) builder.localRockTexture(resolveTextureLoc(local.get("rockTexture").toString(), fileName));
    }

    private static void applyOre(OreBuilder builder, Map<String, Object> ore, String fileName) {
        // Same keys as the other levels, routed to the per-ore setters.
        if (ore.containsKey("minRolls")) builder.minRolls(toInt(ore.get("minRolls")));
        if (ore.containsKey("maxRolls")) builder.maxRolls(toInt(ore.get("maxRolls")));
        if (ore.containsKey("spawnProbability")) builder.spawnProbability(toFloat(ore.get("spawnProbability")));
        if (ore.containsKey("generateTexture")) builder.generateTexture((Boolean) ore.get("generateTexture"));
        if (ore.containsKey("maxOreLayerColorDiff")) builder.maxOreLayerColorDiff(toInt(ore.get("maxOreLayerColorDiff")));
        if (ore.containsKey("retrogen")) builder.retrogen((Boolean) ore.get("retrogen"));
        if (ore.containsKey("useGetDrops")) builder.useGetDrops((Boolean) ore.get("useGetDrops"));
        if (ore.containsKey("lateGeneration")) builder.lateGeneration((Boolean) ore.get("lateGeneration"));
        if (ore.containsKey("oreTexture")) builder.oreTexture(resolveTextureLoc(ore.get("oreTexture").toString(), fileName));
        if (ore.containsKey("rockTexture")) builder.rockTexture(resolveTextureLoc(ore.get("rockTexture").toString(), fileName));
    }

    /**
     * Resolve a texture location:
     * - Starts with ':' -> file name is used as the namespace
     * - No ':' at all -> minecraft:loc
     * - Otherwise the location is used as is
     */
    private static String resolveTextureLoc(String loc, String fileName) {
        // A file named examplemod.toml has fileName "examplemod", so ":block/tin" becomes
        // "examplemod:block/tin", "block/stone" becomes "minecraft:block/stone", and "a:b" is kept
        // as is.
        if (loc.startsWith(":")) {
            return fileName + loc;
        } else if (!loc.contains(":")) {
            return "minecraft:" + loc;
        }
        return loc;
    }

    private static int toInt(Object o) {
        // Numbers are narrowed with intValue, so 2.7 becomes 2. Any other value is parsed from its
        // text and throws NumberFormatException if the text is not an integer.
        if (o instanceof Number) return ((Number) o).intValue();
        return Integer.parseInt(o.toString());
    }

    private static float toFloat(Object o) {
        // Same conversion as toInt, but for float, e.g. "0.5" parses to 0.5f.
        if (o instanceof Number) return ((Number) o).floatValue();
        return Float.parseFloat(o.toString());
    }

    /**
     * Extract default config files from JAR resources to config directory.
     */
    private static void extractDefaultConfigs(Path configDir) {
        try {
            // The folder is created before the list is read, so if the list is missing the empty
            // folder still exists and later runs skip extraction.
            Files.createDirectories(configDir);

            // Read list of default config files
            String[] defaultFiles;
            try (InputStream is = ConfigLoader.class.getResourceAsStream(
                    "/assets/compactores/default_config/modid_list.txt")) {
                // getResourceAsStream returns null when the resource is absent from the classpath.
                if (is == null) {
                    LOGGER.error("Cannot find default_config/modid_list.txt in JAR");
                    return;
                }
                // Decoded with the platform default charset, then split on LF or CRLF so either
                // line ending works.
                String content = new String(is.readAllBytes());
                defaultFiles = content.split("\\r?\\n");
            }

            for (String modId : defaultFiles) {
                modId = modId.trim();
                // Blank lines, and lines left blank after trimming, are ignored.
                if (modId.isEmpty()) continue;

                // Each listed id names a bundled file configs/<id>.toml, which is copied as
                // <id>.toml.
                String resourcePath = "/assets/compactores/default_config/configs/" + modId + ".toml";
                try (InputStream is = ConfigLoader.class.getResourceAsStream(resourcePath)) {
                    if (is != null) {
                        Path target = configDir.resolve(modId + ".toml");
                        // REPLACE_EXISTING overwrites a file with the same name instead of
                        // failing.
                        Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING);
                        LOGGER.info("Extracted default config: {}", target.getFileName());
                    } else {
                        LOGGER.warn("Default config not found in JAR: {}", resourcePath);
                    }
                }
            }
        } catch (IOException e) {
            // Extraction errors are only logged, and loadOres then goes on to list the folder
            // anyway.
            LOGGER.error("Failed to extract default configs", e);
        }
    }

}
