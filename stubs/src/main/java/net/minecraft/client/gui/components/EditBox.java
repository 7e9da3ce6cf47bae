// Stand-in for Minecraft's EditBox: a one-line text field with hint, length limit and change callback.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int GLFW_KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int w, int h, Component narration) {
        super(x, y, w, h, narration);
        this.font = font;
    }

    /** setMaxLength */
    public void m_94199_(int max) {
        maxLength = max;
        if (value.length() > max) setValue(value.substring(0, max));
    }

    /** setValue */
    public void m_94144_(String text) {
        setValue(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setHint */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    private void setValue(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

    /** mouseClicked */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        focused = m_5953_(mx, my);
        return focused;
    }

    @Override
    public boolean charTyped(char c) {
        // Typed characters are only appended at the end and are not filtered; Minecraft's EditBox
        // inserts at its cursor and drops characters not allowed in chat.
        if (!focused || value.length() >= maxLength) return false;
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int glfwKey) {
        // Only backspace is handled; Minecraft's EditBox also handles delete, the arrow keys,
        // home, end and clipboard shortcuts.
        if (!focused || glfwKey != GLFW_KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    /** render */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && !focused) {
            if (hint != null) g.m_280430_(font, hint, x + 4, textY, 0x707070);
            return;
        }
        // Shows the end of a value too long for the box, as the caret sits there.
        String shown = value;
        int room = width - 8 - (focused ? font.m_92895_("_") : 0);
        while (!shown.isEmpty() && font.m_92895_(shown) > room) shown = shown.substring(1);
        int end = shown.isEmpty() ? x + 4 : g.m_280488_(font, shown, x + 4, textY, 0xE0E0E0);
        if (focused) g.m_280488_(font, "_", end, textY, 0xE0E0E0);
    }
}
