// Stand-in for Minecraft's GuiEventListener: mouse and keyboard input for GUI elements.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double x, double y, int button) {
        return false;
    }

    /** isMouseOver */
    default boolean m_5953_(double x, double y) {
        return false;
    }

    default boolean mouseScrolled(double x, double y, double amount) {
        return false;
    }

    default boolean charTyped(char c) {
        return false;
    }

    default boolean keyPressed(int glfwKey) {
        return false;
    }

    default void setFocused(boolean focused) {
    }
}
