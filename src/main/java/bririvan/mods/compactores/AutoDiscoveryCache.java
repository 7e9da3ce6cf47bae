/*
 * Persists two JSON files under the game's config directory: a list of scanned ore entries and a
 * map from installed mod ids to their versions. load and save round-trip the ore list through
 * Gson, and toCompactOre turns each stored entry into a CompactOre with fixed default settings.
 * checkModsChanged compares the saved mod map with the live mod list and reports how many mods
 * were added, updated or removed. Read failures are logged and return empty results, so a corrupt
 * file looks the same as a missing one; write failures are logged and swallowed. checkModsChanged
 * never writes the fingerprint itself, so a caller must call saveModFingerprint after acting on a
 * change, or the same change is reported again on the next check.
 */
package bririvan.mods.compactores;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Saves/loads scanned ore data to a JSON cache file.
 *
 * Cache file: config/compactores/_auto_discovered.json
 */
public class AutoDiscoveryCache {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Pretty printing keeps both cache files readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
     * builds OreEntry objects rather than generic maps.
     */
    private static final Type LIST_TYPE = new TypeToken<List<OreEntry>>(){}.getType();

    /**
     * Simple serializable ore entry for JSON storage.
     */
    public static class OreEntry {
        public String blockId;
        public String oreTexture;
        public String rockTexture;

        /**
         * Gson can use this no-arg constructor to instantiate entries; any field missing from the
         * JSON stays null.
         */
        public OreEntry() {}

        public OreEntry(String blockId, String oreTexture, String rockTexture) {
            this.blockId = blockId;
            this.oreTexture = oreTexture;
            this.rockTexture = rockTexture;
        }
    }

    /**
     * Get the cache file path.
     */
    private static Path getCachePath() {
        // Resolves to config/compactores/_auto_discovered.json inside the running instance's
        // config directory.
        return FMLPaths.CONFIGDIR.get().resolve("compactores").resolve("_auto_discovered.json");
    }

    /**
     * Load cached auto-discovered ores.
     * @return list of entries, or empty list if no cache exists
     */
    public static List<OreEntry> load() {
        Path path = getCachePath();
        if (!Files.exists(path)) {
            LOGGER.debug("No auto-discovery cache found at {}", path);
            return Collections.emptyList();
        }

        try {
            String json = Files.readString(path);
            List<OreEntry> entries = GSON.fromJson(json, LIST_TYPE);
            // Gson returns null for an empty file, and an empty list is treated the same as no
            // cache, so both fall through to the empty result and the caller rescans.
            if (entries != null && !entries.isEmpty()) {
                LOGGER.info("Compact Ores: Loaded {} auto-discovered ores from cache", entries.size());
                return entries;
            }
        } catch (Exception e) {
            // Catching Exception rather than only IOException also covers malformed JSON, which
            // Gson reports as an unchecked exception.
            LOGGER.warn("Failed to read auto-discovery cache (will re-scan): {}", e.getMessage());
        }

        return Collections.emptyList();
    }

    /**
     * Save scanned ore entries to the cache file.
     */
    public static void save(List<OreEntry> entries) {
        Path path = getCachePath();
        try {
            // Creates config/compactores on the first save and does nothing if it already exists.
            Files.createDirectories(path.getParent());
            String json = GSON.toJson(entries, LIST_TYPE);
            // With no open options, writeString creates the file or truncates an existing one, so
            // each save replaces the whole cache.
            Files.writeString(path, json);
            LOGGER.info("Compact Ores: Saved {} auto-discovered ores to cache", entries.size());
        } catch (IOException e) {
            LOGGER.error("Failed to write auto-discovery cache", e);
        }
    }

    /**
     * Convert an OreEntry to a CompactOre.
     */
    public static CompactOre toCompactOre(OreEntry entry) {
        // The colon in the block id becomes a double underscore, so "minecraft:iron_ore" yields
        // "compactore__minecraft__iron_ore".
        String resourceName = "compactore__" + entry.blockId.replace(":", "__");
        // Following CompactOre's constructor order, the last two flags set useGetDrops to true and
        // lateGeneration to false.
        return new CompactOre(
            entry.blockId,
            resourceName,
            3,          // minRolls (default)
            5,          // maxRolls (default)
            0.1f,       // spawnProbability (default)
            entry.oreTexture,
            entry.rockTexture,
            true,       // generateTexture
            -3,         // maxOreLayerColorDiff
            true,       // retrogen
            true,
            false
        );
    }

    // ========================================================================
    // Mod Fingerprint — tracks which mods are installed so we can detect changes
    // ========================================================================

    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>(){}.getType();

    private static Path getFingerprintPath() {
        return FMLPaths.CONFIGDIR.get().resolve("compactores").resolve("_mod_fingerprint.json");
    }

