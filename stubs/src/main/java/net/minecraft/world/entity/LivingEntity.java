// Stand-in for Minecraft's LivingEntity: what can die.
package net.minecraft.world.entity;

public abstract class LivingEntity {
}
