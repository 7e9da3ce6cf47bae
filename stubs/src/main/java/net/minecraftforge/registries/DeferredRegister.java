// Stand-in for Forge's DeferredRegister: queues entries and registers them in the RegisterEvent.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modId;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private final Map<RegistryObject<? extends T>, String> names = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        this.registryKey = registryKey;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String modId) {
        return new DeferredRegister<>(registry.key(), modId);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modId) {
        return new DeferredRegister<>(key, modId);
    }

    /**
     * Forge rejects a duplicate name and registration after the event; this stub accepts both.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> ro = new RegistryObject<>();
        entries.put(ro, supplier);
        names.put(ro, name);
        return ro;
    }

    /**
     * Forge allows this once per register; here each call adds another listener, registering
     * entries again.
     */
    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::onRegister);
    }

    @SuppressWarnings("unchecked")
    private void onRegister(RegisterEvent event) {
        event.register(registryKey, helper -> {
            for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
                T value = e.getValue().get();
                helper.register(new ResourceLocation(modId, names.get(e.getKey())), value);
                ((RegistryObject<T>) e.getKey()).set(value);
            }
        });
    }
}
