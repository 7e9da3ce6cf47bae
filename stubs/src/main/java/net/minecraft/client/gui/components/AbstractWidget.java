// Stand-in for Minecraft's AbstractWidget: a rectangular widget with a message, active and focused flags.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int x, y, width, height;
    protected Component message;
    /** active */
    public boolean f_93623_ = true;
    protected boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /** isMouseOver */
    @Override
    public boolean m_5953_(double mx, double my) {
        // This stub checks only the active flag and bounds, unlike Minecraft, which also requires
        // the widget to be visible.
        return f_93623_ && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
