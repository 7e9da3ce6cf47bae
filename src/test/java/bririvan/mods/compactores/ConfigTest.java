/*
 * Runs the host on temporary game folders and checks how the TOML files in config/compactores
 * become ores, using the startup log and /compactores list. It covers the defaults written on
 * first start, the priority of own, local and global values, namespaces, duplicates and ores of
 * mods that aren't loaded.
 */
package bririvan.mods.compactores;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConfigLoader.loadOres as the mod runs it at startup, on TOML files in config/compactores. */
class ConfigTest {

    @Test
    void firstStartExtractsTheDefaultConfigs(@TempDir Path game) throws Exception {
        // An empty game folder, so the defaults are extracted and read: 19 ores in all.
        String out = HostRun.run(game);
        assertTrue(Files.readString(game.resolve("config/compactores/minecraft.toml")).contains("[\":iron_ore\"]"));
        assertTrue(out.contains("Extracted default config: minecraft.toml"));
        assertTrue(out.contains("Step 1: Loaded 19 ores from TOML configs"), out);
        assertTrue(out.contains("CONFIG: minecraft:deepslate_diamond_ore → compactore__minecraft__deepslate_diamond_ore"));
    }

    @Test
    void oreValuesBeatLocalOnesWhichBeatGlobalOnes(@TempDir Path game) throws Exception {
        HostRun.modJar(game.resolve("mods"), "testmod", "1.0.0", List.of("tin_ore", "deepslate_tin_ore"), List.of(), null);
        Path dir = game.resolve("config/compactores");
        HostRun.write(dir.resolve("_global.toml"), "[\"!global\"]\nminRolls = 2\nmaxRolls = 9\nspawnProbability = 0.5\n");
        HostRun.write(dir.resolve("testmod.toml"), "[\"!local\"]\nmaxRolls = 7\n\n"
            + "[\":tin_ore\"]\nminRolls = 4\n\n[\":deepslate_tin_ore\"]\nretrogen = false\n\n"
            + "[\"iron_ore\"]\nspawnProbability = 0.25\n");
        // Repeats iron_ore under its full id and names an ore of a mod that isn't loaded.
        HostRun.write(dir.resolve("other.toml"), "[\"minecraft:iron_ore\"]\nminRolls = 1\n\n[\"ghostmod:foo_ore\"]\nminRolls = 1\n");

        String out = HostRun.run(game, "/compactores list");
        // Own value, then the file's !local, then !global; ":name" takes the file's namespace.
        assertEquals(1, count(out, "✓ testmod:tin_ore → compactore__testmod__tin_ore [rolls:4-7, prob:50%, tex:✓, rock:✓]"));
        // tin_ore's 4-7 at 50% is own minRolls 4, local maxRolls 7 and global 0.5;
        // deepslate_tin_ore, with no own rolls, takes min 2 from !global.
        assertEquals(1, count(out, "✓ testmod:deepslate_tin_ore → compactore__testmod__deepslate_tin_ore [rolls:2-7, prob:50%"));
        // A bare name is minecraft's; of two definitions only the first read is kept.
        assertTrue(out.contains("Duplicate ore definition: minecraft:iron_ore (skipping)"));
        List<String> iron = HostRun.lines(out, "[chat]   ✓ minecraft:iron_ore ");
        assertEquals(1, iron.size());
        // Either definition may be the one kept, depending on which file is read first:
        // testmod.toml gives 2-7 at 25%, other.toml gives 1-9 at 50%.
        assertTrue(iron.get(0).contains("[rolls:2-7, prob:25%") || iron.get(0).contains("[rolls:1-9, prob:50%"), iron.get(0));
        // The ore of a mod that isn't loaded is skipped.
        assertTrue(out.contains("Step 1: Loaded 3 ores from TOML configs"));
        // The count of 3 is the two tin ores and a single iron_ore, leaving out ghostmod's ore and
        // the duplicate.
        assertTrue(!out.contains("ghostmod:foo_ore →"));
    }

    private static long count(String out, String text) {
        return out.lines().filter(l -> l.contains(text)).count();
    }
}
