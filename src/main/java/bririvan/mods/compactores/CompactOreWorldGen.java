package bririvan.mods.compactores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SplittableRandom;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * On chunk load, this replaces base ore blocks with their compact block at each ore's spawn
 * probability. Each chunk position of a level is processed at most once per init.
 */
public class CompactOreWorldGen
{
    private static final Logger LOGGER = LogManager.getLogger();

    private static List<CompactOre> ores = Collections.emptyList();
    /**
     * Blocks are registry singletons, so they are compared by identity.
     */
    private static IdentityHashMap<Block, CompactOre> blockToOre;
    private static Map<String, BlockState> compactBlockStates;

    /**
     * Packed chunk positions after their level's dimension, so the same x/z in another level is
     * processed on its own. The set lives only in memory and is cleared by init.
     */
    private static final Set<String> generatedChunks = Collections.synchronizedSet(new HashSet<>());

    /**
     * If an ore's base block is unknown, that ore never matches. If an ore has no compact block,
     * it matches but nothing is placed.
     */
    public static void init(List<CompactOre> loadedOres)
    {
        ores = loadedOres;
        blockToOre = new IdentityHashMap<>();
        compactBlockStates = new HashMap<>();

        for (CompactOre ore : ores)
        {
            Block baseBlock = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(ore.getBaseBlockId()));
            // The block registry answers air for an id it doesn't hold, and air must never match.
            if (baseBlock != null && baseBlock != Blocks.f_50016_)
            {
                blockToOre.put(baseBlock, ore);
            }

            Block compactBlock = CompactOreRegistry.getBlockInstance(ore.getResourceName());
            if (compactBlock != null)
            {
                compactBlockStates.put(ore.getResourceName(), compactBlock.m_49966_());
            }
        }

