/*
 * Builds a compact-ore texture from an ore texture and a rock texture. It loads both through the
 * client resource manager, marks the ore pixels that differ from the rock pixel at the same
 * position, and blends each marked pixel into its four wrapping neighbours at 35%. Results are
 * cached by ore, rock and threshold; failures return null and are not cached, so a later call
 * tries again. clearCache releases every cached image.
 */
package bririvan.mods.compactores;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompactOreTexture
{
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Cached images are shared with every caller; clearCache closes them, so callers must not
     * close a returned image themselves.
     */
    private static final Map<String, NativeImage> textureCache = new HashMap<>();

    public static NativeImage generate(String oreTextureLoc, String rockTextureLoc, int maxColorDiff)
    {
        // For example minecraft:block/iron_ore|minecraft:block/stone|-3.
        String cacheKey = oreTextureLoc + "|" + rockTextureLoc + "|" + maxColorDiff;
        if (textureCache.containsKey(cacheKey))
        {
            return textureCache.get(cacheKey);
        }

        try
        {
            ResourceManager resourceManager = Minecraft.m_91087_().m_91098_();

            ResourceLocation oreResLoc = parseTextureLocation(oreTextureLoc);
            ResourceLocation rockResLoc = parseTextureLocation(rockTextureLoc);

            NativeImage oreImage = loadTexture(resourceManager, oreResLoc);
            NativeImage rockImage = loadTexture(resourceManager, rockResLoc);

            // Whichever image did load is closed before returning null, so nothing leaks on a
            // partial load.
            if (oreImage == null || rockImage == null)
            {
                if (oreImage != null) oreImage.close();
                if (rockImage != null) rockImage.close();
                LOGGER.warn("Failed to load textures for compact ore: ore={}, rock={}", oreTextureLoc, rockTextureLoc);
                return null;
            }

            int width = oreImage.m_84982_();
            // The height is capped at the width, so a 16x64 texture yields a 16x16 result from its
            // top square.
            int height = Math.min(oreImage.m_85084_(), width);

            boolean[][] oreLayer = findOreLayer(oreImage, rockImage, width, height, maxColorDiff);

            NativeImage result = new NativeImage(width, height, false);

            for (int x = 0; x < width; x++)
            {
                for (int y = 0; y < height; y++)
                {
                    result.m_84988_(x, y, oreImage.m_84985_(x, y));
                }
            }

            // Blend ore pixels into their four (wrapping) neighbours
            int[][] offsets = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int[] offset : offsets)
            {
                for (int x = 0; x < width; x++)
                {
                    for (int y = 0; y < height; y++)
                    {
                        // Wraps at the edges: at x=0 with offset -1, (0 - 1 + 16) % 16 = 15.
                        int ox = (x + offset[0] + width) % width;
                        int oy = (y + offset[1] + height) % height;
                        if (oreLayer[ox][oy])
                        {
                            int oreColor = oreImage.m_84985_(ox, oy);
                            int existingColor = result.m_84985_(x, y);
                            // Each pass reads the result of the earlier passes, so a pixel next to
                            // two ore pixels is pulled toward ore colour twice; ore pixels
                            // themselves are blended too.
                            result.m_84988_(x, y, blendColors(existingColor, oreColor, 0.35f));
                        }
                    }
                }
            }

            // Only the result is kept; the loaded images are released.
            oreImage.close();
            rockImage.close();
            textureCache.put(cacheKey, result);
            return result;
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to generate compact ore texture", e);
            return null;
        }
    }

    private static boolean[][] findOreLayer(NativeImage ore, NativeImage rock, int width, int height, int maxColorDiff)
    {
        boolean[][] layer = new boolean[width][height];

        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                // The rock texture tiles over the ore texture; its height is capped at its own
                // width, as for the ore image.
                int rockX = x % rock.m_84982_();
                int rockY = y % Math.min(rock.m_85084_(), rock.m_84982_());

                int orePixel = ore.m_84985_(x, y);
                int rockPixel = rock.m_84985_(rockX, rockY);

                // -1 requires an exact match to count as rock; -2 and -3 use a fixed threshold of
                // 30; any other value is raised to at least 1, so 0 and -5 both mean a threshold
                // of 1.
                if (maxColorDiff == -1)
                {
                    layer[x][y] = orePixel != rockPixel;
                }
                else if (maxColorDiff == -2 || maxColorDiff == -3)
                {
                    layer[x][y] = rgbDifference(orePixel, rockPixel) > 30;
                }
                else
                {
                    int threshold = Math.max(maxColorDiff, 1);
                    layer[x][y] = rgbDifference(orePixel, rockPixel) > threshold;
                }
            }
        }

        return layer;
    }

    /**
     * The summed absolute differences of the three colour channels, from 0 to 765, with alpha
     * ignored; for example, channels (10,20,30) and (20,20,0) give 10+0+30=40.
     */
    private static int rgbDifference(int color1, int color2)
    {
        int r1 = (color1 >> 0) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = (color1 >> 16) & 0xFF;

        int r2 = (color2 >> 0) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = (color2 >> 16) & 0xFF;

        return Math.abs(r1 - r2) + Math.abs(g1 - g2) + Math.abs(b1 - b2);
    }

    /**
     * Mixes each colour channel linearly and keeps base alpha; with alpha 0.35, base 100 and
     * overlay 200 give 100*0.65+200*0.35 = 135.
     */
    private static int blendColors(int base, int overlay, float alpha)
    {
        int bR = (base >> 0) & 0xFF;
        int bG = (base >> 8) & 0xFF;
        int bB = (base >> 16) & 0xFF;
        int bA = (base >> 24) & 0xFF;

        int oR = (overlay >> 0) & 0xFF;
        int oG = (overlay >> 8) & 0xFF;
        int oB = (overlay >> 16) & 0xFF;

        int rR = (int) (bR * (1 - alpha) + oR * alpha);
        int rG = (int) (bG * (1 - alpha) + oG * alpha);
        int rB = (int) (bB * (1 - alpha) + oB * alpha);

        return (bA << 24) | (rB << 16) | (rG << 8) | rR;
    }

    /**
     * block/stone becomes minecraft:textures/block/stone.png; othermod:block/tin_ore becomes
     * othermod:textures/block/tin_ore.png.
     */
    private static ResourceLocation parseTextureLocation(String loc)
    {
        String[] parts = loc.split(":", 2);
        String namespace = parts.length > 1 ? parts[0] : "minecraft";
        String path = parts.length > 1 ? parts[1] : parts[0];
        return new ResourceLocation(namespace, "textures/" + path + ".png");
    }

    /**
     * Returns null when the resource is absent or reading it throws IOException; other exceptions
     * reach the catch in generate.
     */
    private static NativeImage loadTexture(ResourceManager manager, ResourceLocation loc)
    {
        try
        {
            Optional<Resource> res = manager.m_213713_(loc);
            if (!res.isPresent()) return null;

            try (InputStream is = res.get().m_215507_())
            {
                return NativeImage.m_85058_(is);
            }
        }
        catch (IOException e)
        {
            LOGGER.debug("Could not load texture: {}", loc);
            return null;
        }
    }

    /**
     * Every image previously returned by generate becomes unusable after this call.
     */
    public static void clearCache()
    {
        for (NativeImage img : textureCache.values())
        {
            img.close();
        }
        textureCache.clear();
    }
}
