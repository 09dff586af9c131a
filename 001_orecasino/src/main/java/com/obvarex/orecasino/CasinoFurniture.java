/*
 * Places, sizes and resolves multi-cell casino machines. Each machine kind has compact and full
 * fragment boxes, loaded once from a bundled JSON resource; they are rotated by the block's
 * FACING, clipped into per-cell shapes and cached. When FULL_SIZE is true, the anchor block owns
 * FurniturePartBlock cells across its rotated bounds: ensureParts places and binds them,
 * removeVerifiedParts deletes only parts whose recorded link still matches, and resolveMachine
 * maps any part back to its anchor machine. resize, afterPlacement and tick fall back to the
 * compact state when parts cannot be kept, and they re-check the anchor with anchorMatches after
 * each world change. open picks the management, spectator or game menu for the resolved machine.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BaccaratMachineMenu;
import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoBusinessMenu;
import com.obvarex.orecasino.menu.CasinoOwnerMenu;
import com.obvarex.orecasino.menu.CasinoSpectatorMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.DiceMachineMenu;
import com.obvarex.orecasino.menu.OreHuntMenu;
import com.obvarex.orecasino.menu.PokerMachineMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;
import com.obvarex.orecasino.menu.TreasureShuffleMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2746;
import net.minecraft.class_747;
import net.minecraft.class_7923;

/**
 * Holds only static members; the private constructor prevents instances, and the shared state
 * lives in the GEOMETRY and SHAPES maps.
 */
public final class CasinoFurniture {
    /**
     * When false the machine occupies only its anchor cell; when true it spans every cell of its
     * rotated fullBounds, and those cells other than the anchor hold part blocks.
     */
    public static final class_2746 FULL_SIZE = class_2746.method_11825("full_size");

    /**
     * Unrotated boxes for one machine kind, in block units with each coordinate in 0..2. The
     * compact and full lists are the collision fragments, and the two bounds boxes give the
     * outline used for non-collision shapes and, in the full case, for the occupied cells.
     */
    private static final class Geometry {
        private final List<class_238> compact;
        private final List<class_238> full;
        private final class_238 compactBounds;
        private final class_238 fullBounds;

        private Geometry(
                List<class_238> compact,
                List<class_238> full,
                class_238 compactBounds,
                class_238 fullBounds
        ) {
            this.compact = compact;
            this.full = full;
            this.compactBounds = compactBounds;
            this.fullBounds = fullBounds;
        }

        public List<class_238> compact() {
            return compact;
        }

        public List<class_238> full() {
            return full;
        }

        public class_238 compactBounds() {
            return compactBounds;
        }

        public class_238 fullBounds() {
            return fullBounds;
        }

        @Override
        public boolean equals(Object value) {
            if (!(value instanceof Geometry)) {
                return false;
            }

            Geometry other = (Geometry) value;
            return Objects.equals(compact, other.compact)
                    && Objects.equals(full, other.full)
                    && Objects.equals(compactBounds, other.compactBounds)
                    && Objects.equals(fullBounds, other.fullBounds);
        }

        @Override
        public int hashCode() {
            return Objects.hash(compact, full, compactBounds, fullBounds);
        }
    }

    /**
     * Filled during class initialisation, so a missing or malformed resource makes the class
     * itself fail to load instead of failing later at lookup time.
     */
    private static final Map<String, Geometry> GEOMETRY = loadGeometry();

    /**
     * Cache key holding every input that buildShape reads from the state and arguments. A new
     * state property read inside buildShape must be added here, or a shape built for one state
     * would be returned for another.
     */
    private static final class ShapeKey {
        private final String kind;
        private final class_2350 facing;
        private final boolean full;
        private final int x;
        private final int y;
        private final int z;
        private final boolean collision;

        private ShapeKey(
                String kind,
                class_2350 facing,
                boolean full,
                int x,
                int y,
                int z,
                boolean collision
        ) {
            this.kind = kind;
            this.facing = facing;
            this.full = full;
            this.x = x;
            this.y = y;
            this.z = z;
            this.collision = collision;
        }

        public String kind() {
            return kind;
        }

        public class_2350 facing() {
            return facing;
        }

        public boolean full() {
            return full;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public int z() {
            return z;
        }

        public boolean collision() {
            return collision;
        }

        @Override
        public boolean equals(Object value) {
            if (!(value instanceof ShapeKey)) {
                return false;
            }

            ShapeKey other = (ShapeKey) value;
            return Objects.equals(kind, other.kind)
                    && Objects.equals(facing, other.facing)
                    && full == other.full
                    && x == other.x
                    && y == other.y
                    && z == other.z
                    && collision == other.collision;
        }

        @Override
        public int hashCode() {
            return Objects.hash(kind, facing, full, x, y, z, collision);
        }
    }

    /**
     * Concurrent map, so shape lookups from several threads can share one cache; entries are never
     * removed, and there is at most one per kind, facing, size, cell and collision flag.
     */
    private static final Map<ShapeKey, class_265> SHAPES = new ConcurrentHashMap<>();

