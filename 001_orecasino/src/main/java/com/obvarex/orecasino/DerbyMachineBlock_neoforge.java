/*
 * Declares the derby machine as a casino furniture block, built only from the given block
 * properties.
 */
package com.obvarex.orecasino;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class DerbyMachineBlock_neoforge extends CasinoFurnitureBlock_neoforge {
    public DerbyMachineBlock_neoforge(BlockBehaviour.Properties properties) { super(properties); }
}
