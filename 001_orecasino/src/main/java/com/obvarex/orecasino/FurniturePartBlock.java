/*
 * Serves as the invisible filler around a casino machine and hands each query to that machine
 * through its FurniturePartBlockEntity link. Shape queries read the stored anchor and machine
 * state and ask CasinoFurniture for the piece at this part's offset. Use, mining speed, breaking
 * and picking each look up the real machine through CasinoFurniture.resolveMachine. A server-only
 * ticker lets the block entity delete parts that have lost their machine.
 */
package com.obvarex.orecasino;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

/** Invisible filler block that forwards shape, use and breaking to its casino machine. */
public final class FurniturePartBlock extends class_2248 implements class_2343 {
    public FurniturePartBlock(class_4970.class_2251 properties) { super(properties); }

    @Override protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override public class_2586 method_10123(class_2338 position, class_2680 state) {
        return new FurniturePartBlockEntity(position, state);
    }

    @Override public <T extends class_2586> class_5558<T> method_31645(
            class_1937 level, class_2680 state, class_2591<T> type) {
        // Ticks only on the server and only for the part entity type, so clients never run the
        // orphan check.
        if (level.field_9236 || type != OreCasinoMod.FURNITURE_PART_ENTITY) return null;
        return (world, position, current, entity) ->
                FurniturePartBlockEntity.tick(world, position, current,
                        (FurniturePartBlockEntity)entity);
    }

    @Override protected class_265 method_9530(class_2680 state, class_1922 level,
                                            class_2338 position,
                                            class_3726 context) {
        return partShape(level, position, false);
    }

    @Override protected class_265 method_9549(class_2680 state, class_1922 level,
                                                     class_2338 position,
                                                     class_3726 context) {
        return partShape(level, position, true);
    }

    /**
     * Serves both outline and collision. When the link is in range and names a known machine, the
     * machine is asked for its slice at the part's offset from the anchor: a part at (11,65,4)
     * with anchor (10,64,4) gives offset (1,1,0). The collision flag picks which shape set is
     * returned.
     */
    private class_265 partShape(class_1922 level, class_2338 position, boolean collision) {
        if (level.method_8321(position) instanceof FurniturePartBlockEntity link
                && link.validDistance()) {
            class_2680 machine = link.furnitureState();
            if (machine != null) {
                return CasinoFurniture.shape(machine,
                        position.method_10059(link.anchor()), collision);
            }
        }
        // A missing, out-of-range or unknown link yields an empty shape, so a stale part neither
        // blocks movement nor shows an outline.
        return class_259.method_1077();
    }

    @Override protected class_1269 method_55766(class_2680 state, class_1937 level,
                                                         class_2338 position, class_1657 player,
                                                         class_3965 hit) {
        return CasinoFurniture.open(level, position, player);
    }

    @Override protected float method_9594(class_2680 state, class_1657 player,
                                                 class_1922 level, class_2338 position) {
        var machine = CasinoFurniture.resolveMachine(level, position);
        // Mining speed is the machine's own, measured at the machine's position, so a part mines
        // as fast as the machine. With no machine, or a player who may not break it, the delta is
        // 0 and the part cannot be mined.
        return machine != null && machine.canBreak(player)
                ? machine.method_11010().method_26165(
                        player, level, machine.method_11016())
                : 0.0F;
    }

    @Override public class_2680 method_9576(class_1937 level, class_2338 position,
                                                  class_2680 state, class_1657 player) {
        // On the server, breaking a part also breaks the machine block through the player's
        // interaction manager, so the whole machine goes rather than just this filler.
        if (!level.field_9236 && player instanceof class_3222 serverPlayer) {
            var machine = CasinoFurniture.resolveMachine(level, position);
            if (machine != null && machine.canBreak(player)) {
                serverPlayer.field_13974.method_14266(machine.method_11016());
            }
        }
        return super.method_9576(level, position, state, player);
    }

    @Override
    public class_1799 method_9574(class_4538 level, class_2338 position,
                                       class_2680 state) {
        var machine = CasinoFurniture.resolveMachine(level, position);
        // Picking gives the machine's block as an item, or an empty stack when no machine
        // resolves.
        return machine == null ? class_1799.field_8037
                : new class_1799(machine.method_11010().method_26204());
    }
}