    private CasinoFurniture() {
    }

    /**
     * Returns null for anything that is not a machine block entity, including null. Callers pass
     * the result on to anchorMatches, which rejects null.
     */
    private static CasinoMachineBlockEntity machineEntity(class_2586 entity) {
        return entity instanceof CasinoMachineBlockEntity
                ? (CasinoMachineBlockEntity) entity
                : null;
    }

    /**
     * Any failure, including the explicit missing-stream exception and a null entry for an absent
     * key, is caught below and rethrown as a single IllegalStateException that wraps the cause.
     */
    private static Map<String, Geometry> loadGeometry() {
        try (InputStream stream = CasinoFurniture.class.getResourceAsStream(
                "/assets/ore_casino/furniture_shapes.json")) {
            if (stream == null) {
                throw new IllegalStateException("Furniture geometry is missing");
            }

            JsonObject root = new JsonParser().parse(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)
            ).getAsJsonObject();
            Map<String, Geometry> result = new LinkedHashMap<>();
            // Only these nine kinds get geometry. Any other block counted by isMachine makes
            // geometry() throw.
            for (String key : LegacyCollections.list(new String[]{
                    "slot_machine",
                    "blackjack_machine",
                    "roulette_machine",
                    "derby_machine",
                    "ore_hunt_machine",
                    "dice_machine",
                    "baccarat_machine",
                    "poker_machine",
                    "treasure_shuffle_machine"
            })) {
                // A missing key gives a null entry here, so the next call throws and the load
                // fails as a whole.
                JsonObject entry = root.getAsJsonObject(key);
                result.put(key, new Geometry(
                        boxes(entry.getAsJsonArray("compact")),
                        boxes(entry.getAsJsonArray("full")),
                        box(entry.getAsJsonArray("compactBounds")),
                        box(entry.getAsJsonArray("fullBounds"))
                ));
            }
            // The insertion order of the LinkedHashMap follows the key list above.
            return LegacyCollections.copyMap(result);
        } catch (Exception error) {
            throw new IllegalStateException("Invalid furniture geometry", error);
        }
    }

    /**
     * Converts each inner array with box(), so one bad fragment rejects the whole resource.
     */
    private static List<class_238> boxes(JsonArray values) {
        List<class_238> result = new ArrayList<>();
        for (JsonElement value : values) {
            result.add(box(value.getAsJsonArray()));
        }
        return LegacyCollections.copyList(result);
    }

    /**
     * Expects six numbers in the order low x, low y, low z, high x, high y, high z, which is the
     * same order the constructor below receives them in.
     */
    private static class_238 box(JsonArray values) {
        if (values.size() != 6) {
            throw new IllegalArgumentException("Expected six furniture coordinates");
        }

        // Coordinates are given in sixteenths of a block
        double[] coords = new double[6];
        for (int index = 0; index < 6; index++) {
            // For example, raw values 0, 0, 0, 32, 24, 16 become a box from (0, 0, 0) to (2, 1.5,
            // 1). A raw 40 becomes 2.5 and is rejected, which keeps every box within two cells of
            // the anchor.
            coords[index] = values.get(index).getAsDouble() / 16.0;
            if (!Double.isFinite(coords[index])
                    || coords[index] < 0.0
                    || coords[index] > 2.0) {
                throw new IllegalArgumentException("Furniture outside two cells");
            }
        }
        // Zero or negative thickness on any axis is refused, so every fragment has volume before
        // rotation and clipping.
        if (coords[0] >= coords[3] || coords[1] >= coords[4] || coords[2] >= coords[5]) {
            throw new IllegalArgumentException("Empty furniture fragment");
        }
        return new class_238(
                coords[0], coords[1], coords[2],
                coords[3], coords[4], coords[5]
        );
    }

    /**
     * Checks only the block type. A block can pass this yet have no GEOMETRY entry, in which case
     * geometry() throws.
     */
    public static boolean isMachine(class_2680 state) {
        return state.method_26204() instanceof CasinoFurnitureBlock;
    }

    /**
     * The returned string is the GEOMETRY key, the value compared with each part link's
     * machineKind, and the value open switches on, so all three must agree.
     */
    public static String kind(class_2680 state) {
        return class_7923.field_41175.method_10221(state.method_26204()).method_12832();
    }

    private static Geometry geometry(class_2680 state) {
        Geometry value = GEOMETRY.get(kind(state));
        if (value == null) {
            throw new IllegalArgumentException("Not casino furniture");
        }
        return value;
    }

