// Stand-in for Minecraft's LevelLightEngine: the host's levels have no light.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
