package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for Minecraft's MultiBufferSource: a vertex buffer per render type. */
public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType type);
}
