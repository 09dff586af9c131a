/*
 * A final block type with no members of its own; every behaviour comes from
 * CasinoFurnitureBlock_neoforge.
 */
package com.obvarex.orecasino;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Platform-specific block implementation for this module.
 */
public final class PokerMachineBlock_neoforge extends CasinoFurnitureBlock_neoforge {
    /**
     * The caller's properties reach the superclass unaltered.
     */
    public PokerMachineBlock_neoforge(final BlockBehaviour.Properties properties) {
        super(properties);
    }
}
