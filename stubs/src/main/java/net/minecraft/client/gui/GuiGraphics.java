// Stand-in for Minecraft's GuiGraphics: draws fills, text, item icons and tooltips into an image.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Draws in GUI pixels, each guiScale image pixels wide. Text is laid out in 6 px cells, so it is
 * as wide as Font says; the Font passed to a call is not needed, as every Font measures alike.
 */
public class GuiGraphics {
    private final Font font;
    private final int guiWidth, guiHeight, scale;
    private final BufferedImage image;
    private final Graphics2D g;
    private final java.awt.Font plain, bold;
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();

    public GuiGraphics(Font font, int guiWidth, int guiHeight, int scale) {
        this.font = font;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.scale = scale;
        image = new BufferedImage(guiWidth * scale, guiHeight * scale, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Ten GUI px tall, shrunk if an 'M' would then be wider than its 6 px cell.
        java.awt.Font base = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10 * scale);
        int advance = g.getFontMetrics(base).charWidth('M');
        float size = 10f * scale * Math.min(1f, 6f * scale / advance);
        plain = base.deriveFont(size);
        bold = base.deriveFont(java.awt.Font.BOLD, size);
    }

    public BufferedImage image() {
        return image;
    }

    /**
     * Every text drawn, in order, as "x,y: text" in GUI coordinates, and each tooltip line as
     * "tooltip: text"; a text wholly outside the scissor is not drawn, so not listed.
     */
    public List<String> texts() {
        return texts;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** Clips drawing to this rectangle, in GUI coordinates before translation. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int x = x1 + tx(), y = y1 + ty();
        g.setClip(x * scale, y * scale, Math.max(0, x2 - x1) * scale, Math.max(0, y2 - y1) * scale);
    }

    public void disableScissor() {
        g.setClip(null);
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        fillAt(Math.min(x1, x2) + tx(), Math.min(y1, y2) + ty(), Math.max(x1, x2) + tx(), Math.max(y1, y2) + ty(), argb);
    }

    /** drawCenteredString */
    public void m_280653_(Font f, Component c, int centerX, int y, int color) {
        m_280430_(f, c, centerX - font.m_92852_(c) / 2, y, color);
    }

    /** drawCenteredString */
    public void m_280137_(Font f, String s, int centerX, int y, int color) {
        m_280488_(f, s, centerX - font.m_92895_(s) / 2, y, color);
    }

    /** drawString; returns the x where the text ends. */
    public int m_280430_(Font f, Component c, int x, int y, int color) {
        record(x + tx(), y + ty(), c.getString());
        drawAt(c, x + tx(), y + ty(), color);
        return x + font.m_92852_(c);
    }

    /** drawString; returns the x where the text ends. */
    public int m_280488_(Font f, String s, int x, int y, int color) {
        record(x + tx(), y + ty(), s);
        run(s, opaque(color), false, x + tx(), y + ty());
        return x + font.m_92895_(s);
    }

    /** renderItem: a square coloured after the item's registry id. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.getItem());
        int hash = String.valueOf(id != null ? id : stack.getItem()).hashCode();
        Color face = Color.getHSBColor((hash & 0xFFFF) / 65536f, 0.45f + ((hash >>> 16) & 0xFF) / 1024f, 0.85f);
        int gx = x + tx(), gy = y + ty();
        fillAt(gx, gy, gx + 16, gy + 16, face.darker().darker().getRGB());
        fillAt(gx + 1, gy + 1, gx + 15, gy + 15, face.getRGB());
    }

    /** renderTooltip: one line per component in a dark box beside the point, kept inside the GUI. */
    public void m_280677_(Font f, List<Component> lines, Optional<?> image, int x, int y) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.m_92852_(line));
        int h = lines.size() * 10 - 2;
        int left = Math.max(4, Math.min(x + 12 + tx(), guiWidth - w - 4));
        int top = Math.max(4, Math.min(y - 12 + ty(), guiHeight - h - 4));
        fillAt(left - 4, top - 4, left + w + 4, top + h + 4, 0xF0100010);
        int border = 0x505000FF;
        fillAt(left - 3, top - 3, left + w + 3, top - 2, border);
        fillAt(left - 3, top + h + 2, left + w + 3, top + h + 3, border);
        fillAt(left - 3, top - 2, left - 2, top + h + 2, border);
        fillAt(left + w + 2, top - 2, left + w + 3, top + h + 2, border);
        for (int i = 0; i < lines.size(); i++) {
            texts.add("tooltip: " + lines.get(i).getString());
            drawAt(lines.get(i), left, top + i * 10, 0xFFFFFF);
        }
    }

    /** Lists a text at GUI x,y unless the scissor hides all of it. */
    private void record(int x, int y, String s) {
        java.awt.Shape clip = g.getClip();
        if (clip == null || clip.intersects(x * scale, y * scale, font.m_92895_(s) * scale, font.lineHeight * scale)) {
            texts.add(x + "," + y + ": " + s);
        }
    }

    private int tx() {
        return Math.round(pose.x());
    }

    private int ty() {
        return Math.round(pose.y());
    }

    /** The colour with alpha FF when its top six bits are clear, as text colours are given. */
    private static int opaque(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    /** Fills in GUI coordinates already translated. */
    private void fillAt(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(opaque(argb), true));
        g.fillRect(x1 * scale, y1 * scale, (x2 - x1) * scale, (y2 - y1) * scale);
    }

    /** Draws a component as styled runs, at GUI coordinates already translated. */
    private void drawAt(Component c, int x, int y, int color) {
        int argb = opaque(color);
        if (!(c instanceof MutableComponent m)) {
            run(c.getString(), argb, false, x, y);
            return;
        }
        int[] cursor = {x};
        m.visit(Style.EMPTY, (text, style) -> {
            int runColor = style.color != null && style.color.color >= 0
                ? (argb & 0xFF000000) | style.color.color : argb;
            cursor[0] = run(text, runColor, style.bold, cursor[0], y);
        });
    }

    /** Draws each character centred in its own 6 px cell, squeezed if wider; returns the end x. */
    private int run(String s, int argb, boolean isBold, int x, int y) {
        g.setFont(isBold ? bold : plain);
        g.setColor(new Color(argb, true));
        int cell = 6 * scale, baseline = (y + 7) * scale;
        int px = x * scale;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            if (!Character.isWhitespace(cp)) {
                String ch = new String(Character.toChars(cp));
                int advance = g.getFontMetrics().stringWidth(ch);
                if (advance > cell) {
                    AffineTransform saved = g.getTransform();
                    g.translate(px, baseline);
                    g.scale(cell / (double) advance, 1);
                    g.drawString(ch, 0, 0);
                    g.setTransform(saved);
                } else {
                    g.drawString(ch, px + (cell - advance) / 2f, baseline);
                }
            }
            px += cell;
        }
        return px / scale;
    }
}
