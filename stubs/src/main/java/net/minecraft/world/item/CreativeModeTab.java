// Stand-in for Minecraft's CreativeModeTab: a titled tab whose items are built on demand.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Builder b) {
        this.title = b.title;
        this.icon = b.icon;
        this.generator = b.generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getTitle() {
        return title;
    }

    public ItemStack getIcon() {
        // Calls the supplier on every call, where Minecraft builds the icon once and keeps it.
        return icon.get();
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    /** buildContents */
    public void m_269498_(ItemDisplayParameters params) {
        displayItems.clear();
        // Keeps duplicate stacks, where Minecraft's tab throws on adding the same stack twice.
        generator.accept(params, like -> displayItems.add(new ItemStack(like)));
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions,
                                        HolderLookup.Provider holders) {}

    public interface Output {
        /** accept */
        void m_246326_(ItemLike item);
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> {};

        /** title */
        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        /** build */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }
}
