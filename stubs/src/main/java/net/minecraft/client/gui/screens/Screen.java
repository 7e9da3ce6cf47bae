// Stand-in for Minecraft's Screen: a full-window GUI page holding widgets and routing input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    /** Whether a shift key is held, as the host tells it. */
    public static boolean shiftDown;

    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    /** minecraft */
    protected Minecraft f_96541_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
    }

    /** Lays the screen out at this size: forgets the old widgets and runs m_7856_. */
    public final void init(Minecraft mc, int width, int height) {
        f_96541_ = mc;
        f_96543_ = width;
        f_96544_ = height;
        f_96547_ = mc.font;
        children.clear();
        focused = null;
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    /** render */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : children) ((Renderable) child).m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** mouseClicked */
    @Override
    public boolean m_6375_(double x, double y, int button) {
        focused = null;
        // A copy, as a click may lay this screen out again.
        List<GuiEventListener> now = List.copyOf(children);
        for (GuiEventListener child : now) {
            if (child.m_6375_(x, y, button)) {
                focused = child;
                break;
            }
        }
        for (GuiEventListener child : now) child.setFocused(child == focused);
        return focused != null;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double amount) {
        for (GuiEventListener child : children) {
            if (child.m_5953_(x, y)) return child.mouseScrolled(x, y, amount);
        }
        return false;
    }

    @Override
    public boolean charTyped(char c) {
        return focused != null && focused.charTyped(c);
    }

    @Override
    public boolean keyPressed(int glfwKey) {
        return focused != null && focused.keyPressed(glfwKey);
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return shiftDown;
    }
}
