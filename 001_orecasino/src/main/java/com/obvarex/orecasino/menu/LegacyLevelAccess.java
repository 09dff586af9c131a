/*
 * Holds an optional world and position and runs a test only when both exist and the position is
 * loaded. NULL holds neither, so evaluate on it always returns the fallback.
 */
package com.obvarex.orecasino.menu;

import java.util.function.BiFunction;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class LegacyLevelAccess {
    public static final LegacyLevelAccess NULL = new LegacyLevelAccess(null, null);

    private final World world;
    private final BlockPos pos;

    private LegacyLevelAccess(World world, BlockPos pos) {
        this.world = world;
        this.pos = pos;
    }

    public static LegacyLevelAccess create(World world, BlockPos pos) {
        return new LegacyLevelAccess(world, pos.func_185334_h());
    }

    public <T> T evaluate(BiFunction<World, BlockPos, T> test, T absent) {
        // The null check comes first so NULL never passes its null pos to func_175667_e.
        return world == null || !world.func_175667_e(pos) ? absent : test.apply(world, pos);
    }
}
