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

/** Invisible filler block that forwards shape, use and breaking to its casino machine. */
public final class FurniturePartBlock extends Block implements EntityBlock {
    public FurniturePartBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected RenderShape getRenderShape(BlockState state) {
        // The filler draws nothing itself.
        return RenderShape.INVISIBLE;
    }

    @Override public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new FurniturePartBlockEntity(position, state);
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Parts tick only server-side and only for the part block entity type.
        if (level.isClientSide() || type != OreCasinoMod.FURNITURE_PART_ENTITY) return null;
        return (world, position, current, entity) ->
                FurniturePartBlockEntity.tick(world, position, current,
                        (FurniturePartBlockEntity)entity);
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level,
                                            BlockPos position,
                                            CollisionContext context) {
        return partShape(level, position, false);
    }

    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level,
                                                     BlockPos position,
                                                     CollisionContext context) {
        return partShape(level, position, true);
    }

    /**
     * A part without a valid link or a known machine kind falls back to a full cube.
     */
    private VoxelShape partShape(BlockGetter level, BlockPos position, boolean collision) {
        if (level.getBlockEntity(position) instanceof FurniturePartBlockEntity link
                && link.validDistance()) {
            BlockState machine = link.furnitureState();
            if (machine != null) {
                // The shape is the machine's shape shifted by this part's offset from the anchor.
                // For example, a part at (11,65,10) anchored at (10,64,10) uses offset (1,1,0).
                return CasinoFurniture.shape(machine,
                        position.subtract(link.anchor()), collision);
            }
        }
        return Shapes.block();
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level,
                                                         BlockPos position, Player player,
                                                         BlockHitResult hit) {
        return CasinoFurniture.open(level, position, player);
    }

    @Override protected float getDestroyProgress(BlockState state, Player player,
                                                 BlockGetter level, BlockPos position) {
        // Breaking a part takes as long as breaking the machine at its own position. It stays at
        // zero when no machine resolves or breaking is refused.
        var machine = CasinoFurniture.resolveMachine(level, position);
        return machine != null && machine.canBreak(player)
                ? machine.getBlockState().getDestroyProgress(
                        player, level, machine.getBlockPos())
                : 0.0F;
    }

    @Override public BlockState playerWillDestroy(Level level, BlockPos position,
                                                  BlockState state, Player player) {
        // Server-side only. The machine is broken through the player's game mode, so it follows
        // the normal player break path.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            var machine = CasinoFurniture.resolveMachine(level, position);
            if (machine != null && machine.canBreak(player)) {
                serverPlayer.gameMode.destroyBlock(machine.getBlockPos());
            }
        }
        return super.playerWillDestroy(level, position, state, player);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos position,
                                       BlockState state, boolean includeData) {
        var machine = CasinoFurniture.resolveMachine(level, position);
        // Picking a part gives the machine's item, or nothing when no machine resolves.
        return machine == null ? ItemStack.EMPTY
                : new ItemStack(machine.getBlockState().getBlock());
    }
}
