/*
 * Holds the link from a filler part to its machine: the anchor position, the machine kind name and
 * a horizontal facing. bind sets the link and pushes it out to clients. The same three keys are
 * written for saves, initial chunk data and update packets, so shape lookups on the client see
 * them too. furnitureState rebuilds the machine's full-size block state from the link. The server
 * tick removes the part once the link is out of range, names no known machine, or the machine no
 * longer resolves.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

public final class FurniturePartBlockEntity extends class_2586 {
    /**
     * The link fields are stored as one raw compound under the same keys that readLegacyFields
     * expects. The 1.21.1 save and load below write and read those keys in the block entity's
     * own tag directly, so nothing encodes through this codec.
     */
    private static final MapCodec<class_2487> LEGACY_FIELDS =
            MapCodec.assumeMapUnsafe(class_2487.field_25128);

    @Override protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        writeLegacyFields(tag);
    }

    /**
     * Loading restores the link from the keys that saving writes.
     */
    @Override protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        readLegacyFields(tag);
    }

    /**
     * A new entity anchors to itself and has an empty kind, so validDistance and furnitureState
     * both fail until bind runs.
     */
    private class_2338 anchor; private String machineKind = ""; private class_2350 facing = class_2350.field_11043;
    public FurniturePartBlockEntity(class_2338 pos, class_2680 state) { super(OreCasinoMod.FURNITURE_PART_ENTITY, pos, state); anchor = pos; }
    public class_2338 anchor() { return anchor; }
    public String machineKind() { return machineKind; }

    /**
     * The part must lie in the 3x3 footprint around the anchor, at the anchor's level or one
     * above, and not on the anchor itself. For anchor (0,64,0), (1,65,-1) passes, while (0,63,0)
     * and (0,64,0) fail.
     */
    public boolean validDistance() {
        return Math.abs(anchor.method_10263() - field_11867.method_10263()) <= 1
                && Math.abs(anchor.method_10260() - field_11867.method_10260()) <= 1
                && field_11867.method_10264() >= anchor.method_10264()
                && field_11867.method_10264() - anchor.method_10264() <= 1 && !field_11867.equals(anchor);
    }

    public void bind(class_2338 anchor, String kind, class_2350 facing) {
        // An unchanged link returns early, so nothing is marked dirty and no block update is sent.
        if (this.anchor.equals(anchor) && machineKind.equals(kind) && this.facing == facing) return;
        this.anchor = anchor.method_10062(); machineKind = kind; this.facing = facing; method_5431();
        // Notifies the level's listeners for this position, passing the unchanged state as both
        // old and new.
        if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(),
                method_11010(), 3);
    }

    public class_2680 furnitureState() {
        // Only these nine kind names are accepted; anything else, including the empty default,
        // gives null.
        if (!List.of("slot_machine", "blackjack_machine", "roulette_machine",
                "derby_machine", "ore_hunt_machine", "dice_machine",
                "baccarat_machine", "poker_machine",
                "treasure_shuffle_machine").contains(machineKind)) {
            return null;
        }
        class_2248 block = class_7923.field_41175.method_10223(
                class_2960.method_60655("ore_casino", machineKind));
        // The registered block must be a CasinoFurnitureBlock; its default state is turned to the
        // stored facing and flagged full size.
        return block instanceof CasinoFurnitureBlock furniture
                ? furniture.method_9564().method_11657(CasinoFurnitureBlock.FACING, facing)
                        .method_11657(CasinoFurniture.FULL_SIZE, true) : null;
    }

    public static void tick(class_1937 level, class_2338 pos, class_2680 state, FurniturePartBlockEntity link) {
        // Runs on the server once every 20 game ticks per part, staggered by the packed position.
        // A part whose packed position is 5 checks at game time 55, since 60 mod 20 is 0, and
        // skips at 40, since 45 mod 20 is 5.
        if (level.field_9236 || Math.floorMod(level.method_8510() + pos.method_10063(), 20) != 0) return;
        // A broken link is removed at once, without waiting for the anchor to be loaded.
        if (!link.validDistance() || link.furnitureState() == null) {
            level.method_8650(pos, false); return;
        }
        // While the anchor position is not loaded the machine cannot be resolved, so the part
        // waits instead of being removed.
        if (!level.method_22340(link.anchor)) return;
        if (CasinoFurniture.resolveMachine(level, pos) == null) {
            level.method_8650(pos, false);
        }
    }

    /**
     * The anchor is stored as a packed long and the facing by its name.
     */
    private void writeLink(class_2487 tag) {
        tag.method_10544("Anchor", anchor.method_10063());
        tag.method_10582("Machine", machineKind);
        tag.method_10582("Facing", facing.method_10151());
    }

    private void writeLegacyFields(class_2487 tag) {
        writeLink(tag);
    }

    private void readLegacyFields(class_2487 tag) {
        // Without an Anchor key the part anchors to itself, which fails validDistance, so the next
        // check removes it.
        anchor = tag.method_10545("Anchor")
                ? class_2338.method_10092(tag.method_10537("Anchor")) : field_11867;
        machineKind = tag.method_10558("Machine");
        class_2350 stored = class_2350.method_10168(tag.method_10558("Facing"));
        // Unknown names and vertical directions fall back to the default facing.
        facing = stored != null && stored.method_10166().method_10179()
                ? stored : class_2350.field_11043;
    }

    /**
     * Initial chunk data carries only the link keys, which is what clients need to compute the
     * part's shape.
     */
    @Override public class_2487 method_16887(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487(); writeLink(tag); return tag;
    }

    /**
     * The update packet is built from the same initial-data tag.
     */
    @Override public class_2622 method_38235() {
        return class_2622.method_38585(this);
    }
}
