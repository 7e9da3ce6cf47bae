// Stand-in for Forge's ModLoadingContext: the extension points each mod registered.
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final Map<String, Map<Class<?>, Supplier<?>>> extensions = new HashMap<>();
    private String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The mod whose code runs now; extension points are registered for it. */
    public void setActiveModId(String modId) {
        this.activeModId = modId;
    }

    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<T> extension) {
        extensions.computeIfAbsent(activeModId, k -> new HashMap<>()).put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtension(String modId, Class<T> point) {
        Supplier<?> s = extensions.getOrDefault(modId, Map.of()).get(point);
        return s == null ? null : (T) s.get();
    }
}
