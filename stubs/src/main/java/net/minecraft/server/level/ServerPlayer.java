// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_;
    /**
     * The host sets this directly and it never follows the player's position, unlike Minecraft,
     * where it tracks where the entity stands.
     */
    public ChunkPos chunkPos = new ChunkPos(0, 0);

    public ServerPlayer(MinecraftServer server, Consumer<Component> chat, ServerGamePacketListenerImpl connection) {
        super(chat);
        this.server = server;
        this.f_8906_ = connection;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return server;
    }

    /** chunkPosition */
    public ChunkPos m_146902_() {
        return chunkPos;
    }
}