    /**
     * Turns a box about the vertical line x = 0.5, z = 0.5 in quarter steps and leaves y
     * untouched; any facing not listed keeps the box as loaded. Because inputs lie in 0..2,
     * rotated x and z lie in -1..2, so cells can sit at -1 relative to the anchor.
     */
    private static class_238 rotate(class_238 box, class_2350 facing) {
        switch (facing) {
            // Maps x to z and z to 1 - x. For example, x 0..2 with z 0..1 becomes x 0..1 with z
            // 0..2.
            case field_11034:
                return new class_238(
                        1.0 - box.field_1324, box.field_1322, box.field_1323,
                        1.0 - box.field_1321, box.field_1325, box.field_1320
                );
            // Half turn: both x and z are mirrored through 0.5. For example, x 0..2 becomes x
            // -1..1.
            case field_11035:
                return new class_238(
                        1.0 - box.field_1320, box.field_1322, 1.0 - box.field_1324,
                        1.0 - box.field_1323, box.field_1325, 1.0 - box.field_1321
                );
            // Maps z to x and x to 1 - z. For example, x 0..2 with z 0..1 becomes x 0..1 with z
            // -1..1.
            case field_11039:
                return new class_238(
                        box.field_1321, box.field_1322, 1.0 - box.field_1320,
                        box.field_1324, box.field_1325, 1.0 - box.field_1323
                );
            default:
                return box;
        }
    }

    /**
     * Lists the anchor first, so a compact state or a non-machine yields just that one cell.
     */
    public static List<class_2338> occupiedCells(class_2338 anchor, class_2680 state) {
        if (!isMachine(state) || !state.method_11654(FULL_SIZE)) {
            return LegacyCollections.list(new class_2338[]{anchor.method_10062()});
        }

        class_238 box = rotate(
                geometry(state).fullBounds,
                state.method_11654(CasinoFurnitureBlock.FACING)
        );
        // For example, fullBounds 0..2 on x and 0..1 on y and z gives x from floor(0 + 1e-7) = 0
        // to floor(2 - 1e-7) = 1, so the cells are the anchor and the one at +1 x. The half-turn
        // facing instead gives x -1..1, so the cells are the one at -1 x and the anchor.
        List<class_2338> result = new ArrayList<>();
        // The small epsilon keeps bounds lying exactly on a cell edge from claiming the next cell
        for (int x = (int) Math.floor(box.field_1323 + 1.0E-7);
             x <= (int) Math.floor(box.field_1320 - 1.0E-7);
             x++) {
            for (int y = (int) Math.floor(box.field_1322 + 1.0E-7);
                 y <= (int) Math.floor(box.field_1325 - 1.0E-7);
                 y++) {
                for (int z = (int) Math.floor(box.field_1321 + 1.0E-7);
                     z <= (int) Math.floor(box.field_1324 - 1.0E-7);
                     z++) {
                    result.add(anchor.method_10069(x, y, z));
                }
            }
        }
        return LegacyCollections.copyList(result);
    }

    /**
     * Returns the shape of one cell of the machine, with relativeCell measured from the anchor.
     * When collision is true the shape is the union of the clipped fragments; otherwise it is the
     * clipped bounds box alone.
     */
    public static class_265 shape(
            class_2680 state,
            class_2338 relativeCell,
            boolean collision
    ) {
        if (!isMachine(state)) {
            return class_259.method_1073();
        }

        ShapeKey key = new ShapeKey(
                kind(state),
                state.method_11654(CasinoFurnitureBlock.FACING),
                state.method_11654(FULL_SIZE),
                relativeCell.method_10263(),
                relativeCell.method_10264(),
                relativeCell.method_10260(),
                collision
        );
        // The lambda ignores its key and reads state and relativeCell directly. This is correct
        // only because ShapeKey captures every value buildShape depends on.
        return SHAPES.computeIfAbsent(
                key,
                (ignored) -> buildShape(state, relativeCell, collision)
        );
    }

    private static class_265 buildShape(
            class_2680 state,
            class_2338 relativeCell,
            boolean collision
    ) {
        Geometry shapes = geometry(state);
        boolean full = state.method_11654(FULL_SIZE);
        // A non-collision shape uses one box, fullBounds or compactBounds, so it covers the whole
        // outline even where the collision fragments leave gaps.
        List<class_238> fragments = collision
                ? (full ? shapes.full : shapes.compact)
                : LegacyCollections.list(new class_238[]{full ? shapes.fullBounds : shapes.compactBounds});
        class_2350 facing = state.method_11654(CasinoFurnitureBlock.FACING);
        class_265 result = class_259.method_1073();
        for (class_238 raw : fragments) {
            // The fragment is shifted by the negated cell offset, so the clipping to 0..1 below
            // keeps only the part lying inside this cell. For example, a box spanning x 0..2 seen
            // from cell +1 x becomes -1..1 and clips to 0..1.
            class_238 moved = rotate(raw, facing).method_989(
                    -relativeCell.method_10263(),
                    -relativeCell.method_10264(),
                    -relativeCell.method_10260()
            );
            double x0 = Math.max(0.0, moved.field_1323);
            double y0 = Math.max(0.0, moved.field_1322);
            double z0 = Math.max(0.0, moved.field_1321);
            double x1 = Math.min(1.0, moved.field_1320);
            double y1 = Math.min(1.0, moved.field_1325);
            double z1 = Math.min(1.0, moved.field_1324);
            // A fragment that does not reach into this cell clips to an empty or inverted range
            // and is skipped. A cell that no fragment touches therefore keeps the starting value
            // from method_1073.
            if (x1 > x0 && y1 > y0 && z1 > z0) {
                result = class_259.method_1084(
                        result,
                        class_259.method_1081(x0, y0, z0, x1, y1, z1)
                );
            }
        }
        return result.method_1097();
    }

