package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's GuiGraphics: nothing is drawn on a screen; every fill, text and item is
 * recorded in order, at its position after the pose transform, so the host can print the screen.
 */
public class GuiGraphics {
	private final PoseStack pose = new PoseStack();
	private final List<Drawn> drawn = new ArrayList<>();
	/** One recorded draw call: a fill, a text or an item. */
	public record Drawn(String kind, int x, int y, String text) {}

	public List<Drawn> drawn() { return drawn; }
	public PoseStack pose() { return pose; }

	private int[] at(float x, float y) {
		Vector3f point = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
		return new int[] {Math.round(point.x), Math.round(point.y)};
	}

	/**
	 * Only the transformed top-left corner is kept, so size and color are dropped; Minecraft fills
	 * the rectangle.
	 */
	public void fill(int x1, int y1, int x2, int y2, int color) {
		int[] a = at(x1, y1);
		drawn.add(new Drawn("fill", a[0], a[1], null));
	}

	public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
		int[] a = at(x1, y1);
		drawn.add(new Drawn("gradient", a[0], a[1], null));
	}

	public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

	public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
		if (text == null) return 0;
		int[] a = at(x, y);
		drawn.add(new Drawn("text", a[0], a[1], text));
		return x + font.width(text) + (shadow ? 1 : 0);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }
	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, text.text(), x, y, color, shadow); }

	public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
	public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }

	public void renderItem(ItemStack stack, int x, int y) {
		if (stack.isEmpty()) return;
		int[] a = at(x, y);
		drawn.add(new Drawn("item", a[0], a[1], stack.getItem().toString()));
	}

	public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
		// The durability bar and cooldown overlay, which Minecraft also draws, are left out.
		if (stack.getCount() != 1) drawString(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, -1, true);
	}

	/**
	 * Nothing is clipped; Minecraft stops drawing outside this rectangle until disableScissor.
	 */
	public void enableScissor(int x1, int y1, int x2, int y2) {
	}

	public void disableScissor() {
	}
}
