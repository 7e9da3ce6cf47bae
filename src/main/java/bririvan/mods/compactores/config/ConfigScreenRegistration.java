package bririvan.mods.compactores.config;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Registers CompactOresConfigScreen as this mod's config screen, so the mods list's Config button
 * opens it with the mods list as its parent.
 */
public class ConfigScreenRegistration {

    public static void register() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
            () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new CompactOresConfigScreen(parent)));
    }
}
