/*
 * Drives CompactOresConfigScreen, opened from the mods list, through the host and checks three
 * things: what it shows, what it writes to _global.toml and how a save changes chunks. Each test
 * builds a game folder under the temporary directory and feeds console lines to HostRun.run. It
 * reads the result from screenshot texts via shot, from the printed screen changes and from the
 * saved file.
 */
package bririvan.mods.compactores;

import static bririvan.mods.compactores.ClientTest.shot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 8: CompactOresConfigScreen from the mods list, and the hot reload of the loaded chunks.
 * Clicks at GUI 427x240: Min Rolls 100,55, Max Rolls 300,55, Spawn Chance 100,93, Reset 80,218,
 * Save & Apply 200,218, Cancel 350,218 (the bottom row is at y 278 when the GUI is 300 tall).
 */
class ConfigScreenTest {

    /**
     * Here minRolls is above maxRolls and retrogen is absent, so the screen must show the values
     * as written and retrogen at its default. The Cancel test compares the file with this exact
     * string.
     */
    private static final String GLOBAL = "[\"!global\"]\nminRolls = 9\nmaxRolls = 1\nspawnProbability = 0.3\nlateGeneration = true\n";

    @TempDir
    Path dir;

    /**
     * Returns n copies of line followed by the lines of then; for example, repeat(2, "a", "b")
     * gives a, a, b. The scripts use it to press one step button several times before the rest.
     */
    private static String[] repeat(int n, String line, String... then) {
        List<String> lines = new ArrayList<>(Collections.nCopies(n, line));
        Collections.addAll(lines, then);
        return lines.toArray(String[]::new);
    }

    /** A game whose only ore is gold_ore, with the global values above. */
    private Path game() throws Exception {
        Path game = dir.resolve("game");
        HostRun.write(game.resolve("config/compactores/_global.toml"), GLOBAL);
        // An empty gold_ore table, so the ore takes every value from !global.
        HostRun.write(game.resolve("config/compactores/minecraft.toml"), "[\":gold_ore\"]\n");
        return game;
    }

    @Test
    void showsTheFileValuesStepsWithinBoundsAndSaveAppliesThemToNewChunks() throws Exception {
        Path game = game();
        List<String> lines = new ArrayList<>(List.of("join", "modsconfig compactores", "screenshot " + dir.resolve("0.png"),
            "click 100 55", "click 100 55", "click 300 55 shift", "click 300 55"));
        // Four Spawn Chance steps from 30% are expected to end at 100%, the upper bound. The save
        // is followed by generating chunk 3 0, by Cancel and by the list command.
        Collections.addAll(lines, repeat(4, "click 100 93", "screenshot " + dir.resolve("1.png"), "click 200 218",
            "chunk 3 0 minecraft:gold_ore", "click 350 218", "/compactores list"));
        String out = HostRun.afterReady(HostRun.run(game, lines.toArray(String[]::new)));
        // Read from the file, retrogen missing from it so at its default.
        assertTrue(shot(out, 0).containsAll(List.of("Min Rolls: 9", "Max Rolls: 1", "Spawn Chance: 30%",
            "Late Generation: On", "Retrogen: On")), shot(out, 0).toString());
        assertTrue(shot(out, 1).containsAll(List.of("Min Rolls: 10", "Max Rolls: 2", "Spawn Chance: 100%")),
            shot(out, 1).toString());
        String saved = HostRun.read(game.resolve("config/compactores/_global.toml"));
        // The saved table keeps the key order and writes 100% as 1.0.
        assertTrue(saved.contains("[\"!global\"]\nminRolls = 10\nmaxRolls = 2\nspawnProbability = 1.0\n"), saved);
        assertTrue(saved.contains("retrogen = true\n") && saved.contains("lateGeneration = true\n"), saved);
        // With spawn chance at 100%, the new chunk holds only the compact block and air, and no
        // plain gold_ore.
        assertTrue(out.contains("chunk [3, 0]: {compactores:compactore__minecraft__gold_ore=4096, minecraft:air=12288}"), out);
        assertEquals(List.of("screen: CompactOresConfigScreen", "screen: none"), HostRun.lines(out, "screen: "), out);
        // The saved values apply as they are, including min 10 above max 2.
        assertTrue(out.contains("✓ minecraft:gold_ore → compactore__minecraft__gold_ore [rolls:10-2, prob:100%"), out);
    }

    @Test
    void resetRestoresDefaultsOnScreenOreListHasTooltipsAndCancelKeepsTheFile() throws Exception {
        Path game = game();
        // A 300-tall window moves the bottom row to y 278. Reset follows one Min Rolls click, and
        // the move hovers the ore row to show its tooltips.
        String out = HostRun.afterReady(HostRun.run(game, "modsconfig compactores", "window 427 300", "click 100 55",
            "click 80 278", "move 200 204", "screenshot " + dir.resolve("r.png"), "click 350 278"));
        // Reset changes only the screen's fields: the ore list still shows the file's 9-1 and 30%.
        assertTrue(shot(out, 0).containsAll(List.of("Min Rolls: 3", "Max Rolls: 5", "Spawn Chance: 10%",
            "Late Generation: Off", "Defaults restored. Save to apply.", "Configured Ores (1)", "gold_ore  ×9-1  30%",
            "tooltip: minecraft:gold_ore", "tooltip: Drop rolls: 9-1", "tooltip: Spawn chance: 30%")), shot(out, 0).toString());
        assertEquals(List.of("screen: CompactOresConfigScreen", "screen: none"), HostRun.lines(out, "screen: "), out);
        assertEquals(GLOBAL, HostRun.read(game.resolve("config/compactores/_global.toml")));
    }

    @Test
    void saveRerollsLoadedChunksInViewAndSendsTheChangedOnes() throws Exception {
        // No config files are written, so the game starts from the extracted defaults. Chunk 1 1
        // holds no ore, and chunk 5 5 is the one expected to stay unsent.
        List<String> lines = new ArrayList<>(List.of("join", "chunk 0 0 minecraft:iron_ore", "chunk 2 2 minecraft:coal_ore",
            "chunk 1 1 minecraft:stone", "chunk 5 5 minecraft:coal_ore", "modsconfig compactores"));
        // Spawn chance up to 100%, saved: every ore in the chunks in view turns compact.
        Collections.addAll(lines, repeat(8, "click 100 93", "click 200 218", "esc", "break 3 0 3",
            // The vanilla ores disabled in OreConfigScreen and saved: they revert to their base blocks.
            "key K", "click 50 40", "click 50 75", "click 350 66", "click 100 205", "break 4 0 4"));
        String out = HostRun.afterReady(HostRun.run(dir.resolve("game"), lines.toArray(String[]::new)));
        // Each of the two saves sends exactly the chunks at 0 0 and 2 2, in that order.
        List<String> sent = List.of("packet to player: chunk [0, 0]", "packet to player: chunk [2, 2]");
        List<String> twice = new ArrayList<>(sent);
        twice.addAll(sent);
        assertEquals(twice, HostRun.lines(out, "packet to player"), out);
        List<String> broke = HostRun.lines(out, "broke ");
        // After the first save, the iron ore in chunk 0 0 breaks as its compact block; after the
        // vanilla ores are disabled, it breaks as plain iron ore.
        assertTrue(broke.get(0).startsWith("broke compactores:compactore__minecraft__iron_ore "), out);
        assertTrue(broke.get(1).startsWith("broke minecraft:iron_ore "), out);
    }
}
