package bririvan.mods.compactores.mixin;

import com.google.common.collect.ImmutableSet;

import bririvan.mods.compactores.CompactOres;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_3259;
import net.minecraft.class_3283;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_5352;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects a resource pack source into Minecraft's PackRepository.
 *
 * Pack creation is wrapped in the pack source lambda, so the pack is only
 * created later when the repository queries its sources, not during injection.
 */
@Mixin(class_3283.class)
public class PackRepositoryMixin {

    private static final Logger COMPACTORES_LOGGER = LogManager.getLogger("CompactOres/Mixin");

    @Shadow
    @Final
    @Mutable
    private Set<class_3285> field_14227;

    /**
     * Append our lazy pack source to the repository's source set.
     * The file path is resolved lazily inside the lambda.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void compactores$addPackSource(CallbackInfo ci) {
        COMPACTORES_LOGGER.info("[CompactOres] PackRepository mixin fired — injecting lazy pack source");

        // field_14227 contains the pack sources; each is called to discover packs.
        Set<class_3285> newSources = new LinkedHashSet<>(field_14227);

        // The pack source lambda is called later during pack discovery,
        // so CompactOres.getResourcePackPath() is resolved at that time.
        newSources.add((consumer, factory) -> {
            // These checks run on every call, so a later discovery picks up the pack once the path
            // and pack.mcmeta exist.
            Path rpPath = CompactOres.getResourcePackPath();
            if (rpPath == null) {
                COMPACTORES_LOGGER.warn("[CompactOres] Pack source called but resourcePackPath is still null");
                return;
            }
            File rpDir = rpPath.toFile();
            if (!rpDir.exists() || !new File(rpDir, "pack.mcmeta").exists()) {
                COMPACTORES_LOGGER.warn("[CompactOres] Pack dir or pack.mcmeta missing: {}", rpDir);
                return;
            }

            COMPACTORES_LOGGER.info("[CompactOres] Creating pack from: {}", rpDir.getAbsolutePath());

            // The supplier builds a new directory-backed resource source each time it is invoked.
            class_3288 pack = class_3288.method_14456(
                    "compactores_generated",
                    true,   // alwaysEnabled
                    () -> new class_3259(rpDir),
                    factory,
                    class_3288.class_3289.field_14281,
                    class_5352.field_25348
            );

            // Only a non-null pack is handed to the consumer.
            if (pack != null) {
                consumer.accept(pack);
                COMPACTORES_LOGGER.info("[CompactOres] Resource pack '{}' registered successfully", pack.method_14463());
            } else {
                COMPACTORES_LOGGER.error("[CompactOres] Pack.create() returned null!");
            }
        });

        // Replace field with augmented collection
        field_14227 = ImmutableSet.copyOf(newSources);
        COMPACTORES_LOGGER.info("[CompactOres] Lazy pack source injected ({} total sources)", field_14227.size());
    }
}
