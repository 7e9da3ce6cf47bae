/*
 * Holds one compact ore definition as a set of final values fixed at construction, read through
 * getters. The base block id identifies the ore that is copied, and the resource name is the id
 * the compact block is registered under. The roll range, spawn probability, textures and flags are
 * stored exactly as given, with no range checks. compareTo orders definitions by base block id
 * alone.
 */
package bririvan.mods.compactores;

/**
 * Represents a single compact ore definition.
 */
public class CompactOre implements Comparable<CompactOre> {
    private final String baseBlockId;
    private final String resourceName;
    private final int minRolls;
    private final int maxRolls;
    /**
     * Stored as a fraction rather than a percentage; the auto-discovery default is 0.1f.
     */
    private final float spawnProbability;
    private final String oreTexture;
    private final String rockTexture;
    private final boolean generateTexture;
    private final int maxOreLayerColorDiff;
    private final boolean retrogen;
    private final boolean useGetDrops;
    private final boolean lateGeneration;

    /** Full constructor for programmatic use. */
    public CompactOre(String baseBlockId, String resourceName, int minRolls, int maxRolls,
                      float spawnProbability, String oreTexture, String rockTexture,
                      boolean generateTexture, int maxOreLayerColorDiff,
                      boolean retrogen, boolean useGetDrops, boolean lateGeneration) {
        this.baseBlockId = baseBlockId;
        this.resourceName = resourceName;
        this.minRolls = minRolls;
        this.maxRolls = maxRolls;
        this.spawnProbability = spawnProbability;
        this.oreTexture = oreTexture;
        this.rockTexture = rockTexture;
        this.generateTexture = generateTexture;
        this.maxOreLayerColorDiff = maxOreLayerColorDiff;
        this.retrogen = retrogen;
        this.useGetDrops = useGetDrops;
        this.lateGeneration = lateGeneration;
    }

    // --- Getters (used by Java code) ---

    public String getBaseBlockId() { return baseBlockId; }
    public String getResourceName() { return resourceName; }
    public int getMinRolls() { return minRolls; }
    public int getMaxRolls() { return maxRolls; }
    public float getSpawnProbability() { return spawnProbability; }
    public String getOreTexture() { return oreTexture; }
    public String getRockTexture() { return rockTexture; }
    public boolean isGenerateTexture() { return generateTexture; }
    public int getMaxOreLayerColorDiff() { return maxOreLayerColorDiff; }
    public boolean isRetrogen() { return retrogen; }
    public boolean isUseGetDrops() { return useGetDrops; }
    public boolean isLateGeneration() { return lateGeneration; }

    @Override
    public int compareTo(CompactOre o) {
        // String ordering is lexicographic, so "minecraft:coal_ore" sorts before
        // "minecraft:iron_ore". Two definitions with the same base id compare as equal even when
        // their other fields differ.
        return this.baseBlockId.compareTo(o.baseBlockId);
    }

    @Override
    public String toString() {
        // Only the id, the roll range and the probability appear; an auto-discovered iron ore
        // prints as "CompactOre{minecraft:iron_ore, rolls=3-5, prob=0.1}".
        return "CompactOre{" + baseBlockId
                + ", rolls=" + minRolls + "-" + maxRolls
                + ", prob=" + spawnProbability + "}";
    }
}
