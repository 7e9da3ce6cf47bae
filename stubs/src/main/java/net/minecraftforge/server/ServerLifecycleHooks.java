// Stand-in for Forge's ServerLifecycleHooks: the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer current;

    /**
     * Forge has no such public setter.
     */
    public static void setCurrentServer(MinecraftServer server) {
        current = server;
    }

    public static MinecraftServer getCurrentServer() {
        return current;
    }
}
