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

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.SimpleNamedContainerProvider;
import net.minecraft.item.ItemStack;
import net.minecraft.state.BooleanProperty;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;

public final class CasinoFurniture {
    /**
     * False means a compact single-cell machine; true spreads it over part blocks.
     */
    public static final BooleanProperty FULL_SIZE = BooleanProperty.func_177716_a("full_size");

    private static final class Geometry {
        private final List<AxisAlignedBB> compact;
        private final List<AxisAlignedBB> full;
        private final AxisAlignedBB compactBounds;
        private final AxisAlignedBB fullBounds;

        private Geometry(
                List<AxisAlignedBB> compact,
                List<AxisAlignedBB> full,
                AxisAlignedBB compactBounds,
                AxisAlignedBB fullBounds
        ) {
            this.compact = compact;
            this.full = full;
            this.compactBounds = compactBounds;
            this.fullBounds = fullBounds;
        }

        public List<AxisAlignedBB> compact() {
            return compact;
        }

        public List<AxisAlignedBB> full() {
            return full;
        }

        public AxisAlignedBB compactBounds() {
            return compactBounds;
        }

        public AxisAlignedBB fullBounds() {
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
     * Loaded once when the class initialises; any error there leaves the class unusable.
     */
    private static final Map<String, Geometry> GEOMETRY = loadGeometry();

    private static final class ShapeKey {
        private final String kind;
        private final Direction facing;
        private final boolean full;
        private final int x;
        private final int y;
        private final int z;
        private final boolean collision;

        private ShapeKey(
                String kind,
                Direction facing,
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

        public Direction facing() {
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
     * Each shape is built once per key and kept for the life of the class; nothing evicts entries.
     */
    private static final Map<ShapeKey, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    private CasinoFurniture() {
    }

    /**
     * Returns null for a missing entity or any other entity type.
     */
    private static CasinoMachineBlockEntity machineEntity(TileEntity entity) {
        return entity instanceof CasinoMachineBlockEntity
                ? (CasinoMachineBlockEntity) entity
                : null;
    }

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
            // Only these kinds are loaded. A kind missing from the file or with malformed arrays
            // throws, which fails the class's static initialisation.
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
                JsonObject entry = root.getAsJsonObject(key);
                result.put(key, new Geometry(
                        boxes(entry.getAsJsonArray("compact")),
                        boxes(entry.getAsJsonArray("full")),
                        box(entry.getAsJsonArray("compactBounds")),
                        box(entry.getAsJsonArray("fullBounds"))
                ));
            }
            return LegacyCollections.copyMap(result);
        } catch (Exception error) {
            throw new IllegalStateException("Invalid furniture geometry", error);
        }
    }

    private static List<AxisAlignedBB> boxes(JsonArray values) {
        List<AxisAlignedBB> result = new ArrayList<>();
        for (JsonElement value : values) {
            result.add(box(value.getAsJsonArray()));
        }
        return LegacyCollections.copyList(result);
    }

    private static AxisAlignedBB box(JsonArray values) {
        if (values.size() != 6) {
            throw new IllegalArgumentException("Expected six furniture coordinates");
        }

        // Coordinates are given in sixteenths of a block
        double[] coords = new double[6];
        for (int index = 0; index < 6; index++) {
            // Values are sixteenths of a block, so 0..32 covers two cells; 24 becomes 1.5.
            coords[index] = values.get(index).getAsDouble() / 16.0;
            if (!Double.isFinite(coords[index])
                    || coords[index] < 0.0
                    || coords[index] > 2.0) {
                throw new IllegalArgumentException("Furniture outside two cells");
            }
        }
        // A box of zero or negative size on any axis is rejected.
        if (coords[0] >= coords[3] || coords[1] >= coords[4] || coords[2] >= coords[5]) {
            throw new IllegalArgumentException("Empty furniture fragment");
        }
        return new AxisAlignedBB(
                coords[0], coords[1], coords[2],
                coords[3], coords[4], coords[5]
        );
    }

    public static boolean isMachine(BlockState state) {
        return state.func_177230_c() instanceof CasinoFurnitureBlock;
    }

    public static String kind(BlockState state) {
        return ForgeRegistries.BLOCKS.getKey(state.func_177230_c()).func_110623_a();
    }

    private static Geometry geometry(BlockState state) {
        // Only the kinds listed in loadGeometry have geometry; any other block throws.
        Geometry value = GEOMETRY.get(kind(state));
        if (value == null) {
            throw new IllegalArgumentException("Not casino furniture");
        }
        return value;
    }

    /**
     * Turns a north-facing box about the centre of the anchor cell (0.5, 0.5), leaving y alone.
     * Boxes may reach 2.0, so results can go negative: x 0..1, z 0..2 becomes x -1..1, z 0..1 when
     * facing east, and x -1..0, z -1..1 when facing south.
     */
    private static AxisAlignedBB rotate(AxisAlignedBB box, Direction facing) {
        switch (facing) {
            case EAST:
                return new AxisAlignedBB(
                        1.0 - box.field_72334_f, box.field_72338_b, box.field_72340_a,
                        1.0 - box.field_72339_c, box.field_72337_e, box.field_72336_d
                );
            case SOUTH:
                return new AxisAlignedBB(
                        1.0 - box.field_72336_d, box.field_72338_b, 1.0 - box.field_72334_f,
                        1.0 - box.field_72340_a, box.field_72337_e, 1.0 - box.field_72339_c
                );
            case WEST:
                return new AxisAlignedBB(
                        box.field_72339_c, box.field_72338_b, 1.0 - box.field_72336_d,
                        box.field_72334_f, box.field_72337_e, 1.0 - box.field_72340_a
                );
            default:
                return box;
        }
    }

    public static List<BlockPos> occupiedCells(BlockPos anchor, BlockState state) {
        // Compact machines and non-machines occupy only their anchor cell.
        if (!isMachine(state) || !state.func_177229_b(FULL_SIZE)) {
            return LegacyCollections.list(new BlockPos[]{anchor.func_185334_h()});
        }

        AxisAlignedBB box = rotate(
                geometry(state).fullBounds,
                state.func_177229_b(CasinoFurnitureBlock.FACING)
        );
        List<BlockPos> result = new ArrayList<>();
        // The small epsilon keeps bounds lying exactly on a cell edge from claiming the next cell
        for (int x = (int) Math.floor(box.field_72340_a + 1.0E-7);
             x <= (int) Math.floor(box.field_72336_d - 1.0E-7);
             x++) {
            for (int y = (int) Math.floor(box.field_72338_b + 1.0E-7);
                 y <= (int) Math.floor(box.field_72337_e - 1.0E-7);
                 y++) {
                for (int z = (int) Math.floor(box.field_72339_c + 1.0E-7);
                     z <= (int) Math.floor(box.field_72334_f - 1.0E-7);
                     z++) {
                    result.add(anchor.func_177982_a(x, y, z));
                }
            }
        }
        return LegacyCollections.copyList(result);
    }

    public static VoxelShape shape(
            BlockState state,
            BlockPos relativeCell,
            boolean collision
    ) {
        if (!isMachine(state)) {
            return VoxelShapes.func_197880_a();
        }

        ShapeKey key = new ShapeKey(
                kind(state),
                state.func_177229_b(CasinoFurnitureBlock.FACING),
                state.func_177229_b(FULL_SIZE),
                relativeCell.func_177958_n(),
                relativeCell.func_177956_o(),
                relativeCell.func_177952_p(),
                collision
        );
        // The key holds every input buildShape reads, so equal keys mean equal shapes. If
        // buildShape starts reading another property, it must join the key, or a cached shape from
        // a different state is returned.
        return SHAPES.computeIfAbsent(
                key,
                (ignored) -> buildShape(state, relativeCell, collision)
        );
    }

    private static VoxelShape buildShape(
            BlockState state,
            BlockPos relativeCell,
            boolean collision
    ) {
        Geometry shapes = geometry(state);
        boolean full = state.func_177229_b(FULL_SIZE);
        // Collision uses the detailed fragments; every other query gets one box covering the whole
        // machine.
        List<AxisAlignedBB> fragments = collision
                ? (full ? shapes.full : shapes.compact)
                : LegacyCollections.list(new AxisAlignedBB[]{full ? shapes.fullBounds : shapes.compactBounds});
        Direction facing = state.func_177229_b(CasinoFurnitureBlock.FACING);
        VoxelShape result = VoxelShapes.func_197880_a();
        for (AxisAlignedBB raw : fragments) {
            // Shifts the fragment into the requested cell's own coordinates and clips it to that
            // cell's unit cube. Fragments lying wholly in other cells clip to nothing and are
            // skipped by the size check.
            AxisAlignedBB moved = rotate(raw, facing).func_72317_d(
                    -relativeCell.func_177958_n(),
                    -relativeCell.func_177956_o(),
                    -relativeCell.func_177952_p()
            );
            double x0 = Math.max(0.0, moved.field_72340_a);
            double y0 = Math.max(0.0, moved.field_72338_b);
            double z0 = Math.max(0.0, moved.field_72339_c);
            double x1 = Math.min(1.0, moved.field_72336_d);
            double y1 = Math.min(1.0, moved.field_72337_e);
            double z1 = Math.min(1.0, moved.field_72334_f);
            if (x1 > x0 && y1 > y0 && z1 > z0) {
                result = VoxelShapes.func_197872_a(
                        result,
                        VoxelShapes.func_197873_a(x0, y0, z0, x1, y1, z1)
                );
            }
        }
        return result.func_197753_c();
    }

    private static boolean ownsPart(
            IBlockReader level,
            BlockPos part,
            BlockPos anchor,
            String machineKind
    ) {
        TileEntity candidate = level.func_175625_s(part);
        if (!(candidate instanceof FurniturePartBlockEntity)) {
            return false;
        }

        FurniturePartBlockEntity link = (FurniturePartBlockEntity) candidate;
        return level.func_180495_p(part).func_177230_c() instanceof FurniturePartBlock
                && link.validDistance()
                && link.anchor().equals(anchor)
                && link.machineKind().equals(machineKind);
    }

    public static CasinoMachineBlockEntity resolveMachine(
            IBlockReader level,
            BlockPos pos
    ) {
        TileEntity candidate = level.func_175625_s(pos);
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
        // A World is not asked about an unloaded anchor, so resolving a part never needs the
        // anchor's chunk. Other readers are queried directly.
        if (level instanceof World && !((World) level).func_175667_e(link.anchor())) {
            return null;
        }

        BlockState state = level.func_180495_p(link.anchor());
        return isMachine(state)
                && state.func_177229_b(FULL_SIZE)
                && kind(state).equals(link.machineKind())
                && occupiedCells(link.anchor(), state).contains(pos)
                ? machineEntity(level.func_175625_s(link.anchor()))
                : null;
    }

    public static boolean canPlayerBreak(
            IBlockReader level,
            BlockPos pos,
            PlayerEntity player
    ) {
        CasinoMachineBlockEntity machine = resolveMachine(level, pos);
        return machine != null
                ? machine.canBreak(player)
                : !(level.func_180495_p(pos).func_177230_c() instanceof FurniturePartBlock);
    }

    public static boolean canPlaceFull(World level, BlockPos anchor, BlockState fullState) {
        if (!isMachine(fullState) || !fullState.func_177229_b(FULL_SIZE)) {
            return false;
        }

        for (BlockPos cell : occupiedCells(anchor, fullState)) {
            if (!World.func_175701_a(cell)
                    || !level.func_175723_af().func_177746_a(cell)
                    || !level.func_175667_e(cell)) {
                return false;
            }
            // The anchor holds the machine itself. Every other cell must be empty or already this
            // machine's part.
            if (!cell.equals(anchor)
                    && !level.func_180495_p(cell).func_196958_f()
                    && !ownsPart(level, cell, anchor, kind(fullState))) {
                return false;
            }
        }
        return entitiesClear(level, anchor, fullState);
    }

    private static boolean playerMayBuildCell(
            World level,
            BlockPos pos,
            PlayerEntity player
    ) {
        return level.func_175660_a(player, pos)
                && player.func_175151_a(pos, Direction.UP, ItemStack.field_190927_a);
    }

    public static boolean canPlayerPlaceFull(
            World level,
            BlockPos anchor,
            BlockState state,
            PlayerEntity player
    ) {
        if (player == null || !canPlaceFull(level, anchor, state)) {
            return false;
        }
        for (BlockPos cell : occupiedCells(anchor, state)) {
            if (!playerMayBuildCell(level, cell, player)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the collision shape of every occupied cell, moved from anchor-relative to world
     * coordinates, into one shape for the entity test.
     */
    private static boolean entitiesClear(World level, BlockPos anchor, BlockState state) {
        VoxelShape whole = VoxelShapes.func_197880_a();
        for (BlockPos cell : occupiedCells(anchor, state)) {
            whole = VoxelShapes.func_197872_a(
                    whole,
                    shape(state, cell.func_177973_b(anchor), true).func_197751_a(
                            cell.func_177958_n(),
                            cell.func_177956_o(),
                            cell.func_177952_p()
                    )
            );
        }
        return level.func_195585_a(null, whole);
    }

    /**
     * A resize needs a set owner, a closed machine and no round in progress, besides use and
     * manage rights.
     */
    public static boolean canResize(CasinoMachineBlockEntity machine, PlayerEntity player) {
        return machine.usable(player)
                && machine.canManage(player)
                && machine.owner() != null
                && !machine.isOpen()
                && machine.activeRound() == null;
    }

    private static boolean anchorMatches(
            World level,
            BlockPos anchor,
            BlockState expected,
            CasinoMachineBlockEntity owner
    ) {
        // The block entity is compared by identity, so a replacement entity at the same position
        // fails even when the state is equal.
        return owner != null
                && !owner.func_145837_r()
                && isMachine(expected)
                && level.func_175667_e(anchor)
                && level.func_180495_p(anchor).equals(expected)
                && level.func_175625_s(anchor) == owner;
    }

    private static boolean canChangeTo(
            CasinoMachineBlockEntity machine,
            PlayerEntity player,
            BlockState target
    ) {
        World level = machine.func_145831_w();
        BlockPos anchor = machine.func_174877_v();
        if (level == null || !isMachine(target)) {
            return false;
        }
        // Shrinking adds no blocks, so only entity clearance matters. Growing also needs free
        // cells and build permission for each of them.
        if (!target.func_177229_b(FULL_SIZE)) {
            return entitiesClear(level, anchor, target);
        }
        return canPlayerPlaceFull(level, anchor, target, player);
    }

    public static boolean canResizeNow(
            CasinoMachineBlockEntity machine,
            PlayerEntity player
    ) {
        if (!canResize(machine, player) || machine.func_145831_w() == null) {
            return false;
        }
        BlockState state = machine.func_145831_w().func_180495_p(machine.func_174877_v());
        return anchorMatches(
                machine.func_145831_w(),
                machine.func_174877_v(),
                state,
                machine
        )
                && canChangeTo(
                machine,
                player,
                state.func_206870_a(FULL_SIZE, !state.func_177229_b(FULL_SIZE))
        );
    }

    public static boolean resize(CasinoMachineBlockEntity machine, PlayerEntity player) {
        if (!canResize(machine, player) || machine.func_145831_w() == null) {
            return false;
        }

        World level = machine.func_145831_w();
        BlockPos anchor = machine.func_174877_v();
        BlockState old = level.func_180495_p(anchor);
        if (!anchorMatches(level, anchor, old, machine)) {
            return false;
        }

        boolean full = !old.func_177229_b(FULL_SIZE);
        BlockState next = old.func_206870_a(FULL_SIZE, full);
        if (!canChangeTo(machine, player, next)) {
            return false;
        }

        // Taken before the state change so the parts belonging to the old size can still be
        // removed if the change fails midway.
        List<PartProof> previous = ownedParts(level, anchor, kind(old));
        if (!level.func_180501_a(anchor, next, 3)) {
            return false;
        }
        // Block updates caused by the change may have replaced the anchor. In that case the old
        // parts are removed and the resize reports failure.
        if (!anchorMatches(level, anchor, next, machine)) {
            removeVerifiedParts(level, previous, LegacyCollections.list(new BlockPos[0]), machine);
            return false;
        }

        if (full) {
            if (!ensureParts(level, anchor, next, player)) {
                if (anchorMatches(level, anchor, next, machine)) {
                    // Reverts only while the anchor still holds this machine, so a block that
                    // replaced it is not overwritten.
                    level.func_180501_a(anchor, old, 3);
                }
                return false;
            }
        } else {
            removeVerifiedParts(level, previous, LegacyCollections.list(new BlockPos[0]), machine);
        }

        // Parts placement and removal trigger updates too, so the anchor is checked once more
        // before the entity is marked changed.
        if (!anchorMatches(level, anchor, next, machine)) {
            return false;
        }
        machine.func_70296_d();
        return true;
    }

    /**
     * Snapshot of a part taken when it was proven to belong to a machine. Removal later goes ahead
     * only if the same block entity instance is still there with the same anchor and kind, so a
     * part replaced or rebound meanwhile is left alone.
     */
    private static final class PartProof {
        private final BlockPos pos;
        private final FurniturePartBlockEntity link;
        private final BlockPos anchor;
        private final String kind;

        private PartProof(
                BlockPos pos,
                FurniturePartBlockEntity link,
                BlockPos anchor,
                String kind
        ) {
            this.pos = pos;
            this.link = link;
            this.anchor = anchor;
            this.kind = kind;
        }

        public BlockPos pos() {
            return pos;
        }

        public FurniturePartBlockEntity link() {
            return link;
        }

        public BlockPos anchor() {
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
            BlockPos pos,
            FurniturePartBlockEntity link
    ) {
        return new PartProof(
                pos.func_185334_h(),
                link,
                link.anchor().func_185334_h(),
                link.machineKind()
        );
    }

    private static List<PartProof> ownedParts(
            World level,
            BlockPos anchor,
            String kind
    ) {
        List<PartProof> result = new ArrayList<>();
        // The range -1..1 in x and z and 0..1 in y covers every cell a rotated footprint can
        // reach, because box() caps coordinates at two blocks. Raising that cap needs a wider scan
        // here, or parts outside it are never found and never removed.
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos pos = anchor.func_177982_a(x, y, z);
                    if (!pos.equals(anchor)
                            && level.func_175667_e(pos)
                            && ownsPart(level, pos, anchor, kind)) {
                        result.add(proof(
                                pos,
                                (FurniturePartBlockEntity) level.func_175625_s(pos)
                        ));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Server only. Skips kept positions, unloaded cells, anything that is no longer the exact part
     * recorded, and parts that now resolve to a different machine; only then is the part removed.
     */
    private static void removeVerifiedParts(
            World level,
            List<PartProof> proofs,
            List<BlockPos> keep,
            CasinoMachineBlockEntity expectedOwner
    ) {
        if (level.field_72995_K) {
            return;
        }

        for (PartProof proof : proofs) {
            if (keep.contains(proof.pos)
                    || !level.func_175667_e(proof.pos)
                    || !(level.func_180495_p(proof.pos).func_177230_c() instanceof FurniturePartBlock)
                    || level.func_175625_s(proof.pos) != proof.link
                    || !proof.link.anchor().equals(proof.anchor)
                    || !proof.link.machineKind().equals(proof.kind)) {
                continue;
            }
            CasinoMachineBlockEntity currentOwner = resolveMachine(level, proof.pos);
            if (currentOwner != null && currentOwner != expectedOwner) {
                continue;
            }
            level.func_217377_a(proof.pos, false);
        }
    }

    private static boolean failedParts(
            World level,
            List<PartProof> proofs,
            CasinoMachineBlockEntity owner
    ) {
        removeVerifiedParts(level, proofs, LegacyCollections.list(new BlockPos[0]), owner);
        return false;
    }

    public static boolean ensureParts(World level, BlockPos anchor, BlockState state) {
        return ensureParts(level, anchor, state, null);
    }

    /**
     * Places or rebinds every part cell of a full machine. On any failure, every proven part is
     * removed, including parts that existed before the call, and false is returned; the callers
     * shown here then drop the machine to compact size.
     */
    public static boolean ensureParts(
            World level,
            BlockPos anchor,
            BlockState state,
            PlayerEntity actor
    ) {
        if (level.field_72995_K
                || !isMachine(state)
                || !state.func_177229_b(FULL_SIZE)) {
            return false;
        }

        CasinoMachineBlockEntity owner = machineEntity(level.func_175625_s(anchor));
        if (!anchorMatches(level, anchor, state, owner)) {
            return false;
        }

        String kind = kind(state);
        List<PartProof> proofs = ownedParts(level, anchor, kind);
        List<BlockPos> wanted = occupiedCells(anchor, state);
        // Permission for every cell is checked before anything is placed, so a refusal leaves no
        // partial placement behind.
        if (actor != null) {
            for (BlockPos cell : wanted) {
                if (!playerMayBuildCell(level, cell, actor)) {
                    return failedParts(level, proofs, owner);
                }
            }
        }
        // All cells are validated up front as well: in bounds, inside the world border, loaded,
        // and either empty or already this machine's part.
        for (BlockPos cell : wanted) {
            if (!cell.equals(anchor)
                    && (!World.func_175701_a(cell)
                    || !level.func_175723_af().func_177746_a(cell)
                    || !level.func_175667_e(cell)
                    || (!level.func_180495_p(cell).func_196958_f()
                    && !ownsPart(level, cell, anchor, kind)))) {
                return failedParts(level, proofs, owner);
            }
        }

        // Place or re-bind each part, re-checking the anchor since block updates may change it
        for (BlockPos cell : wanted) {
            if (cell.equals(anchor)) {
                continue;
            }
            if (!anchorMatches(level, anchor, state, owner)) {
                return failedParts(level, proofs, owner);
            }
            if (actor != null
                    && (!playerMayBuildCell(level, anchor, actor)
                    || !playerMayBuildCell(level, cell, actor))) {
                return failedParts(level, proofs, owner);
            }
            boolean existing = ownsPart(level, cell, anchor, kind);
            if (!existing
                    && (!level.func_180495_p(cell).func_196958_f()
                    || !level.func_180501_a(
                    cell,
                    OreCasinoMod.FURNITURE_PART.get().func_176223_P(),
                    3
            ))) {
                return failedParts(level, proofs, owner);
            }
            if (!(level.func_175625_s(cell) instanceof FurniturePartBlockEntity)) {
                return failedParts(level, proofs, owner);
            }
            FurniturePartBlockEntity link = (FurniturePartBlockEntity) level.func_175625_s(cell);
            if (!(level.func_180495_p(cell).func_177230_c() instanceof FurniturePartBlock)) {
                return failedParts(level, proofs, owner);
            }
            // A freshly placed part must still be unbound, with an empty kind and an anchor equal
            // to its own cell; anything else means the block was claimed by something else after
            // it was set.
            if (!existing) {
                if (!link.machineKind().isEmpty() || !link.anchor().equals(cell)) {
                    return failedParts(level, proofs, owner);
                }
                proofs.add(proof(cell, link));
            } else if (!ownsPart(level, cell, anchor, kind)) {
                return failedParts(level, proofs, owner);
            }
            if (!anchorMatches(level, anchor, state, owner)) {
                return failedParts(level, proofs, owner);
            }
            link.bind(anchor, kind, state.func_177229_b(CasinoFurnitureBlock.FACING));
            proofs.add(proof(cell, link));
        }

        if (!anchorMatches(level, anchor, state, owner)) {
            return failedParts(level, proofs, owner);
        }
        // Proofs outside the wanted cells are leftovers from an earlier footprint, such as another
        // facing, and are removed here.
        removeVerifiedParts(level, proofs, wanted, owner);
        // Block updates during removal may still change the anchor, so the final answer rechecks
        // it.
        return anchorMatches(level, anchor, state, owner);
    }

    public static void afterPlacement(
            World level,
            BlockPos pos,
            BlockState state
    ) {
        afterPlacement(level, pos, state, null, false);
    }

    public static void afterPlacement(
            World level,
            BlockPos pos,
            BlockState state,
            PlayerEntity actor
    ) {
        afterPlacement(level, pos, state, actor, true);
    }

    private static void afterPlacement(
            World level,
            BlockPos pos,
            BlockState state,
            PlayerEntity actor,
            boolean requiresActor
    ) {
        if (!level.field_72995_K
                && isMachine(state)
                && state.func_177229_b(FULL_SIZE)) {
            CasinoMachineBlockEntity owner = machineEntity(level.func_175625_s(pos));
            // The variant that requires an actor refuses when the actor is null, and the machine
            // falls back to compact size.
            boolean allowed = !requiresActor || canPlayerPlaceFull(level, pos, state, actor);
            // Reverts to compact only while the anchor still holds the same machine, never over a
            // block that replaced it.
            if ((!allowed || !ensureParts(level, pos, state, actor))
                    && anchorMatches(level, pos, state, owner)) {
                level.func_180501_a(pos, state.func_206870_a(FULL_SIZE, false), 3);
            }
        }
    }

    public static void tick(
            World level,
            BlockPos pos,
            BlockState state
    ) {
        if (level.field_72995_K
                || !state.func_177229_b(FULL_SIZE)
                || Math.floorMod(level.func_82737_E() + pos.func_218275_a(), 20L) != 0L) {
            return;
        }
        // An unloaded cell would look unplaceable and shrink the machine, so the check waits until
        // the whole footprint is loaded.
        for (BlockPos cell : occupiedCells(pos, state)) {
            if (!level.func_175667_e(cell)) {
                return;
            }
        }
        CasinoMachineBlockEntity owner = machineEntity(level.func_175625_s(pos));
        // Called without a player, so no build permission is checked here.
        if (!ensureParts(level, pos, state)
                && anchorMatches(level, pos, state, owner)) {
            level.func_180501_a(pos, state.func_206870_a(FULL_SIZE, false), 3);
        }
    }

    public static void cleanupParts(World level, BlockPos anchor) {
        cleanupParts(level, anchor, level.func_180495_p(anchor));
    }

    public static void cleanupParts(
            World level,
            BlockPos anchor,
            BlockState oldState
    ) {
        // The old state is taken as a parameter so callers can pass the state from before removal,
        // when the anchor may already hold another block.
        if (level.field_72995_K || !isMachine(oldState)) {
            return;
        }
        CasinoMachineBlockEntity owner = machineEntity(level.func_175625_s(anchor));
        removeVerifiedParts(
                level,
                ownedParts(level, anchor, kind(oldState)),
                LegacyCollections.list(new BlockPos[0]),
                owner
        );
    }

    public static ActionResultType open(World level, BlockPos pos, PlayerEntity player) {
        // The client reports success without opening anything; menus are opened on the server
        // only.
        if (level.field_72995_K) {
            return ActionResultType.SUCCESS;
        }

        CasinoMachineBlockEntity machine = resolveMachine(level, pos);
        if (machine == null || !machine.usable(player)) {
            return ActionResultType.FAIL;
        }

        BlockPos anchor = machine.func_174877_v();
        // The kind is read before the menu factory runs, and the factory captures it.
        String path = kind(machine.func_195044_w());
        // Sneaking managers get the management menu instead of the game.
        if (player.func_225608_bj_() && machine.canManage(player)) {
            player.func_213829_a(new SimpleNamedContainerProvider(
                    (id, inv, menuPlayer) -> new CasinoOwnerMenu(id, inv, machine),
                    new TranslationTextComponent("business.ore_casino.management")
            ));
        } else if (machine.tableMenu() != null
                && machine.tableMenu().tablePlayer() != player) {
            // While another player sits at the table, everyone else only watches that player's
            // menu.
            CasinoBusinessMenu source = machine.tableMenu();
            player.func_213829_a(new SimpleNamedContainerProvider(
                    (id, inv, menuPlayer) -> new CasinoSpectatorMenu(
                            id,
                            inv,
                            machine,
                            source
                    ),
                    new TranslationTextComponent(
                            "business.ore_casino.watching",
                            source.tablePlayer().func_145748_c_()
                    )
            ));
        } else {
            player.func_213829_a(new SimpleNamedContainerProvider(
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
                            // Covers ore_hunt_machine and any other kind not listed above.
                            default:
                                return new OreHuntMenu(
                                        id,
                                        inv,
                                        level,
                                        anchor
                                );
                        }
                    },
                    new TranslationTextComponent("menu.ore_casino." + path)
            ));
        }
        return ActionResultType.SUCCESS;
    }
}
