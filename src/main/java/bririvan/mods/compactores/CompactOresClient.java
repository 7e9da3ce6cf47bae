/*
 * Client-only startup: it registers the config key binding with Fabric and hooks
 * KeyBindings.onClientTick to run at the end of every client tick.
 */
package bririvan.mods.compactores;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

/**
 * The CLIENT environment marker keeps Fabric from loading this initializer on a dedicated server.
 */
@Environment(EnvType.CLIENT)
public class CompactOresClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Register configuration keybinding
        KeyBindingHelper.registerKeyBinding(KeyBindings.ORE_CONFIG_KEY);

        // Register client tick event
        ClientTickEvents.END_CLIENT_TICK.register(KeyBindings::onClientTick);
    }
}
