// Stand-in for Forge's RegisterEvent: fired on the mod bus once for each registry.
package net.minecraftforge.registries;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    /** Runs the consumer only when this event is for the given registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (!registry.key().equals(key)) return;
        Registry<T> target = (Registry<T>) registry;
        consumer.accept(target::register);
    }

    public interface RegisterHelper<T> {
        void register(ResourceLocation id, T value);
    }
}
