// Stand-in for Minecraft's Font: a fixed-width font, 6 px per character, 9 px per line.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    /** width */
    public int m_92895_(String s) {
        return 6 * s.codePointCount(0, s.length());
    }

    /** width */
    public int m_92852_(Component c) {
        return m_92895_(c.getString());
    }
}
