/*
 * Drives OreConfigScreen and OreBrowserScreen through the host on a game with the vanilla ores and
 * two mod jars. It then checks screenshot texts, chat lines and the per-mod TOML files that a save
 * writes, keeps or removes. Each test calls run, which builds a fresh game folder and config and
 * starts the script with join and key K, so the clicks land on OreConfigScreen. run also records
 * the folder in the game field that cfg reads. The expected counts come from 19 vanilla ores,
 * tinmod's three blocks and zincmod's zinc_ore; zinc_lamp stays out of the list until it is added.
 */
package bririvan.mods.compactores;

import static bririvan.mods.compactores.ClientTest.shot;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 7: OreConfigScreen (key K) and OreBrowserScreen (its Browse button), on the vanilla ores
 * and two mods. Clicks are at GUI 427x240: mod dropdown 50,40 (its rows All/minecraft/tinmod at
 * y 60/75/89), search 300,40, Select all 50,66, Deselect all 150,66, Enable mod 250,66, Disable
 * mod 350,66, list header 200,94 and rows 200,118 / 200,142, add box 100,180, Add 300,180,
 * Browse 380,180, Save & Apply 100,205, Back 300,205.
 */
class OreConfigScreenTest {

    @TempDir
    Path dir;

    private Path game;

    /** tinmod's three blocks are in tinmod.toml (with a "!local" table); zinc_ore is found by the jar scan. */
    private String run(String... lines) throws Exception {
        game = dir.resolve("game");
        HostRun.modJar(game.resolve("mods"), "tinmod", "1.0", List.of("tin_ore", "deepslate_tin_ore", "tin_block"),
            List.of("tin_ore", "deepslate_tin_ore"), "{\"block.tinmod.tin_ore\":\"Tin Ore\","
                + "\"block.tinmod.deepslate_tin_ore\":\"Deepslate Tin Ore\",\"block.tinmod.tin_block\":\"Block of Tin\"}");
        HostRun.modJar(game.resolve("mods"), "zincmod", "1.0", List.of("zinc_ore", "zinc_lamp"), List.of("zinc_ore"),
            "{\"block.zincmod.zinc_ore\":\"Zinc Ore\",\"block.zincmod.zinc_lamp\":\"Zinc Lamp\"}");
        // The !local spawn chance and tin_ore's minRolls show whether a save keeps settings;
        // tin_block is enabled even though it isn't ore-tagged.
        HostRun.write(cfg("tinmod"), "[\"!local\"]\nspawnProbability = 0.2\n\n[\":tin_ore\"]\nminRolls = 7\n\n"
            + "[\":deepslate_tin_ore\"]\n\n[\":tin_block\"]\n");
        List<String> all = new ArrayList<>(List.of("join", "key K"));
        Collections.addAll(all, lines);
        return HostRun.afterReady(HostRun.run(game, all.toArray(String[]::new)));
    }

    private Path cfg(String modId) {
        return game.resolve("config/compactores/" + modId + ".toml");
    }

    @Test
    void modFilterAndRowToggleSaveOneFilePerModKeepingSettingsAndHotReload() throws Exception {
        // Picks tinmod in the dropdown and toggles its first row, which the file shows to be
        // deepslate_tin_ore, then saves and lists.
        String out = run("click 50 40", "click 50 89", "click 200 118", "click 100 205", "/compactores list");
        String tin = HostRun.read(cfg("tinmod"));
        assertTrue(tin.contains("[\"!local\"]\nspawnProbability = 0.2\n"), tin);
        assertTrue(tin.contains("[\":tin_ore\"]\nminRolls = 7\n"), tin);
        assertTrue(tin.contains("[\":tin_block\"]\n"), tin);
        assertFalse(tin.contains("deepslate"), tin);
        // zinc_ore, found only by the jar scan, gets its own zincmod file. No vanilla ore is
        // enabled, so no minecraft file is written.
        assertTrue(HostRun.read(cfg("zincmod")).contains("[\":zinc_ore\"]\n"));
        assertFalse(Files.exists(cfg("minecraft")));
        assertTrue(out.contains("[chat] Ore configuration saved and applied.\n"), out);
        assertTrue(out.contains("Generated resource pack at"), out);
        List<String> list = HostRun.lines(out, "[chat]   ");
        // Three active ores remain: tin_ore, tin_block and zinc_ore. tin_ore's rolls 7-5 at 20%
        // come from its own minRolls, the default max of 5 and the !local chance.
        assertEquals(3, list.size(), out);
        assertTrue(list.stream().anyMatch(l -> l.contains("tinmod:tin_ore") && l.contains("rolls:7-5, prob:20%")), out);
        assertTrue(list.stream().noneMatch(l -> l.contains("deepslate_tin_ore")), out);
    }

