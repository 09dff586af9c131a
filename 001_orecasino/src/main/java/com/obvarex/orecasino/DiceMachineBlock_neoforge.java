/*
 * Declares the dice machine as a casino furniture block, built only from the given block
 * properties.
 */
package com.obvarex.orecasino;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class DiceMachineBlock_neoforge extends CasinoFurnitureBlock_neoforge {
    public DiceMachineBlock_neoforge(BlockBehaviour.Properties properties) { super(properties); }
}
