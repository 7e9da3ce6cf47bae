package bririvan.mods.compactores;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client-side setup for Compact Ores.
 * Textures are provided by the generated resource pack.
 */
@OnlyIn(Dist.CLIENT)
public class CompactOreClientSetup {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Only logs that textures come from the generated resource pack.
     */
    public static void registerTextures() {
        // Registers nothing; this only writes one info line.
        LOGGER.info("Compact Ores Port: Textures are provided by the generated resource pack");
    }

    /**
     * Resource reload hook. Currently no-op.
     */
    public static void onResourceReload(RegisterClientReloadListenersEvent event) {
    }
}
