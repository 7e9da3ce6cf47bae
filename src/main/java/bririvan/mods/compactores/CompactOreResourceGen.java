/*
 * Builds a resource pack folder under the config directory for a list of compact ores. For each
 * ore it writes a blockstate, block and item models, an empty loot table and a PNG texture, plus
 * one shared pickaxe-mineable tag. generateResourcePack is the entry point: it fingerprints the
 * ore settings and reuses the existing folder when the saved fingerprint matches and PNGs are
 * present, otherwise it rewrites everything and saves the fingerprint last. Textures come from
 * loading each ore's ore and rock images through a chain of lookup strategies, isolating the
 * pixels that differ from the rock, and stamping that layer at small offsets; shimmer or seeded
 * placeholder images are used when a source is missing. The only shared mutable state is the
 * static overlay cache, which invalidateCache resets.
 */
package bririvan.mods.compactores;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every member is static; apart from the logger and Gson instance, the only state kept between
 * calls is the two overlay-cache fields further down.
 */
public class CompactOreResourceGen {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Pretty printing makes every file written through writeJson indented rather than compact.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Only the overlay cache is reset, so the next placeholder texture searches for the overlay
     * again; the fingerprint file is untouched, so generateResourcePack still reuses an unchanged
     * pack unless forceRegenerate is passed.
     */
    public static void invalidateCache() {
        cachedGTOverlay = null;
        gtOverlayLoadAttempted = false;
    }

    public static Path generateResourcePack(List<CompactOre> ores) {
        // Delegates with forceRegenerate false, so the fingerprint cache check is honoured.
        return generateResourcePack(ores, false);
    }

    /**
     * Always returns the pack root, even when generation failed part way, because IOExceptions are
     * logged and swallowed below; callers cannot tell a complete pack from a partial one.
     */
    public static Path generateResourcePack(List<CompactOre> ores, boolean forceRegenerate) {
        Path rpRoot = FMLPaths.CONFIGDIR.get().resolve("compactores").resolve("resourcepack");

        try {
            String fingerprint = computeFingerprint(ores);
            Path fingerprintFile = FMLPaths.CONFIGDIR.get().resolve("compactores").resolve("_resourcepack_hash.txt");
            Path textureDir = rpRoot.resolve("assets").resolve("compactores").resolve("textures").resolve("block");

            // Reuse the previously generated pack if the ore set is unchanged and textures exist
            if (!forceRegenerate && Files.exists(fingerprintFile) && Files.isDirectory(textureDir)) {
                // Any failure while reading the hash file or listing the directory is logged at
                // debug level and falls through to a full regeneration instead of aborting.
                try {
                    String savedFingerprint = Files.readString(fingerprintFile).trim();
                    if (fingerprint.equals(savedFingerprint)) {
                        // A matching hash alone is not enough: the texture directory must hold at
                        // least one .png, so an emptied texture folder forces regeneration.
                        boolean hasPngs = false;
                        try (var stream = Files.list(textureDir)) {
                            hasPngs = stream.anyMatch(p -> p.toString().endsWith(".png"));
                        }
                        if (hasPngs) {
                            LOGGER.info("Compact Ores Port: Resource pack cache valid ({} ores, hash={}), skipping regeneration",
                                    ores.size(), fingerprint.substring(0, Math.min(8, fingerprint.length())));
                            return rpRoot;
                        }
                    }
                } catch (Exception e) {
                    LOGGER.debug("Cache check failed, will regenerate: {}", e.getMessage());
                }
            }

            long startTime = System.currentTimeMillis();
            LOGGER.info("Compact Ores Port: Generating resource pack for {} ores...", ores.size());

            Path packMcmeta = rpRoot.resolve("pack.mcmeta");
            // pack.mcmeta is rewritten on every regeneration; Map.of has no fixed iteration order,
            // so the key order inside the JSON may vary between runs.
            writeJson(packMcmeta, Map.of("pack", Map.of(
                "description", "Compact Ores Port generated resources",
                "pack_format", 15
            )));

            // Each ore yields four JSON files; existing files at the same paths are overwritten.
            for (CompactOre ore : ores) {
                String name = ore.getResourceName();

                // The namespace is fixed, so every ore's assets land under compactores regardless
                // of where its source textures come from.
                String modId = "compactores";

                Path bsPath = rpRoot.resolve("assets").resolve(modId).resolve("blockstates").resolve(name + ".json");
                writeJson(bsPath, makeBlockstate(modId, name));

                Path bmPath = rpRoot.resolve("assets").resolve(modId).resolve("models/block").resolve(name + ".json");
                writeJson(bmPath, makeBlockModel(modId, name));

                Path imPath = rpRoot.resolve("assets").resolve(modId).resolve("models/item").resolve(name + ".json");
                writeJson(imPath, makeItemModel(modId, name));

                // The loot table goes under data/ inside the same folder, next to assets/.
                Path ltPath = rpRoot.resolve("data").resolve(modId).resolve("loot_tables/blocks").resolve(name + ".json");
                writeJson(ltPath, makeLootTable());
            }

            // Textures are written after the JSON files; a failure for one ore is logged inside
            // generateTextures and does not stop the rest.
            generateTextures(rpRoot, ores);

            // An IOException here jumps straight to the outer catch, skipping the fingerprint save
            // below, so the next start regenerates again.
            generatePickaxeTag(rpRoot, ores);

            try {
                // The fingerprint is saved only after all files were written, so a run that failed
                // earlier leaves the old or missing hash and the next start does not trust the
                // partial output.
                Files.createDirectories(fingerprintFile.getParent());
                Files.writeString(fingerprintFile, fingerprint);
            } catch (Exception e) {
                LOGGER.warn("Failed to save resource pack fingerprint: {}", e.getMessage());
            }

            long elapsed = System.currentTimeMillis() - startTime;
            LOGGER.info("Compact Ores Port: Generated resource pack at {} ({} ores, {}ms)", rpRoot, ores.size(), elapsed);
        } catch (IOException e) {
            LOGGER.error("Failed to generate resource pack", e);
        }

        return rpRoot;
    }

