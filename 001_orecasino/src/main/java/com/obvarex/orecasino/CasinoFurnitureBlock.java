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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base block for casino machines: it has facing and FULL_SIZE states and a
 * CasinoMachineBlockEntity, and it ticks on the server only.
 */
public abstract class CasinoFurnitureBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    protected CasinoFurnitureBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is the small form facing north.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(CasinoFurniture.FULL_SIZE, false));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is opposite the player's view, so the front faces the placer.
        BlockState full = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(CasinoFurniture.FULL_SIZE, true);
        boolean available = CasinoFurniture.canPlayerPlaceFull(context.getLevel(), context.getClickedPos(),
                full, context.getPlayer());
        // Falls back to the small form when the full size cannot be placed, instead of refusing
        // placement.
        return full.setValue(CasinoFurniture.FULL_SIZE, available);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return CasinoFurniture.open(level, pos, player);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CasinoMachineBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Returns no ticker on the client or for other entity types, so the cast below only ever
        // receives machine entities.
        return level.isClientSide() || type != OreCasinoMod.MACHINE_ENTITY ? null
                : (world, pos, current, entity) -> {
                    CasinoFurniture.tick(world, pos, current);
                    // Re-reads the block state, so the machine tick sees any change made by the
                    // furniture tick.
                    CasinoMachineBlockEntity.tick(world, pos, world.getBlockState(pos),
                            (CasinoMachineBlockEntity) entity);
                };
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a player placer is assigned as owner; other placers leave the machine unassigned.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof CasinoMachineBlockEntity machine) {
            machine.assignPlacer(player);
        }
        // Runs after owner assignment. A non-player placer is passed as null.
        CasinoFurniture.afterPlacement(level, pos, state, placer instanceof Player player ? player : null);
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Zero progress means that player can never break the block by mining.
        return CasinoFurniture.canPlayerBreak(level, pos, player)
                ? super.getDestroyProgress(state, player, level, pos)
                : 0F;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Shapes are local to the block, so they are built at BlockPos.ZERO rather than the world
        // position.
        return CasinoFurniture.shape(state, BlockPos.ZERO, false);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return CasinoFurniture.shape(state, BlockPos.ZERO, true);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is applied as the rotation that maps the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here before the constructor can set them in the
        // default state.
        builder.add(FACING, CasinoFurniture.FULL_SIZE);
    }
}
