// Stand-in for Minecraft's PlayerList: how far players see.
package net.minecraft.server.players;

public class PlayerList {
    private final int viewDistance;

    public PlayerList(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    /** getViewDistance */
    public int m_11312_() {
        return viewDistance;
    }
}
