package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Links a filler part to its anchor machine by anchor position, machine kind and facing.
 */
public final class FurniturePartBlockEntity extends BlockEntity {
    /**
     * The link fields are stored as one raw compound under the same keys that readLegacyFields
     * expects.
     */
    private static final MapCodec<CompoundTag> LEGACY_FIELDS =
            MapCodec.assumeMapUnsafe(CompoundTag.CODEC);

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag tag = new CompoundTag(); writeLegacyFields(tag);
        output.store(LEGACY_FIELDS, tag);
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        readLegacyFields(input.read(LEGACY_FIELDS).orElseGet(CompoundTag::new));
    }

    private BlockPos anchor; private String machineKind = ""; private Direction facing = Direction.NORTH;
    /**
     * The anchor starts at the part's own position, which validDistance rejects. An unbound part
     * therefore counts as invalid until bind is called.
     */
    public FurniturePartBlockEntity(BlockPos pos, BlockState state) { super(OreCasinoMod.FURNITURE_PART_ENTITY, pos, state); anchor = pos; }
    public BlockPos anchor() { return anchor; }
    public String machineKind() { return machineKind; }

    /**
     * The part must sit at dx and dz from -1 to 1 and dy from 0 to 1 relative to the anchor, and
     * never on the anchor itself.
     */
    public boolean validDistance() {
        return Math.abs(anchor.getX() - worldPosition.getX()) <= 1
                && Math.abs(anchor.getZ() - worldPosition.getZ()) <= 1
                && worldPosition.getY() >= anchor.getY()
                && worldPosition.getY() - anchor.getY() <= 1 && !worldPosition.equals(anchor);
    }

    public void bind(BlockPos anchor, String kind, Direction facing) {
        // An identical binding is a no-op, so it triggers no save mark and no client update.
        if (this.anchor.equals(anchor) && machineKind.equals(kind) && this.facing == facing) return;
        this.anchor = anchor.immutable(); machineKind = kind; this.facing = facing; setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(),
                getBlockState(), Block.UPDATE_ALL);
    }

    public BlockState furnitureState() {
        // Only these kinds resolve to a machine; anything else, including an empty kind, yields
        // null.
        if (!List.of("slot_machine", "blackjack_machine", "roulette_machine",
                "derby_machine", "ore_hunt_machine", "dice_machine",
                "baccarat_machine", "poker_machine",
                "treasure_shuffle_machine").contains(machineKind)) {
            return null;
        }
        Block block = BuiltInRegistries.BLOCK.getValue(
                Identifier.fromNamespaceAndPath("ore_casino", machineKind));
        // The state is always full size with the stored facing, matching the footprint the parts
        // belong to.
        return block instanceof CasinoFurnitureBlock furniture
                ? furniture.defaultBlockState().setValue(CasinoFurnitureBlock.FACING, facing)
                        .setValue(CasinoFurniture.FULL_SIZE, true) : null;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, FurniturePartBlockEntity link) {
        // Each part checks once every 20 ticks. Adding the packed position spreads parts across
        // ticks, and floorMod keeps negative sums in 0 to 19.
        if (level.isClientSide() || Math.floorMod(level.getGameTime() + pos.asLong(), 20) != 0) return;
        if (!link.validDistance() || link.furnitureState() == null) {
            level.removeBlock(pos, false); return;
        }
        // The check waits while the anchor chunk is unloaded, so the machine is not taken for
        // missing.
        if (!level.hasChunkAt(link.anchor)) return;
        if (CasinoFurniture.resolveMachine(level, pos) == null) {
            level.removeBlock(pos, false);
        }
    }

    private void writeLink(CompoundTag tag) {
        tag.putLong("Anchor", anchor.asLong());
        tag.putString("Machine", machineKind);
        tag.putString("Facing", facing.getName());
    }

    private void writeLegacyFields(CompoundTag tag) {
        writeLink(tag);
    }

    private void readLegacyFields(CompoundTag tag) {
        // A missing anchor leaves the part anchored at itself, which is invalid, so the next check
        // removes it.
        anchor = tag.contains("Anchor")
                ? BlockPos.of(tag.getLongOr("Anchor", 0)) : worldPosition;
        machineKind = tag.getStringOr("Machine", "");
        Direction stored = Direction.byName(tag.getStringOr("Facing", ""));
        // An unknown or vertical facing falls back to north.
        facing = stored != null && stored.getAxis().isHorizontal()
                ? stored : Direction.NORTH;
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive only the link fields, which the shape lookup needs.
        CompoundTag tag = new CompoundTag(); writeLink(tag); return tag;
    }

    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
