/*
 * Defines an abstract block for multi-part casino furniture that keeps a FACING direction and a
 * FULL_SIZE flag in its state and hands most decisions to CasinoFurniture. Placement takes
 * FULL_SIZE from CasinoFurniture.canPlayerPlaceFull, records the placing player on the new
 * CasinoMachineBlockEntity, then calls CasinoFurniture.afterPlacement. Replacement by a different
 * block calls cleanupParts. Where level.field_9236 is false, each tick runs CasinoFurniture.tick
 * and then CasinoMachineBlockEntity.tick.
 */
package com.obvarex.orecasino;

import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

public abstract class CasinoFurnitureBlock extends class_2248 implements class_2343 {
    /**
     * FACING reuses an existing property object from class_2383 rather than defining a new one.
     */
    public static final class_2753 FACING = class_2383.field_11177;

    protected CasinoFurnitureBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state has FACING set to class_2350.field_11043 and FULL_SIZE false. Both
        // properties must be registered in method_9515 for these calls to succeed.
        method_9590(field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(CasinoFurniture.FULL_SIZE, false));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // The candidate is built with FULL_SIZE true so canPlayerPlaceFull checks the full layout.
        // Its answer only sets the flag, so placement falls back to FULL_SIZE false instead of
        // being refused.
        class_2680 full = method_9564()
                .method_11657(FACING, context.method_8042().method_10153())
                .method_11657(CasinoFurniture.FULL_SIZE, true);
        boolean available = CasinoFurniture.canPlayerPlaceFull(context.method_8045(), context.method_8037(),
                full, context.method_8036());
        return full.method_11657(CasinoFurniture.FULL_SIZE, available);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                               class_3965 hit) {
        return CasinoFurniture.open(level, pos, player);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new CasinoMachineBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state,
                                                                  class_2591<T> type) {
        // No ticker is returned when level.field_9236 is set or the requested type is not
        // OreCasinoMod.MACHINE_ENTITY. The cast to CasinoMachineBlockEntity below relies on that
        // type match.
        return level.field_9236 || type != OreCasinoMod.MACHINE_ENTITY ? null
                : (world, pos, current, entity) -> {
                    CasinoFurniture.tick(world, pos, current);
                    // The state is read again from the world instead of reusing current, so the
                    // machine tick sees any state CasinoFurniture.tick has just written.
                    CasinoMachineBlockEntity.tick(world, pos, world.method_8320(pos),
                            (CasinoMachineBlockEntity) entity);
                };
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        // Super runs first and the block entity is looked up afterwards. assignPlacer is skipped
        // when the placer is not a class_1657 or no CasinoMachineBlockEntity is at pos.
        super.method_9567(level, pos, state, placer, stack);
        if (placer instanceof class_1657 player && level.method_8321(pos) instanceof CasinoMachineBlockEntity machine) {
            machine.assignPlacer(player);
        }
        // afterPlacement still runs for placers that are not class_1657 and receives null as the
        // player.
        CasinoFurniture.afterPlacement(level, pos, state, placer instanceof class_1657 player ? player : null);
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // cleanupParts runs before super and is skipped when state.method_27852 accepts newState's
        // block, so a change that keeps the same block leaves the parts in place.
        if (!state.method_27852(newState.method_26204())) CasinoFurniture.cleanupParts(level, pos, state);
        super.method_9536(state, level, pos, newState, moved);
    }

    @Override
    protected float method_9594(class_2680 state, class_1657 player, class_1922 level, class_2338 pos) {
        // Returns 0F whenever CasinoFurniture.canPlayerBreak refuses; otherwise the inherited
        // value is used unchanged.
        return CasinoFurniture.canPlayerBreak(level, pos, player)
                ? super.method_9594(state, player, level, pos)
                : 0F;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Both shape overrides pass class_2338.field_10980 instead of pos and differ only in the
        // final flag, false here and true in method_9549.
        return CasinoFurniture.shape(state, class_2338.field_10980, false);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return CasinoFurniture.shape(state, class_2338.field_10980, true);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Rotation and mirroring transform only FACING, and FULL_SIZE is carried over unchanged.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, CasinoFurniture.FULL_SIZE);
    }
}
