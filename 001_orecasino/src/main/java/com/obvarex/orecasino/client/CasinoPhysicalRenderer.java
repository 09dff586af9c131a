/*
 * Draws a casino machine block entity from sampled physical scenes. Each call copies the entity's
 * snapshot values, motion hints and ore ages into reused arrays. It picks a level of detail from
 * the squared camera distance and asks a cached per-machine frame for a scene. Finally it writes
 * every visible part's vertices, transformed by that part's matrix, into one buffer.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.CasinoFurniture;
import com.obvarex.orecasino.CasinoFurnitureBlock;
import com.obvarex.orecasino.CasinoMachineBlockEntity;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

public final class CasinoPhysicalRenderer implements class_827<CasinoMachineBlockEntity> {
	private static final class_2960 ATLAS = class_2960.method_60655("ore_casino", "textures/block/physical_atlas.png");
	private static final class_1921 MATERIAL = class_1921.method_23572(ATLAS);
	/**
	 * One frame per long key taken from the entity, so scene reuse is tracked separately for each
	 * machine.
	 */
	private final CasinoPhysicalFrame.Cache<Long> frames = new CasinoPhysicalFrame.Cache<>();
	/**
	 * These arrays are reused on every call and fully overwritten before each sample.
	 */
	private final int[] values = new int[48];
	private final int[] motionHints = new int[5];
	private final int[] oreAges = new int[16];

	public CasinoPhysicalRenderer(class_5614.class_5615 context) {}
	public int method_33893() { return 48; }
	@Override public boolean method_3563(CasinoMachineBlockEntity entity) { return true; }

	@Override public void method_3569(CasinoMachineBlockEntity entity, float partialTicks, class_4587 pose, class_4597 buffers, int light, int overlay) {
		// Nothing is drawn when method_10997 returns null or the state is not a machine.
		if (entity.method_10997() == null || !CasinoFurniture.isMachine(entity.method_11010())) return;
		var kind = CasinoFurniture.kind(entity.method_11010());
		var layout = CasinoPhysicalLayouts.layout(kind, entity.method_11010().method_11654(CasinoFurniture.FULL_SIZE));
		// There is no layout for this kind and size combination, so nothing is drawn.
		if (layout == null) return;
		var snapshot = entity.worldSnapshot();
		for (var i = 0; i < values.length; i++) values[i] = snapshot.value(i);
		for (var i = 0; i < motionHints.length; i++) motionHints[i] = entity.worldMotionHint(i);
		for (var i = 0; i < oreAges.length; i++) oreAges[i] = entity.worldMotionDetail(i);
		var physicalKind = CasinoPhysicalMesh.kindFor(kind);
		var camera = class_310.method_1551().field_1773.method_19418().method_19326();
		// Offsets are measured from the block centre, which is the block coordinate plus 0.5 on
		// each axis.
		var cx = camera.field_1352 - entity.method_11016().method_10263() - 0.5;
		var cy = camera.field_1351 - entity.method_11016().method_10264() - 0.5;
		var cz = camera.field_1350 - entity.method_11016().method_10260() - 0.5;
		// Squared camera distance to the block centre selects the detail level.
		var distance = cx * cx + cy * cy + cz * cz;
		// 12 blocks away gives 144, which is not greater than 144, so lod is 0. 20 blocks gives
		// 400, so lod is 1. 30 blocks gives 900, which is greater than 784, so lod is 2.
		var lod = distance > 28 * 28 ? 2 : distance > 12 * 12 ? 1 : 0;
		var scene = frames.frame(entity.method_11016().method_10063()).sample(layout, physicalKind, snapshot.phase,
				snapshot.result, snapshot.selection, values, entity.worldElapsed(partialTicks), entity.worldDuration(),
				snapshot.gameKind == 0 ? 0 : entity.worldSequence(), lod, entity.worldMotionCycle(), motionHints, oreAges);
		pose.method_22903();
		pose.method_22904(0.5, 0, 0.5);
		pose.method_22907(class_7833.field_40716.rotationDegrees(180 - entity.method_11010().method_11654(CasinoFurnitureBlock.FACING).method_10144()));
		pose.method_22904(-0.5, 0, -0.5);
		emit(scene, pose.method_23760(), buffers.getBuffer(MATERIAL), light);
		pose.method_22909();
	}

	/**
	 * The twelve matrix entries form a row-major 3×4 transform with rows (a b c d), (e f h j) and
	 * (k l m n). Positions add the last column. Normals use only the 3×3 part and are not
	 * renormalized.
	 */
	private static void emit(CasinoPhysicalScene scene, class_4587.class_4665 pose, class_4588 consumer, int light) {
		for (var part = 0; part < scene.partCount(); part++) {
			if (!scene.visible(part)) continue;
			var g = scene.geometry(part);
			var a = scene.matrix(part, 0); var b = scene.matrix(part, 1); var c = scene.matrix(part, 2); var d = scene.matrix(part, 3);
			var e = scene.matrix(part, 4); var f = scene.matrix(part, 5); var h = scene.matrix(part, 6); var j = scene.matrix(part, 7);
			var k = scene.matrix(part, 8); var l = scene.matrix(part, 9); var m = scene.matrix(part, 10); var n = scene.matrix(part, 11);
			for (var i = 0; i < g.count(); i++) {
				var x = g.coordinate(i, 0); var y = g.coordinate(i, 1); var z = g.coordinate(i, 2);
				var nx = g.normal(i, 0); var ny = g.normal(i, 1); var nz = g.normal(i, 2);
				// Colour comes from the part geometry and UVs from the scene, per part and vertex.
				// Every vertex uses the same light value.
				consumer.method_56824(pose, a * x + b * y + c * z + d, e * x + f * y + h * z + j, k * x + l * y + m * z + n)
						.method_39415(g.color(i)).method_22913(scene.uv(part, i, 0), scene.uv(part, i, 1))
						.method_22922(class_4608.field_21444).method_60803(light)
						.method_60831(pose, a * nx + b * ny + c * nz, e * nx + f * ny + h * nz, k * nx + l * ny + m * nz);
			}
		}
	}
}