        generatedChunks.clear();
        LOGGER.info("Compact Ores WorldGen initialized with {} ore types", ores.size());
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event)
    {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        if (blockToOre == null || blockToOre.isEmpty()) return;

        ChunkPos cp = chunk.m_7697_();
        String key = serverLevel.m_46472_().m_135782_() + "|" + cp.m_45588_();
        // The position is marked before generating. When add returns false, the chunk was already
        // handled since the last init.
        if (!generatedChunks.add(key))
        {
            return;
        }

        generate(serverLevel, chunk);
    }

    private void generate(ServerLevel level, LevelChunk chunk)
    {
        if (blockToOre == null || blockToOre.isEmpty()) return;
        if (compactBlockStates == null) return;

        // The seed depends only on the world seed and chunk position. regenerateChunk uses the
        // same seed, so both roll the same value for each block.
        long seed = getChunkSeed(level, chunk.m_7697_());

        LevelChunkSection[] sections = chunk.m_7103_();
        boolean changed = false;

        for (int sectionIdx = 0; sectionIdx < sections.length; sectionIdx++)
        {
            LevelChunkSection section = sections[sectionIdx];
            if (section == null || section.m_188008_()) continue;

            for (int x = 0; x < 16; x++)
            {
                for (int z = 0; z < 16; z++)
                {
                    // Each block's roll depends only on the seed and its place in the chunk, so a
                    // chunk loaded again (after a restart or a reload) converts no more blocks.
                    for (int y = 0; y < 16; y++)
                    {
                        BlockState state = section.m_62982_(x, y, z);
                        CompactOre ore = blockToOre.get(state.m_60734_());
                        if (ore == null) continue;

                        // The roll is in [0,1). A probability of 0 never converts, 1 always does,
                        // and 0.1 converts about one block in ten.
                        if (roll(seed, sectionIdx, x, y, z) >= ore.getSpawnProbability()) continue;

                        BlockState compactState = compactBlockStates.get(ore.getResourceName());
                        if (compactState != null)
                        {
                            section.m_62986_(x, y, z, compactState);
                            changed = true;
                        }
                    }
                }
            }
        }

        if (changed)
        {
            chunk.m_8092_(true);
        }
    }

    /**
     * Regenerate a chunk: first revert all CompactOreBlocks to their base blocks,
     * then re-place compact ores based on current config.
     * @return true if any block was changed
     */
    private static boolean regenerateChunk(ServerLevel level, LevelChunk chunk)
    {
        // Reverting must come before rolling, so reverted blocks are eligible again. A compact
        // block with a null base block stays as it is.
        if (compactBlockStates == null) return false;

        LevelChunkSection[] sections = chunk.m_7103_();
        boolean changed = false;

        for (LevelChunkSection section : sections)
        {
            if (section == null || section.m_188008_()) continue;

            for (int x = 0; x < 16; x++)
            {
                for (int z = 0; z < 16; z++)
                {
                    for (int y = 0; y < 16; y++)
                    {
                        BlockState state = section.m_62982_(x, y, z);
                        if (state.m_60734_() instanceof CompactOreBlock cob)
                        {
                            Block baseBlock = cob.getBaseBlock();
                            if (baseBlock != null)
                            {
                                section.m_62986_(x, y, z, baseBlock.m_49966_());
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        if (blockToOre != null && !blockToOre.isEmpty())
        {
            // This is the same seed as generate. With the same config, the same positions are
            // chosen as on first load.
            long seed = getChunkSeedStatic(level, chunk.m_7697_());

            for (int sectionIdx = 0; sectionIdx < sections.length; sectionIdx++)
            {
                LevelChunkSection section = sections[sectionIdx];
                if (section == null || section.m_188008_()) continue;

                for (int x = 0; x < 16; x++)
                {
                    for (int z = 0; z < 16; z++)
                    {
                        for (int y = 0; y < 16; y++)
                        {
                            BlockState state = section.m_62982_(x, y, z);
                            CompactOre ore = blockToOre.get(state.m_60734_());
                            if (ore == null) continue;

                            if (roll(seed, sectionIdx, x, y, z) >= ore.getSpawnProbability()) continue;

                            BlockState compactState = compactBlockStates.get(ore.getResourceName());
                            if (compactState != null)
                            {
                                section.m_62986_(x, y, z, compactState);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        if (changed)
        {
            chunk.m_8092_(true);
        }

        return changed;
    }

    /** A roll in [0,1) for one block of a chunk, the same on every call. */
    private static float roll(long chunkSeed, int sectionIdx, int x, int y, int z)
    {
        return new SplittableRandom(chunkSeed + (sectionIdx << 12 | y << 8 | z << 4 | x)).nextFloat();
    }

    private long getChunkSeed(ServerLevel level, ChunkPos pos)
    {
        return getChunkSeedStatic(level, pos);
    }

    private static long getChunkSeedStatic(ServerLevel level, ChunkPos pos)
    {
        long worldSeed = level.m_7328_();
        // World seed 0 with chunk (1,0) gives 341873128712. Chunk (0,0) gives the world seed
        // itself.
        return (worldSeed ^ (pos.f_45578_ * 341873128712L + pos.f_45579_ * 132897987541L));
    }

    /**
     * Reprocess the loaded chunks within view distance of each player.
     * Reverts existing CompactOreBlocks to base blocks, then re-places them
     * based on current config. Sends updated chunk data to relevant players.
     */
    public static void reprocessLoadedChunks(MinecraftServer server)
    {
        if (server == null) return;

        int processed = 0;
        int synced = 0;

        for (ServerLevel level : server.m_129785_())
        {
            int viewDist = server.m_6846_().m_11312_();

            // This is per level, so a chunk seen by several players is regenerated and counted
            // once.
            Set<Long> visited = new HashSet<>();

            List<ServerPlayer> players = new ArrayList<>(level.m_6907_());

            for (ServerPlayer player : players)
            {
                ChunkPos center = player.m_146902_();
                for (int dx = -viewDist; dx <= viewDist; dx++)
                {
                    for (int dz = -viewDist; dz <= viewDist; dz++)
                    {
                        int cx = center.f_45578_ + dx;
                        int cz = center.f_45579_ + dz;
                        long key = ChunkPos.m_45589_(cx, cz);

                        if (!visited.add(key)) continue;

                        LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                        if (chunk == null) continue;

                        boolean changed = regenerateChunk(level, chunk);
                        processed++;

                        if (changed)
                        {
                            ClientboundLevelChunkWithLightPacket packet =
                                new ClientboundLevelChunkWithLightPacket(chunk, level.m_5518_(), null, null);
                            for (ServerPlayer p : players)
                            {
                                // This is the same square view-distance test as the scan loop, so
                                // each nearby player gets the changed chunk.
                                if (isChunkInViewDistance(p, cx, cz, viewDist))
                                {
                                    p.f_8906_.m_9829_(packet);
                                    synced++;
                                }
                            }
                        }
                    }
                }
            }
        }

        LOGGER.info("Compact Ores: Reprocessed {} loaded chunks, sent {} sync packets", processed, synced);
    }

    private static boolean isChunkInViewDistance(ServerPlayer player, int cx, int cz, int viewDist)
    {
        ChunkPos pcp = player.m_146902_();
        return Math.abs(cx - pcp.f_45578_) <= viewDist && Math.abs(cz - pcp.f_45579_) <= viewDist;
    }

}
