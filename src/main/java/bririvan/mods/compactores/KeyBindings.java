/*
 * Registers the K key for the ore config screen and, on each client tick, rebuilds the creative
 * tab when CompactOres flags it, then opens OreConfigScreen when the key fires.
 */
package bririvan.mods.compactores;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "compactores", value = Dist.CLIENT)
public class KeyBindings {

    public static final String CATEGORY = "key.categories.compactores";
    public static final String KEY_ORE_CONFIG = "key.compactores.ore_config";

    public static final KeyMapping ORE_CONFIG_KEY = new KeyMapping(
            KEY_ORE_CONFIG,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            CATEGORY
    );

    /**
     * Register key bindings via RegisterKeyMappingsEvent.
     */
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ORE_CONFIG_KEY);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase passes, so the body runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Rebuild creative tab if needed
        if (CompactOres.needsCreativeTabRebuild && mc.f_91073_ != null) {
            // A failed rebuild is swallowed, so the tick goes on to the key check.
            try {
                CompactOres.rebuildCreativeTab();
            } catch (Exception ignored) {
            }
        }

        // Don't open screen if another screen is already open
        if (mc.f_91080_ != null) return;

        // Loops while m_90859_ returns true, and each pass sets a new OreConfigScreen with a null
        // argument.
        while (ORE_CONFIG_KEY.m_90859_()) {
            mc.m_91152_(new OreConfigScreen(null));
        }
    }
}
