/*
 * Starts the host twice in @BeforeAll on one temporary game folder with the same jars and keeps
 * each start's console output. The tests only read those outputs and the files under
 * config/compactores, so they can run in any order. The first start sees a changed mod list, loads
 * the TOML ores, scans the jars in mods/ and writes the pack. The second start must find the mod
 * list unchanged and reuse the cache and pack that the first start left.
 */
package bririvan.mods.compactores;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two starts on one game folder: testmod.jar in mods/ (two tin ores, a block tagged forge:ores
 * whose name looks like no ore, a plain block) and devmod.jar loaded from outside mods/.
 */
class StartupTest {

    /**
     * Static, so JUnit makes one folder for the whole class and every test sees what both starts
     * wrote.
     */
    @TempDir
    static Path game;
    static Path pack;
    static String first;
    static String second;

    @BeforeAll
    static void start() throws Exception {
        HostRun.modJar(game.resolve("mods"), "testmod", "1.0.0",
            List.of("tin_ore", "deepslate_tin_ore", "weird_block", "tin_block"), List.of("weird_block"), null);
        Path devmod = HostRun.modJar(game.resolve("dev"), "devmod", "0.1", List.of("silver_ore", "silver_block"), List.of(), null);
        // The packs console line makes the host print each pack with its counts of compactores
        // assets and data files.
        first = HostRun.run(game, List.of(devmod), "packs");
        pack = game.resolve("config/compactores/resourcepack");
        // The same jars and versions again, which the second test expects to read as an unchanged
        // mod list.
        second = HostRun.run(game, List.of(devmod), "packs");
    }

    @Test
    void firstStartScansJarsRegistersAndWritesThePack() throws Exception {
        // The counts add up: 19 TOML ores plus the 2 tin ores the jar scan finds in mods/ make 21
        // registered.
        for (String step : List.of("Step 0: Mod list changed (first_run)", "Step 1: Loaded 19 ores from TOML configs",
                "Step 2: No auto-discovery cache found", "Step 2.5: JAR scan found 2 ores, merged 2 new (total: 21)",
                "Step 3: Registered 21 compact ore blocks+items", "Step 4: Resource pack generated")) {
            assertTrue(first.contains(step), step);
        }
        assertTrue(first.contains("JAR+: testmod:deepslate_tin_ore"));
        // Compact ids join the base namespace and path with double underscores.
        String name = "compactore__testmod__tin_ore";
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("\"pack_format\": 15"));
        assertTrue(Files.readString(pack.resolve("assets/compactores/blockstates/" + name + ".json")).contains("compactores:block/" + name));
        assertTrue(Files.exists(pack.resolve("assets/compactores/models/block/" + name + ".json")));
        assertTrue(Files.exists(pack.resolve("assets/compactores/models/item/" + name + ".json")));
        assertTrue(Files.exists(pack.resolve("data/compactores/loot_tables/blocks/" + name + ".json")));
        assertNotNull(ImageIO.read(pack.resolve("assets/compactores/textures/block/" + name + ".png").toFile()));
        assertTrue(Files.readString(pack.resolve("data/minecraft/tags/blocks/mineable/pickaxe.json")).contains("compactores:" + name));
    }

    @Test
    void secondStartReusesTheCacheAndThePack() {
        assertTrue(second.contains("Step 0: Mod list unchanged"));
        assertTrue(second.contains("Step 2: Cache had 4 entries, merged 3 new ores"), second);
        // Both tin ores are found again, yet none of them is new on this start.
        assertTrue(second.contains("Step 2.5: JAR scan found 2 ores, merged 0 new"));
        assertTrue(second.contains("Resource pack cache valid"));
    }

    @Test
    void phase2RegistersOresOfJarsOutsideMods() throws Exception {
        assertTrue(first.contains("Compact Ores Phase 2: Auto-discovered 1 additional ore blocks"));
        // devmod's jar sits outside mods/, so the jar scan misses silver_ore and the registry scan
        // adds it: 21 + 1 = 22. silver_block gets no compact form.
        assertTrue(first.contains("Phase 2 merged: 1 new ores from registry scan (total: 22)"));
        assertTrue(Files.exists(pack.resolve("assets/compactores/textures/block/compactore__devmod__silver_ore.png")));
        assertTrue(!first.contains("compactore__devmod__silver_block"));
    }

    @Test
    void commonSetupScansTheRegistryAndWritesWhatItFound() throws Exception {
        Path dir = game.resolve("config/compactores");
        String cache = Files.readString(dir.resolve("_auto_discovered.json"));
        for (String id : List.of("testmod:tin_ore", "testmod:weird_block", "devmod:silver_ore")) assertTrue(cache.contains(id), id);
        assertTrue(!cache.contains("tin_block"));
        // Exact text: sorted keys, a two-space indent, and only the two jar mods, not minecraft,
        // forge or the mod itself.
        assertEquals("{\n  \"devmod\": \"0.1\",\n  \"testmod\": \"1.0.0\"\n}", Files.readString(dir.resolve("_mod_fingerprint.json")));
        assertTrue(Files.readString(dir.resolve("testmod.toml")).contains("[\"testmod:weird_block\"]"));
        assertTrue(first.contains("NEEDS RESTART: testmod:weird_block"));
        assertTrue(Files.exists(pack.resolve("assets/compactores/textures/block/compactore__testmod__weird_block.png")));
    }

    /**
     * 23 is the 22 registered ores plus weird_block, which is written into the pack although it
     * needs a restart; 23 × 4 = 92 assets.
     */
    @Test
    void thePackRepositoryFindsTheGeneratedPack() {
        // 23 ores: blockstate, two models and a texture each, and a loot table.
        assertTrue(first.contains("pack compactores_generated \"Compact Ores Port Generated\" "
            + "(Compact Ores Port generated resources): 92 compactores assets, 23 compactores data files"), first);
    }
}
