package bririvan.mods.compactores.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigFile {

    private static final Logger LOGGER = LogManager.getLogger();

    private final String fileName;
    private final Map<String, Object> globalConfig = new HashMap<>();
    private final Map<String, Object> localConfig = new HashMap<>();
    /**
     * Keeps ores in the order they were read; the loader builds and de-duplicates ores in this
     * order.
     */
    private final Map<String, Map<String, Object>> ores = new LinkedHashMap<>();

    public ConfigFile(Path path) {
        // Strips ".toml" so the name can serve as a namespace: "mymod.toml" gives "mymod".
        this.fileName = path.getFileName().toString().replace(".toml", "");
        try (FileConfig fc = FileConfig.of(path)) {
            fc.load();
            for (Config.Entry entry : fc.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // "!global" and "!local" are reserved table names; any top-level entry that is not
                // a table is ignored.
                if ("!global".equals(key) && value instanceof Config) {
                    Config globalCfg = (Config) value;
                    for (Config.Entry ge : globalCfg.entrySet()) {
                        globalConfig.put(ge.getKey(), ge.getValue());
                    }
                } else if ("!local".equals(key) && value instanceof Config) {
                    Config localCfg = (Config) value;
                    for (Config.Entry le : localCfg.entrySet()) {
                        localConfig.put(le.getKey(), le.getValue());
                    }
                } else if (value instanceof Config) {
                    // Ore definition keyed by its resource location
                    String resolvedKey = resolveResourceLocation(key);
                    Config oreCfg = (Config) value;
                    Map<String, Object> oreConfig = new HashMap<>();
                    for (Config.Entry oe : oreCfg.entrySet()) {
                        oreConfig.put(oe.getKey(), oe.getValue());
                    }
                    // Keys that resolve to the same id overwrite each other, so for "iron_ore" and
                    // "minecraft:iron_ore" the last one read wins.
                    ores.put(resolvedKey, oreConfig);
                }
            }
        } catch (Exception e) {
            // A failed load keeps whatever was read so far, and the object is still built,
            // possibly empty.
            LOGGER.error("Failed to load config file: {}", path, e);
        }
    }

    /**
     * Resolve an ore key to a full resource location:
     * - Starts with ':' -> file name is used as the namespace
     * - No ':' at all -> minecraft:key
     * - Otherwise the key is used as is
     */
    private String resolveResourceLocation(String key) {
        // In "mymod.toml", ":tin_ore" becomes "mymod:tin_ore" and "tin_ore" becomes
        // "minecraft:tin_ore".
        if (key.startsWith(":")) {
            // ':' prefix: use the current file name as namespace
            return fileName + key;
        } else if (!key.contains(":")) {
            // No namespace: default to minecraft
            return "minecraft:" + key;
        }
        return key;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean hasGlobalConfig() {
        // An empty "!global" table also counts as no global config.
        return !globalConfig.isEmpty();
    }

    public Map<String, Object> getGlobalConfig() {
        return globalConfig;
    }

    public Map<String, Object> getLocalConfig() {
        return localConfig;
    }

    public Map<String, Map<String, Object>> getOres() {
        return ores;
    }

    /**
     * Get a config value from global config
     */
    public Object getGlobalConfigValue(String key) {
        return globalConfig.get(key);
    }

    /**
     * Get a config value from local config
     */
    public Object getLocalConfigValue(String key) {
        return localConfig.get(key);
    }

    /**
     * Get a config value for a specific ore
     */
    public Object getOreConfigValue(String oreKey, String configKey) {
        Map<String, Object> oreConfig = ores.get(oreKey);
        return oreConfig != null ? oreConfig.get(configKey) : null;
    }

}
