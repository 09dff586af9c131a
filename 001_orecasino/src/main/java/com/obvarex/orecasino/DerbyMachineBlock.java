/*
 * Declares a casino furniture block that adds nothing beyond CasinoFurnitureBlock except a codec
 * built from its constructor, which method_53969 returns.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

public final class DerbyMachineBlock extends CasinoFurnitureBlock {
    public static final MapCodec<DerbyMachineBlock> CODEC = method_54094(DerbyMachineBlock::new);

    public DerbyMachineBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }
}