    @Test
    void browserListsOresAndEnabledBlocksFiltersAndTogglesInTheParent() throws Exception {
        // Opens the browser. There, the dropdown and search narrow the rows, 200,70 toggles the
        // tinmod header and 200,90 toggles the first row beneath it.
        String out = run("click 380 180", "screenshot " + dir.resolve("b0.png"),
            "click 50 40", "click 50 89", "click 300 40", "type deep", "screenshot " + dir.resolve("b1.png"),
            "click 200 70", "screenshot " + dir.resolve("b2.png"), "click 200 70", "click 200 90",
            // Still searching "deep": the first vanilla row is deepslate_coal_ore.
            "click 50 40", "click 50 75", "click 200 90", "click 213 215", "click 200 94", "screenshot " + dir.resolve("b3.png"),
            "click 100 205");
        assertEquals(List.of("screen: OreConfigScreen", "screen: OreBrowserScreen", "screen: OreConfigScreen"),
            HostRun.lines(out, "screen: "), out);
        // The vanilla ores, the two tin ores, zinc_ore and the enabled tin_block; not zinc_lamp.
        List<String> all = shot(out, 0);
        // The 23 blocks are 19 vanilla ores, the two tin ores, zinc_ore and the enabled tin_block;
        // the 4 ticked are all of these except the vanilla ores.
        assertTrue(all.contains("Showing 23 of 23 blocks  |  ✔ 4") && all.contains("▼ minecraft  (0/19)"), all.toString());
        List<String> deep = shot(out, 1);
        assertTrue(deep.containsAll(List.of("Showing 1 of 23 blocks  |  ✔ 1", "▼ tinmod  (1/1)", "Deepslate Tin Ore")),
            deep.toString());
        assertFalse(deep.contains("Tin Ore") || deep.contains("Block of Tin"), deep.toString());
        List<String> collapsed = shot(out, 2);
        assertTrue(collapsed.contains("▶ tinmod  (1/1)") && !collapsed.contains("Deepslate Tin Ore"), collapsed.toString());
        List<String> parent = shot(out, 3);
        // Toggles made in the browser show in the parent as unsaved changes. After the save,
        // tinmod's file drops the deepslate ore and minecraft's gains deepslate_coal_ore.
        assertTrue(parent.containsAll(List.of("▼ tinmod  (2/3)", "Deepslate Tin Ore", "✘", "Unsaved changes")),
            parent.toString());
        assertFalse(HostRun.read(cfg("tinmod")).contains("deepslate"));
        assertTrue(HostRun.read(cfg("minecraft")).contains("[\":deepslate_coal_ore\"]\n"));
    }

    @Test
    void addBoxAddsEnablesOrRejectsAnIdAndSaveLinksReloadForOresWithoutBlock() throws Exception {
        // Six backspaces clear "nosuch" before iron_ore is typed; the bare name resolves to
        // minecraft's block.
        String out = run("click 300 180", "screenshot " + dir.resolve("a0.png"),
            "click 100 180", "type nosuch", "click 300 180", "screenshot " + dir.resolve("a1.png"),
            "click 100 180", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
            "key backspace", "type iron_ore", "click 300 180", "screenshot " + dir.resolve("a2.png"),
            "click 100 180", "type iron_ore", "click 300 180", "screenshot " + dir.resolve("a3.png"),
            "click 100 180", "type zincmod:zinc_lamp", "click 300 180", "screenshot " + dir.resolve("a4.png"),
            "click 100 180", "type Bad Id!", "click 300 180", "screenshot " + dir.resolve("a5.png"),
            "click 100 205");
        // An empty box gives no message. iron_ore is listed but off, so it is enabled (5 of 23),
        // and a second add is refused as a duplicate. zinc_lamp is a block that isn't listed, so
        // it is added and the total grows to 24. "Bad Id!" finds no block.
        assertTrue(shot(out, 0).contains("4 of 23 ores enabled") && !shot(out, 0).contains("Block not found."),
            shot(out, 0).toString());
        assertTrue(shot(out, 1).contains("Block not found."), out);
        assertTrue(shot(out, 2).containsAll(List.of("Ore enabled.", "5 of 23 ores enabled")), out);
        assertTrue(shot(out, 3).containsAll(List.of("This ore is already in the list.", "5 of 23 ores enabled")), out);
        assertTrue(shot(out, 4).containsAll(List.of("Ore added.", "6 of 24 ores enabled")), out);
        assertTrue(shot(out, 5).containsAll(List.of("Block not found.", "6 of 24 ores enabled")), out);
        // zinc_lamp was added and has no block until a restart, so the save message offers the
        // reload command.
        assertTrue(out.contains("[chat] Ore configuration saved. New ores need a game restart. Reload now: "
            + "[/compactores reload]\n"), out);
        assertTrue(HostRun.read(cfg("minecraft")).contains("[\":iron_ore\"]\n"));
        assertTrue(HostRun.read(cfg("zincmod")).contains("[\":zinc_lamp\"]\n"));
    }

