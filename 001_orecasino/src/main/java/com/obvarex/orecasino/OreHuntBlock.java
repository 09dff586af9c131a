/*
 * Declares a block type whose only code passes its construction properties to
 * CasinoFurnitureBlock.
 */
package com.obvarex.orecasino;

import net.minecraft.class_4970;

public final class OreHuntBlock extends CasinoFurnitureBlock {
public OreHuntBlock(final class_4970.class_2251 properties) {
super(properties);
}
}