    /**
     * A part counts as owned only when all of these hold: the block is a FurniturePartBlock, its
     * block entity is a FurniturePartBlockEntity with validDistance, and its stored anchor and
     * kind equal the ones given. Parts left over from another machine or kind are therefore
     * ignored.
     */
    private static boolean ownsPart(
            class_1922 level,
            class_2338 part,
            class_2338 anchor,
            String machineKind
    ) {
        class_2586 candidate = level.method_8321(part);
        if (!(candidate instanceof FurniturePartBlockEntity)) {
            return false;
        }

        FurniturePartBlockEntity link = (FurniturePartBlockEntity) candidate;
        return level.method_8320(part).method_26204() instanceof FurniturePartBlock
                && link.validDistance()
                && link.anchor().equals(anchor)
                && link.machineKind().equals(machineKind);
    }

    /**
     * Accepts the anchor itself or any linked part cell. It returns null when the link is stale in
     * any way: the anchor is no longer full-size, the kind differs, or the anchor's current
     * footprint no longer includes pos, as after a rotation or shrink.
     */
    public static CasinoMachineBlockEntity resolveMachine(
            class_1922 level,
            class_2338 pos
    ) {
        class_2586 candidate = level.method_8321(pos);
        if (candidate instanceof CasinoMachineBlockEntity) {
            return (CasinoMachineBlockEntity) candidate;
        }
        if (!(candidate instanceof FurniturePartBlockEntity)) {
            return null;
        }

        FurniturePartBlockEntity link = (FurniturePartBlockEntity) candidate;
        if (!link.validDistance()) {
            return null;
        }
        // Checked only when the level is a class_1937. The anchor must pass method_22340 before
        // its state is read.
        if (level instanceof class_1937 && !((class_1937) level).method_22340(link.anchor())) {
            return null;
        }

        class_2680 state = level.method_8320(link.anchor());
        return isMachine(state)
                && state.method_11654(FULL_SIZE)
                && kind(state).equals(link.machineKind())
                && occupiedCells(link.anchor(), state).contains(pos)
                ? machineEntity(level.method_8321(link.anchor()))
                : null;
    }

    /**
     * Breaking a resolved machine or part is decided by that machine's canBreak. An unresolved
     * cell is breakable unless it is a part block, so orphaned part blocks cannot be broken by a
     * player through this check.
     */
    public static boolean canPlayerBreak(
            class_1922 level,
            class_2338 pos,
            class_1657 player
    ) {
        CasinoMachineBlockEntity machine = resolveMachine(level, pos);
        return machine != null
                ? machine.canBreak(player)
                : !(level.method_8320(pos).method_26204() instanceof FurniturePartBlock);
    }

    /**
     * Cells other than the anchor must each be method_26215 already, or already be a part owned by
     * this anchor and kind, so re-placing over an existing footprint succeeds. The anchor cell is
     * exempt because the machine itself sits there.
     */
    public static boolean canPlaceFull(class_1937 level, class_2338 anchor, class_2680 fullState) {
        if (!isMachine(fullState) || !fullState.method_11654(FULL_SIZE)) {
            return false;
        }

        // Every cell, the anchor included, must pass all three level checks before occupancy is
        // looked at.
        for (class_2338 cell : occupiedCells(anchor, fullState)) {
            if (!level.method_24794(cell)
                    || !level.method_8621().method_11952(cell)
                    || !level.method_22340(cell)) {
                return false;
            }
            if (!cell.equals(anchor)
                    && !level.method_8320(cell).method_26215()
                    && !ownsPart(level, cell, anchor, kind(fullState))) {
                return false;
            }
        }
        // Runs last, after every cell has passed, because entitiesClear computes the shape of the
        // whole footprint.
        return entitiesClear(level, anchor, fullState);
    }

    /**
     * Both permission checks must pass for the cell. The same helper is reused for every cell of
     * the footprint, and ensureParts also applies it to the anchor cell.
     */
    private static boolean playerMayBuildCell(
            class_1937 level,
            class_2338 pos,
            class_1657 player
    ) {
        return level.method_8505(player, pos)
                && player.method_7343(pos, class_2350.field_11036, class_1799.field_8037);
    }

