package bririvan.mods.compactores;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6: key K opens the ore configuration screen; the creative tab and its tooltips. */
class ClientTest {

    @TempDir
    Path dir;

    /** The texts of the n-th screenshot (from 0) in the output, without their positions. */
    static List<String> shot(String out, int n) {
        String[] parts = out.split("\nscreenshot [^\n]*:\n");
        return parts[n + 1].lines().takeWhile(l -> l.startsWith("  "))
            .map(l -> l.substring(2).replaceFirst("^-?\\d+,-?\\d+: ", "")).toList();
    }

    /** A game with the tin mod and its two ores in tinmod.toml, tin_ore with its own settings. */
    private Path game() throws Exception {
        Path game = dir.resolve("game");
        HostRun.modJar(game.resolve("mods"), "tinmod", "1.0", List.of("tin_ore", "deepslate_tin_ore", "tin_block"),
            List.of("tin_ore", "deepslate_tin_ore"), "{\"block.tinmod.tin_ore\":\"Tin Ore\","
                + "\"block.tinmod.deepslate_tin_ore\":\"Deepslate Tin Ore\",\"block.tinmod.tin_block\":\"Block of Tin\"}");
        HostRun.write(game.resolve("config/compactores/tinmod.toml"), "[\":tin_ore\"]\nminRolls = 2\nspawnProbability = 0.25\n[\":deepslate_tin_ore\"]\n");
        return game;
    }

    @Test
    void keyKOpensOreConfigScreenFilledFromRegistryButNotOverAnotherScreen() throws Exception {
        Path png = dir.resolve("k.png");
        String out = HostRun.afterReady(HostRun.run(game(), "join", "key K", "click 50 40", "click 50 89", "screenshot " + png, "key K", "esc",
            "modsconfig compactores", "key K", "esc"));
        assertEquals(List.of("screen: OreConfigScreen", "screen: none", "screen: CompactOresConfigScreen", "screen: none"),
            HostRun.lines(out, "screen: "), out);
        List<String> texts = shot(out, 0);
        assertTrue(texts.containsAll(List.of("Ore Configuration", "Shown: 2 of 2 enabled | Total: 2 of 21 enabled", "▼ tinmod  (2/2)",
            "Tin Ore", "tinmod:tin_ore  ×2-5  25%")), texts.toString());
        BufferedImage image = ImageIO.read(png.toFile());
        assertEquals(854, image.getWidth());
        assertEquals(480, image.getHeight());
    }

    @Test
    void tabListsOresWithABlockAndIsRebuiltOnTheTickAfterAHotReload() throws Exception {
        // Saved in the mods list before joining: the tab can only be rebuilt once there is a level.
        String out = HostRun.afterReady(HostRun.run(game(), "modsconfig compactores", "click 200 218", "esc", "join", "tab",
            // An ore added by id has no block until a restart, so the tab leaves it out.
            "key K", "click 100 180", "type tinmod:tin_block", "click 300 180", "click 100 205", "tab"));
        String beforeJoin = out.substring(0, out.indexOf("joined"));
        String afterJoin = out.substring(out.indexOf("joined"), out.indexOf("tab Compact Ores"));
        assertFalse(beforeJoin.contains("Creative tabs rebuilt"), out);
        assertTrue(afterJoin.contains("Creative tabs rebuilt (2 ores)"), out);
        List<String> tab = HostRun.lines(out, "tab Compact Ores");
        assertEquals(2, tab.size(), out);
        assertTrue(tab.stream().allMatch(l -> l.endsWith(": 2 items")), out);
        assertTrue(out.contains("\n  Compact Tin Ore | Drop rolls: 2-5 | Spawn chance: 25% | Base block: tinmod:tin_ore\n"), out);
        assertTrue(out.contains("\n  Compact Deepslate Tin Ore | Drop rolls: 3-5 | Spawn chance: 10% | Base block: tinmod:deepslate_tin_ore\n"), out);
        assertTrue(out.contains("[chat] Ore configuration saved. New ores need a game restart."), out);
        assertFalse(out.contains("Block of Tin |"), out);
    }
}
