// Stand-in for Minecraft's Style: colour, bold, underline and click/hover events of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false, null, null);

    public final ChatFormatting color;
    public final boolean bold;
    public final boolean underlined;
    public final ClickEvent clickEvent;
    public final HoverEvent hoverEvent;

    private Style(ChatFormatting color, boolean bold, boolean underlined, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    /** withColor, or bold for ChatFormatting.BOLD. */
    public Style m_131140_(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) return new Style(color, true, underlined, clickEvent, hoverEvent);
        // Any format but BOLD becomes the colour, UNDERLINE included; Minecraft sets that flag
        // instead.
        return new Style(format, bold, underlined, clickEvent, hoverEvent);
    }

    /** withUnderlined */
    public Style m_131162_(Boolean on) {
        return new Style(color, bold, on, clickEvent, hoverEvent);
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent event) {
        return new Style(color, bold, underlined, event, hoverEvent);
    }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent event) {
        return new Style(color, bold, underlined, clickEvent, event);
    }

    /** This style with the unset parts taken from the parent style. */
    public Style inherit(Style parent) {
        // Here a child cannot unset a parent's bold or underline, as Minecraft allows.
        return new Style(color != null ? color : parent.color, bold || parent.bold, underlined || parent.underlined,
            clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
