// Stand-in for Minecraft's Level: a world, on the server or on the client.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;

public class Level implements LevelReader {
    private final boolean clientSide;
    /** Stacks dropped into the level since the host last took them. */
    public final List<ItemStack> dropped = new ArrayList<>();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return clientSide;
    }

    /** enabledFeatures */
    public FeatureFlagSet m_246046_() {
        return new FeatureFlagSet();
    }

    /** registryAccess */
    public HolderLookup.Provider m_9598_() {
        return new HolderLookup.Provider() {};
    }
}
