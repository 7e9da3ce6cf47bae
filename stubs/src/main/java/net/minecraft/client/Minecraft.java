// Stand-in for Minecraft's client: its player, level, screen, resources and queued work.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    /** The GUI size screens are laid out in, until the window is resized. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static Minecraft instance;

    /** level */
    public Level f_91073_;
    /** player */
    public Player f_91074_;
    /** screen */
    public Screen f_91080_;
    public final Font font = new Font();
    private int guiWidth = GUI_WIDTH, guiHeight = GUI_HEIGHT;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Runnable reload;
    private final ResourceManager resourceManager;

    /** reload: asks the pack sources again; resources: finds a file in the current packs. */
    public Minecraft(Runnable reload, Function<ResourceLocation, Optional<Resource>> resources) {
        this.reload = reload;
        this.resourceManager = resources::apply;
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: lays the new screen out at the GUI size. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }

    /** A window resize to this GUI size: the open screen is laid out again. */
    public void resize(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (f_91080_ != null) f_91080_.init(this, width, height);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    /** reloadResourcePacks: queued; the future completes once it ran. */
    public CompletableFuture<Void> m_91391_() {
        CompletableFuture<Void> done = new CompletableFuture<>();
        execute(() -> {
            reload.run();
            done.complete(null);
        });
        return done;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work, including work queued while it runs. */
    public void runTasks() {
        while (!tasks.isEmpty()) tasks.poll().run();
    }
}
