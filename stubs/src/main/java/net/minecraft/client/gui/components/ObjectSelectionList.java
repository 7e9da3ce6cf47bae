// Stand-in for Minecraft's ObjectSelectionList: a vertically scrolling list of equal-height rows.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Adds no keyboard handling, so arrow keys move nothing, whereas Minecraft's selection list moves
 * its selection with up and down.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> implements Renderable, GuiEventListener {
    /** width */
    protected int f_93388_;
    protected int height;
    /** y0 */
    protected int f_93390_;
    /** y1 */
    protected int f_93391_;
    protected int itemHeight;
    protected int x0 = 0;
    protected int x1;
    protected double scrollAmount;
    protected final List<E> children = new ArrayList<>();
    private boolean renderBackground = true;
    private boolean renderTopAndBottom = true;

    public ObjectSelectionList(Minecraft mc, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93388_ = width;
        this.height = height;
        this.f_93390_ = y0;
        this.f_93391_ = y1;
        this.itemHeight = itemHeight;
        this.x1 = width;
    }

    /** setRenderBackground */
    public void m_93488_(boolean on) {
        renderBackground = on;
    }

    /** setRenderTopAndBottom */
    public void m_93496_(boolean on) {
        renderTopAndBottom = on;
    }

    /** clearEntries */
    protected void m_93516_() {
        children.clear();
        scrollAmount = 0;
    }

    /** addEntry */
    protected int m_7085_(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    /** getRowWidth */
    public int m_5759_() {
        return 220;
    }

    /** getScrollbarPosition */
    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    private int rowTop(int i) {
        return f_93390_ + 4 - (int) scrollAmount + i * itemHeight;
    }

    private int rowLeft() {
        return x0 + f_93388_ / 2 - m_5759_() / 2;
    }

    private int maxScroll() {
        return Math.max(0, children.size() * itemHeight + 4 - (f_93391_ - f_93390_));
    }

    private boolean inRow(int i, double mx, double my) {
        int top = rowTop(i), left = rowLeft();
        return mx >= left && mx < left + m_5759_() && my >= top && my < top + itemHeight;
    }

    /** render */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (renderBackground) g.m_280509_(x0, f_93390_, x1, f_93391_, 0xC0101010);
        g.enableScissor(x0, f_93390_, x1, f_93391_);
        boolean inList = m_5953_(mouseX, mouseY);
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            if (top + itemHeight <= f_93390_ || top >= f_93391_) continue;
            boolean hovered = inList && inRow(i, mouseX, mouseY);
            children.get(i).m_6311_(g, i, top, rowLeft(), m_5759_(), itemHeight - 4, mouseX, mouseY, hovered, partialTick);
        }
        g.disableScissor();
        if (renderTopAndBottom) {
            g.m_280509_(x0, 0, x1, f_93390_, 0xFF202020);
            g.m_280509_(x0, f_93391_, x1, height, 0xFF202020);
        }
        int max = maxScroll();
        if (max > 0) {
            int sx = m_5756_(), listH = f_93391_ - f_93390_;
            int thumbH = Math.max(32, Math.min(listH - 8, listH * listH / (children.size() * itemHeight + 4)));
            int thumbTop = f_93390_ + (int) (scrollAmount * (listH - thumbH) / max);
            g.m_280509_(sx, f_93390_, sx + 6, f_93391_, 0xFF000000);
            g.m_280509_(sx, thumbTop, sx + 6, thumbTop + thumbH, 0xFF808080);
            g.m_280509_(sx, thumbTop, sx + 5, thumbTop + thumbH - 1, 0xFFC0C0C0);
        }
    }

    /** isMouseOver */
    @Override
    public boolean m_5953_(double mx, double my) {
        return my >= f_93390_ && my < f_93391_ && mx >= x0 && mx < x1;
    }

    /** mouseClicked */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (!m_5953_(mx, my)) return false;
        for (int i = 0; i < children.size(); i++) {
            // A click only reaches the entry under it; this stub keeps no selected entry and has
            // no draggable scrollbar, whereas Minecraft's list also selects the clicked entry.
            if (inRow(i, mx, my)) return children.get(i).m_6375_(mx, my, button);
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double amount) {
        if (!m_5953_(mx, my)) return false;
        scrollAmount = Math.max(0, Math.min(maxScroll(), scrollAmount - amount * itemHeight / 2.0));
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        /** render */
        public abstract void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);

        /** getNarration */
        public abstract Component m_142172_();
    }
}