    /**
     * Build a fingerprint of currently installed mods.
     * @return map of modId → version for all loaded mods
     */
    public static Map<String, String> buildCurrentFingerprint() {
        // A TreeMap keeps mod ids sorted, so the saved JSON lists them in a stable order from run
        // to run.
        Map<String, String> fp = new TreeMap<>();
        for (IModInfo modInfo : ModList.get().getMods()) {
            // Skipping these ids means that updating only the game, the loader or this mod never
            // counts as a mod change.
            String id = modInfo.getModId();
            // Skip minecraft, forge internals, and ourselves
            if ("minecraft".equals(id) || "forge".equals(id) || "compactores".equals(id)) continue;
            fp.put(id, modInfo.getVersion().toString());
        }
        return fp;
    }

    /**
     * Load the last-known mod fingerprint from disk.
     * @return saved fingerprint, or empty map if none exists
     */
    public static Map<String, String> loadModFingerprint() {
        Path path = getFingerprintPath();
        if (!Files.exists(path)) return Collections.emptyMap();
        try {
            String json = Files.readString(path);
            Map<String, String> fp = GSON.fromJson(json, MAP_TYPE);
            // Gson returns null for an empty file, and this maps it to an empty map, which callers
            // treat as having no fingerprint.
            return fp != null ? fp : Collections.emptyMap();
        } catch (Exception e) {
            LOGGER.warn("Failed to read mod fingerprint: {}", e.getMessage());
            return Collections.emptyMap();
        }
    }

    /**
     * Save the current mod fingerprint to disk.
     */
    public static void saveModFingerprint(Map<String, String> fingerprint) {
        Path path = getFingerprintPath();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(fingerprint, MAP_TYPE));
            LOGGER.info("Compact Ores: Saved mod fingerprint ({} mods)", fingerprint.size());
        } catch (IOException e) {
            LOGGER.error("Failed to write mod fingerprint", e);
        }
    }

    /**
     * Compare current mods against the saved fingerprint.
     * @return ModChangeResult with details about what changed
     */
    public static ModChangeResult checkModsChanged() {
        Map<String, String> saved = loadModFingerprint();
        Map<String, String> current = buildCurrentFingerprint();

        // An empty saved map, including one from an unreadable file, is reported as a change with
        // every current mod counted as added; with 40 mods the result is (true, 40, 0, 0,
        // "first_run").
        if (saved.isEmpty()) {
            // No saved fingerprint — treat as first run.
            return new ModChangeResult(true, current.size(), 0, 0, "first_run");
        }

        List<String> added = new ArrayList<>();
        List<String> updated = new ArrayList<>();
        List<String> removed = new ArrayList<>();

        // Versions are compared as plain strings, so any difference counts as an update, including
        // a downgrade.
        for (Map.Entry<String, String> entry : current.entrySet()) {
            String savedVer = saved.get(entry.getKey());
            if (savedVer == null) {
                added.add(entry.getKey());
            } else if (!savedVer.equals(entry.getValue())) {
                updated.add(entry.getKey());
            }
        }

        // A second pass is needed because the first loop only visits ids that are still installed.
        for (String id : saved.keySet()) {
            if (!current.containsKey(id)) {
                removed.add(id);
            }
        }

        boolean changed = !added.isEmpty() || !updated.isEmpty() || !removed.isEmpty();
        // For example, 2 added, 1 updated and none removed gives "+2 new, ~1 updated, -0 removed".
        String reason = changed
            ? String.format("+%d new, ~%d updated, -%d removed", added.size(), updated.size(), removed.size())
            : "no_changes";

        ModChangeResult result = new ModChangeResult(changed, added.size(), updated.size(), removed.size(), reason);

        if (changed) {
            LOGGER.info("Compact Ores: Mod list changed! {}", reason);
            for (String id : added) LOGGER.info("  NEW MOD: {} ({})", id, current.get(id));
            for (String id : updated) LOGGER.info("  UPDATED: {} ({} → {})", id, saved.get(id), current.get(id));
            for (String id : removed) LOGGER.info("  REMOVED: {}", id);
        }

        return result;
    }

    /**
     * Immutable summary returned by checkModsChanged; it carries only counts and a reason, while
     * the individual mod ids are only logged.
     */
    public static class ModChangeResult {
        public final boolean changed;
        public final int addedCount;
        public final int updatedCount;
        public final int removedCount;
        public final String reason;

        public ModChangeResult(boolean changed, int addedCount, int updatedCount, int removedCount, String reason) {
            this.changed = changed;
            this.addedCount = addedCount;
            this.updatedCount = updatedCount;
            this.removedCount = removedCount;
            this.reason = reason;
        }
    }
}