    /**
     * Builds one "name|ore|rock|diff|flag" string per ore, with null textures written as empty
     * strings, sorts them so list order does not affect the result, and returns the list's
     * hashCode in hex plus the ore count; a list hash of -1 with three ores gives "ffffffff_3".
     */
    private static String computeFingerprint(List<CompactOre> ores) {
        List<String> parts = new ArrayList<>();
        for (CompactOre ore : ores) {
            parts.add(ore.getResourceName() + "|" +
                (ore.getOreTexture() != null ? ore.getOreTexture() : "") + "|" +
                (ore.getRockTexture() != null ? ore.getRockTexture() : "") + "|" +
                ore.getMaxOreLayerColorDiff() + "|" +
                ore.isGenerateTexture());
        }
        // Sorting means reordering the same ores keeps the fingerprint and therefore reuses the
        // cached pack.
        Collections.sort(parts);
        int hash = parts.hashCode();
        return Integer.toHexString(hash) + "_" + ores.size();
    }

    /**
     * Chooses one of four builders per ore depending on which of the two source images loaded;
     * ores with generateTexture false get no PNG, although their models written earlier still
     * point at compactores:block/<name>.
     */
    private static void generateTextures(Path rpRoot, List<CompactOre> ores) {
        Path textureDir = rpRoot.resolve("assets").resolve("compactores").resolve("textures").resolve("block");
        try {
            // If the directory cannot be created no texture is attempted at all.
            Files.createDirectories(textureDir);
        } catch (IOException e) {
            LOGGER.error("Failed to create texture directory", e);
            return;
        }

        int generated = 0;
        int fallbacks = 0;
        for (CompactOre ore : ores) {
            if (!ore.isGenerateTexture()) {
                continue;
            }

            Path texturePath = textureDir.resolve(ore.getResourceName() + ".png");
            try {
                BufferedImage oreImg = ore.getOreTexture() != null ? loadTexture(ore.getOreTexture()) : null;
                BufferedImage rockImg = ore.getRockTexture() != null ? loadTexture(ore.getRockTexture()) : null;

                // With both images the ore layer is extracted from the difference, and if that
                // barely changes the original the shimmer variant replaces it.
                if (oreImg != null && rockImg != null) {
                    BufferedImage result = generateCompactTexture(oreImg, rockImg, ore.getMaxOreLayerColorDiff());
                    if (isTextureEffectivelyUnchanged(oreImg, result)) {
                        LOGGER.info("Ore layer detection produced no visible change for {} — using fallback shimmer", ore.getResourceName());
                        result = generateFallbackTexture(oreImg);
                        fallbacks++;
                    }
                    ImageIO.write(result, "PNG", texturePath.toFile());
                    generated++;
                } else if (oreImg != null) {
                    LOGGER.info("Rock texture unavailable for {} — using fallback shimmer texture", ore.getResourceName());
                    BufferedImage result = generateFallbackTexture(oreImg);
                    ImageIO.write(result, "PNG", texturePath.toFile());
                    generated++;
                    fallbacks++;
                } else if (rockImg != null) {
                    LOGGER.info("Ore texture unavailable for {} — generating compact-style placeholder with rock base", ore.getResourceName());
                    BufferedImage result = generateCompactPlaceholder(rockImg, ore.getResourceName());
                    ImageIO.write(result, "PNG", texturePath.toFile());
                    generated++;
                    fallbacks++;
                } else {
                    LOGGER.warn("No source textures for {}: ore={}, rock={} — generating colored placeholder",
                        ore.getResourceName(), ore.getOreTexture(), ore.getRockTexture());
                    BufferedImage result = generateCompactPlaceholderNoRock(ore.getResourceName());
                    ImageIO.write(result, "PNG", texturePath.toFile());
                    generated++;
                    fallbacks++;
                }
            } catch (Exception e) {
                LOGGER.error("Failed to generate texture for {}", ore.getResourceName(), e);
            }
        }
        // The fallback count includes every output that did not come from successful layer
        // extraction, not only the shimmer ones.
        LOGGER.info("Compact Ores Port: Generated {} texture PNGs ({} fallback shimmer) out of {} ores",
            generated, fallbacks, ores.size());
    }

