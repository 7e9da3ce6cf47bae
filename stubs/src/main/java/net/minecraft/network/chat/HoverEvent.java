// Stand-in for Minecraft's HoverEvent: what hovering a chat text shows.
package net.minecraft.network.chat;

public class HoverEvent {
    public final Action<?> action;
    public final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public static final class Action<T> {
        /** show_text */
        public static final Action<Component> f_130831_ = new Action<>();
    }
}
