/*
 * Gives Mod Menu a factory that builds the CompactOres config screen, handing it the parent screen
 * to return to.
 */
package bririvan.mods.compactores.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new CompactOresConfigScreen(parent);
    }
}
