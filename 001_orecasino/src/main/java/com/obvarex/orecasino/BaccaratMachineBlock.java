/*
 * Adds only a codec to CasinoFurnitureBlock: CODEC is built by passing this class's constructor to
 * method_54094, and the method_53969 override returns that instance.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

public final class BaccaratMachineBlock extends CasinoFurnitureBlock {
    public static final MapCodec<BaccaratMachineBlock> CODEC = method_54094(BaccaratMachineBlock::new);
    public BaccaratMachineBlock(class_4970.class_2251 properties) { super(properties); }
    @Override protected MapCodec<? extends class_2248> method_53969() { return CODEC; }
}
