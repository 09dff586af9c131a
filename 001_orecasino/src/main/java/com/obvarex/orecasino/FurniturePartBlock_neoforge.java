/*
 * Invisible block for the non-anchor cells of a full-size casino machine, which hands most
 * behaviour to the machine behind its part entity. Shapes come from the machine's shape for this
 * cell's offset. Use is passed to CasinoFurniture_neoforge.open with this position. Mining speed,
 * breaking and pick-block go through CasinoFurniture_neoforge.resolveMachine, and a server-only
 * ticker lets the entity delete stale parts.
 */
package com.obvarex.orecasino;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Non-rendered invisible collision/interaction body for full-size furniture. */
public final class FurniturePartBlock_neoforge extends Block implements EntityBlock {

    public FurniturePartBlock_neoforge(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FurniturePartBlockEntity_neoforge(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, and the type check makes the cast in the lambda hold.
        return level.isClientSide() || type != OreCasinoMod_neoforge.FURNITURE_PART_ENTITY.get()
                ? null
                : (world, pos, current, entity) -> FurniturePartBlockEntity_neoforge.tick(
                        world, pos, current, (FurniturePartBlockEntity_neoforge) entity);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return partShape(level, pos, false);
    }

    @Override
    protected VoxelShape getCollisionShape(
            BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return partShape(level, pos, true);
    }

    private VoxelShape partShape(BlockGetter level, BlockPos pos, boolean collision) {
        // Falls back to a full cube when the entity is missing, out of range or names no listed
        // machine, for example before bind runs.
        if (level.getBlockEntity(pos) instanceof FurniturePartBlockEntity_neoforge link && link.validDistance()) {
            BlockState machine = link.furnitureState();
            if (machine != null) {
                // The offset from the anchor selects this part's cell of the machine shape. Anchor
                // (10,64,5) and part (11,65,5) give (1,1,0).
                return CasinoFurniture_neoforge.shape(machine, pos.subtract(link.anchor()), collision);
            }
        }
        return Shapes.block();
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return CasinoFurniture_neoforge.open(level, pos, player);
    }

    @Override
    protected float getDestroyProgress(
            BlockState state, Player player, BlockGetter level, BlockPos pos) {
        CasinoMachineBlockEntity_neoforge machine = CasinoFurniture_neoforge.resolveMachine(level, pos);
        // The part mines at the machine block's own speed at the machine's position. Returning 0
        // when no machine resolves or the player may not break it means mining makes no progress.
        return machine != null && machine.canBreak(player)
                ? machine.getBlockState().getDestroyProgress(player, level, machine.getBlockPos())
                : 0;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // On the server, a player allowed to break the machine destroys it at its own position
        // first, and super then runs for this part.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            CasinoMachineBlockEntity_neoforge machine = CasinoFurniture_neoforge.resolveMachine(level, pos);
            if (machine != null && machine.canBreak(player)) {
                serverPlayer.gameMode.destroyBlock(machine.getBlockPos());
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public ItemStack getCloneItemStack(
            LevelReader level, BlockPos pos, BlockState state) {
        CasinoMachineBlockEntity_neoforge machine = CasinoFurniture_neoforge.resolveMachine(level, pos);
        // Pick-block gives the machine's block item, or nothing when no machine resolves.
        return machine == null
                ? ItemStack.EMPTY
                : new ItemStack(machine.getBlockState().getBlock());
    }
}
