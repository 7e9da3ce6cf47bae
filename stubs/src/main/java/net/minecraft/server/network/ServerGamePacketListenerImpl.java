// Stand-in for Minecraft's ServerGamePacketListenerImpl: sends packets to one player.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;

public class ServerGamePacketListenerImpl {
    private final Consumer<Object> out;

    public ServerGamePacketListenerImpl(Consumer<Object> out) {
        this.out = out;
    }

    /** send */
    public void m_9829_(ClientboundLevelChunkWithLightPacket packet) {
        out.accept(packet);
    }
}
