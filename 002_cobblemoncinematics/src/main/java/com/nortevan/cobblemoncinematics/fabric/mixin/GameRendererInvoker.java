/*
 * Exposes class_757's method_3168 so that mod code can call it with a class_2960 id by casting to
 * this interface.
 */
package com.nortevan.cobblemoncinematics.fabric.mixin;

import net.minecraft.class_2960;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_757.class)
public interface GameRendererInvoker {
    @Invoker("method_3168")
    void cobblemoncinematics$invokeLoadEffect(class_2960 id);
}
