// Stand-in for Minecraft's MinecraftServer: its levels, player list and queued work.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final List<ServerLevel> levels;
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(List<ServerLevel> levels, PlayerList playerList) {
        this.levels = levels;
        this.playerList = playerList;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work; returns whether there was any. */
    public boolean runTasks() {
        boolean any = !tasks.isEmpty();
        while (!tasks.isEmpty()) tasks.poll().run();
        return any;
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }
}