    /**
     * Tries the exact location, then the same location with _side, _top and _front appended, then
     * follows the block's blockstate and model files; for example a missing
     * "minecraft:block/furnace" is next tried as "minecraft:block/furnace_side". Each failed exact
     * lookup logs its own warning, so a later success can follow several warnings.
     */
    private static BufferedImage loadTexture(String textureLoc) {
        BufferedImage img = loadTextureExact(textureLoc);
        if (img != null) return img;

        String[] suffixes = {"_side", "_top", "_front"};
        for (String suffix : suffixes) {
            img = loadTextureExact(textureLoc + suffix);
            if (img != null) {
                LOGGER.info("Loaded texture via alternative path: {} → {}{}", textureLoc, textureLoc, suffix);
                return img;
            }
        }

        img = resolveTextureFromModel(textureLoc);
        if (img != null) return img;

        LOGGER.warn("Texture not found by any strategy: {}", textureLoc);
        return null;
    }

    // Follows blockstate -> model -> texture references when the texture path does not exist directly
    private static BufferedImage resolveTextureFromModel(String textureLoc) {
        try {
            // A location without a colon returns null here, unlike loadTextureExact which assumes
            // the minecraft namespace.
            String[] parts = textureLoc.split(":", 2);
            if (parts.length < 2) return null;
            String namespace = parts[0];
            String texPath = parts[1];

            // "mymod:block/foo_ore" is looked up as assets/mymod/blockstates/foo_ore.json, so
            // texture names that match their block name can be resolved.
            String blockPath = texPath.startsWith("block/") ? texPath.substring(6) : texPath;
            String bsJson = readStringFromModFile(namespace, "assets/" + namespace + "/blockstates/" + blockPath + ".json");
            if (bsJson == null) return null;

            // Takes the first "model" string anywhere in the file, so with several variants the
            // first one in text order wins.
            String modelRef = extractJsonValue(bsJson, "model");
            if (modelRef == null) return null;

            String modelNs = namespace;
            String modelPath = modelRef;
            // A model reference without a namespace inherits the texture's namespace.
            if (modelRef.contains(":")) {
                String[] mp = modelRef.split(":", 2);
                modelNs = mp[0];
                modelPath = mp[1];
            }

            String modelJson = readStringFromModFile(modelNs, "assets/" + modelNs + "/models/" + modelPath + ".json");
            if (modelJson == null) return null;

            // Keys are tried in this order and the first texture that loads wins; a reference
            // equal to the original location is skipped because that path already failed.
            String[] textureKeys = {"all", "front", "side", "top", "layer0", "particle", "texture"};
            for (String key : textureKeys) {
                String textureRef = extractJsonValueNested(modelJson, "textures", key);
                if (textureRef != null && !textureRef.equals(textureLoc)) {
                    // An unqualified texture reference gets the original texture's namespace, not
                    // the model's.
                    String resolvedTexture = textureRef.contains(":") ? textureRef : (namespace + ":" + textureRef);
                    BufferedImage img = loadTextureExact(resolvedTexture);
                    if (img != null) {
                        LOGGER.info("Resolved texture from model: {} → {}", textureLoc, resolvedTexture);
                        return img;
                    }
                }
            }

            return null;
        } catch (Exception e) {
            LOGGER.debug("Model-based texture resolution failed for {}: {}", textureLoc, e.getMessage());
            return null;
        }
    }

    /**
     * Scans the mod files in ModList order and returns the text of the first one containing the
     * path; findResource takes path segments, hence the split on "/".
     */
    private static String readStringFromModFile(String namespace, String fullPath) {
        try {
            String[] pathParts = fullPath.split("/");
            for (var modFileInfo : ModList.get().getModFiles()) {
                var modFile = modFileInfo.getFile();
                var resource = modFile.findResource(pathParts);
                if (resource != null && Files.exists(resource)) {
                    return Files.readString(resource);
                }
            }
            return null;
        } catch (Exception e) {
            LOGGER.debug("Failed to read {} from mod files: {}", fullPath, e.getMessage());
            return null;
        }
    }

    /**
     * Regex lookup that only matches string values and returns the first match anywhere in the
     * text; for "\"model\": \"minecraft:block/stone\"" it returns "minecraft:block/stone".
     */
    private static String extractJsonValue(String json, String key) {
        Pattern pattern = Pattern.compile(
            "\"" + key + "\"\\s*:\\s*\"([^\"]+)\"");
        Matcher matcher = pattern.matcher(json);
        if (matcher.find()) return matcher.group(1);
        return null;
    }

    /**
     * Finds the first quoted outer key, then the first "{" after it and the first "}" after that,
     * and searches only inside that slice; this suits a flat object of strings such as a model's
     * "textures" block.
     */
    private static String extractJsonValueNested(String json, String outerKey, String innerKey) {
        int outerIdx = json.indexOf("\"" + outerKey + "\"");
        if (outerIdx < 0) return null;
        int braceStart = json.indexOf('{', outerIdx);
        if (braceStart < 0) return null;
        int braceEnd = json.indexOf('}', braceStart);
        if (braceEnd < 0) return null;
        String innerBlock = json.substring(braceStart, braceEnd + 1);
        return extractJsonValue(innerBlock, innerKey);
    }

