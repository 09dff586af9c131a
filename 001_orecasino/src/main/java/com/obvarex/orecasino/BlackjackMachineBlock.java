/*
 * Extends CasinoFurnitureBlock with nothing of its own but a codec: CODEC wraps the constructor
 * through method_54094, and method_53969 returns that same codec.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

public final class BlackjackMachineBlock extends CasinoFurnitureBlock {
    public static final MapCodec<BlackjackMachineBlock> CODEC = method_54094(BlackjackMachineBlock::new);
    public BlackjackMachineBlock(class_4970.class_2251 properties) {
        super(properties);
    }
    @Override protected MapCodec<? extends class_2248> method_53969() { return CODEC; }
}
