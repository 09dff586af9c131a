/*
 * Client-side proxy that passes the screen id and player inventory on to the client module, rather
 * than returning null.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.client.OreCasinoClient;

import net.minecraft.entity.player.InventoryPlayer;

public final class LegacyCasinoClientProxy extends LegacyCasinoProxy {
    @Override
    public Object createScreen(int id, InventoryPlayer inventory) {
        return OreCasinoClient.createScreen(id, inventory);
    }
}