    /** Select all and Deselect all are active by the rows shown after a change of mod or of search. */
    @Test
    void selectionButtonsFollowTheModAndSearchShown() throws Exception {
        // With minecraft chosen, Select all enables its 19 rows. Deselect all then runs under the
        // search lazuli, and again after the six backspaces clear it.
        String out = run("click 50 40", "click 50 89", "click 50 40", "click 50 75", "click 50 66",
            "screenshot " + dir.resolve("m0.png"), "click 300 40", "type lazuli", "click 150 66",
            "click 300 40", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
            "key backspace", "click 150 66", "screenshot " + dir.resolve("m1.png"));
        assertTrue(shot(out, 0).contains("Shown: 19 of 19 enabled | Total: 23 of 23 enabled"), shot(out, 0).toString());
        // The second Deselect all acts on all 19 vanilla rows shown once the search is empty. That
        // leaves tinmod's three and zinc_ore enabled: 4 of 23.
        assertTrue(shot(out, 1).contains("Shown: 0 of 19 enabled | Total: 4 of 23 enabled"), shot(out, 1).toString());
    }

    /** A config file that can't be read as UTF-8 stops the save before any file is written. */
    @Test
    void saveStopsWhenAnExistingConfigCannotBeRead() throws Exception {
        // The ü encoded in ISO-8859-1 is a single byte that is not valid UTF-8, so the file can't
        // be read as UTF-8.
        byte[] latin1 = "# Eisenerz f\u00fcr die Schmiede\n[\":iron_ore\"]\nminRolls = 7\n".getBytes(StandardCharsets.ISO_8859_1);
        Path vanilla = dir.resolve("game/config/compactores/minecraft.toml");
        Files.createDirectories(vanilla.getParent());
        Files.write(vanilla, latin1);
        String out = run("click 100 205", "screenshot " + dir.resolve("s0.png"));
        // The save stops before writing: the file keeps its exact bytes, the screen shows the
        // error and no saved message reaches chat.
        assertArrayEquals(latin1, Files.readAllBytes(vanilla));
        assertTrue(shot(out, 0).contains("Could not save the configuration."), shot(out, 0).toString());
        assertFalse(out.contains("[chat] Ore configuration saved"), out);
    }

    @Test
    void collapseSearchSelectionAndModButtonsThenSaveRemovesEmptyModFileAndBackDiscards() throws Exception {
        // Collapses and reopens the minecraft header, searches lazuli, swaps it for tin and
        // deselects, then uses Enable mod on minecraft. After Save come Disable mod and Back.
        String out = run("click 200 94", "screenshot " + dir.resolve("c0.png"), "click 200 94",
            "click 300 40", "type lazuli", "screenshot " + dir.resolve("c1.png"),
            "key backspace", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
            "type tin", "click 150 66", "screenshot " + dir.resolve("c2.png"),
            "click 50 40", "click 50 75", "click 250 66", "screenshot " + dir.resolve("c3.png"),
            "click 100 205", "click 350 66", "click 300 205");
        assertTrue(shot(out, 0).containsAll(List.of("▶ minecraft  (0/19)", "▼ tinmod  (3/3)")), shot(out, 0).toString());
        assertTrue(shot(out, 1).containsAll(List.of("Shown: 0 of 2 enabled | Total: 4 of 23 enabled", "Lapis Lazuli Ore")),
            shot(out, 1).toString());
        // Deselect all: only the three rows shown; Enable mod: every minecraft ore, whatever the search.
        assertTrue(shot(out, 2).contains("Shown: 0 of 3 enabled | Total: 1 of 23 enabled"), shot(out, 2).toString());
        // No vanilla ore matches tin, hence 0 of 0 shown, while the total of 20 is zinc_ore plus
        // the 19 vanilla ores.
        assertTrue(shot(out, 3).contains("Shown: 0 of 0 enabled | Total: 20 of 23 enabled"), shot(out, 3).toString());
        assertEquals("screen: none", HostRun.lines(out, "screen: ").get(1), out);
        // Every tinmod block is disabled, so the save deletes tinmod.toml. Back discards the
        // Disable mod that came after the save, so minecraft.toml keeps the tables that the save
        // wrote.
        assertFalse(Files.exists(cfg("tinmod")));
        String vanilla = HostRun.read(cfg("minecraft"));
        assertEquals(19, vanilla.split("\n\\[").length - 1, vanilla);
        assertTrue(HostRun.read(cfg("zincmod")).contains("[\":zinc_ore\"]\n"));
    }
}
