// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private final int count;

    public ItemStack(ItemLike like) {
        this(like, 1);
    }

    public ItemStack(ItemLike like, int count) {
        this.item = like == null ? null : like.m_5456_();
        this.count = item == null ? 0 : count;
    }

    public Item getItem() {
        return item;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    /** copy */
    public ItemStack m_41777_() {
        // Builds a new stack even when empty, where Minecraft returns the shared empty stack.
        return new ItemStack(item, count);
    }

    /** getHoverName */
    public Component m_41786_() {
        return m_41619_() ? Component.m_237113_("Air") : item.m_7626_(this);
    }

    @Override
    public String toString() {
        return m_41619_() ? "empty" : count + " " + ForgeRegistries.ITEMS.getKey(item);
    }
}
