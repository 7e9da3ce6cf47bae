/*
 * Builds JSON text in memory for each compact ore and serves it as a resource pack in the
 * compactores namespace. The constructor fills two maps: blockstate, block model and item model go
 * into the asset map, and the loot table goes into the data map. Lookup and listing choose the
 * asset map for CLIENT_RESOURCES and the data map for any other pack type, then hand each string
 * out as UTF-8 bytes. The content is fixed once the constructor returns.
 */
package bririvan.mods.compactores;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompactOresResourcePack implements PackResources {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Asset JSON keyed by full location, for example compactores:models/block/<name>.json.
     */
    private final Map<ResourceLocation, String> resources = new HashMap<>();
    private final Map<ResourceLocation, String> dataResources = new HashMap<>();

    public CompactOresResourcePack(List<CompactOre> ores) {
        for (CompactOre ore : ores) {
            // If two ores share a resource name, put overwrites the earlier entry, so the logged
            // counts can be lower than the number of ores.
            String name = ore.getResourceName();

            // Blockstate JSON
            resources.put(new ResourceLocation("compactores", "blockstates/" + name + ".json"),
                    generateBlockstate(name));

            // Block model JSON
            resources.put(new ResourceLocation("compactores", "models/block/" + name + ".json"),
                    generateBlockModel(name));

            // Item model JSON
            resources.put(new ResourceLocation("compactores", "models/item/" + name + ".json"),
                    generateItemModel(name));

            // Loot table (server resource)
            dataResources.put(new ResourceLocation("compactores", "loot_tables/blocks/" + name + ".json"),
                    generateLootTable(name));
        }

        LOGGER.info("CompactOresResourcePack: Generated {} asset resources, {} data resources",
                resources.size(), dataResources.size());
    }

    /**
     * The only variant is keyed by the empty string, so every state of the block uses one model;
     * for name "x" it gives {"variants":{"":{"model":"compactores:block/x"}}}.
     */
    private String generateBlockstate(String name) {
        Map<String, Object> root = new LinkedHashMap<>();
        Map<String, Object> variants = new LinkedHashMap<>();
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("model", "compactores:block/" + name);
        variants.put("", model);
        root.put("variants", variants);
        return GSON.toJson(root);
    }

    /**
     * cube_all puts the single "all" texture, compactores:block/<name>, on all six faces.
     */
    private String generateBlockModel(String name) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("parent", "minecraft:block/cube_all");
        Map<String, String> textures = new LinkedHashMap<>();
        textures.put("all", "compactores:block/" + name);
        root.put("textures", textures);
        return GSON.toJson(root);
    }

    /**
     * The item model has only a parent, so the item renders with the block model built above.
     */
    private String generateItemModel(String name) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("parent", "compactores:block/" + name);
        return GSON.toJson(root);
    }

    /**
     * The pools list is empty, so this table defines no drops for the block.
     */
    private String generateLootTable(String name) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("type", "minecraft:block");
        root.put("pools", Collections.emptyList());
        return GSON.toJson(root);
    }

    @Nullable
    @Override
    public IoSupplier<InputStream> m_8017_(String... pathParts) {
        return null;
    }

    @Nullable
    @Override
    public IoSupplier<InputStream> m_214146_(PackType packType, ResourceLocation location) {
        // Returns null when the location is not in the chosen map; the supplier builds a new
        // stream on every call, so one string can be read many times.
        Map<ResourceLocation, String> map = packType == PackType.CLIENT_RESOURCES ? resources : dataResources;
        String content = map.get(location);
        if (content != null) {
            return () -> new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    @Override
    public void m_8031_(PackType packType, String namespace, String path, PackResources.ResourceOutput resourceOutput) {
        // Other namespaces are rejected before any map is scanned.
        if (!"compactores".equals(namespace)) return;
        Map<ResourceLocation, String> map = packType == PackType.CLIENT_RESOURCES ? resources : dataResources;
        for (Map.Entry<ResourceLocation, String> entry : map.entrySet()) {
            ResourceLocation loc = entry.getKey();
            // The path is matched as a plain prefix, so "models" lists both models/block/ and
            // models/item/ entries.
            if (loc.m_135827_().equals(namespace) && loc.m_135815_().startsWith(path)) {
                resourceOutput.accept(loc, () ->
                        new ByteArrayInputStream(entry.getValue().getBytes(StandardCharsets.UTF_8)));
            }
        }
    }

    @Override
    public Set<String> m_5698_(PackType packType) {
        // The same single namespace is reported for both pack types.
        return Set.of("compactores");
    }

    @Nullable
    @Override
    public <T> T m_5550_(MetadataSectionSerializer<T> serializer) {
        return null;
    }

    @Override
    public String m_5542_() {
        return "compactores_generated";
    }

    @Override
    public boolean m_246538_() {
        return true;
    }

    /**
     * Nothing is held but strings, so there is nothing to release.
     */
    @Override
    public void close() {
    }
}