    /**
     * Maps "ns:path" to assets/ns/textures/path.png, with no colon meaning minecraft, so
     * "block/stone" becomes assets/minecraft/textures/block/stone.png. Four strategies run in
     * order: mod files, class loader URL, class loader stream and thread context class loader;
     * each catches its own exceptions so a failure only moves on to the next.
     */
    private static BufferedImage loadTextureExact(String textureLoc) {
        String[] parts = textureLoc.split(":", 2);
        String namespace = parts.length > 1 ? parts[0] : "minecraft";
        String path = parts.length > 1 ? parts[1] : parts[0];

        String entryPath = "assets/" + namespace + "/textures/" + path + ".png";
        String[] pathParts = entryPath.split("/");

        try {
            // Mod files are tried first so a texture shipped inside any loaded mod jar is found,
            // not only those visible to this class's loader.
            BufferedImage img = loadFromModFiles(pathParts);
            if (img != null) return img;
        } catch (Exception e) {
            LOGGER.debug("ModList strategy failed for {}: {}", textureLoc, e.getMessage());
        }

        entryPath = String.join("/", pathParts);

        try {
            URL url = CompactOreResourceGen.class.getClassLoader().getResource(entryPath);
            if (url != null) {
                try (InputStream is = url.openStream()) {
                    // ImageIO.read returns null when no registered reader accepts the data, which
                    // also falls through to the next strategy.
                    BufferedImage img = ImageIO.read(is);
                    if (img != null) {
                        LOGGER.debug("Loaded texture via classloader URL: {}", textureLoc);
                        return img;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("ClassLoader URL strategy failed for {}: {}", textureLoc, e.getMessage());
        }

        try {
            try (InputStream is = CompactOreResourceGen.class.getClassLoader().getResourceAsStream(entryPath)) {
                if (is != null) {
                    BufferedImage img = ImageIO.read(is);
                    if (img != null) {
                        LOGGER.debug("Loaded texture via classloader stream: {}", textureLoc);
                        return img;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("ClassLoader stream strategy failed for {}: {}", textureLoc, e.getMessage());
        }

        try {
            // The context class loader can be null, hence the guard.
            ClassLoader tcl = Thread.currentThread().getContextClassLoader();
            if (tcl != null) {
                try (InputStream is = tcl.getResourceAsStream(entryPath)) {
                    if (is != null) {
                        BufferedImage img = ImageIO.read(is);
                        if (img != null) {
                            LOGGER.debug("Loaded texture via context classloader: {}", textureLoc);
                            return img;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Context classloader strategy failed for {}: {}", textureLoc, e.getMessage());
        }

        LOGGER.warn("Texture not found by any strategy: {}", textureLoc);
        return null;
    }

    /**
     * Returns the first mod file whose resource exists and decodes; a file that exists but fails
     * to decode is skipped and the scan continues.
     */
    private static BufferedImage loadFromModFiles(String[] pathParts) {
        try {
            for (var modFileInfo : ModList.get().getModFiles()) {
                var modFile = modFileInfo.getFile();
                var resource = modFile.findResource(pathParts);
                if (resource != null && Files.exists(resource)) {
                    try (InputStream is = Files.newInputStream(resource)) {
                        BufferedImage img = ImageIO.read(is);
                        if (img != null) {
                            LOGGER.debug("Loaded texture from mod file [{}]: {}", modFileInfo.moduleName(), String.join("/", pathParts));
                            return img;
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            LOGGER.debug("Error scanning mod files: {}", e.getMessage());
            return null;
        }
    }

    // maxColorDiff selects the detection mode: < -2 shading-aware, -2 fixed threshold 30, -1 exact match, otherwise threshold
    private static BufferedImage generateCompactTexture(BufferedImage oreImg, BufferedImage rockImg, int maxColorDiff) {
        int width = oreImg.getWidth();
        // Height is capped at the width so a tall image keeps only its top square, and getSubimage
        // below never exceeds the source.
        int height = Math.min(oreImg.getHeight(), width);

        BufferedImage borderlineLayer;
        BufferedImage definiteLayer;

        // Modes by value: -3 or lower uses shading-aware detection with both layers, -2 uses
        // threshold 30, -1 keeps any pixel that differs at all, and 0 or more is a threshold
        // raised to at least 1, so 0 behaves like 1.
        if (maxColorDiff < -2) {
            BufferedImage[] pair = findOreLayerShadingAware(oreImg, rockImg, width, height);
            borderlineLayer = pair[0];
            definiteLayer = pair[1];
        } else if (maxColorDiff == -2) {
            definiteLayer = findOreLayerSimple(oreImg, rockImg, width, height, 30);
            borderlineLayer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        } else if (maxColorDiff == -1) {
            definiteLayer = findOreLayerExactMatch(oreImg, rockImg, width, height);
            borderlineLayer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        } else {
            definiteLayer = findOreLayerSimple(oreImg, rockImg, width, height, Math.max(maxColorDiff, 1));
            borderlineLayer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }

        // The stamp offset is a sixteenth of the size but at least one pixel: 16 px gives 1, 32 px
        // gives 2.
        int offX = Math.max(1, width / 16);
        int offY = Math.max(1, height / 16);

        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        // Starts from the unmodified ore texture so pixels outside every stamped layer keep their
        // original colour.
        g.drawImage(oreImg.getSubimage(0, 0, width, height), 0, 0, null);

        Composite saved = g.getComposite();
        // Borderline pixels are stamped at 50% opacity at the four offsets, under the definite
        // pixels; stamps are clipped at the edges, with no wrap-around.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.50f));
        g.drawImage(borderlineLayer, 0, 0, null);
        g.drawImage(borderlineLayer, offX, offY, null);
        g.drawImage(borderlineLayer, -offX, -offY, null);
        g.drawImage(borderlineLayer, offX, 0, null);
        g.setComposite(saved);

        // Definite pixels are drawn last at full opacity at the same four positions (0,0),
        // (+offX,+offY), (-offX,-offY) and (+offX,0), so they sit on top of the borderline stamps.
        g.drawImage(definiteLayer, 0, 0, null);
        g.drawImage(definiteLayer, offX, offY, null);
        g.drawImage(definiteLayer, -offX, -offY, null);
        g.drawImage(definiteLayer, offX, 0, null);
        g.dispose();

        return result;
    }

    // Splits ore pixels into borderline (outside the rock's colour range) and definite (farther from the rock average than the ore average is)
    private static BufferedImage[] findOreLayerShadingAware(BufferedImage oreImg, BufferedImage rockImg, int width, int height) {
        int minR = 255, maxR = 0, minG = 255, maxG = 0, minB = 255, maxB = 0;
        long sumR = 0, sumG = 0, sumB = 0;
        int count = 0;
        // The rock scan uses the rock's own width and its top square, independent of the ore
        // image's size.
        for (int y = 0; y < Math.min(rockImg.getHeight(), rockImg.getWidth()); y++) {
            for (int x = 0; x < rockImg.getWidth(); x++) {
                int pixel = rockImg.getRGB(x, y);
                // Fully transparent pixels are ignored both for the rock range and for the ore
                // pixels below.
                if ((pixel & 0xFF000000) == 0) continue;
                int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
                minR = Math.min(minR, r); maxR = Math.max(maxR, r);
                minG = Math.min(minG, g); maxG = Math.max(maxG, g);
                minB = Math.min(minB, b); maxB = Math.max(maxB, b);
                sumR += r; sumG += g; sumB += b; count++;
            }
        }
        // With no opaque rock pixel the averages become 0 and the range stays min 255 / max 0, so
        // every opaque ore pixel counts as outside it.
        if (count == 0) count = 1;
        int avgRockR = (int)(sumR / count), avgRockG = (int)(sumG / count), avgRockB = (int)(sumB / count);

        long oreSumR = 0, oreSumG = 0, oreSumB = 0;
        int oreCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = oreImg.getRGB(x, y);
                if ((pixel & 0xFF000000) == 0) continue;
                int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
                // A pixel with any channel outside the rock's per-channel min–max box contributes
                // to the ore average.
                if (r < minR || r > maxR || g < minG || g > maxG || b < minB || b > maxB) {
                    oreSumR += r; oreSumG += g; oreSumB += b; oreCount++;
                }
            }
        }
        if (oreCount == 0) oreCount = 1;
        int avgOreR = (int)(oreSumR / oreCount), avgOreG = (int)(oreSumG / oreCount), avgOreB = (int)(oreSumB / oreCount);

        // Separation is the RGB distance between the two averages: rock (120,120,120) and ore
        // (200,60,60) give sqrt(6400+3600+3600) ≈ 116.6.
        double separation = Math.sqrt(
            (avgRockR - avgOreR) * (avgRockR - avgOreR) +
            (avgRockG - avgOreG) * (avgRockG - avgOreG) +
            (avgRockB - avgOreB) * (avgRockB - avgOreB));

        BufferedImage borderline = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        BufferedImage definite = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = oreImg.getRGB(x, y);
                if ((pixel & 0xFF000000) == 0) continue;
                int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
                double distFromRock = Math.sqrt(
                    (avgRockR - r) * (avgRockR - r) +
                    (avgRockG - g) * (avgRockG - g) +
                    (avgRockB - b) * (avgRockB - b));
                // Continuing that example, a pixel (210,50,50) lies sqrt(8100+4900+4900) ≈ 133.8
                // from the rock average, above 116.6, so it is definite; the distance test runs
                // first and can select pixels that are inside the rock box.
                if (distFromRock > separation) {
                    definite.setRGB(x, y, pixel);
                } else if (r < minR || r > maxR || g < minG || g > maxG || b < minB || b > maxB) {
                    borderline.setRGB(x, y, pixel);
                }
            }
        }

        return new BufferedImage[]{ borderline, definite };
    }

    private static BufferedImage findOreLayerExactMatch(BufferedImage oreImg, BufferedImage rockImg, int width, int height) {
        BufferedImage layer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The rock is sampled with modulo so a smaller rock tiles across a larger ore
                // image: with a 16 px rock, x = 20 reads rock column 4.
                int rockX = x % rockImg.getWidth(), rockY = y % Math.min(rockImg.getHeight(), rockImg.getWidth());
                // Compares full ARGB values, so an alpha-only difference also counts.
                if (oreImg.getRGB(x, y) != rockImg.getRGB(rockX, rockY)) {
                    layer.setRGB(x, y, oreImg.getRGB(x, y));
                }
            }
        }
        return layer;
    }

    private static BufferedImage findOreLayerSimple(BufferedImage oreImg, BufferedImage rockImg, int width, int height, int threshold) {
        BufferedImage layer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rockX = x % rockImg.getWidth(), rockY = y % Math.min(rockImg.getHeight(), rockImg.getWidth());
                // Alpha is ignored and the difference must strictly exceed the threshold.
                if (rgbDifference(oreImg.getRGB(x, y), rockImg.getRGB(rockX, rockY)) > threshold) {
                    layer.setRGB(x, y, oreImg.getRGB(x, y));
                }
            }
        }
        return layer;
    }

    /**
     * Sum of absolute channel differences, 0 to 765: (200,100,50) against (180,110,50) gives
     * 20+10+0 = 30, which is not above the fixed threshold 30.
     */
    private static int rgbDifference(int c1, int c2) {
        int r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        return Math.abs(r1 - r2) + Math.abs(g1 - g2) + Math.abs(b1 - b2);
    }

    // True when fewer than 2% of the pixels differ
    private static boolean isTextureEffectivelyUnchanged(BufferedImage original, BufferedImage result) {
        // Only the top square is compared, matching the size of the generated result.
        int w = original.getWidth(), h = Math.min(original.getHeight(), w);
        int diffPixels = 0;
        int totalPixels = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (original.getRGB(x, y) != result.getRGB(x, y)) diffPixels++;
            }
        }
        // For 16×16 the limit is 256 × 0.02 = 5.12, so up to 5 changed pixels still count as
        // unchanged.
        return diffPixels < totalPixels * 0.02;
    }

    /**
     * Two passes: the first copies every pixel with saturation ×1.3 and brightness ×1.05 (both
     * capped at 1) while keeping its alpha, and the second blends offset copies of the more
     * colourful pixels on top.
     */
    private static BufferedImage generateFallbackTexture(BufferedImage oreImg) {
        int width = oreImg.getWidth();
        int height = Math.min(oreImg.getHeight(), width);
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        // Boost saturation and brightness of the whole texture
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = oreImg.getRGB(x, y);
                int a = (pixel >> 24) & 0xFF;
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;
                float[] hsb = Color.RGBtoHSB(r, g, b, null);
                hsb[1] = Math.min(1.0f, hsb[1] * 1.3f);
                hsb[2] = Math.min(1.0f, hsb[2] * 1.05f);
                int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
                result.setRGB(x, y, (a << 24) | (rgb & 0x00FFFFFF));
            }
        }

        // Blend shifted copies of saturated pixels to suggest denser ore
        int offX = Math.max(1, width / 16);
        int offY = Math.max(1, height / 16);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = oreImg.getRGB(x, y);
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;
                float[] hsb = Color.RGBtoHSB(r, g, b, null);
                // Saturation is taken from the original, not the boosted, pixel; greyish pixels at
                // or below 0.15 are not copied.
                if (hsb[1] > 0.15f) {
                    // Unlike the drawImage stamps elsewhere, destinations wrap around the edges
                    // with modulo.
                    int destX = (x + offX) % width;
                    int destY = (y + offY) % height;
                    int existing = result.getRGB(destX, destY);
                    int er = (existing >> 16) & 0xFF, eg = (existing >> 8) & 0xFF, eb = existing & 0xFF;
                    // The destination keeps 60% of its colour and takes 40% of the source:
                    // existing 100 and source 200 give 140.
                    int br = (int)(er * 0.6f + r * 0.4f);
                    int bg = (int)(eg * 0.6f + g * 0.4f);
                    int bb = (int)(eb * 0.6f + b * 0.4f);
                    // Blended pixels are written fully opaque whatever the alpha of the pixel they
                    // land on.
                    result.setRGB(destX, destY, 0xFF000000 | (br << 16) | (bg << 8) | bb);
                }
            }
        }

        return result;
    }

