// Stand-in for Minecraft's ChatFormatting: the chat colours and formats the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA(0x00AAAA), DARK_GRAY(0x555555), GRAY(0xAAAAAA), GREEN(0x55FF55), AQUA(0x55FFFF),
    RED(0xFF5555), GOLD(0xFFAA00), YELLOW(0xFFFF55), WHITE(0xFFFFFF), BOLD(-1);

    /** RGB colour, or -1 for a format that is no colour. */
    public final int color;

    ChatFormatting(int color) {
        this.color = color;
    }
}
