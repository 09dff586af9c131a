/*
 * Defines the roulette machine as a casino furniture block; CODEC wraps the constructor through
 * method_54094, and method_53969 hands that codec back.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

public final class RouletteMachineBlock extends CasinoFurnitureBlock {
    public static final MapCodec<RouletteMachineBlock> CODEC = method_54094(RouletteMachineBlock::new);
    public RouletteMachineBlock(class_4970.class_2251 settings) { super(settings); }
    @Override protected MapCodec<? extends class_2248> method_53969() { return CODEC; }
}
