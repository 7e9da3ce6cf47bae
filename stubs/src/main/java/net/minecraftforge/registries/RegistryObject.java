// Stand-in for Forge's RegistryObject: filled when its DeferredRegister registers the entry.
package net.minecraftforge.registries;

import java.util.function.Supplier;

public class RegistryObject<T> implements Supplier<T> {
    private T value;

    void set(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry object not present");
        return value;
    }
}
