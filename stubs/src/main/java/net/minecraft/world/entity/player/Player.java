// Stand-in for Minecraft's Player: game mode, main hand and the chat it receives.
package net.minecraft.world.entity.player;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class Player {
    public boolean creative;
    public int permissionLevel;
    public ItemStack mainHand = ItemStack.f_41583_;
    private final Consumer<Component> chat;

    public Player(Consumer<Component> chat) {
        this.chat = chat;
    }

    /** isCreative */
    public boolean m_7500_() {
        return creative;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }

    /** canUseGameMasterBlocks */
    public boolean m_36337_() {
        return creative && permissionLevel >= 2;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        chat.accept(message);
    }
}
