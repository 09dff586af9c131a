/*
 * Default proxy whose screen factory returns null unless a subclass overrides it.
 */
package com.obvarex.orecasino;

import net.minecraft.entity.player.InventoryPlayer;

public class LegacyCasinoProxy {
    public Object createScreen(int id, InventoryPlayer inventory) { return null; }
}
