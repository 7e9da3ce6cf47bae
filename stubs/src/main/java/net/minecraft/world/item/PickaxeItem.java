// Stand-in for Minecraft's PickaxeItem: the tool that blocks needing the right tool ask for.
package net.minecraft.world.item;

public class PickaxeItem extends Item {
    public PickaxeItem(Properties properties) {
        super(properties);
    }
}
