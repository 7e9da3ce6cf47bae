// Stand-in for Minecraft's FeatureFlagSet: the enabled features of a level.
package net.minecraft.world.flag;

public class FeatureFlagSet {
}
