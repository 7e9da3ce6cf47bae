/*
 * Feeds the host console lines that load one-block chunks, break blocks and reload the config,
 * then parses its output. Chunk lines are compared as block counts per chunk. breaks() turns each
 * broke/drop/xp group into a Break record, so drops, XP and mining ticks can be checked per
 * position.
 */
package bririvan.mods.compactores;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 5: compact ores placed as chunks load, and what breaking them drops. */
class WorldTest {

    /**
     * Not static, so each test gets its own empty game folder.
     */
    @TempDir
    Path dir;

    private static final String IRON = "compactores:compactore__minecraft__iron_ore";

    /** One "break": the block, its mining ticks, the dropped stacks and the XP. */
    record Break(String state, int ticks, List<String> drops, int xp) {}

    /**
     * Relies on the order in which Host prints a break: the broke line, then its drop lines, then
     * the xp line, which closes the record.
     */
    private static List<Break> breaks(String out) {
        List<Break> result = new ArrayList<>();
        Pattern broke = Pattern.compile("broke (\\S+) in (\\d+) ticks");
        List<String> drops = null;
        String state = null;
        int ticks = 0;
        for (String l : HostRun.afterReady(out).lines().toList()) {
            Matcher m = broke.matcher(l);
            if (m.matches()) {
                state = m.group(1);
                ticks = Integer.parseInt(m.group(2));
                drops = new ArrayList<>();
            } else if (l.startsWith("drop: ")) {
                drops.add(l.substring(6));
            } else if (l.startsWith("xp: ")) {
                result.add(new Break(state, ticks, drops, Integer.parseInt(l.substring(4))));
            }
        }
        return result;
    }

    private static Stream<String> column(int x) {
        // Sixteen breaks at x, with y from 0 to 15 and z 0. x 16 lies in chunk 1 and x 32 in chunk
        // 2, since x >> 4 picks the chunk.
        return IntStream.range(0, 16).mapToObj(y -> "break " + x + " " + y + " 0");
    }

    /**
     * spawnProbability 1.0 turns every base ore, the default 0.1 about a tenth; a chunk position
     * is processed once per level until the next init (a reload), then again at the same
     * positions, and a stored chunk loaded again after that keeps its count.
     */
    @Test
    void chunkLoadTurnsBaseOresIntoCompactOnes() throws Exception {
        Path game = dir.resolve("game");
        // Iron always turns; gold sets no spawnProbability, so it uses the default tenth.
        HostRun.write(game.resolve("config/compactores/minecraft.toml"),
            "[\":iron_ore\"]\nspawnProbability = 1.0\n[\":gold_ore\"]\n");
        List<String> in = new ArrayList<>(List.of("chunk 0 0 minecraft:iron_ore", "chunk 1 0 minecraft:gold_ore",
            "chunk 1 0 minecraft:gold_ore the_nether"));
        column(16).forEach(in::add);
        // For chunk 1 this loads it again before any reload, so it stays gold. It then reloads and
        // loads it fresh, so it is converted again. It reloads once more and loads the stored
        // chunk with no block, which keeps its count. Last, it breaks the same column again.
        in.addAll(List.of("chunk 1 0 minecraft:gold_ore", "/compactores reload", "chunk 1 0 minecraft:gold_ore",
            "/compactores reload", "chunk 1 0"));
        column(16).forEach(in::add);
        String out = HostRun.run(game, in.toArray(String[]::new));

        List<String> chunks = HostRun.lines(out, "chunk ");
        // One full section holds 4096 blocks and the three air sections make 3 × 4096 = 12288. The
        // fourth chunk line is the gold chunk loaded again before any reload.
        assertEquals(List.of("chunk [0, 0]: {" + IRON + "=4096, minecraft:air=12288}",
            "chunk [1, 0]: {minecraft:air=12288, minecraft:gold_ore=4096}"), List.of(chunks.get(0), chunks.get(3)), chunks.toString());
        Pattern gold = Pattern.compile("chunk \\[1, 0]: \\{compactores:compactore__minecraft__gold_ore=(\\d+), "
            + "minecraft:air=12288, minecraft:gold_ore=(\\d+)}");
        Matcher first = gold.matcher(chunks.get(1));
        assertTrue(first.matches(), chunks.get(1));
        int compact = Integer.parseInt(first.group(1));
        // A tenth of 4096 is about 410; the accepted range is 287 to 532.
        assertTrue(compact > 4096 * 0.07 && compact < 4096 * 0.13, "about a tenth: " + compact);
        assertEquals(chunks.get(1), chunks.get(2), "the nether's chunk at the same x/z, with the world's seed");
        assertEquals(chunks.get(1), chunks.get(4), "after the reload, the same count again");
        assertEquals(chunks.get(1), chunks.get(5), "loaded again after another reload, no more compact ores");

        List<String> states = breaks(out).stream().map(Break::state).toList();
        // The two column breaks hit the same positions, before and after the reloads, so their
        // states must match one for one.
        assertEquals(states.subList(0, 16), states.subList(16, 32), "the same positions");
        assertTrue(states.contains("minecraft:gold_ore") && states.contains("compactores:compactore__minecraft__gold_ore"), states.toString());
    }

