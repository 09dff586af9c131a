package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for Minecraft's AbstractContainerMenu. Its data slots are sent to the client menu when
 * they change, as shorts, the way the game's set-data packet carries them.
 */
public abstract class AbstractContainerMenu {
	private final MenuType<?> menuType;
	public final int containerId;
	private final List<DataSlot> dataSlots = new ArrayList<>();
	private final List<Integer> remoteDataSlots = new ArrayList<>();
	private ContainerSynchronizer synchronizer;

	protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public MenuType<?> getType() {
		if (menuType == null) throw new UnsupportedOperationException("this menu was made without a menu type");
		return menuType;
	}

	protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
		return access.evaluate((level, pos) -> level.getBlockState(pos).is(block) && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
	}

	protected static void checkContainerDataCount(ContainerData data, int size) {
		if (data.getCount() < size) throw new IllegalArgumentException("the menu needs " + size + " data values but was given " + data.getCount());
	}

	protected DataSlot addDataSlot(DataSlot slot) {
		dataSlots.add(slot);
		remoteDataSlots.add(0);
		return slot;
	}

	protected void addDataSlots(ContainerData data) {
		for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
	}

	public void setSynchronizer(ContainerSynchronizer synchronizer) {
		this.synchronizer = synchronizer;
		sendAllDataToRemote();
	}

	public void sendAllDataToRemote() {
		for (int i = 0; i < dataSlots.size(); i++) {
			int value = dataSlots.get(i).get();
			remoteDataSlots.set(i, value);
			if (synchronizer != null) synchronizer.sendDataChange(this, i, value);
		}
	}

	/** Sends every data slot whose value changed since it was last sent. */
	public void broadcastChanges() {
		// Only data slots are checked here; Minecraft's broadcastChanges also sends changed item
		// slots and the carried stack.
		for (int i = 0; i < dataSlots.size(); i++) {
			int value = dataSlots.get(i).get();
			if (dataSlots.get(i).checkAndClearUpdateFlag() || remoteDataSlots.get(i) != value) {
				remoteDataSlots.set(i, value);
				if (synchronizer != null) synchronizer.sendDataChange(this, i, value);
			}
		}
	}

	/** The client side of the set-data packet. */
	public void setData(int index, int value) {
		if (index >= 0 && index < dataSlots.size()) dataSlots.get(index).set(value);
	}

	public boolean clickMenuButton(Player player, int id) { return false; }

	/**
	 * Does nothing in this stub, unlike Minecraft, which carries out the click on the menu's
	 * slots.
	 */
	public void clicked(int slotId, int button, ClickType clickType, Player player) {
	}

	public abstract ItemStack quickMoveStack(Player player, int index);

	public abstract boolean stillValid(Player player);

	/**
	 * Empty here, while Minecraft returns or drops the item the player was carrying on the cursor.
	 */
	public void removed(Player player) {
	}
}
