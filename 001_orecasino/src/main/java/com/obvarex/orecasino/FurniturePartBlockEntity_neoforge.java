/*
 * Links an invisible furniture part to the anchor block of a full-size casino machine and checks
 * that link. bind sets the anchor, machine kind and facing, and furnitureState turns them into the
 * machine's full-size block state. The server tick deletes parts whose link is out of range, names
 * no listed machine or no longer resolves to a machine. Saves and client sync share one tag
 * layout.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Invisible anchored body used by full-size furniture. */
public final class FurniturePartBlockEntity_neoforge extends BlockEntity {

    private static final MapCodec<CompoundTag> LEGACY_FIELDS = MapCodec.assumeMapUnsafe(CompoundTag.CODEC);
    /**
     * Starts as the part's own position, which validDistance rejects, so an unbound part is
     * deleted at its next tick check.
     */
    private BlockPos anchor;

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        writeLegacyFields(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        readLegacyFields(tag);
    }

    /**
     * Stays empty until bound or loaded, and an empty kind makes furnitureState return null.
     */
    private String machineKind = "";
    private Direction facing = Direction.NORTH;

    public FurniturePartBlockEntity_neoforge(BlockPos pos, BlockState state) {
        super(OreCasinoMod_neoforge.FURNITURE_PART_ENTITY.get(), pos, state);
        anchor = pos;
    }

    public BlockPos anchor() {
        return anchor;
    }

    public String machineKind() {
        return machineKind;
    }

    /**
     * Accepts the 3x3 area around the anchor at its level or one above, but not the anchor itself,
     * so 17 cells at most. Example: anchor (0,64,0) accepts (1,65,-1) but rejects (0,63,0) and
     * (0,64,0).
     */
    public boolean validDistance() {
        return Math.abs(anchor.getX() - worldPosition.getX()) <= 1
                && Math.abs(anchor.getZ() - worldPosition.getZ()) <= 1
                && worldPosition.getY() >= anchor.getY()
                && worldPosition.getY() - anchor.getY() <= 1
                && !worldPosition.equals(anchor);
    }

    public void bind(BlockPos anchor, String kind, Direction facing) {
        // Unchanged links return early, without marking data dirty or resending it.
        if (this.anchor.equals(anchor) && machineKind.equals(kind) && this.facing == facing) return;
        // Stored as an immutable position so a mutable argument cannot move the anchor later.
        this.anchor = anchor.immutable();
        machineKind = kind;
        this.facing = facing;
        setChanged();
        // Passing the unchanged state twice asks clients to refresh this position, which brings
        // the new link through getUpdatePacket.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    public BlockState furnitureState() {
        // The fixed list is checked before the registry lookup, and the instanceof test rejects
        // any id that is not a casino furniture block.
        if (!List.of("slot_machine", "blackjack_machine", "roulette_machine",
                "derby_machine", "ore_hunt_machine", "dice_machine",
                "baccarat_machine", "poker_machine", "treasure_shuffle_machine").contains(machineKind)) return null;
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("ore_casino", machineKind));
        return block instanceof CasinoFurnitureBlock_neoforge
                ? block.defaultBlockState()
                        .setValue(CasinoFurnitureBlock_neoforge.FACING, facing)
                        .setValue(CasinoFurniture_neoforge.FULL_SIZE, true)
                : null;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, FurniturePartBlockEntity_neoforge link) {
        // Runs on the server once per 20 game ticks, staggered by position. floorMod keeps
        // negative sums in range: a sum of 40 runs, while -3 gives 17 and skips.
        if (level.isClientSide()
                || Math.floorMod(level.getGameTime() + pos.asLong(), 20) != 0) return;
        if (!link.validDistance() || link.furnitureState() == null) {
            level.removeBlock(pos, false);
            return;
        }
        // An unloaded anchor chunk keeps the part rather than deleting it for a machine that
        // cannot be looked up yet.
        if (!level.hasChunkAt(link.anchor)) return;
        if (CasinoFurniture_neoforge.resolveMachine(level, pos) == null) level.removeBlock(pos, false);
    }

    /**
     * Stores the anchor as a packed long, the kind, and the facing name.
     */
    private void writeLink(CompoundTag tag) {
        tag.putLong("Anchor", anchor.asLong());
        tag.putString("Machine", machineKind);
        tag.putString("Facing", facing.getName());
    }

    private void writeLegacyFields(CompoundTag tag) {
        writeLink(tag);
    }

    private void readLegacyFields(CompoundTag tag) {
        // A missing Anchor falls back to this position, which fails validDistance, and a missing
        // or vertical Facing becomes NORTH.
        anchor = tag.contains("Anchor")
                ? BlockPos.of(tag.getLong("Anchor"))
                : worldPosition;
        machineKind = tag.getString("Machine");
        Direction stored = Direction.byName(tag.getString("Facing"));
        facing = stored != null && stored.getAxis().isHorizontal() ? stored : Direction.NORTH;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Holds only the link fields, which the client needs for shapes.
        CompoundTag tag = new CompoundTag();
        writeLink(tag);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
