// Stand-in for Minecraft's Pack: a pack found by a repository source, read from its pack.mcmeta.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public class Pack {
    private final String id;
    private final Component title;
    private final ResourcesSupplier resources;
    private final String description;

    private Pack(String id, Component title, ResourcesSupplier resources, String description) {
        this.id = id;
        this.title = title;
        this.resources = resources;
        this.description = description;
    }

    /** readMetaAndCreate: null when the pack has no readable pack.mcmeta. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources,
                                 PackType type, Position position, PackSource source) {
        // Ignores required, type, position and source, which Minecraft's pack keeps; any exception
        // here, such as a missing description, gives null.
        try (PackResources pack = resources.open(id)) {
            IoSupplier<InputStream> meta = pack.m_8017_("pack.mcmeta");
            if (meta == null) return null;
            try (InputStream in = meta.get()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                return new Pack(id, title, resources, json.getAsJsonObject("pack").get("description").getAsString());
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    /**
     * A plain string here, where Minecraft's pack gives a Component.
     */
    public String getDescription() {
        return description;
    }

    public PackResources open() {
        return resources.open(id);
    }

    public interface ResourcesSupplier {
        PackResources open(String id);
    }

    public enum Position { TOP, BOTTOM }
}
