/*
 * Gathers one ore's settings from three layers and turns them into a CompactOre. Callers set
 * values in any order through the global, local and unprefixed setters, and each setter writes one
 * field of its layer. build then resolves every field through pick: the ore's own value first,
 * else the local one, else the global one, else a fixed default. The texture fields have no global
 * setters, so they come only from the ore layer, the local layer or defaults derived from the id.
 * build only reads the layers, so it can run more than once.
 */
package bririvan.mods.compactores.config;

import bririvan.mods.compactores.CompactOre;
import bririvan.mods.compactores.ModdedOreScanner;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/**
 * Collects one ore's settings from the "!global" table, its file's "!local" table and its own
 * table. The ore's own value beats the local one, which beats the global one; a value set nowhere
 * takes the same default that CompactOresConfigScreen shows for an absent key.
 */
public class OreBuilder {

    private final String oreId;
    private final Settings global = new Settings();
    private final Settings local = new Settings();
    private final Settings own = new Settings();

    /** One layer of settings; null means not set in that layer. */
    private static class Settings {
        /**
         * Boxed types let null mean unset; a primitive would start at 0 or false and hide the
         * lower layers. A value set to 0 or false is still a set value and wins.
         */
        Integer minRolls, maxRolls, maxOreLayerColorDiff;
        Float spawnProbability;
        Boolean generateTexture, retrogen, useGetDrops, lateGeneration;
        String oreTexture, rockTexture;
    }

    public OreBuilder(String oreId) {
        this.oreId = oreId;
    }

    public void globalMinRolls(int v) { global.minRolls = v; }
    public void globalMaxRolls(int v) { global.maxRolls = v; }
    public void globalSpawnProbability(float v) { global.spawnProbability = v; }
    public void globalGenerateTexture(boolean v) { global.generateTexture = v; }
    public void globalMaxOreLayerColorDiff(int v) { global.maxOreLayerColorDiff = v; }
    public void globalRetrogen(boolean v) { global.retrogen = v; }
    public void globalUseGetDrops(boolean v) { global.useGetDrops = v; }
    public void globalLateGeneration(boolean v) { global.lateGeneration = v; }

    public void localMinRolls(int v) { local.minRolls = v; }
    public void localMaxRolls(int v) { local.maxRolls = v; }
    public void localSpawnProbability(float v) { local.spawnProbability = v; }
    public void localGenerateTexture(boolean v) { local.generateTexture = v; }
    public void localMaxOreLayerColorDiff(int v) { local.maxOreLayerColorDiff = v; }
    public void localRetrogen(boolean v) { local.retrogen = v; }
    public void localUseGetDrops(boolean v) { local.useGetDrops = v; }
    public void localLateGeneration(boolean v) { local.lateGeneration = v; }
    public void localOreTexture(String v) { local.oreTexture = v; }
    public void localRockTexture(String v) { local.rockTexture = v; }

    public void minRolls(int v) { own.minRolls = v; }
    public void maxRolls(int v) { own.maxRolls = v; }
    public void spawnProbability(float v) { own.spawnProbability = v; }
    public void generateTexture(boolean v) { own.generateTexture = v; }
    public void maxOreLayerColorDiff(int v) { own.maxOreLayerColorDiff = v; }
    public void retrogen(boolean v) { own.retrogen = v; }
    public void useGetDrops(boolean v) { own.useGetDrops = v; }
    public void lateGeneration(boolean v) { own.lateGeneration = v; }
    public void oreTexture(String v) { own.oreTexture = v; }
    public void rockTexture(String v) { own.rockTexture = v; }

    /**
     * Only null falls through, in the order own, local, global. For example, own minRolls 4, local
     * maxRolls 7 and global spawnProbability 0.5 give rolls 4-7 at 50%; with minRolls set nowhere,
     * the default 3 is used.
     */
    private <T> T pick(Function<Settings, T> field, T def) {
        T v = field.apply(own);
        if (v == null) v = field.apply(local);
        if (v == null) v = field.apply(global);
        return v != null ? v : def;
    }

    public CompactOre build() {
        // The default ore texture joins this id's two parts with ":block/" between them. The
        // default rock texture is computed by ModdedOreScanner from the same id, as an argument,
        // so it runs on every build even when a layer sets rockTexture.
        ResourceLocation id = new ResourceLocation(oreId);
        // Built as in AutoDiscoveryCache.toCompactOre, since the registry de-duplicates on it.
        String resourceName = "compactore__" + oreId.replace(":", "__");
        // For oreId testmod:tin_ore the resource name is compactore__testmod__tin_ore.
        return new CompactOre(
            oreId,
            resourceName,
            pick(s -> s.minRolls, 3),
            pick(s -> s.maxRolls, 5),
            pick(s -> s.spawnProbability, 0.1f),
            pick(s -> s.oreTexture, id.m_135827_() + ":block/" + id.m_135815_()),
            pick(s -> s.rockTexture, ModdedOreScanner.guessRockTexture(id)),
            pick(s -> s.generateTexture, true),
            pick(s -> s.maxOreLayerColorDiff, -3),
            pick(s -> s.retrogen, true),
            pick(s -> s.useGetDrops, false),
            pick(s -> s.lateGeneration, false)
        );
    }
}
