/*
 * Draws a casino machine block entity from sampled physical scenes. Each call copies the entity's
 * snapshot into reused arrays and picks a level of detail from the squared camera distance. It
 * gets a scene from a frame cached by block position. It then rotates the pose around the block's
 * centre column to match the facing and writes each visible part as transformed vertices.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.CasinoFurnitureBlock_neoforge;
import com.obvarex.orecasino.CasinoFurniture_neoforge;
import com.obvarex.orecasino.CasinoMachineBlockEntity_neoforge;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class CasinoPhysicalRenderer_neoforge implements BlockEntityRenderer<CasinoMachineBlockEntity_neoforge> {
	private static final ResourceLocation ATLAS = ResourceLocation.fromNamespaceAndPath("ore_casino", "textures/block/physical_atlas.png");
	private static final RenderType MATERIAL = RenderType.entitySolid(ATLAS);
	/**
	 * Keyed by the packed block position and holding up to 64 frames, so beyond 64 machines the
	 * least recently drawn ones lose their cached scenes.
	 */
	private final CasinoPhysicalFrame_neoforge.Cache_neoforge<Long> frames = new CasinoPhysicalFrame_neoforge.Cache_neoforge<>();
	/**
	 * Sized to match how much the frame compares: 48 values, 5 hints and 16 ore ages.
	 */
	private final int[] values = new int[48];
	private final int[] motionHints = new int[5];
	private final int[] oreAges = new int[16];

	public CasinoPhysicalRenderer_neoforge(BlockEntityRendererProvider.Context context) {}
	public int getViewDistance() { return 48; }
	/**
	 * Returning true keeps the machine drawn even when the renderer would otherwise cull it as
	 * off-screen.
	 */
	@Override public boolean shouldRenderOffScreen(CasinoMachineBlockEntity_neoforge entity) { return true; }

	@Override public void render(CasinoMachineBlockEntity_neoforge entity, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		if (entity.getLevel() == null || !CasinoFurniture_neoforge.isMachine(entity.getBlockState())) return;
		var kind = CasinoFurniture_neoforge.kind(entity.getBlockState());
		var layout = CasinoPhysicalLayouts_neoforge.layout(kind, entity.getBlockState().getValue(CasinoFurniture_neoforge.FULL_SIZE));
		// Kinds or sizes with no loaded layout are skipped silently.
		if (layout == null) return;
		var snapshot = entity.worldSnapshot();
		for (var i = 0; i < values.length; i++) values[i] = snapshot.value(i);
		for (var i = 0; i < motionHints.length; i++) motionHints[i] = entity.worldMotionHint(i);
		for (var i = 0; i < oreAges.length; i++) oreAges[i] = entity.worldMotionDetail(i);
		var physicalKind = CasinoPhysicalMesh_neoforge.kindFor(kind);
		var camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
		// The camera offset is measured from the block centre, which sits half a block inside the
		// block position.
		var cx = camera.x - entity.getBlockPos().getX() - 0.5;
		var cy = camera.y - entity.getBlockPos().getY() - 0.5;
		var cz = camera.z - entity.getBlockPos().getZ() - 0.5;
		// Squared camera distance to the block centre selects the detail level.
		var distance = cx * cx + cy * cy + cz * cz;
		// Beyond 28 blocks lod is 2, and beyond 12 blocks it is 1. At 20 blocks the squared
		// distance is 400, which is above 144 and below 784, so lod is 1.
		var lod = distance > 28 * 28 ? 2 : distance > 12 * 12 ? 1 : 0;
		var scene = frames.frame(entity.getBlockPos().asLong()).sample(layout, physicalKind, snapshot.phase,
				snapshot.result, snapshot.selection, values, entity.worldElapsed(partialTicks), entity.worldDuration(),
				snapshot.gameKind == 0 ? 0 : entity.worldSequence(), lod, entity.worldMotionCycle(), motionHints, oreAges);
		pose.pushPose();
		// Rotating between these opposite half-block translations turns the model about the
		// block's vertical centre line. A facing yaw of 180 gives no rotation.
		pose.translate(0.5, 0, 0.5);
		pose.mulPose(Axis.YP.rotationDegrees(180 - entity.getBlockState().getValue(CasinoFurnitureBlock_neoforge.FACING).toYRot()));
		pose.translate(-0.5, 0, -0.5);
		// pose.last() lets addVertex and setNormal apply the block transform on top of each part's
		// own matrix.
		emit(scene, pose.last(), buffers.getBuffer(MATERIAL), light);
		// Popping restores the stack for the next renderer.
		pose.popPose();
	}

	/**
	 * Each part's matrix is read as a row-major 3×4, with rows (a b c d), (e f h j) and (k l m n).
	 * Positions include the last column, while normals use only the 3×3 part.
	 */
	private static void emit(CasinoPhysicalScene_neoforge scene, PoseStack.Pose pose, VertexConsumer consumer, int light) {
		for (var part = 0; part < scene.partCount(); part++) {
			if (!scene.visible(part)) continue;
			var g = scene.geometry(part);
			var a = scene.matrix(part, 0); var b = scene.matrix(part, 1); var c = scene.matrix(part, 2); var d = scene.matrix(part, 3);
			var e = scene.matrix(part, 4); var f = scene.matrix(part, 5); var h = scene.matrix(part, 6); var j = scene.matrix(part, 7);
			var k = scene.matrix(part, 8); var l = scene.matrix(part, 9); var m = scene.matrix(part, 10); var n = scene.matrix(part, 11);
			for (var i = 0; i < g.count(); i++) {
				var x = g.coordinate(i, 0); var y = g.coordinate(i, 1); var z = g.coordinate(i, 2);
				var nx = g.normal(i, 0); var ny = g.normal(i, 1); var nz = g.normal(i, 2);
				// All vertices share the one atlas render type, no overlay and the block's light
				// value.
				consumer.addVertex(pose, a * x + b * y + c * z + d, e * x + f * y + h * z + j, k * x + l * y + m * z + n)
						.setColor(g.color(i)).setUv(scene.uv(part, i, 0), scene.uv(part, i, 1))
						.setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
						.setNormal(pose, a * nx + b * ny + c * nz, e * nx + f * ny + h * nz, k * nx + l * ny + m * nz);
			}
		}
	}
}
