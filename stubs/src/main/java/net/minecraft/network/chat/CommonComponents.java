// Stand-in for Minecraft's CommonComponents: the shared button texts.
package net.minecraft.network.chat;

public class CommonComponents {
    /** Done */
    public static final Component f_130655_ = Component.m_237115_("gui.done");
    /** Cancel */
    public static final Component f_130656_ = Component.m_237115_("gui.cancel");
    /** Back */
    public static final Component f_130660_ = Component.m_237115_("gui.back");
}
