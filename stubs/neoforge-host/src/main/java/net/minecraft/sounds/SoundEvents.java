package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's SoundEvents: the game sounds that the mod plays. */
public final class SoundEvents {
	/**
	 * Only these sounds are registered here, unlike Minecraft's SoundEvents, which registers every
	 * sound of the game.
	 */
	public static final SoundEvent LEVER_CLICK = register("block.lever.click");
	public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_PLING = registerForHolder("block.note_block.pling");
	public static final SoundEvent VAULT_OPEN_SHUTTER = register("block.vault.open_shutter");
	public static final SoundEvent VAULT_INSERT_ITEM_FAIL = register("block.vault.insert_item_fail");
	public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
	public static final SoundEvent DISPENSER_FAIL = register("block.dispenser.fail");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HAT = registerForHolder("block.note_block.hat");
	public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn");
	public static final SoundEvent WOODEN_BUTTON_CLICK_ON = register("block.wooden_button.click_on");
	public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = registerForHolder("ui.button.click");
	public static final SoundEvent STONE_BUTTON_CLICK_ON = register("block.stone_button.click_on");
	public static final SoundEvent STONE_BREAK = register("block.stone.break");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BELL = registerForHolder("block.note_block.bell");
	public static final SoundEvent ITEM_FRAME_ADD_ITEM = register("entity.item_frame.add_item");
	public static final SoundEvent FIRE_EXTINGUISH = register("block.fire.extinguish");
	public static final SoundEvent BUNDLE_INSERT = register("item.bundle.insert");

	private SoundEvents() {}

	private static SoundEvent register(String id) {
		ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, location, SoundEvent.createVariableRangeEvent(location));
	}

	private static Holder.Reference<SoundEvent> registerForHolder(String id) {
		return Holder.Reference.of(register(id));
	}
}
