/*
 * Declares a casino furniture block whose codec is built from its properties constructor, and
 * whose override returns that shared codec.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

public final class PokerMachineBlock extends CasinoFurnitureBlock {
	public static final MapCodec<PokerMachineBlock> CODEC = method_54094(PokerMachineBlock::new);

	public PokerMachineBlock(class_4970.class_2251 properties) {
		super(properties);
	}
	protected MapCodec<? extends class_2248> method_53969() {
		return CODEC;
	}
}
