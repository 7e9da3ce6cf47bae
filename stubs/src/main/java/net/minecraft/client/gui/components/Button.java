// Stand-in for Minecraft's Button: a clickable labelled widget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress {
        void onPress(Button b);
    }

    private final OnPress onPress;

    protected Button(int x, int y, int w, int h, Component message, OnPress onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** mouseClicked */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Presses even when the button is inactive and plays no sound; Minecraft's button reacts
        // only while active and visible, and plays a click.
        if (button != 0 || !m_5953_(mx, my)) return false;
        onPress.onPress(this);
        return true;
    }

    /** render */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int face = !f_93623_ ? 0xFF383838 : m_5953_(mouseX, mouseY) ? 0xFF8C8CA8 : 0xFF6C6C6C;
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, face);
        g.m_280653_(null, message, x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, w = 150, h = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        /** build */
        public Button m_253136_() {
            return new Button(x, y, w, h, message, onPress);
        }
    }
}