    public static boolean canPlayerPlaceFull(
            class_1937 level,
            class_2338 anchor,
            class_2680 state,
            class_1657 player
    ) {
        // A null player always fails, so every placement that needs an actor requires a real
        // player.
        if (player == null || !canPlaceFull(level, anchor, state)) {
            return false;
        }
        for (class_2338 cell : occupiedCells(anchor, state)) {
            if (!playerMayBuildCell(level, cell, player)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one shape for the whole machine by moving each cell's collision shape to that cell's
     * position, then asks method_8611 about it once with no excluded entity. A compact state tests
     * only the anchor cell.
     */
    private static boolean entitiesClear(class_1937 level, class_2338 anchor, class_2680 state) {
        class_265 whole = class_259.method_1073();
        for (class_2338 cell : occupiedCells(anchor, state)) {
            whole = class_259.method_1084(
                    whole,
                    shape(state, cell.method_10059(anchor), true).method_1096(
                            cell.method_10263(),
                            cell.method_10264(),
                            cell.method_10260()
                    )
            );
        }
        return level.method_8611(null, whole);
    }

    /**
     * Resizing needs manage rights, a set owner, a closed machine and no active round, so the
     * footprint never changes under a player who is using the machine.
     */
    public static boolean canResize(CasinoMachineBlockEntity machine, class_1657 player) {
        return machine.usable(player)
                && machine.canManage(player)
                && machine.owner() != null
                && !machine.isOpen()
                && machine.activeRound() == null;
    }

    /**
     * Confirms that the anchor still holds exactly the expected state, with every property the
     * same, and the same block entity instance as owner. A change of size or facing, or a replaced
     * block entity, made by any intermediate update therefore makes the caller back out.
     */
    private static boolean anchorMatches(
            class_1937 level,
            class_2338 anchor,
            class_2680 expected,
            CasinoMachineBlockEntity owner
    ) {
        return owner != null
                && !owner.method_11015()
                && isMachine(expected)
                && level.method_22340(anchor)
                && level.method_8320(anchor).equals(expected)
                && level.method_8321(anchor) == owner;
    }

    /**
     * Shrinking only needs the compact footprint free of entities. Growing needs the full
     * placement rules and the player's build rights on every cell.
     */
    private static boolean canChangeTo(
            CasinoMachineBlockEntity machine,
            class_1657 player,
            class_2680 target
    ) {
        class_1937 level = machine.method_10997();
        class_2338 anchor = machine.method_11016();
        if (level == null || !isMachine(target)) {
            return false;
        }
        if (!target.method_11654(FULL_SIZE)) {
            return entitiesClear(level, anchor, target);
        }
        return canPlayerPlaceFull(level, anchor, target, player);
    }

    /**
     * Runs the same checks as resize on the toggled state without changing the world, so a caller
     * can test whether a resize would be allowed.
     */
    public static boolean canResizeNow(
            CasinoMachineBlockEntity machine,
            class_1657 player
    ) {
        if (!canResize(machine, player) || machine.method_10997() == null) {
            return false;
        }
        class_2680 state = machine.method_10997().method_8320(machine.method_11016());
        return anchorMatches(
                machine.method_10997(),
                machine.method_11016(),
                state,
                machine
        )
                && canChangeTo(
                machine,
                player,
                state.method_11657(FULL_SIZE, !state.method_11654(FULL_SIZE))
        );
    }

    /**
     * Toggles FULL_SIZE on the anchor. It returns true only when the new state is in place with
     * matching parts and the anchor still belongs to this machine.
     */
    public static boolean resize(CasinoMachineBlockEntity machine, class_1657 player) {
        if (!canResize(machine, player) || machine.method_10997() == null) {
            return false;
        }

        class_1937 level = machine.method_10997();
        class_2338 anchor = machine.method_11016();
        class_2680 old = level.method_8320(anchor);
        if (!anchorMatches(level, anchor, old, machine)) {
            return false;
        }

        boolean full = !old.method_11654(FULL_SIZE);
        class_2680 next = old.method_11657(FULL_SIZE, full);
        if (!canChangeTo(machine, player, next)) {
            return false;
        }

        // Recorded before the state changes, so any later removal can verify that each part still
        // has the same block entity instance, anchor and kind it had here.
        List<PartProof> previous = ownedParts(level, anchor, kind(old));
        if (!level.method_8652(anchor, next, 3)) {
            return false;
        }
        // If the change left the anchor in some other state, the old parts are removed rather than
        // left linked to a machine that no longer matches.
        if (!anchorMatches(level, anchor, next, machine)) {
            removeVerifiedParts(level, previous, LegacyCollections.list(new class_2338[0]), machine);
            return false;
        }

        if (full) {
            // On failure ensureParts has already removed its own parts; the anchor goes back to
            // old only if it still holds next, so a state placed by some other change is not
            // overwritten.
            if (!ensureParts(level, anchor, next, player)) {
                if (anchorMatches(level, anchor, next, machine)) {
                    level.method_8652(anchor, old, 3);
                }
                return false;
            }
        } else {
            // Shrinking leaves no parts at all, since a compact machine occupies only the anchor.
            removeVerifiedParts(level, previous, LegacyCollections.list(new class_2338[0]), machine);
        }

        if (!anchorMatches(level, anchor, next, machine)) {
            return false;
        }
        machine.method_5431();
        return true;
    }

    /**
     * Snapshot of one part as it was when recorded: its position, its block entity instance, and
     * the anchor and kind it was bound to. removeVerifiedParts deletes a part only while all four
     * still match.
     */
    private static final class PartProof {
        private final class_2338 pos;
        private final FurniturePartBlockEntity link;
        private final class_2338 anchor;
        private final String kind;

        private PartProof(
                class_2338 pos,
                FurniturePartBlockEntity link,
                class_2338 anchor,
                String kind
        ) {
            this.pos = pos;
            this.link = link;
            this.anchor = anchor;
            this.kind = kind;
        }

        public class_2338 pos() {
            return pos;
        }

        public FurniturePartBlockEntity link() {
            return link;
        }

        public class_2338 anchor() {
            return anchor;
        }

        public String kind() {
            return kind;
        }

        @Override
        public boolean equals(Object value) {
            if (!(value instanceof PartProof)) {
                return false;
            }

            PartProof other = (PartProof) value;
            return Objects.equals(pos, other.pos)
                    && Objects.equals(link, other.link)
                    && Objects.equals(anchor, other.anchor)
                    && Objects.equals(kind, other.kind);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pos, link, anchor, kind);
        }
    }

    private static PartProof proof(
            class_2338 pos,
            FurniturePartBlockEntity link
    ) {
        return new PartProof(
                pos.method_10062(),
                link,
                link.anchor().method_10062(),
                link.machineKind()
        );
    }

    /**
     * Scans x and z from -1 to 1 and y from 0 to 1, which is 17 cells without the anchor. This
     * covers every cell a rotated box with coordinates in 0..2 can reach, so no part of a valid
     * footprint is missed.
     */
    private static List<PartProof> ownedParts(
            class_1937 level,
            class_2338 anchor,
            String kind
    ) {
        List<PartProof> result = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    class_2338 pos = anchor.method_10069(x, y, z);
                    if (!pos.equals(anchor)
                            && level.method_22340(pos)
                            && ownsPart(level, pos, anchor, kind)) {
                        // The returned list is mutable because ensureParts appends the parts it
                        // places to it.
                        result.add(proof(
                                pos,
                                (FurniturePartBlockEntity) level.method_8321(pos)
                        ));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Nothing is removed while level.field_9236 is set. Otherwise each proof is skipped if its
     * position is in keep, fails method_22340, no longer holds a part block, holds a different
     * block entity instance, or the link was rebound to another anchor or kind.
     */
    private static void removeVerifiedParts(
            class_1937 level,
            List<PartProof> proofs,
            List<class_2338> keep,
            CasinoMachineBlockEntity expectedOwner
    ) {
        if (level.field_9236) {
            return;
        }

        for (PartProof proof : proofs) {
            if (keep.contains(proof.pos)
                    || !level.method_22340(proof.pos)
                    || !(level.method_8320(proof.pos).method_26204() instanceof FurniturePartBlock)
                    || level.method_8321(proof.pos) != proof.link
                    || !proof.link.anchor().equals(proof.anchor)
                    || !proof.link.machineKind().equals(proof.kind)) {
                continue;
            }
            // A part that now resolves to some other machine is left alone. When expectedOwner is
            // null, any part that still resolves to a machine is kept.
            CasinoMachineBlockEntity currentOwner = resolveMachine(level, proof.pos);
            if (currentOwner != null && currentOwner != expectedOwner) {
                continue;
            }
            level.method_8650(proof.pos, false);
        }
    }

    /**
     * Rolls back by removing every recorded part, then returns false so callers can write the
     * failure as a single return.
     */
    private static boolean failedParts(
            class_1937 level,
            List<PartProof> proofs,
            CasinoMachineBlockEntity owner
    ) {
        removeVerifiedParts(level, proofs, LegacyCollections.list(new class_2338[0]), owner);
        return false;
    }

    /**
     * Has no actor, so no build-permission checks are made. tick uses this form.
     */
    public static boolean ensureParts(class_1937 level, class_2338 anchor, class_2680 state) {
        return ensureParts(level, anchor, state, null);
    }

    /**
     * Makes every non-anchor cell of the full footprint a part bound to this anchor, kind and
     * facing, then removes previously owned parts outside the footprint. Any failure removes all
     * recorded parts, including ones placed during this call.
     */
    public static boolean ensureParts(
            class_1937 level,
            class_2338 anchor,
            class_2680 state,
            class_1657 actor
    ) {
        if (level.field_9236
                || !isMachine(state)
                || !state.method_11654(FULL_SIZE)) {
            return false;
        }

        CasinoMachineBlockEntity owner = machineEntity(level.method_8321(anchor));
        if (!anchorMatches(level, anchor, state, owner)) {
            return false;
        }

        String kind = kind(state);
        List<PartProof> proofs = ownedParts(level, anchor, kind);
        List<class_2338> wanted = occupiedCells(anchor, state);
        // All permissions are checked before anything is placed, so a player without rights in one
        // cell causes no partial build.
        if (actor != null) {
            for (class_2338 cell : wanted) {
                if (!playerMayBuildCell(level, cell, actor)) {
                    return failedParts(level, proofs, owner);
                }
            }
        }
        // Pre-checks every cell before any placement, using the same rules as canPlaceFull but
        // without the entity test.
        for (class_2338 cell : wanted) {
            if (!cell.equals(anchor)
                    && (!level.method_24794(cell)
                    || !level.method_8621().method_11952(cell)
                    || !level.method_22340(cell)
                    || (!level.method_8320(cell).method_26215()
                    && !ownsPart(level, cell, anchor, kind)))) {
                return failedParts(level, proofs, owner);
            }
        }

        // Place or re-bind each part, re-checking the anchor since block updates may change it
        for (class_2338 cell : wanted) {
            if (cell.equals(anchor)) {
                continue;
            }
            if (!anchorMatches(level, anchor, state, owner)) {
                return failedParts(level, proofs, owner);
            }
            // Rights are checked again for each cell, because placing earlier parts can trigger
            // updates that change the situation.
            if (actor != null
                    && (!playerMayBuildCell(level, anchor, actor)
                    || !playerMayBuildCell(level, cell, actor))) {
                return failedParts(level, proofs, owner);
            }
            boolean existing = ownsPart(level, cell, anchor, kind);
            if (!existing
                    && (!level.method_8320(cell).method_26215()
                    || !level.method_8652(
                    cell,
                    OreCasinoMod.FURNITURE_PART.method_9564(),
                    3
            ))) {
                return failedParts(level, proofs, owner);
            }
            if (!(level.method_8321(cell) instanceof FurniturePartBlockEntity)) {
                return failedParts(level, proofs, owner);
            }
            FurniturePartBlockEntity link = (FurniturePartBlockEntity) level.method_8321(cell);
            if (!(level.method_8320(cell).method_26204() instanceof FurniturePartBlock)) {
                return failedParts(level, proofs, owner);
            }
            if (!existing) {
                // A freshly placed part must carry an empty machineKind and an anchor equal to its
                // own cell. Anything else means the block entity is not a new, unbound part, and
                // the build is abandoned.
                if (!link.machineKind().isEmpty() || !link.anchor().equals(cell)) {
                    return failedParts(level, proofs, owner);
                }
                // The unbound proof is recorded before binding, so that if the anchor check below
                // fails, rollback can still match this part by its cell-anchor and empty kind and
                // remove it.
                proofs.add(proof(cell, link));
            } else if (!ownsPart(level, cell, anchor, kind)) {
                return failedParts(level, proofs, owner);
            }
            if (!anchorMatches(level, anchor, state, owner)) {
                return failedParts(level, proofs, owner);
            }
            // After binding, a second proof records the bound anchor and kind. Later rollbacks
            // match that proof, while the unbound one no longer does.
            link.bind(anchor, kind, state.method_11654(CasinoFurnitureBlock.FACING));
            proofs.add(proof(cell, link));
        }

        if (!anchorMatches(level, anchor, state, owner)) {
            return failedParts(level, proofs, owner);
        }
        // Parts left from the previous footprint, for example after a facing change, are removed,
        // while every wanted cell is kept.
        removeVerifiedParts(level, proofs, wanted, owner);
        return anchorMatches(level, anchor, state, owner);
    }

    public static void afterPlacement(
            class_1937 level,
            class_2338 pos,
            class_2680 state
    ) {
        afterPlacement(level, pos, state, null, false);
    }

    public static void afterPlacement(
            class_1937 level,
            class_2338 pos,
            class_2680 state,
            class_1657 actor
    ) {
        afterPlacement(level, pos, state, actor, true);
    }

    /**
     * With requiresActor set, a missing or unauthorised actor makes the placement not allowed. In
     * both forms a failure turns the machine compact instead of removing it, but only while the
     * anchor still matches.
     */
    private static void afterPlacement(
            class_1937 level,
            class_2338 pos,
            class_2680 state,
            class_1657 actor,
            boolean requiresActor
    ) {
        if (!level.field_9236
                && isMachine(state)
                && state.method_11654(FULL_SIZE)) {
            CasinoMachineBlockEntity owner = machineEntity(level.method_8321(pos));
            boolean allowed = !requiresActor || canPlayerPlaceFull(level, pos, state, actor);
            if ((!allowed || !ensureParts(level, pos, state, actor))
                    && anchorMatches(level, pos, state, owner)) {
                level.method_8652(pos, state.method_11657(FULL_SIZE, false), 3);
            }
        }
    }

    public static void tick(
            class_1937 level,
            class_2338 pos,
            class_2680 state
    ) {
        // Repairs each full machine once every 20 ticks, offset by its position. For example, if
        // method_8510() is 100 and the position value is 7, floorMod gives 7 and the tick is
        // skipped; the repair runs when the sum reaches 120. floorMod keeps negative sums in
        // 0..19.
        if (level.field_9236
                || !state.method_11654(FULL_SIZE)
                || Math.floorMod(level.method_8510() + pos.method_10063(), 20L) != 0L) {
            return;
        }
        // If any footprint cell fails method_22340, the repair is skipped instead of failing, so
        // the machine is not shrunk just because a cell cannot be checked.
        for (class_2338 cell : occupiedCells(pos, state)) {
            if (!level.method_22340(cell)) {
                return;
            }
        }
        CasinoMachineBlockEntity owner = machineEntity(level.method_8321(pos));
        // Uses ensureParts without an actor, and shrinks the machine only if the repair fails
        // while the anchor still matches.
        if (!ensureParts(level, pos, state)
                && anchorMatches(level, pos, state, owner)) {
            level.method_8652(pos, state.method_11657(FULL_SIZE, false), 3);
        }
    }

    /**
     * Reads the state currently at the anchor. The three-argument form lets a caller pass the
     * state the machine had before it changed.
     */
    public static void cleanupParts(class_1937 level, class_2338 anchor) {
        cleanupParts(level, anchor, level.method_8320(anchor));
    }

    public static void cleanupParts(
            class_1937 level,
            class_2338 anchor,
            class_2680 oldState
    ) {
        // The kind comes from oldState, so parts bound under that kind are found even when the
        // anchor now holds something else.
        if (level.field_9236 || !isMachine(oldState)) {
            return;
        }
        // owner may be null here, in which case removeVerifiedParts spares any part that still
        // resolves to a machine.
        CasinoMachineBlockEntity owner = machineEntity(level.method_8321(anchor));
        removeVerifiedParts(
                level,
                ownedParts(level, anchor, kind(oldState)),
                LegacyCollections.list(new class_2338[0]),
                owner
        );
    }

    /**
     * Works from any cell of the machine, since resolveMachine maps part cells to the anchor.
     * Returns field_5814 when there is no usable machine, and field_5812 otherwise, including
     * right away when level.field_9236 is set.
     */
    public static class_1269 open(class_1937 level, class_2338 pos, class_1657 player) {
        if (level.field_9236) {
            return class_1269.field_5812;
        }

        CasinoMachineBlockEntity machine = resolveMachine(level, pos);
        if (machine == null || !machine.usable(player)) {
            return class_1269.field_5814;
        }

        class_2338 anchor = machine.method_11016();
        // The kind is read once, before the menu factory lambda, so the menu type is fixed when
        // open is called.
        String path = kind(machine.method_11010());
        // The management menu takes priority when player.method_5715() is true and the player can
        // manage the machine; otherwise the management menu is not shown.
        if (player.method_5715() && machine.canManage(player)) {
            player.method_17355(new class_747(
                    (id, inv, menuPlayer) -> new CasinoOwnerMenu(id, inv, machine),
                    class_2561.method_43471("business.ore_casino.management")
            ));
        } else if (machine.tableMenu() != null
                && machine.tableMenu().tablePlayer() != player) {
            CasinoBusinessMenu source = machine.tableMenu();
            player.method_17355(new class_747(
                    (id, inv, menuPlayer) -> new CasinoSpectatorMenu(
                            id,
                            inv,
                            machine,
                            source
                    ),
                    class_2561.method_43469(
                            "business.ore_casino.watching",
                            source.tablePlayer().method_5476()
                    )
            ));
        } else {
            player.method_17355(new class_747(
                    (id, inv, menuPlayer) -> {
                        switch (path) {
                            case "slot_machine":
                                return new SlotMachineMenu(
                                        id,
                                        inv,
                                        level,
                                        anchor
                                );
                            case "blackjack_machine":
                                return new BlackjackMachineMenu(
                                        id,
                                        inv,
                                        level,
                                        anchor
                                );
                            case "roulette_machine":
                                return new RouletteMachineMenu(
                                        id,
                                        inv,
                                        level,
                                        anchor
                                );
                            case "derby_machine":
                                return new DerbyMachineMenu(
                                        id,
                                        inv,
                                        level,
                                        anchor
                                );
                            case "dice_machine":
                                return new DiceMachineMenu(
                                        id,
                                        inv,
                                        level,
                                        anchor
                                );
                            case "baccarat_machine":
                                return new BaccaratMachineMenu(
                                        id,
                                        inv,
                                        level,
                                        anchor
                                );
                            case "poker_machine":
                                return new PokerMachineMenu(
                                        id,
                                        inv,
                                        level,
                                        anchor
                                );
                            case "treasure_shuffle_machine":
                                return new TreasureShuffleMenu(
                                        id,
                                        inv,
                                        level,
                                        anchor
                                );
                            // Covers ore_hunt_machine and also any other kind, so a kind without
                            // its own case opens the ore hunt menu.
                            default:
                                return new OreHuntMenu(
                                        id,
                                        inv,
                                        level,
                                        anchor
                                );
                        }
                    },
                    class_2561.method_43471("menu.ore_casino." + path)
            ));
        }
        return class_1269.field_5812;
    }
}