    /**
     * Static cache shared by both placeholder builders; it lives until invalidateCache.
     */
    private static BufferedImage cachedGTOverlay = null;
    private static boolean gtOverlayLoadAttempted = false;

    /**
     * The attempted flag is set before searching, so a missing overlay is searched only once per
     * cache lifetime and null is returned afterwards without new lookups.
     */
    private static BufferedImage getGTOreOverlay() {
        if (!gtOverlayLoadAttempted) {
            gtOverlayLoadAttempted = true;
            // Material sets are tried in this order and the first one found is kept; each miss
            // logs a warning from loadTextureExact.
            String[] sets = {"dull", "rough", "diamond", "fine", "flint", "lapis", "lignite", "quartz", "paper", "powder"};
            for (String set : sets) {
                cachedGTOverlay = loadTextureExact("gtceu:block/material_sets/" + set + "/ore");
                if (cachedGTOverlay != null) {
                    LOGGER.info("Loaded GT ore overlay from material_sets/{}/ore", set);
                    break;
                }
            }
            if (cachedGTOverlay == null) {
                LOGGER.info("GT ore overlay not found, using procedural generation");
            }
        }
        return cachedGTOverlay;
    }

    /**
     * Paints an ore-like layer in a colour derived from the name onto the rock, then stamps it at
     * the same four offsets as the extracted layers.
     */
    private static BufferedImage generateCompactPlaceholder(BufferedImage rockImg, String resourceName) {
        int width = rockImg.getWidth();
        int height = Math.min(rockImg.getHeight(), width);

        // Derive a stable ore colour from the resource name
        int hash = resourceName.hashCode();
        Random rng = new Random(hash);
        // Hue comes from the low 16 bits of the hash; the seeded Random then gives saturation in
        // 0.55–0.95 and brightness in 0.55–0.85.
        float hue = (hash & 0xFFFF) / 65535f;
        float saturation = 0.55f + rng.nextFloat() * 0.4f;
        float brightness = 0.55f + rng.nextFloat() * 0.3f;
        // These two draws come before any cluster draw, so reordering the rng calls changes the
        // pattern of every placeholder.
        int oreRgb = Color.HSBtoRGB(hue, saturation, brightness);
        int oreR = (oreRgb >> 16) & 0xFF;
        int oreG = (oreRgb >> 8) & 0xFF;
        int oreB = oreRgb & 0xFF;

        BufferedImage syntheticOre = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        BufferedImage oreLayer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gSynth = syntheticOre.createGraphics();
        gSynth.drawImage(rockImg.getSubimage(0, 0, width, height), 0, 0, null);
        BufferedImage overlay = getGTOreOverlay();
        if (overlay != null) {
            int ow = overlay.getWidth();
            int oh = Math.min(overlay.getHeight(), ow);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The overlay tiles across the rock via modulo, and its top square is used.
                    int pixel = overlay.getRGB(x % ow, y % oh);
                    int a = (pixel >> 24) & 0xFF;
                    // Nearly transparent overlay pixels (alpha below 10) are left out of the
                    // layer.
                    if (a >= 10) {
                        int r = (pixel >> 16) & 0xFF;
                        int g = (pixel >> 8) & 0xFF;
                        int b = pixel & 0xFF;
                        // Tinting multiplies channels: overlay 255 yields the ore channel itself,
                        // and overlay 128 with an ore channel of 200 yields 100.
                        r = clamp(r * oreR / 255);
                        g = clamp(g * oreG / 255);
                        b = clamp(b * oreB / 255);
                        int tinted = (a << 24) | (r << 16) | (g << 8) | b;
                        oreLayer.setRGB(x, y, tinted);
                    }
                }
            }
            gSynth.drawImage(oreLayer, 0, 0, null);
        } else {
            // Without an overlay, 3–5 clusters are scattered, each with 3–7 pixels inside the 3×3
            // square around a centre; Math.max(1, …) keeps the nextInt bound positive for images
            // two pixels wide or smaller.
            int clusterCount = 3 + rng.nextInt(3);
            for (int c = 0; c < clusterCount; c++) {
                int cx = 1 + rng.nextInt(Math.max(1, width - 2));
                int cy = 1 + rng.nextInt(Math.max(1, height - 2));
                int clusterSize = 3 + rng.nextInt(5);
                for (int p = 0; p < clusterSize; p++) {
                    int px = cx + rng.nextInt(3) - 1;
                    int py = cy + rng.nextInt(3) - 1;
                    if (px >= 0 && px < width && py >= 0 && py < height) {
                        // Each pixel varies the ore colour by -15 to +14 per channel, clamped to
                        // 0–255.
                        int nr = clamp(oreR + rng.nextInt(30) - 15);
                        int ng = clamp(oreG + rng.nextInt(30) - 15);
                        int nb = clamp(oreB + rng.nextInt(30) - 15);
                        int pixel = (0xFF << 24) | (nr << 16) | (ng << 8) | nb;
                        syntheticOre.setRGB(px, py, pixel);
                        oreLayer.setRGB(px, py, pixel);
                        // With 40% probability a pixel 25 darker per channel is placed directly
                        // below it as a shadow.
                        if (py + 1 < height && rng.nextFloat() < 0.4f) {
                            int shadow = (0xFF << 24) | (clamp(nr - 25) << 16) | (clamp(ng - 25) << 8) | clamp(nb - 25);
                            syntheticOre.setRGB(px, py + 1, shadow);
                            oreLayer.setRGB(px, py + 1, shadow);
                        }
                    }
                }
            }
        }
        gSynth.dispose();

        int offX = Math.max(1, width / 16);
        int offY = Math.max(1, height / 16);

        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(syntheticOre, 0, 0, null);
        // The layer is drawn again over the unshifted position and at the three shifted ones, as
        // in generateCompactTexture.
        g.drawImage(oreLayer, 0, 0, null);
        g.drawImage(oreLayer, offX, offY, null);
        g.drawImage(oreLayer, -offX, -offY, null);
        g.drawImage(oreLayer, offX, 0, null);
        g.dispose();

        return result;
    }

    /**
     * Uses the vanilla stone texture as the rock when it loads; otherwise it builds a 16×16 grey
     * tile with fixed saturation and brightness 0.65.
     */
    private static BufferedImage generateCompactPlaceholderNoRock(String resourceName) {
        BufferedImage stoneImg = loadTextureExact("minecraft:block/stone");
        if (stoneImg != null) {
            return generateCompactPlaceholder(stoneImg, resourceName);
        }

        int w = 16, h = 16;
        int hash = resourceName.hashCode();
        Random rng = new Random(hash);
        float hue = (hash & 0xFFFF) / 65535f;
        int oreRgb = Color.HSBtoRGB(hue, 0.65f, 0.65f);
        int oreR = (oreRgb >> 16) & 0xFF, oreG = (oreRgb >> 8) & 0xFF, oreB = oreRgb & 0xFF;

        BufferedImage base = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        BufferedImage oreLayer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Grey values run from 125-8 to 125+7, i.e. 117 to 132, drawn from the name-seeded
                // Random.
                int grey = clamp(125 + rng.nextInt(16) - 8);
                base.setRGB(x, y, 0xFF000000 | (grey << 16) | (grey << 8) | grey);
            }
        }
        BufferedImage overlay = getGTOreOverlay();
        if (overlay != null) {
            int ow = overlay.getWidth();
            int oh = Math.min(overlay.getHeight(), ow);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int pixel = overlay.getRGB(x % ow, y % oh);
                    int a = (pixel >> 24) & 0xFF;
                    if (a >= 10) {
                        int r = clamp(((pixel >> 16) & 0xFF) * oreR / 255);
                        int g = clamp(((pixel >> 8) & 0xFF) * oreG / 255);
                        int b = clamp((pixel & 0xFF) * oreB / 255);
                        int tinted = (a << 24) | (r << 16) | (g << 8) | b;
                        oreLayer.setRGB(x, y, tinted);
                    }
                }
            }
        } else {
            int clusterCount = 3 + rng.nextInt(3);
            for (int c = 0; c < clusterCount; c++) {
                int cx = 1 + rng.nextInt(w - 2), cy = 1 + rng.nextInt(h - 2);
                // The loop bound calls the Random on every check, so it draws from the same
                // sequence as the pixel colours and the count per cluster is not fixed up front.
                for (int p = 0; p < 3 + rng.nextInt(5); p++) {
                    int px = cx + rng.nextInt(3) - 1, py = cy + rng.nextInt(3) - 1;
                    if (px >= 0 && px < w && py >= 0 && py < h) {
                        int pixel = (0xFF << 24) | (clamp(oreR + rng.nextInt(30) - 15) << 16)
                            | (clamp(oreG + rng.nextInt(30) - 15) << 8) | clamp(oreB + rng.nextInt(30) - 15);
                        base.setRGB(px, py, pixel);
                        oreLayer.setRGB(px, py, pixel);
                    }
                }
            }
        }
        Graphics2D gBase = base.createGraphics();
        // The layer is baked into the base before stamping, so the unshifted position receives it
        // twice.
        gBase.drawImage(oreLayer, 0, 0, null);
        gBase.dispose();

        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(base, 0, 0, null);
        g.drawImage(oreLayer, 0, 0, null);
        // Offsets are fixed at one pixel because the tile is always 16 px.
        g.drawImage(oreLayer, 1, 1, null);
        g.drawImage(oreLayer, -1, -1, null);
        g.drawImage(oreLayer, 1, 0, null);
        g.dispose();
        LOGGER.info("Generated compact-style placeholder (no rock) for {}", resourceName);
        return result;
    }

    /**
     * Keeps channel arithmetic in 0–255, e.g. 10 - 15 becomes 0.
     */
    private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }

    private static Map<String, Object> makeBlockstate(String modId, String name) {
        // A single variant under the empty key points every block state at
        // compactores:block/<name>.
        return Map.of("variants", Map.of("", Map.of("model", modId + ":block/" + name)));
    }

    /**
     * Uses cube_all so one texture covers all six faces, the same PNG written by generateTextures.
     */
    private static Map<String, Object> makeBlockModel(String modId, String name) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("parent", "minecraft:block/cube_all");
        model.put("textures", Map.of("all", modId + ":block/" + name));
        return model;
    }

    /**
     * Identical to the block model, so the item renders with the same cube.
     */
    private static Map<String, Object> makeItemModel(String modId, String name) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("parent", "minecraft:block/cube_all");
        model.put("textures", Map.of("all", modId + ":block/" + name));
        return model;
    }

    /**
     * No pools, so this table yields no drops.
     */
    private static Map<String, Object> makeLootTable() {
        Map<String, Object> lt = new LinkedHashMap<>();
        lt.put("type", "minecraft:block");
        lt.put("pools", new ArrayList<>());
        return lt;
    }

    private static void generatePickaxeTag(Path rpRoot, List<CompactOre> ores) throws IOException {
        List<String> values = new ArrayList<>();
        for (CompactOre ore : ores) {
            values.add("compactores:" + ore.getResourceName());
        }
        Map<String, Object> tag = new LinkedHashMap<>();
        // replace false merges these entries with minecraft:mineable/pickaxe from other packs
        // instead of overwriting it.
        tag.put("replace", false);
        tag.put("values", values);
        writeJson(rpRoot.resolve("data/minecraft/tags/blocks/mineable/pickaxe.json"), tag);
    }

    /**
     * Creates missing parent directories and overwrites any existing file at the path.
     */
    private static void writeJson(Path path, Object data) throws IOException {
        Files.createDirectories(path.getParent());
        Files.writeString(path, GSON.toJson(data));
    }
}
