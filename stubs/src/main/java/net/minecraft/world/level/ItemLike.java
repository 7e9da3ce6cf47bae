// Stand-in for Minecraft's ItemLike: a block or an item that an item stack can be made of.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** asItem: the item, or null when there is none. */
    Item m_5456_();
}
