/*
 * Implements a horizontally facing casino block with a block entity, sending placement, use,
 * ticking, removal, break speed and shapes to static helpers in CasinoFurniture_neoforge. Block
 * state holds FACING and the FULL_SIZE flag. Placement builds a full-size preview, asks whether
 * the placing player may place it full, and stores that answer. Ticking happens only on the server
 * and runs the furniture tick before the machine block entity tick. When a player places the
 * block, the machine entity is assigned to them before afterPlacement runs.
 */
package com.obvarex.orecasino;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class CasinoFurnitureBlock_neoforge extends Block implements EntityBlock {
    /**
     * Reuses the vanilla horizontal facing property, so only the four horizontal directions are
     * valid values.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    protected CasinoFurnitureBlock_neoforge(BlockBehaviour.Properties properties) {
        super(properties);
        // Default is facing north and compact; setValue throws for properties that
        // createBlockStateDefinition did not add.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(CasinoFurniture_neoforge.FULL_SIZE, false));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces back toward the placer: a player looking north places a block facing
        // south.
        BlockState preview = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(CasinoFurniture_neoforge.FULL_SIZE, true);
        // The check receives a state already marked full size, and its answer overwrites the flag,
        // so a refusal places the compact form instead of cancelling placement.
        boolean full = CasinoFurniture_neoforge.canPlayerPlaceFull(
                context.getLevel(), context.getClickedPos(), preview, context.getPlayer());
        return preview.setValue(CasinoFurniture_neoforge.FULL_SIZE, full);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return CasinoFurniture_neoforge.open(level, pos, player);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CasinoMachineBlockEntity_neoforge(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Gives no ticker on the client or for any other block entity type, which keeps the cast
        // below limited to the machine type.
        if (level.isClientSide || type != OreCasinoMod_neoforge.MACHINE_ENTITY.get()) return null;
        return (tickLevel, pos, tickState, entity) -> {
            CasinoFurniture_neoforge.tick(tickLevel, pos, tickState);
            // Re-reads the state instead of passing tickState, so the machine tick sees the state
            // as it stands after the furniture tick.
            CasinoMachineBlockEntity_neoforge.tick(tickLevel, pos, tickLevel.getBlockState(pos),
                    (CasinoMachineBlockEntity_neoforge) entity);
        };
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Non-player placers skip assignment, and afterPlacement then receives null as its player.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof CasinoMachineBlockEntity_neoforge machine) {
            machine.assignPlacer(player);
        }
        CasinoFurniture_neoforge.afterPlacement(level, pos, state, placer instanceof Player player ? player : null);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Cleanup runs only when the block becomes a different block; changing this block's own
        // state, such as rotation or FULL_SIZE, keeps its parts.
        if (!state.is(newState.getBlock())) CasinoFurniture_neoforge.cleanupParts(level, pos, state);
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A progress of 0 means a player refused by canPlayerBreak can never finish breaking the
        // block.
        return CasinoFurniture_neoforge.canPlayerBreak(level, pos, player)
                ? super.getDestroyProgress(state, player, level, pos) : 0.0f;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Shapes are built at BlockPos.ZERO because block shapes use block-local coordinates; the
        // flag is false here and true for collision, so the outline and collision shapes can
        // differ.
        return CasinoFurniture_neoforge.shape(state, BlockPos.ZERO, false);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return CasinoFurniture_neoforge.shape(state, BlockPos.ZERO, true);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Turns the mirror into the rotation it implies for the current facing, then applies it
        // through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be listed here before the default and placement states can set
        // them.
        builder.add(FACING, CasinoFurniture_neoforge.FULL_SIZE);
    }
}
