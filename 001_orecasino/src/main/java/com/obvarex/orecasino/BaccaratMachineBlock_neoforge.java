/*
 * Declares a final block type that adds nothing to CasinoFurnitureBlock_neoforge beyond passing
 * its properties through.
 */
package com.obvarex.orecasino;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class BaccaratMachineBlock_neoforge extends CasinoFurnitureBlock_neoforge {
    public BaccaratMachineBlock_neoforge(BlockBehaviour.Properties properties) { super(properties); }
}