    /**
     * A config ore with useGetDrops false drops through CompactOres.onBlockBroken, a jar-scan ore
     * (useGetDrops true) through its block's own drops: rolls × one base item, XP 3 × a roll;
     * nothing without a pickaxe or in creative. A compact block mines as fast as its base block.
     */
    @Test
    void breakingCompactOresDropsRollsTimesBaseDrops() throws Exception {
        Path game = dir.resolve("game");
        HostRun.modJar(game.resolve("mods"), "tin", "1.0", List.of("tin_ore"), List.of(), null);
        HostRun.write(game.resolve("config/compactores/minecraft.toml"),
            "[\":iron_ore\"]\nspawnProbability = 1.0\nminRolls = 2\nmaxRolls = 2\n"
            + "[\":ancient_debris\"]\nspawnProbability = 0.5\n");
        // Break order: b[0] is iron without a pickaxe and b[1] iron with one. b[2..17] is the tin
        // column, b[18..33] the debris column and b[34] the creative break, 35 in all.
        List<String> in = new ArrayList<>(List.of("chunk 0 0 minecraft:iron_ore", "chunk 1 0 tin:tin_ore",
            "chunk 2 0 minecraft:ancient_debris", "break 0 0 0", "hold minecraft:iron_pickaxe", "break 0 1 0"));
        column(16).forEach(in::add);
        column(32).forEach(in::add);
        in.addAll(List.of("gamemode creative", "break 0 2 0"));
        List<Break> b = breaks(HostRun.run(game, in.toArray(String[]::new)));
        assertEquals(35, b.size(), b.toString());

        assertEquals(List.of(List.of(), 0), List.of(b.get(0).drops(), b.get(0).xp()), "no pickaxe");
        // minRolls = maxRolls = 2 gives two single iron_ore stacks and XP of 3 × 2 = 6.
        assertEquals(List.of(List.of("1 minecraft:iron_ore", "1 minecraft:iron_ore"), 6),
            List.of(b.get(1).drops(), b.get(1).xp()), "2 rolls");
        assertEquals(List.of(List.of(), 0), List.of(b.get(34).drops(), b.get(34).xp()), "creative");

        Set<String> compactSeen = new HashSet<>();
        for (Break t : b.subList(2, 34)) {
            // Maps a compact id back to its base, for example compactores:compactore__tin__tin_ore
            // to tin:tin_ore. The lazy match stops at the first double underscore, and a plain
            // block id is left unchanged.
            String base = t.state().replaceFirst("compactores:compactore__(\\w+?)__", "$1:");
            if (base.equals(t.state())) {
                assertEquals(List.of(List.of("1 " + base), 3), List.of(t.drops(), t.xp()), t.toString());
                continue;
            }
            compactSeen.add(base);
            // With no rolls configured, the test expects 3 to 5 rolls of one base item and 3 XP
            // each, so the XP is 9, 12 or 15.
            assertTrue(t.drops().size() >= 3 && t.drops().size() <= 5
                && t.drops().stream().allMatch(("1 " + base)::equals), t.toString());
            assertTrue(List.of(9, 12, 15).contains(t.xp()), t.toString());
            if (base.equals("minecraft:ancient_debris")) {
                // Compares with the first plain ancient_debris in the debris column. orElseThrow
                // fails the test if that column holds none.
                int baseTicks = b.subList(18, 34).stream().filter(o -> o.state().equals(base)).findFirst().orElseThrow().ticks();
                assertEquals(baseTicks, t.ticks(), "mines like its base block");
            }
        }
        // Iron is absent here because its compact break is b[1], which lies outside the checked
        // range.
        assertEquals(Set.of("tin:tin_ore", "minecraft:ancient_debris"), compactSeen, "compact ores broken");
    }
}
