// Stand-in for Minecraft's Component: a chat text, literal or translated, with style and siblings.
package net.minecraft.network.chat;

public interface Component {

    /** The plain text, translation keys resolved with their arguments. */
    String getString();

    /** copy */
    MutableComponent m_6881_();

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, null);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("", null, null);
    }
}
