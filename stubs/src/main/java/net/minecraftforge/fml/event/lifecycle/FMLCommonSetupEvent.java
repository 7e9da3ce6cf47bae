// Stand-in for Forge's FMLCommonSetupEvent: its enqueued work runs after the event.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}
