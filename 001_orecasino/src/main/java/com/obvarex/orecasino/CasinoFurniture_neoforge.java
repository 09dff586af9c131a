/*
 * Builds the collision and outline shapes and the footprint for casino machine blocks, keeps their
 * multi-cell parts in step, and sends a player's use of a machine to the right menu. Box geometry
 * for each kind is read once from a bundled JSON resource when the class loads. It is then rotated
 * by the block's facing, sliced per cell into voxel shapes and cached. A full-size machine is an
 * anchor block plus part blocks whose block entities point back at the anchor and kind. Placement,
 * resize, a periodic tick and cleanup create or remove those parts, and each step re-checks that
 * the anchor still holds the same state and block entity before acting. When growth fails, the
 * machine falls back to the compact state.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BaccaratMachineMenu_neoforge;
import com.obvarex.orecasino.menu.BlackjackMachineMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoBusinessMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoOwnerMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoSpectatorMenu_neoforge;
import com.obvarex.orecasino.menu.DerbyMachineMenu_neoforge;
import com.obvarex.orecasino.menu.DiceMachineMenu_neoforge;
import com.obvarex.orecasino.menu.OreHuntMenu_neoforge;
import com.obvarex.orecasino.menu.PokerMachineMenu_neoforge;
import com.obvarex.orecasino.menu.RouletteMachineMenu_neoforge;
import com.obvarex.orecasino.menu.SlotMachineMenu_neoforge;
import com.obvarex.orecasino.menu.TreasureShuffleMenu_neoforge;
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
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CasinoFurniture_neoforge {
    /**
     * Block state flag for the two sizes. False uses the compact geometry in one cell. True uses
     * the full geometry, which may spill into neighbouring cells that are filled by part blocks.
     */
    public static final BooleanProperty FULL_SIZE = BooleanProperty.create("full_size");

    private CasinoFurniture_neoforge() {}

    /**
     * Boxes in block units for one machine kind: a fragment list per size, used for collision, and
     * one enclosing box per size, used for outline shapes and for the footprint.
     */
    private record Geometry_neoforge(List<AABB> compact, List<AABB> full,
                                     AABB compactBounds, AABB fullBounds) {}

    /**
     * Filled during class initialisation, so a bad or absent resource makes the first use of this
     * class fail.
     */
    private static final Map<String, Geometry_neoforge> GEOMETRY = loadGeometry();

    /**
     * Reads the nine fixed kinds in order. Any absent kind or array makes a Gson call fail, and
     * every exception is rewrapped as IllegalStateException. Other keys in the JSON are ignored.
     */
    private static Map<String, Geometry_neoforge> loadGeometry() {
        try (InputStream stream = CasinoFurniture_neoforge.class.getResourceAsStream(
                "/assets/ore_casino/furniture_shapes.json")) {
            if (stream == null) throw new IllegalStateException("Furniture geometry is missing");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            Map<String, Geometry_neoforge> result = new LinkedHashMap<>();
            for (String key : List.of(
                    "slot_machine", "blackjack_machine", "roulette_machine", "derby_machine",
                    "ore_hunt_machine", "dice_machine", "baccarat_machine", "poker_machine",
                    "treasure_shuffle_machine")) {
                JsonObject entry = root.getAsJsonObject(key);
                result.put(key, new Geometry_neoforge(
                        boxes(entry.getAsJsonArray("compact")), boxes(entry.getAsJsonArray("full")),
                        box(entry.getAsJsonArray("compactBounds")),
                        box(entry.getAsJsonArray("fullBounds"))));
            }
            // Unmodifiable copy; Map.copyOf does not keep the linked map's insertion order.
            return Map.copyOf(result);
        } catch (Exception error) {
            throw new IllegalStateException("Invalid furniture geometry", error);
        }
    }

    /**
     * Parses each element as a six-number box. An empty array yields an empty list, which gives
     * that size no collision fragments.
     */
    private static List<AABB> boxes(JsonArray values) {
        List<AABB> result = new ArrayList<>();
        for (JsonElement value : values) result.add(box(value.getAsJsonArray()));
        return List.copyOf(result);
    }

    // Coordinates are given in pixels and must stay within a two-cell span.
    private static AABB box(JsonArray values) {
        // Divides each value by 16 to turn pixels into block units, then requires the result to
        // lie from 0 to 2. For example [0, 0, 0, 16, 16, 32] becomes a box one block wide and tall
        // and two deep along z. NaN or infinite values are rejected, and each axis needs its min
        // strictly below its max.
        if (values.size() != 6) throw new IllegalArgumentException("Expected six furniture coordinates");
        double[] n = new double[6];
        for (int i = 0; i < 6; i++) {
            n[i] = values.get(i).getAsDouble() / 16;
            if (!Double.isFinite(n[i]) || n[i] < 0 || n[i] > 2) {
                throw new IllegalArgumentException("Furniture outside two cells");
            }
        }
        if (n[0] >= n[3] || n[1] >= n[4] || n[2] >= n[5]) {
            throw new IllegalArgumentException("Empty furniture fragment");
        }
        return new AABB(n[0], n[1], n[2], n[3], n[4], n[5]);
    }

    /**
     * Any block of the furniture block class counts, whatever its registry name.
     */
    public static boolean isMachine(BlockState state) {
        return state.getBlock() instanceof CasinoFurnitureBlock_neoforge;
    }

    /**
     * Registry path of the block, such as slot_machine. It keys the geometry, the shape cache,
     * part bindings and the menu choice.
     */
    public static String kind(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
    }

    /**
     * Fails for a machine block whose registry path is not one of the nine loaded kinds.
     */
    private static Geometry_neoforge geometry(BlockState state) {
        Geometry_neoforge value = GEOMETRY.get(kind(state));
        if (value == null) throw new IllegalArgumentException("Not casino furniture");
        return value;
    }

    /**
     * Turns a box defined for the default facing about the vertical axis within the unit cell,
     * keeping y. For EAST, a box with x 0..1 and z 0..2 becomes x -1..1 and z 0..1, so it reaches
     * into the cell to the west. Any other facing, NORTH included, returns the box unchanged.
     */
    private static AABB rotate(AABB b, Direction facing) {
        return switch (facing) {
            case EAST -> new AABB(1 - b.maxZ, b.minY, b.minX, 1 - b.minZ, b.maxY, b.maxX);
            case SOUTH -> new AABB(1 - b.maxX, b.minY, 1 - b.maxZ,
                    1 - b.minX, b.maxY, 1 - b.minZ);
            case WEST -> new AABB(b.minZ, b.minY, 1 - b.maxX,
                    b.maxZ, b.maxY, 1 - b.minX);
            default -> b;
        };
    }

    /**
     * Compact states and non-machines occupy only the anchor. For full size, the rotated full
     * bounds are turned into whole-cell offsets. The 1e-7 nudges stop a face lying exactly on a
     * cell boundary from adding the next cell. In the EAST example, x runs from floor(-1+1e-7) =
     * -1 to floor(1-1e-7) = 0 and z from 0 to 0, giving the anchor and the cell west of it.
     */
    public static List<BlockPos> occupiedCells(BlockPos anchor, BlockState state) {
        if (!isMachine(state) || !state.getValue(FULL_SIZE)) return List.of(anchor.immutable());
        AABB b = rotate(geometry(state).fullBounds, state.getValue(CasinoFurnitureBlock_neoforge.FACING));
        List<BlockPos> result = new ArrayList<>();
        for (int x = (int) Math.floor(b.minX + 1.0e-7); x <= (int) Math.floor(b.maxX - 1.0e-7); x++) {
            for (int y = (int) Math.floor(b.minY + 1.0e-7); y <= (int) Math.floor(b.maxY - 1.0e-7); y++) {
                for (int z = (int) Math.floor(b.minZ + 1.0e-7); z <= (int) Math.floor(b.maxZ - 1.0e-7); z++) {
                    result.add(anchor.offset(x, y, z));
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Everything a built shape depends on, so equal keys can share one cached shape.
     */
    private record ShapeKey_neoforge(String kind, Direction facing, boolean full,
                                     int x, int y, int z, boolean collision) {}

    /**
     * Grows by one entry per distinct key and is never cleared.
     */
    private static final Map<ShapeKey_neoforge, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    /**
     * relativeCell is the queried cell's offset from the anchor. collision selects the fragment
     * list; otherwise the single bounding box is used. Non-machine states get an empty shape.
     */
    public static VoxelShape shape(BlockState state, BlockPos relativeCell, boolean collision) {
        if (!isMachine(state)) return Shapes.empty();
        ShapeKey_neoforge key = new ShapeKey_neoforge(kind(state), state.getValue(CasinoFurnitureBlock_neoforge.FACING),
                state.getValue(FULL_SIZE), relativeCell.getX(), relativeCell.getY(), relativeCell.getZ(),
                collision);
        return SHAPES.computeIfAbsent(key, ignored -> buildShape(state, relativeCell, collision));
    }

    /**
     * Each fragment is rotated, shifted so the queried cell sits at the origin, and clipped to the
     * unit cube. Pieces that do not overlap the cell are dropped. For instance, a fragment with z
     * 0..2 seen from relative cell (0, 0, 1) moves to z -1..1 and clips to 0..1.
     */
    private static VoxelShape buildShape(BlockState state, BlockPos relativeCell, boolean collision) {
        Geometry_neoforge g = geometry(state);
        boolean full = state.getValue(FULL_SIZE);
        List<AABB> fragments = collision ? (full ? g.full : g.compact) : List.of(full ? g.fullBounds : g.compactBounds);
        Direction facing = state.getValue(CasinoFurnitureBlock_neoforge.FACING);
        VoxelShape result = Shapes.empty();
        for (AABB raw : fragments) {
            AABB b = rotate(raw, facing).move(-relativeCell.getX(), -relativeCell.getY(), -relativeCell.getZ());
            double x0 = Math.max(0, b.minX), y0 = Math.max(0, b.minY), z0 = Math.max(0, b.minZ);
            double x1 = Math.min(1, b.maxX), y1 = Math.min(1, b.maxY), z1 = Math.min(1, b.maxZ);
            if (x1 > x0 && y1 > y0 && z1 > z0) {
                result = Shapes.or(result, Shapes.box(x0, y0, z0, x1, y1, z1));
            }
        }
        return result.optimize();
    }

    /**
     * A cell counts as this machine's part only when both its block and its block entity are part
     * types, the link passes its own distance check, and it names exactly this anchor and kind.
     */
    private static boolean ownsPart(BlockGetter level, BlockPos part, BlockPos anchor, String machineKind) {
        return level.getBlockState(part).getBlock() instanceof FurniturePartBlock_neoforge
                && level.getBlockEntity(part) instanceof FurniturePartBlockEntity_neoforge link
                && link.validDistance()
                && link.anchor().equals(anchor) && link.machineKind().equals(machineKind);
    }

    /**
     * Accepts either the anchor itself or a part cell. For a part, the anchor must be loaded (when
     * the getter is a Level) and must be a full-size machine of the recorded kind whose footprint
     * includes this cell. It must also hold a machine block entity. Otherwise the result is null,
     * so a stale or mismatched link never yields a machine.
     */
    public static CasinoMachineBlockEntity_neoforge resolveMachine(BlockGetter level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof CasinoMachineBlockEntity_neoforge machine) return machine;
        if (!(level.getBlockEntity(pos) instanceof FurniturePartBlockEntity_neoforge link)
                || !link.validDistance()) return null;
        if (level instanceof Level world && !world.hasChunkAt(link.anchor())) return null;
        BlockState state = level.getBlockState(link.anchor());
        if (!isMachine(state) || !state.getValue(FULL_SIZE) || !kind(state).equals(link.machineKind())
                || !occupiedCells(link.anchor(), state).contains(pos)) return null;
        return level.getBlockEntity(link.anchor()) instanceof CasinoMachineBlockEntity_neoforge anchorMachine
                ? anchorMachine
                : null;
    }

    /**
     * A resolved machine decides by its own rules. With no machine, a part block cannot be broken
     * here, while any other block can.
     */
    public static boolean canPlayerBreak(BlockGetter level, BlockPos pos, Player player) {
        CasinoMachineBlockEntity_neoforge machine = resolveMachine(level, pos);
        return machine != null
                ? machine.canBreak(player)
                : !(level.getBlockState(pos).getBlock() instanceof FurniturePartBlock_neoforge);
    }

    /**
     * Checks only the world, not a player. Every footprint cell must be inside build height,
     * inside the world border and in a loaded chunk. Each non-anchor cell must be air or already a
     * part of this anchor and kind. Finally the full collision shape must be free of entities.
     */
    public static boolean canPlaceFull(Level level, BlockPos anchor, BlockState fullState) {
        if (!isMachine(fullState) || !fullState.getValue(FULL_SIZE)) return false;
        for (BlockPos cell : occupiedCells(anchor, fullState)) {
            if (!level.isInWorldBounds(cell) || !level.getWorldBorder().isWithinBounds(cell)
                    || !level.hasChunkAt(cell)) return false;
            if (!cell.equals(anchor) && !level.getBlockState(cell).isAir()
                    && !ownsPart(level, cell, anchor, kind(fullState))) return false;
        }
        return entitiesClear(level, anchor, fullState);
    }

    /**
     * Combines the level's interaction rule with the player's item-use rule at that cell, using an
     * empty stack and the upward face.
     */
    private static boolean playerMayBuildCell(Level level, BlockPos pos, Player player) {
        return level.mayInteract(player, pos)
                && player.mayUseItemAt(pos, Direction.UP, ItemStack.EMPTY);
    }

    /**
     * A null player always fails. Otherwise the world checks run first, then every footprint cell,
     * the anchor included, must be buildable by the player.
     */
    public static boolean canPlayerPlaceFull(Level level, BlockPos anchor, BlockState state, Player player) {
        if (player == null || !canPlaceFull(level, anchor, state)) return false;
        for (BlockPos cell : occupiedCells(anchor, state)) {
            if (!playerMayBuildCell(level, cell, player)) return false;
        }
        return true;
    }

    /**
     * Unions each cell's collision shape, moved back to world coordinates, into one shape and asks
     * the level whether any entity blocks it.
     */
    private static boolean entitiesClear(Level level, BlockPos anchor, BlockState state) {
        VoxelShape whole = Shapes.empty();
        for (BlockPos cell : occupiedCells(anchor, state)) {
            whole = Shapes.or(whole, shape(state, cell.subtract(anchor), true)
                    .move(cell.getX(), cell.getY(), cell.getZ()));
        }
        return level.isUnobstructed(null, whole);
    }

    /**
     * Resizing needs a player with access and management rights, an owned machine, no open menu
     * and no round in progress.
     */
    public static boolean canResize(CasinoMachineBlockEntity_neoforge machine, Player player) {
        return machine.usable(player) && machine.canManage(player)
                && machine.owner() != null && !machine.isOpen() && machine.activeRound() == null;
    }

    /**
     * Proves the anchor is unchanged: the same loaded state and the very same block entity object,
     * not just one of the same type. Later steps re-run this after each world change, because a
     * setBlock can trigger updates that replace or remove the anchor.
     */
    private static boolean anchorMatches(Level level, BlockPos anchor, BlockState expected,
                                         CasinoMachineBlockEntity_neoforge owner) {
        return owner != null && !owner.isRemoved() && isMachine(expected) && level.hasChunkAt(anchor)
                && level.getBlockState(anchor).equals(expected)
                && level.getBlockEntity(anchor) == owner;
    }

    /**
     * Shrinking only needs the compact shape to be clear of entities. Growing needs the full world
     * and player placement checks.
     */
    private static boolean canChangeTo(CasinoMachineBlockEntity_neoforge machine, Player player,
                                       BlockState target) {
        Level level = machine.getLevel();
        BlockPos anchor = machine.getBlockPos();
        if (level == null || !isMachine(target)) return false;
        if (!target.getValue(FULL_SIZE)) return entitiesClear(level, anchor, target);
        return canPlayerPlaceFull(level, anchor, target, player);
    }

    /**
     * Dry run of resize, using the same gates and target state with no world change.
     */
    public static boolean canResizeNow(CasinoMachineBlockEntity_neoforge machine, Player player) {
        if (!canResize(machine, player) || machine.getLevel() == null) return false;
        BlockState state = machine.getLevel().getBlockState(machine.getBlockPos());
        return anchorMatches(machine.getLevel(), machine.getBlockPos(), state, machine)
                && canChangeTo(machine, player, state.setValue(FULL_SIZE, !state.getValue(FULL_SIZE)));
    }

    /**
     * Parts bound to this anchor are recorded first, then the anchor state is swapped and
     * re-proved. If the anchor is lost after the swap, the recorded parts are cleared and false is
     * returned. Growing places parts; on failure the anchor goes back to the old state if it still
     * matches. Shrinking removes the recorded parts.
     */
    public static boolean resize(CasinoMachineBlockEntity_neoforge machine, Player player) {
        if (!canResize(machine, player) || machine.getLevel() == null) return false;
        Level level = machine.getLevel();
        BlockPos anchor = machine.getBlockPos();
        BlockState old = level.getBlockState(anchor);
        if (!anchorMatches(level, anchor, old, machine)) return false;
        boolean full = !old.getValue(FULL_SIZE);
        BlockState next = old.setValue(FULL_SIZE, full);
        if (!canChangeTo(machine, player, next)) return false;
        // Snapshot of the bound parts, each with the block entity seen now, so later removal
        // touches only those exact objects.
        List<PartProof_neoforge> previous = ownedParts(level, anchor, kind(old));
        if (!level.setBlock(anchor, next, Block.UPDATE_ALL)) return false;
        if (!anchorMatches(level, anchor, next, machine)) {
            removeVerifiedParts(level, previous, List.of(), machine);
            return false;
        }
        if (full) {
            if (!ensureParts(level, anchor, next, player)) {
                if (anchorMatches(level, anchor, next, machine)) level.setBlock(anchor, old, Block.UPDATE_ALL);
                return false;
            }
        } else removeVerifiedParts(level, previous, List.of(), machine);
        if (!anchorMatches(level, anchor, next, machine)) return false;
        machine.setChanged();
        return true;
    }

    /**
     * Snapshot of a part taken when it was verified: its position, its block entity object, and
     * the anchor and kind it named then.
     */
    private record PartProof_neoforge(BlockPos pos, FurniturePartBlockEntity_neoforge link,
                             BlockPos anchor, String kind) {}

    private static PartProof_neoforge proof(BlockPos pos, FurniturePartBlockEntity_neoforge link) {
        return new PartProof_neoforge(pos.immutable(), link, link.anchor().immutable(), link.machineKind());
    }

    /**
     * Scans the 17 cells around the anchor with x and z from -1 to 1 and y from 0 to 1, skipping
     * unloaded chunks. Parts outside that range are never found.
     */
    private static List<PartProof_neoforge> ownedParts(Level level, BlockPos anchor, String kind) {
        List<PartProof_neoforge> result = new ArrayList<>();
        for (int x = -1; x <= 1; x++) for (int y = 0; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            BlockPos pos = anchor.offset(x, y, z);
            if (!pos.equals(anchor) && level.hasChunkAt(pos) && ownsPart(level, pos, anchor, kind)) {
                result.add(proof(pos, (FurniturePartBlockEntity_neoforge) level.getBlockEntity(pos)));
            }
        }
        return result;
    }

    /**
     * Acts only on the server. It skips positions in keep, and any proof whose cell is unloaded,
     * is no longer a part block, holds a different block entity, or whose link now names another
     * anchor or kind. A part that resolves to some other machine is also left alone; the rest are
     * removed.
     */
    private static void removeVerifiedParts(Level level, List<PartProof_neoforge> proofs,
                                            List<BlockPos> keep,
                                            CasinoMachineBlockEntity_neoforge expectedOwner) {
        if (level.isClientSide()) return;
        for (PartProof_neoforge proof : proofs) {
            if (keep.contains(proof.pos) || !level.hasChunkAt(proof.pos)
                    || !(level.getBlockState(proof.pos).getBlock() instanceof FurniturePartBlock_neoforge)
                    || level.getBlockEntity(proof.pos) != proof.link
                    || !proof.link.anchor().equals(proof.anchor)
                    || !proof.link.machineKind().equals(proof.kind)) continue;
            CasinoMachineBlockEntity_neoforge currentOwner = resolveMachine(level, proof.pos);
            if (currentOwner != null && currentOwner != expectedOwner) continue;
            level.removeBlock(proof.pos, false);
        }
    }

    /**
     * Clears every part in proofs, including ones that existed before this attempt, and returns
     * false so callers can return its result directly.
     */
    private static boolean failedParts(Level level, List<PartProof_neoforge> proofs,
                                       CasinoMachineBlockEntity_neoforge owner) {
        removeVerifiedParts(level, proofs, List.of(), owner);
        return false;
    }

    /**
     * Runs without a player, so no permission checks are made.
     */
    public static boolean ensureParts(Level level, BlockPos anchor, BlockState state) {
        return ensureParts(level, anchor, state, null);
    }

    /**
     * Makes the world match the full footprint in phases. First it gathers the parts already bound
     * here and checks the actor's rights on every cell. Next it checks that every non-anchor cell
     * is placeable, then places or reuses a part per cell. Finally it drops bound parts outside
     * the footprint. Any failure removes every recorded part. Returns false on the client, for
     * compact or non-machine states, or when the anchor no longer matches.
     */
    public static boolean ensureParts(Level level, BlockPos anchor, BlockState state, Player actor) {
        if (level.isClientSide() || !isMachine(state) || !state.getValue(FULL_SIZE)) return false;
        CasinoMachineBlockEntity_neoforge owner = level.getBlockEntity(anchor)
                instanceof CasinoMachineBlockEntity_neoforge machine ? machine : null;
        if (!anchorMatches(level, anchor, state, owner)) return false;
        String kind = kind(state);
        List<PartProof_neoforge> proofs = ownedParts(level, anchor, kind);
        List<BlockPos> wanted = occupiedCells(anchor, state);
        if (actor != null) for (BlockPos cell : wanted) {
            if (!playerMayBuildCell(level, cell, actor)) return failedParts(level, proofs, owner);
        }
        for (BlockPos cell : wanted) {
            if (!cell.equals(anchor)
                    && (!level.isInWorldBounds(cell) || !level.getWorldBorder().isWithinBounds(cell)
                    || !level.hasChunkAt(cell) || (!level.getBlockState(cell).isAir()
                    && !ownsPart(level, cell, anchor, kind)))) return failedParts(level, proofs, owner);
        }
        // Rechecks the anchor and the actor's rights before each cell, since placing the previous
        // part may have changed the world.
        for (BlockPos cell : wanted) {
            if (cell.equals(anchor)) continue;
            if (!anchorMatches(level, anchor, state, owner)) return failedParts(level, proofs, owner);
            if (actor != null && (!playerMayBuildCell(level, anchor, actor)
                    || !playerMayBuildCell(level, cell, actor))) return failedParts(level, proofs, owner);
            // Reused parts are ones already bound here. Any other cell must still be air before a
            // new part block is set.
            boolean existing = ownsPart(level, cell, anchor, kind);
            if (!existing && (!level.getBlockState(cell).isAir() || !level.setBlock(cell,
                    OreCasinoMod_neoforge.FURNITURE_PART.get().defaultBlockState(),
                    Block.UPDATE_ALL))) return failedParts(level, proofs, owner);
            // The new or reused cell must now hold both a part block and a part block entity.
            if (!(level.getBlockEntity(cell) instanceof FurniturePartBlockEntity_neoforge link)
                    || !(level.getBlockState(cell).getBlock() instanceof FurniturePartBlock_neoforge)) {
                return failedParts(level, proofs, owner);
            }
            if (!existing) {
                // A freshly placed part must still be unbound, with an empty kind and an anchor
                // equal to its own position. Any other value fails the whole attempt.
                if (!link.machineKind().isEmpty() || !link.anchor().equals(cell)) {
                    return failedParts(level, proofs, owner);
                }
                proofs.add(proof(cell, link));
            } else if (!ownsPart(level, cell, anchor, kind)) {
                return failedParts(level, proofs, owner);
            }
            if (!anchorMatches(level, anchor, state, owner)) return failedParts(level, proofs, owner);
            // Writes this anchor, kind and facing into the part; reused parts are rebound too.
            link.bind(anchor, kind, state.getValue(CasinoFurnitureBlock_neoforge.FACING));
            proofs.add(proof(cell, link));
        }
        if (!anchorMatches(level, anchor, state, owner)) return failedParts(level, proofs, owner);
        // Passing wanted as keep removes only bound parts outside the current footprint, such as
        // cells left over after a facing change.
        removeVerifiedParts(level, proofs, wanted, owner);
        return anchorMatches(level, anchor, state, owner);
    }

    /**
     * Placement without a player, so no permission checks are made.
     */
    public static void afterPlacement(Level level, BlockPos pos, BlockState state) {
        afterPlacement(level, pos, state, null, false);
    }

    /**
     * Placement that requires a player. A null actor fails canPlayerPlaceFull, so the machine
     * drops to compact size.
     */
    public static void afterPlacement(Level level, BlockPos pos, BlockState state, Player actor) {
        afterPlacement(level, pos, state, actor, true);
    }

    /**
     * Only full-size placements on the server need parts. If the player may not place the full
     * footprint, or the parts cannot be made, the anchor reverts to compact size. This happens
     * only if the anchor still holds the state and block entity seen on entry.
     */
    private static void afterPlacement(Level level, BlockPos pos, BlockState state,
                                       Player actor, boolean requiresActor) {
        if (level.isClientSide() || !isMachine(state) || !state.getValue(FULL_SIZE)) return;
        CasinoMachineBlockEntity_neoforge owner = level.getBlockEntity(pos)
                instanceof CasinoMachineBlockEntity_neoforge machine ? machine : null;
        boolean allowed = !requiresActor || canPlayerPlaceFull(level, pos, state, actor);
        if (!allowed || !ensureParts(level, pos, state, actor)) {
            if (anchorMatches(level, pos, state, owner)) {
                level.setBlock(pos, state.setValue(FULL_SIZE, false), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Runs the repair on one tick in 20 for each machine; adding the packed position spreads
     * machines across different ticks. It waits while any footprint cell is unloaded. It then
     * re-runs ensureParts without a player and shrinks the machine to compact if the parts cannot
     * be restored.
     */
    public static void tick(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide() || !state.getValue(FULL_SIZE)
                || Math.floorMod(level.getGameTime() + pos.asLong(), 20) != 0) return;
        for (BlockPos cell : occupiedCells(pos, state)) {
            if (!level.hasChunkAt(cell)) return;
        }
        CasinoMachineBlockEntity_neoforge owner = level.getBlockEntity(pos)
                instanceof CasinoMachineBlockEntity_neoforge machine ? machine : null;
        if (!ensureParts(level, pos, state) && anchorMatches(level, pos, state, owner)) {
            level.setBlock(pos, state.setValue(FULL_SIZE, false), Block.UPDATE_ALL);
        }
    }

    /**
     * Uses the state now at the anchor as the old state.
     */
    public static void cleanupParts(Level level, BlockPos anchor) {
        cleanupParts(level, anchor, level.getBlockState(anchor));
    }

    /**
     * Removes the parts bound to this anchor and kind within the scan range. owner is null when no
     * machine block entity remains; then only parts that resolve to no machine are removed.
     */
    public static void cleanupParts(Level level, BlockPos anchor, BlockState oldState) {
        if (level.isClientSide() || !isMachine(oldState)) return;
        CasinoMachineBlockEntity_neoforge owner = level.getBlockEntity(anchor)
                instanceof CasinoMachineBlockEntity_neoforge machine ? machine : null;
        removeVerifiedParts(level, ownedParts(level, anchor, kind(oldState)), List.of(), owner);
    }

    /**
     * On the client, returns success without acting. On the server, a click on the anchor or a
     * part resolves to the machine. Shift with management rights opens the owner screen, and a
     * table held by another player opens a spectator view. Otherwise the game menu for the kind
     * opens at the anchor, with unknown kinds falling back to the ore hunt menu.
     */
    public static InteractionResult open(Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        CasinoMachineBlockEntity_neoforge machine = resolveMachine(level, pos);
        if (machine == null || !machine.usable(player)) return InteractionResult.FAIL;
        BlockPos anchor = machine.getBlockPos();
        String path = kind(machine.getBlockState());
        if (player.isShiftKeyDown() && machine.canManage(player)) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new CasinoOwnerMenu_neoforge(id, inv, machine),
                    Component.translatable("business.ore_casino.management")));
        } else if (machine.tableMenu() != null && machine.tableMenu().tablePlayer() != player) {
            CasinoBusinessMenu_neoforge source = machine.tableMenu();
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new CasinoSpectatorMenu_neoforge(id, inv, machine, source),
                    Component.translatable("business.ore_casino.watching",
                            source.tablePlayer().getDisplayName())));
        } else {
            // The menu title key is built from the same kind, for example
            // menu.ore_casino.slot_machine.
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> switch (path) {
                case "slot_machine" -> new SlotMachineMenu_neoforge(id, inv, level, anchor);
                case "blackjack_machine" -> new BlackjackMachineMenu_neoforge(id, inv, level, anchor);
                case "roulette_machine" -> new RouletteMachineMenu_neoforge(id, inv, level, anchor);
                case "derby_machine" -> new DerbyMachineMenu_neoforge(id, inv, level, anchor);
                case "dice_machine" -> new DiceMachineMenu_neoforge(id, inv, level, anchor);
                case "baccarat_machine" -> new BaccaratMachineMenu_neoforge(id, inv, level, anchor);
                case "poker_machine" -> new PokerMachineMenu_neoforge(id, inv, level, anchor);
                case "treasure_shuffle_machine" -> new TreasureShuffleMenu_neoforge(id, inv, level, anchor);
                default -> new OreHuntMenu_neoforge(id, inv, level, anchor);
            }, Component.translatable("menu.ore_casino." + path)));
        }
        return InteractionResult.SUCCESS;
    }
}
