package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player: inventory, open menu, profile and survival building rights. */
public abstract class Player extends LivingEntity {
	private final Inventory inventory = new Inventory(this);
	public final InventoryMenu inventoryMenu;
	public AbstractContainerMenu containerMenu;
	private final GameProfile gameProfile;

	protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
		super(level);
		gameProfile = profile;
		setUUID(profile.getId());
		setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
		setYRot(yRot);
		inventoryMenu = new InventoryMenu();
		containerMenu = inventoryMenu;
	}

	public Inventory getInventory() { return inventory; }
	public GameProfile getGameProfile() { return gameProfile; }

	@Override public float getBbWidth() { return 0.6F; }
	/**
	 * Height follows the shift key alone; the game takes it from the pose, so swimming and
	 * sleeping change it too.
	 */
	@Override public float getBbHeight() { return isShiftKeyDown() ? 1.5F : 1.8F; }
	@Override public double getEyeHeight() { return isShiftKeyDown() ? 1.27 : 1.62; }
	@Override public Component getName() { return Component.literal(gameProfile.getName()); }
	public boolean blocksBuilding() { return true; }

	public abstract boolean isSpectator();

	public abstract boolean isCreative();

	@Override
	public ItemStack getItemInHand(InteractionHand hand) {
		return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
	}

	public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

	/** Survival players may build anywhere the level lets them. */
	public boolean mayBuild() { return !isSpectator(); }

	public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return mayBuild(); }

	public void displayClientMessage(Component message, boolean actionBar) {
	}

	public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }

	/** The stand-in has no item entities: a dropped stack is gone. */
	public boolean drop(ItemStack stack, boolean includeThrower) { return !stack.isEmpty(); }
}
