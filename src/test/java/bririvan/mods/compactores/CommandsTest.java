package bririvan.mods.compactores;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 4: /compactores status, list and reload, and the status message on join. */
class CommandsTest {

    @TempDir
    Path dir;

    /** The chat lines without "[chat] " and the "[Compact Ores] " prefix, the reload time blanked. */
    private static String chat(String out) {
        return HostRun.lines(HostRun.afterReady(out), "[chat] ").stream()
            .map(l -> l.substring(7).replace("[Compact Ores] ", "").replaceAll("in \\d+ ms", "in N ms"))
            .collect(Collectors.joining("\n", "", "\n"));
    }

    /**
     * Status (bare and "status") and join when every ore has its block: the OK lines. A saved mod
     * fingerprint that no longer matches drops the old discovery cache before it is merged.
     */
    @Test
    void statusAndJoinWhenAllOresWork() throws Exception {
        Path game = dir.resolve("game");
        Path cfg = game.resolve("config/compactores");
        HostRun.write(cfg.resolve("minecraft.toml"), "[\":iron_ore\"]\n[\":gold_ore\"]\n");
        HostRun.write(cfg.resolve("_mod_fingerprint.json"), "{\"gone\":\"1.0\"}");
        HostRun.write(cfg.resolve("_auto_discovered.json"), "[{\"blockId\":\"minecraft:coal_ore\"}]");

        String status = """
            Status
            Sources: config 2, cache 0 (0 merged), jar scan 0 (0 merged), phase 2 0
            Mod fingerprint: +0 new, ~0 updated, -1 removed
            Registered: 2 ores, 2 blocks, 2 items
            Active ores with blocks: 2
            All 2 ores are working.
            """;
        String out = HostRun.run(game, "/compactores", "/compactores status", "join");
        assertEquals(status + status + "✓ 2 compact ores loaded.\nType /compactores status for details.\n", chat(out));
    }

    /**
     * With ores from a config, the cache, a jar in mods/, a development jar (phase 2) and one found
     * only by the registry scan (tagged forge:ores, no ore name): status, list and join before and
     * after a reload; reload is refused without operator rights.
     */
    @Test
    void listStatusReloadAndJoinWithModOres() throws Exception {
        Path game = dir.resolve("game");
        Path cfg = game.resolve("config/compactores");
        HostRun.modJar(game.resolve("mods"), "tin", "1.0", List.of("tin_ore", "tinstone"), List.of("tinstone"), null);
        Path dev = HostRun.modJar(dir.resolve("dev"), "dev", "2.0", List.of("zinc_ore"), List.of(), null);
        HostRun.write(cfg.resolve("minecraft.toml"), "[\":iron_ore\"]\nminRolls = 2\nmaxRolls = 4\nspawnProbability = 0.25\n");
        HostRun.write(cfg.resolve("_mod_fingerprint.json"), "{\"dev\":\"2.0\",\"tin\":\"1.0\"}");
        // The config's iron_ore wins over the cache's, and the cache's tin_ore over the jar scan's.
        HostRun.write(cfg.resolve("_auto_discovered.json"), "[{\"blockId\":\"minecraft:iron_ore\"},"
            + "{\"blockId\":\"tin:tin_ore\"},{\"blockId\":\"minecraft:gold_ore\",\"oreTexture\":\"minecraft:block/gold_ore\"}]");

        String out = HostRun.run(game, List.of(dev), "/compactores", "/compactores list", "join",
            "deop", "/compactores reload", "op", "/compactores reload", "/compactores status", "/compactores list", "join");
        assertEquals("""
            Status
            Sources: config 1, cache 3 (2 merged), jar scan 1 (0 merged), phase 2 1
            Mod fingerprint: no_changes
            Registered: 4 ores, 4 blocks, 4 items
            Active ores with blocks: 4
            Ore-like blocks found by scan: 3
            New ores awaiting restart: 1
                • tin:tinstone
            Known compact ores:
              ✓ minecraft:iron_ore → compactore__minecraft__iron_ore [rolls:2-4, prob:25%, tex:✓, rock:✓]
              ✓ tin:tin_ore → compactore__tin__tin_ore [rolls:3-5, prob:10%, tex:✗, rock:✗]
              ✓ minecraft:gold_ore → compactore__minecraft__gold_ore [rolls:3-5, prob:10%, tex:✓, rock:✗]
              ✓ dev:zinc_ore → compactore__dev__zinc_ore [rolls:3-5, prob:10%, tex:✓, rock:✓]
            Awaiting restart:
              ⏳ tin:tinstone
            4 of 4 compact ores active.
            Type /compactores status for details.
            Configuration reloaded.
            4 ores loaded, 3 active (2 from cache, 0 from scan) in N ms
            1 ores have no block yet and need a restart.
            Status
            Sources: config 1, cache 3 (2 merged), jar scan 1 (0 merged), phase 2 1
            Mod fingerprint: no_changes
            Registered: 4 ores, 4 blocks, 4 items
            Active ores with blocks: 3
            Ore-like blocks found by scan: 3
            Ores without a block: 1
                • tin:tinstone
            New ores awaiting restart: 1
                • tin:tinstone
            Known compact ores:
              ✓ minecraft:iron_ore → compactore__minecraft__iron_ore [rolls:2-4, prob:25%, tex:✓, rock:✓]
              ✗ tin:tinstone → compactore__tin__tinstone [rolls:3-5, prob:10%, tex:✓, rock:✓]
              ✓ tin:tin_ore → compactore__tin__tin_ore [rolls:3-5, prob:10%, tex:✓, rock:✓]
              ✓ dev:zinc_ore → compactore__dev__zinc_ore [rolls:3-5, prob:10%, tex:✓, rock:✓]
            Awaiting restart:
              ⏳ tin:tinstone
            3 of 4 compact ores active.
            Type /compactores status for details.
            """, chat(out));
        // The refused reload printed an error and ran nothing (one "reloaded" line above).
        assertEquals(1, HostRun.lines(HostRun.afterReady(out), "[error]").size(), out);
        // The reload regenerated the pack from its own list: the cache's gold_ore, dropped from
        // the cache by the startup scan, is gone from the pickaxe tag, the scanned tinstone is in.
        String tag = HostRun.read(cfg.resolve("resourcepack/data/minecraft/tags/blocks/mineable/pickaxe.json"));
        assertTrue(tag.contains("compactores:compactore__tin__tinstone"), tag);
        assertFalse(tag.contains("gold_ore"), tag);
    }
}
