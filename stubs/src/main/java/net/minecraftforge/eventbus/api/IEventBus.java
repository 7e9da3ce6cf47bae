// Stand-in for Forge's IEventBus: hands each posted event to the listeners of its type, by priority.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);

    /** Registers the @SubscribeEvent methods: static ones of a Class, instance ones of an object. */
    void register(Object target);

    void post(Event event);
}
