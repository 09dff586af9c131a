package com.obvarex.orecasino;

import net.minecraft.block.AbstractBlock;

/**
 * Adds no behaviour of its own; a distinct type for ORE_HUNT_MACHINE.
 */
public final class OreHuntBlock extends CasinoFurnitureBlock {
public OreHuntBlock(final AbstractBlock.Properties properties) {
super(properties);
}
}
