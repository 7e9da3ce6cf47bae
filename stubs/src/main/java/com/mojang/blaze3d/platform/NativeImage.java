// Stand-in for blaze3d's NativeImage: an RGBA image, red in the low byte of a pixel.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    /**
     * calloc is ignored, because a BufferedImage always starts zeroed.
     */
    public NativeImage(int width, int height, boolean calloc) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    /** read */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not an image");
        return new NativeImage(img);
    }

    /** getWidth */
    public int m_84982_() {
        return image.getWidth();
    }

    /** getHeight */
    public int m_85084_() {
        return image.getHeight();
    }

    /** getPixelRGBA */
    public int m_84985_(int x, int y) {
        int argb = image.getRGB(x, y);
        return (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
    }

    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr) {
        image.setRGB(x, y, (abgr & 0xFF00FF00) | ((abgr >> 16) & 0xFF) | ((abgr & 0xFF) << 16));
    }

    /**
     * Does nothing here; blaze3d's NativeImage frees its native pixel memory on close.
     */
    @Override
    public void close() {
    }
}
