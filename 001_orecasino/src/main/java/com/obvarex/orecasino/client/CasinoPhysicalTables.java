/*
 * Builds animated 3D rigs for three casino table kinds and poses them frame by frame. rig asks
 * components for per-layout cached geometry (kind 6: two dice and a selection chip; kind 5:
 * sixteen tile lids with their gem or mine contents; any other kind: three chests, each with body,
 * lid and gem). It then records each part with a tag and a six-float rest pose through Parts.
 * sample starts from the rest poses, lets dice, ore or treasure shift positions, set rotations and
 * clear visibility bits, and wraps the result in a scene. The pose and visibility indices those
 * methods write depend on the exact order in which rig adds parts, so the two must change
 * together.
 */
package com.obvarex.orecasino.client;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class CasinoPhysicalTables {
   private static final float PI = 3.1415927F;
   private static final float TAU = 6.2831855F;
   /**
    * Keyed by layout object identity, not equality; each value holds up to three component arrays,
    * one per clamped level of detail, filled lazily by components.
    */
   private static final Map<CasinoPhysicalLayouts.Layout, CasinoPhysicalScene.Geometry[][]> COMPONENTS = new IdentityHashMap<>();

   private CasinoPhysicalTables() {
   }

   private static float clamp(float x) {
      return Math.max(0.0F, Math.min(1.0F, x));
   }

   /**
    * Smoothstep on the clamped input: 0 and 1 map to themselves with zero slope at both ends, 0.5
    * stays 0.5 and 0.25 becomes 0.15625.
    */
   private static float smooth(float x) {
      x = clamp(x);
      return x * x * (3.0F - 2.0F * x);
   }

   private static float mix(float from, float to, float t) {
      return from + (to - from) * t;
   }

   /**
    * An out-of-range index reads as 0, which face() rejects and the bit masks treat as empty; the
    * array itself is read, so values must not be null.
    */
   private static int value(int[] values, int index) {
      return index >= 0 && index < values.length ? values[index] : 0;
   }

   /**
    * Unlike value, a null array or out-of-range index yields the caller's fallback, so hint arrays
    * are optional.
    */
   private static int hint(int[] values, int index, int fallback) {
      return values != null && index >= 0 && index < values.length ? values[index] : fallback;
   }

   private static boolean face(int number) {
      return number >= 1 && number <= 6;
   }

   /**
    * Accumulates parts in add order; that order is the part index used for every pose offset and
    * visibility bit in sample.
    */
   private static final class Parts {
      final List<CasinoPhysicalScene.Geometry> geometry = new ArrayList<>();
      final List<CasinoPhysicalScene.Tag> tags = new ArrayList<>();
      final List<Float> rest = new ArrayList<>();

      /**
       * Each part gets six rest floats: position x, y, z followed by three rotations that start at
       * zero; dice later writes them as yaw, pitch and roll.
       */
      void add(CasinoPhysicalScene.Geometry part, int role, int publicId, int row, int index, float x, float y, float z) {
         this.geometry.add(part);
         this.tags.add(new CasinoPhysicalScene.Tag(role, publicId, row, index, -1, -1));
         this.rest.add(x);
         this.rest.add(y);
         this.rest.add(z);
         this.rest.add(0.0F);
         this.rest.add(0.0F);
         this.rest.add(0.0F);
      }

      CasinoPhysicalScene.Rig finish(CasinoPhysicalLayouts.Layout layout, int kind, int lod) {
         // Unboxes the rest list into a flat array of six floats per part, aligned with the
         // geometry and tag arrays.
         float[] restPoses = new float[this.rest.size()];

         for(int i = 0; i < restPoses.length; ++i) {
            restPoses[i] = this.rest.get(i);
         }

         return new CasinoPhysicalScene.Rig(
            kind,
            lod,
            layout,
            this.geometry.toArray(new CasinoPhysicalScene.Geometry[this.geometry.size()]),
            restPoses,
            this.tags.toArray(new CasinoPhysicalScene.Tag[this.tags.size()])
         );
      }
   }

   // Emits a quad (or triangle when third == fourth) whose winding faces away from the origin.
   private static void outward(CasinoPhysicalScene.Builder builder, float[] first, float[] second, float[] third, float[] fourth, int material) {
      float ux = second[0] - first[0];
      float uy = second[1] - first[1];
      float uz = second[2] - first[2];
      float vx = third[0] - first[0];
      float vy = third[1] - first[1];
      float vz = third[2] - first[2];
      // The face normal u × v is dotted with the sum of the four corners, four times the face
      // centre; a negative result means the normal points towards the origin, which only works for
      // shapes centred on it, like the die.
      float dot = (
            uy * vz - uz * vy
         )
         * (first[0] + second[0] + third[0] + fourth[0])
         + (uz * vx - ux * vz) * (first[1] + second[1] + third[1] + fourth[1])
         + (ux * vy - uy * vx) * (first[2] + second[2] + third[2] + fourth[2]);
      // Reversing the vertex order flips the normal: a triangle swaps its second and third corners
      // and repeats the new third as fourth, while a quad swaps second and fourth.
      if (dot < 0.0F) {
         if (third == fourth) {
            float[] swap = second;
            second = third;
            third = swap;
            fourth = third;
         } else {
            float[] swap = second;
            second = fourth;
            fourth = swap;
         }
      }

      // Width and height are the two edge lengths from the first corner after any flip, and they
      // are handed to materialQuad with the material.
      float width = (float)Math.sqrt((second[0] - first[0]) * (second[0] - first[0]) + (second[1] - first[1]) * (second[1] - first[1]) + (second[2] - first[2]) * (second[2] - first[2]));
      float height = (float)Math.sqrt((fourth[0] - first[0]) * (fourth[0] - first[0]) + (fourth[1] - first[1]) * (fourth[1] - first[1]) + (fourth[2] - first[2]) * (fourth[2] - first[2]));
      builder.materialQuad(first[0], first[1], first[2], second[0], second[1], second[2], third[0], third[1], third[2], fourth[0], fourth[1], fourth[2], material, width, height, -1);
   }

   private static void dieFace(CasinoPhysicalScene.Builder builder, int number, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz) {
      // Faces 1 to 5 sit in one 16-pixel row at v 224, stepping u by 16 (face 3 gives u 200); face
      // 6 starts a second row at u 168, v 240.
      int u = number == 6 ? 168 : 168 + (number - 1) * 16;
      int v = number == 6 ? 240 : 224;
      builder.quad(ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz, u, v, 16.0F, 16.0F, -1);
   }

   private static CasinoPhysicalScene.Geometry die(CasinoPhysicalLayouts.Layout layout, int lod) {
      CasinoPhysicalScene.Builder builder = new CasinoPhysicalScene.Builder();
      float half = layout.number("dice.edge", 0.155F) / 2.0F;
      // At lod 0 each face is inset by 6.5% of the edge to leave room for bevels; with the default
      // edge 0.155, half is 0.0775 and inner is about 0.0674. Coarser levels use full-size faces
      // that meet at the cube edges.
      float inner = lod == 0 ? half - layout.number("dice.edge", 0.155F) * 0.065F : half;
      // Opposite faces sum to seven: 1 on +y and 6 on -y, 2 on -z and 5 on +z, 4 on -x and 3 on
      // +x; orientation() depends on this placement.
      dieFace(builder, 1, -inner, half, -inner, -inner, half, inner, inner, half, inner, inner, half, -inner);
      dieFace(builder, 6, -inner, -half, inner, -inner, -half, -inner, inner, -half, -inner, inner, -half, inner);
      dieFace(builder, 2, -inner, -inner, -half, -inner, inner, -half, inner, inner, -half, inner, -inner, -half);
      dieFace(builder, 5, inner, -inner, half, inner, inner, half, -inner, inner, half, -inner, -inner, half);
      dieFace(builder, 4, -half, -inner, inner, -half, inner, inner, -half, inner, -inner, -half, -inner, -inner);
      dieFace(builder, 3, half, -inner, -inner, half, inner, -inner, half, inner, inner, half, -inner, inner);
      if (lod > 0) {
         return builder.finish();
      } else {
         // Bevelled edges between neighbouring faces.
         for(int axis = 0; axis < 3; ++axis) {
            for(int signA : new int[]{-1, 1}) {
               for(int signB : new int[]{-1, 1}) {
                  // For each of the twelve cube edges, a strip joins the inset border of the face
                  // at ±half on axisA to that of the face at ±half on axisB, running along axis.
                  int axisA = (axis + 1) % 3;
                  int axisB = (axis + 2) % 3;
                  float[] p0 = new float[3];
                  float[] p1 = new float[3];
                  float[] p2 = new float[3];
                  float[] p3 = new float[3];
                  p0[axis] = -inner;
                  p1[axis] = inner;
                  p2[axis] = inner;
                  p3[axis] = -inner;
                  p0[axisA] = p1[axisA] = signA * half;
                  p0[axisB] = p1[axisB] = signB * inner;
                  p2[axisA] = p3[axisA] = signA * inner;
                  p2[axisB] = p3[axisB] = signB * half;
                  // The loops do not control vertex order, so outward fixes the winding.
                  outward(builder, p0, p1, p2, p3, CasinoPhysicalScene.IVORY);
               }
            }
         }

         // Corner triangles.
         for(int x : new int[]{-1, 1}) {
            for(int y : new int[]{-1, 1}) {
               for(int z : new int[]{-1, 1}) {
                  // Each of the eight corners is closed by a triangle between the three faces
                  // meeting there; passing cornerZ twice makes outward treat it as a triangle.
                  float[] cornerX = new float[]{x * half, y * inner, z * inner};
                  float[] cornerY = new float[]{x * inner, y * half, z * inner};
                  float[] cornerZ = new float[]{x * inner, y * inner, z * half};
                  outward(builder, cornerX, cornerY, cornerZ, cornerZ, CasinoPhysicalScene.IVORY);
               }
            }
         }

         return builder.finish();
      }
   }

   private static CasinoPhysicalScene.Geometry oreLid(CasinoPhysicalLayouts.Layout layout, int lod) {
      float edgeLength = layout.number("ore.tileEdge", 0.168F);
      float thickness = layout.number("ore.lidThickness", 0.012F);
      float scale = layout.number("uniformScale", 1.0F);
      CasinoPhysicalScene.Builder builder = new CasinoPhysicalScene.Builder();
      // The lowest detail is a six-quad slab hinged along z = 0 and reaching to z = -edgeLength,
      // with a petrol top and copper bottom and sides.
      if (lod >= 2) {
         float left = -edgeLength / 2.0F;
         float right = edgeLength / 2.0F;
         float back = -edgeLength;
         float front = 0.0F;
         float bottom = -thickness / 2.0F;
         float top = thickness / 2.0F;
         builder.materialQuad(left, top, back, left, top, front, right, top, front, right, top, back, CasinoPhysicalScene.PETROL, edgeLength, edgeLength, -1);
         builder.materialQuad(left, bottom, front, left, bottom, back, right, bottom, back, right, bottom, front, CasinoPhysicalScene.COPPER, edgeLength, edgeLength, -1);
         builder.materialQuad(left, bottom, back, left, top, back, right, top, back, right, bottom, back, CasinoPhysicalScene.COPPER, edgeLength, thickness, -1);
         builder.materialQuad(right, bottom, front, right, top, front, left, top, front, left, bottom, front, CasinoPhysicalScene.COPPER, edgeLength, thickness, -1);
         builder.materialQuad(left, bottom, front, left, top, front, left, top, back, left, bottom, back, CasinoPhysicalScene.COPPER, edgeLength, thickness, -1);
         builder.materialQuad(right, bottom, back, right, top, back, right, top, front, right, bottom, front, CasinoPhysicalScene.COPPER, edgeLength, thickness, -1);
         return builder.finish();
      } else {
         // Finer levels stack boxes over the same footprint: a copper base plate, four raised
         // rims, and a petrol inset 0.022*scale smaller than the tile.
         builder.box(0.0F, -thickness / 3.0F, -edgeLength / 2.0F, edgeLength, thickness / 3.0F, edgeLength, CasinoPhysicalScene.COPPER);
         float rim = 0.011F * scale;
         builder.box(-edgeLength / 2.0F + rim / 2.0F, thickness / 6.0F, -edgeLength / 2.0F, rim, thickness * 2.0F / 3.0F, edgeLength, CasinoPhysicalScene.COPPER);
         builder.box(edgeLength / 2.0F - rim / 2.0F, thickness / 6.0F, -edgeLength / 2.0F, rim, thickness * 2.0F / 3.0F, edgeLength, CasinoPhysicalScene.COPPER);
         builder.box(0.0F, thickness / 6.0F, -rim / 2.0F, edgeLength - 2.0F * rim, thickness * 2.0F / 3.0F, rim, CasinoPhysicalScene.COPPER);
         builder.box(0.0F, thickness / 6.0F, -edgeLength + rim / 2.0F, edgeLength - 2.0F * rim, thickness * 2.0F / 3.0F, rim, CasinoPhysicalScene.COPPER);
         builder.box(0.0F, 0.001F * scale, -edgeLength / 2.0F, edgeLength - 0.022F * scale, 0.005F * scale, edgeLength - 0.022F * scale, CasinoPhysicalScene.PETROL);
         // Only lod 0 adds three thin copper strips and an iron block near the far edge.
         if (lod == 0) {
            for(int i = -1; i <= 1; ++i) {
               builder.box(i * 0.026F * scale, 0.004F * scale, -edgeLength / 2.0F, 0.008F * scale, 0.001F * scale, 0.043F * scale, CasinoPhysicalScene.COPPER);
            }

            builder.box(0.0F, 0.0F, -edgeLength + 0.0065F * scale, 0.034F * scale, 0.01F * scale, 0.013F * scale, CasinoPhysicalScene.IRON);
         }

         return builder.finish();
      }
   }

   private static CasinoPhysicalScene.Geometry gem(float scale, int lod) {
      // The scale goes to the Builder constructor instead of being multiplied into each literal,
      // as chestBody and oreLid do.
      CasinoPhysicalScene.Builder builder = new CasinoPhysicalScene.Builder(scale);
      int facets = lod >= 2 ? 4 : 6;

      // Two bands of facets: row 0 widens from radius 0.024 at height 0.009 to 0.037 at 0.035, and
      // row 1 narrows to 0.014 at 0.068; lod 2 and above use four sides instead of six.
      for(int row = 0; row < 2; ++row) {
         for(int side = 0; side < facets; ++side) {
            float startAngle = side * TAU / facets;
            float endAngle = (side + 1) * TAU / facets;
            float lower = row == 0 ? 0.024F : 0.037F;
            float upper = row == 0 ? 0.037F : 0.014F;
            float bottom = row == 0 ? 0.009F : 0.035F;
            float top = row == 0 ? 0.035F : 0.068F;
            // Neighbouring facets alternate tints; with four or six sides the count is even, so
            // the pattern closes without two equal tints touching.
            int color = side % 2 == 0 ? 0xFF55D99D : 0xFF36AA7B;
            builder.materialQuad(
               (float)Math.sin(startAngle) * lower,
               bottom,
               (float)Math.cos(startAngle) * lower,
               (float)Math.sin(endAngle) * lower,
               bottom,
               (float)Math.cos(endAngle) * lower,
               (float)Math.sin(endAngle) * upper,
               top,
               (float)Math.cos(endAngle) * upper,
               (float)Math.sin(startAngle) * upper,
               top,
               (float)Math.cos(startAngle) * upper,
               CasinoPhysicalScene.IVORY,
               lower * TAU / 6.0F,
               top - bottom,
               color
            );
            // The upper band also gets a cap triangle per side from the centre of the top; the
            // repeated last vertex makes the quad a triangle, and the texture size of zero keeps
            // it at one UV point.
            if (row == 1) {
               builder.quad(
                  0.0F,
                  top,
                  0.0F,
                  (float)Math.sin(startAngle) * upper,
                  top,
                  (float)Math.cos(startAngle) * upper,
                  (float)Math.sin(endAngle) * upper,
                  top,
                  (float)Math.cos(endAngle) * upper,
                  (float)Math.sin(endAngle) * upper,
                  top,
                  (float)Math.cos(endAngle) * upper,
                  255.5F,
                  127.5F,
                  0.0F,
                  0.0F,
                  0xFF7DE5AE
               );
            }
         }
      }

      // A copper band at the foot of the gem, reduced to four sides at low detail like the facets.
      builder.ring(0.019F, 0.028F, 0.003F, 0.01F, lod >= 2 ? 4 : 8, CasinoPhysicalScene.COPPER);
      return builder.finish();
   }

   private static CasinoPhysicalScene.Geometry mine(float scale) {
      CasinoPhysicalScene.Builder builder = new CasinoPhysicalScene.Builder(scale);
      // Four boxes, the first tinted; unlike gem, this shape is the same at every level of detail
      // and takes no lod.
      builder.box(0.0F, 0.027F, 0.0F, 0.064F, 0.054F, 0.064F, CasinoPhysicalScene.IVORY, 0xFFB34C38);
      builder.box(0.0F, 0.029F, 0.0F, 0.068F, 0.017F, 0.068F, CasinoPhysicalScene.IVORY);
      builder.box(-0.014F, 0.06F, 0.0F, 0.013F, 0.012F, 0.024F, CasinoPhysicalScene.IRON);
      builder.box(0.002F, 0.071F, 0.0F, 0.022F, 0.013F, 0.01F, CasinoPhysicalScene.CHARCOAL);
      return builder.finish();
   }

   private static CasinoPhysicalScene.Geometry selectionChip(CasinoPhysicalLayouts.Layout layout, int lod) {
      CasinoPhysicalScene.Builder builder = new CasinoPhysicalScene.Builder();
      float scale = layout.number("uniformScale", 1.0F);
      // The scaled literal is only the fallback: a value found in the layout is used here without
      // multiplying by uniformScale.
      float radius = layout.number("dice.optionChipRadius", 0.02F * scale);
      float height = layout.number("dice.optionChipHeight", 0.008F * scale);
      int sides = lod == 0 ? 8 : (lod == 1 ? 6 : 4);
      builder.ring(radius * 0.65F, radius, 0.0F, height, sides, CasinoPhysicalScene.COPPER);
      // A petrol disc fills the ring's hole over the top 0.002*scale of its height; Math.max keeps
      // its bottom from dropping below zero for very flat chips.
      builder.ring(0.0F, radius * 0.65F, Math.max(0.0F, height - 0.002F * scale), height, sides, CasinoPhysicalScene.PETROL);
      return builder.finish();
   }

   private static CasinoPhysicalScene.Geometry chestBody(CasinoPhysicalLayouts.Layout layout, int lod) {
      float width = layout.number("treasure.width", 0.34F);
      float length = layout.number("treasure.length", 0.23F);
      float height = layout.number("treasure.bodyHeight", 0.17F);
      float scale = layout.number("treasure.objectScale", 1.0F);
      float wall = 0.018F * scale;
      CasinoPhysicalScene.Builder builder = new CasinoPhysicalScene.Builder();
      builder.box(0.0F, wall / 2.0F, 0.0F, width, wall, length, CasinoPhysicalScene.WALNUT);
      builder.box(-width / 2.0F + wall / 2.0F, height / 2.0F, 0.0F, wall, height, length, CasinoPhysicalScene.WALNUT);
      builder.box(width / 2.0F - wall / 2.0F, height / 2.0F, 0.0F, wall, height, length, CasinoPhysicalScene.WALNUT);
      // The front and back walls are shortened by two wall thicknesses so they fit between the
      // side walls instead of overlapping them.
      builder.box(0.0F, height / 2.0F, -length / 2.0F + wall / 2.0F, width - 2.0F * wall, height, wall, CasinoPhysicalScene.WALNUT);
      builder.box(0.0F, height / 2.0F, length / 2.0F - wall / 2.0F, width - 2.0F * wall, height, wall, CasinoPhysicalScene.WALNUT);
      if (lod < 2) {
         for(int side : new int[]{-1, 1}) {
            builder.box(side * (width / 2.0F - 0.027F * scale), height / 2.0F, -length / 2.0F - 0.002F * scale, 0.017F * scale, height, 0.006F * scale, CasinoPhysicalScene.COPPER);
            builder.box(side * (width / 2.0F - 0.027F * scale), height / 2.0F, length / 2.0F + 0.002F * scale, 0.017F * scale, height, 0.006F * scale, CasinoPhysicalScene.COPPER);
            if (lod == 0) {
               // Two rivets per strap: at the default height 0.17 and scale 1 they sit at y 0.028
               // and 0.142, each 0.028 from the bottom or top.
               for(int level = 0; level < 2; ++level) {
                  builder.box(
                     side * (width / 2.0F - 0.027F * scale),
                     0.028F * scale + level * (height - 0.056F * scale),
                     -length / 2.0F - 0.006F * scale,
                     0.008F * scale,
                     0.008F * scale,
                     0.006F * scale,
                     CasinoPhysicalScene.IRON
                  );
               }
            }
         }
      }

      // The lock plate and keyhole stand out on the -z face at every level of detail.
      builder.box(0.0F, height - 0.026F * scale, -length / 2.0F - 0.008F * scale, 0.034F * scale, 0.043F * scale, 0.017F * scale, CasinoPhysicalScene.COPPER);
      builder.box(0.0F, height - 0.028F * scale, -length / 2.0F - 0.018F * scale, 0.006F * scale, 0.015F * scale, 0.003F * scale, CasinoPhysicalScene.CHARCOAL);
      return builder.finish();
   }

   private static CasinoPhysicalScene.Geometry chestLid(CasinoPhysicalLayouts.Layout layout, int lod) {
      float width = layout.number("treasure.width", 0.34F);
      float length = layout.number("treasure.length", 0.23F);
      float height = layout.number("treasure.lidHeight", 0.035F);
      float scale = layout.number("treasure.objectScale", 1.0F);
      CasinoPhysicalScene.Builder builder = new CasinoPhysicalScene.Builder();
      // The lid is modelled with its hinge line at z = 0, extending towards -z over the body; rig
      // places that origin at the hinge anchor.
      builder.box(0.0F, height * 0.35F, -length / 2.0F, width, height * 0.7F, length, CasinoPhysicalScene.WALNUT);
      builder.box(0.0F, height * 0.82F, -length / 2.0F, width - 0.026F * scale, height * 0.36F, length - 0.026F * scale, CasinoPhysicalScene.WALNUT);
      if (lod < 2) {
         for(int side : new int[]{-1, 1}) {
            builder.box(side * (width / 2.0F - 0.027F * scale), height * 0.565F, -length / 2.0F, 0.02F * scale, height * 1.13F, length + 0.005F * scale, CasinoPhysicalScene.COPPER);
         }
      }

      // The clasp hangs just past the free edge, at z = -length - 0.004*scale.
      builder.box(0.0F, height * 0.46F, -length - 0.004F * scale, 0.034F * scale, height * 0.85F, 0.012F * scale, CasinoPhysicalScene.COPPER);
      if (lod == 0) {
         // lod 0 adds two iron hinge blocks on the hinge line at ±0.28 of the width.
         builder.box(-width * 0.28F, height * 0.18F, 0.0F, 0.045F * scale, 0.016F * scale, 0.021F * scale, CasinoPhysicalScene.IRON);
         builder.box(width * 0.28F, height * 0.18F, 0.0F, 0.045F * scale, 0.016F * scale, 0.021F * scale, CasinoPhysicalScene.IRON);
      }

      return builder.finish();
   }

   // Geometry is cached per layout and level of detail.
   private static synchronized CasinoPhysicalScene.Geometry[] components(CasinoPhysicalLayouts.Layout layout, int kind, int lod) {
      // Out-of-range detail levels are clamped to 0..2 before lookup.
      lod = Math.max(0, Math.min(2, lod));
      // Entries are keyed by layout and level; the first request for a pair decides which kind's
      // components are built and stored, and synchronized keeps concurrent callers from building
      // and storing them at once.
      CasinoPhysicalScene.Geometry[][] all = COMPONENTS.get(layout);
      if (all == null) {
         all = new CasinoPhysicalScene.Geometry[3][];
         COMPONENTS.put(layout, all);
      }

      CasinoPhysicalScene.Geometry[] parts = all[lod];
      if (parts != null) {
         return parts;
      } else {
         // rig depends on the index order inside each array: for kind 5, index 1 is the gem and
         // index 2 the mine; for chests, 0 is the body, 1 the lid and 2 the gem.
         if (kind == 6) {
            parts = new CasinoPhysicalScene.Geometry[]{die(layout, lod), selectionChip(layout, lod)};
         } else if (kind == 5) {
            float scale = layout.number("uniformScale", 1.0F);
            parts = new CasinoPhysicalScene.Geometry[]{oreLid(layout, lod), gem(scale, lod), mine(scale)};
         } else {
            float scale = layout.number("treasure.objectScale", 1.0F);
            parts = new CasinoPhysicalScene.Geometry[]{chestBody(layout, lod), chestLid(layout, lod), gem(scale, lod)};
         }

         all[lod] = parts;
         return parts;
      }
   }

   /**
    * values carries the game state used for tags and, for kind 5, which content each tile gets;
    * phase decides whether the ore board is already public.
    */
   public static CasinoPhysicalScene.Rig rig(CasinoPhysicalLayouts.Layout layout, int kind, int phase, int[] values, int lod) {
      Parts parts = new Parts();
      CasinoPhysicalScene.Geometry[] geometry = components(layout, kind, lod);
      if (kind == 6) {
         for(int i = 0; i < 2; ++i) {
            // Dice publish their face in the tag, or 0 when values holds no face 1 to 6. The
            // default centre height 0.7175 is the default tray height 0.64 plus half the default
            // edge, 0.0775.
            parts.add(
               geometry[0],
               9,
               face(value(values, i)) ? value(values, i) : 0,
               0,
               i,
               layout.anchor("dice.centers." + i, 0, 0.79F + i * 0.42F),
               layout.anchor("dice.centers." + i, 1, 0.7175F),
               layout.anchor("dice.centers." + i, 2, 0.48F + i * 0.05F)
            );
         }

         // The selection chip is the third part; its rest position is option anchor 0, and sample
         // moves it to the selected anchor.
         parts.add(geometry[1], 3, -1, 6, -1, layout.anchor("dice.optionAnchors.0", 0, 1.4875F), layout.anchor("dice.optionAnchors.0", 1, 0.64F), layout.anchor("dice.optionAnchors.0", 2, 0.0925F));
      } else if (kind == 5) {
         // Only the low 16 bits matter, bit i for tile i.
         int open = value(values, 0) & 0xFFFF;
         // The board is read only in phases 2 and 3; earlier, every open tile comes out as
         // identity 0.
         int board = phase != 2 && phase != 3 ? 0 : value(values, 1) & 0xFFFF;
         boolean complete = phase == 2 || phase == 3;

         for(int i = 0; i < 16; ++i) {
            boolean publicTile = complete || (open & 1 << i) != 0;
            // -1 for a tile that is neither open nor complete, otherwise its board bit.
            int identity = publicTile ? ((board & 1 << i) == 0 ? 0 : 1) : -1;
            // Tiles form a 4 by 4 grid, column i % 4 and row i / 4, stepping 0.198; tile 6
            // defaults to x 0.901. The hinge default z lies 0.084, half the default tile edge,
            // behind the content centre, matching the lid modelled from its hinge towards -z.
            parts.add(geometry[0], 5, identity, 0, i, layout.anchor("ore.hinges." + i, 0, 1.297F - i % 4 * 0.198F), layout.anchor("ore.hinges." + i, 1, 0.75F), layout.anchor("ore.hinges." + i, 2, 0.978F - i / 4 * 0.198F));
            // The content geometry is fixed here, gem for identities -1 and 0 and the mine
            // geometry for 1; sample only swings lids and hides contents, so a rig must be rebuilt
            // when the board changes.
            parts.add(
               geometry[identity == 1 ? 2 : 1],
               6,
               identity,
               0,
               i,
               layout.anchor("ore.centers." + i, 0, 1.297F - i % 4 * 0.198F),
               layout.number("ore.socketFloorY", 0.682F),
               layout.anchor("ore.centers." + i, 2, 0.894F - i / 4 * 0.198F)
            );
         }
      } else {
         for(int i = 0; i < 3; ++i) {
            // Chests default to x 1.6, 1.0 and 0.4 for i = 0, 1, 2; chestPosition uses the same
            // defaults for slots.
            float x = layout.anchor("treasure.bases." + i, 0, 1.6F - i * 0.6F);
            float y = layout.anchor("treasure.bases." + i, 1, 0.49F);
            float z = layout.anchor("treasure.bases." + i, 2, 0.5F);
            parts.add(geometry[0], 7, -1, 9, i, x, y, z);
            // The default hinge sits on the body's top back edge: y 0.66 is base 0.49 plus body
            // height 0.17, and z 0.615 is base 0.5 plus half the length 0.23.
            parts.add(geometry[1], 8, -1, 9, i, layout.anchor("treasure.hinges." + i, 0, x), layout.anchor("treasure.hinges." + i, 1, 0.66F), layout.anchor("treasure.hinges." + i, 2, 0.615F));
            // The gem rests 0.026*scale above the base, just above the 0.018*scale floor.
            parts.add(geometry[2], 6, -1, 9, i, x, y + 0.026F * layout.number("treasure.objectScale", 1.0F), z);
         }
      }

      return parts.finish(layout, kind, lod);
   }

   // Pitch and roll that bring the given face up.
   private static float[] orientation(int face) {
      // Face 1 and any value outside 2..6 give no rotation, matching the die modelled with 1 on
      // top; quarter turns serve the side faces and a half-turn pitch serves 6.
      switch(face) {
         case 2:
            return new float[]{1.5707964F, 0.0F};
         case 3:
            return new float[]{0.0F, 1.5707964F};
         case 4:
            return new float[]{0.0F, -1.5707964F};
         case 5:
            return new float[]{-1.5707964F, 0.0F};
         case 6:
            return new float[]{PI, 0.0F};
         default:
            return new float[]{0.0F, 0.0F};
      }
   }

   // Distance from the centre to the lowest vertex after rotation.
   private static float support(CasinoPhysicalScene.Geometry geometry, float pitch, float roll) {
      float sinPitch = (float)Math.sin(pitch);
      float cosPitch = (float)Math.cos(pitch);
      float sinRoll = (float)Math.sin(roll);
      float cosRoll = (float)Math.cos(roll);
      float low = 0.0F;

      for(int v = 0; v < geometry.count(); ++v) {
         // Height of each vertex after pitch and roll; low starts at 0, so the result is never
         // negative.
         low = Math.min(low, cosPitch * sinRoll * geometry.coordinate(v, 0) + cosPitch * cosRoll * geometry.coordinate(v, 1) - sinPitch * geometry.coordinate(v, 2));
      }

      // Unrotated at lod 1 or 2 the lowest corner is at -0.0775 for the default edge, giving
      // 0.0775; tilted poses reach further, up to the half diagonal.
      return -low;
   }

   private static void dice(CasinoPhysicalScene.Rig rig, float[] poses, int phase, int[] values, float elapsed, int duration, int[] hints) {
      CasinoPhysicalLayouts.Layout layout = rig.layout;
      // Without a duration, progress stays 0 and the dice show their final or previous face at
      // rest.
      float progress = duration > 0 ? clamp(elapsed / duration) : 0.0F;

      for(int i = 0; i < 2; ++i) {
         int at = i * 6;
         // The face shown before this roll; hints[i] is used only if it is 1 to 6, otherwise die 0
         // starts from 1 and die 1 from 2.
         int previous = hint(hints, i, i + 1);
         if (!face(previous)) {
            previous = i + 1;
         }

         int target = value(values, i);
         boolean known = face(target);
         // A duration of exactly 6 in phase 2 is treated as a short settle instead of a full
         // tumble.
         boolean settle = duration == 6 && phase == 2;
         float[] from = orientation(previous);
         float[] to = orientation(known ? target : previous);
         float drive = duration > 0 ? smooth(progress) : 0.0F;
         float pitch = from[0];
         float roll = from[1];
         float yaw = 0.23F + i * 0.41F;
         float toss = 0.0F;
         // The settle adds whole turns, 4π pitch and 2π roll and yaw, which leave the shown
         // orientation unchanged, then eases from the previous face to the target and adds a small
         // hop peaking at 0.012*scale halfway.
         if (settle) {
            float t = smooth(progress);
            pitch += 12.566371F + (to[0] - from[0]) * t;
            roll += TAU + (to[1] - from[1]) * t;
            yaw += TAU;
            toss = 0.012F * layout.number("uniformScale", 1.0F) * (float)Math.sin(progress * PI);
         } else if (duration > 0) {
            pitch += 12.566371F * drive;
            roll += TAU * drive;
            yaw += TAU * drive;
            // hints[2] is the tick from which the target is known, and the turn towards it runs
            // from there to the end. With duration 40 and hints[2] 20, elapsed 30 gives (30 - 20)
            // / 20 = 0.5 and a blend of 0.5. A missing hint starts it at 0.
            int authorized = hint(hints, 2, -1);
            float blend = known ? smooth((elapsed - Math.max(0, authorized)) / Math.max(1, duration - Math.max(0, authorized))) : 0.0F;
            pitch += (to[0] - from[0]) * blend;
            roll += (to[1] - from[1]) * blend;
            // Three hops of shrinking height: full height up to 48% of progress, 46% until 78%,
            // and 16% until the end; each arc returns to zero at its boundary.
            float flight = progress < 0.48F
               ? (float)Math.sin(PI * progress / 0.48F)
               : (progress < 0.78F ? 0.46F * (float)Math.sin(PI * (progress - 0.48F) / 0.3F) : 0.16F * (float)Math.sin(PI * (progress - 0.78F) / 0.22F));
            float ceiling = layout.number("dice.maxTossCenterY", 0.82F);
            float floor = layout.value("dice.tray", 1, 0.64F);
            float radius = layout.number("dice.edge", 0.155F) * (float)Math.sqrt(3.0) / 2.0F;
            // The hop height is capped so the die's bounding sphere, half the cube diagonal, stays
            // 0.002*scale under the ceiling: with defaults, 0.82 - 0.64 - 0.1342 - 0.002 is about
            // 0.0438, just under the 0.044 limit.
            float height = Math.min(0.044F * layout.number("uniformScale", 1.0F), Math.max(0.0F, ceiling - floor - radius - 0.002F * layout.number("uniformScale", 1.0F)));
            toss = height * Math.max(0.0F, flight);
         } else if (known) {
            pitch = to[0];
            roll = to[1];
         }

         // Rotations and height are written absolutely; x and z below are offsets from the rest
         // position.
         poses[at + 3] = yaw;
         poses[at + 4] = pitch;
         poses[at + 5] = roll;
         float floor = layout.value("dice.tray", 1, 0.64F);
         // The die rests on the tray by lifting its centre by the support distance for the current
         // tilt, so a corner-down die sits higher; the ceiling clamp bounds the toss.
         float lift = support(rig.geometry(i), pitch, roll);
         float base = floor + lift;
         poses[at + 1] = Math.min(layout.number("dice.maxTossCenterY", 0.82F), base + toss);
         // During a tumble the dice drift sideways in opposite directions and wobble along z, both
         // back at rest by progress 1; the settle has no drift.
         float lateral = duration > 0 && !settle ? 0.035F * layout.number("uniformScale", 1.0F) * (float)Math.sin(progress * PI) * (i == 0 ? -1 : 1) : 0.0F;
         poses[at] += lateral;
         poses[at + 2] += duration > 0 && !settle ? 0.036F * layout.number("uniformScale", 1.0F) * (float)Math.sin(progress * TAU) * (1.0F - progress) : 0.0F;
      }
   }

   /**
    * The returned mask treats part 2i as tile i's lid and 2i+1 as its content.
    */
   private static long ore(CasinoPhysicalScene.Rig rig, float[] poses, int phase, int[] values, float elapsed, int duration, int[] ages) {
      long visible = -1L;
      int mask = value(values, 0) & 0xFFFF;
      boolean complete = phase == 2 || phase == 3;

      for(int i = 0; i < 16; ++i) {
         boolean authorized = complete || (mask & 1 << i) != 0;
         // ages holds how far each tile's opening has already run; an authorized tile without a
         // hint gets 8, which opens it fully at once, and others get -1, treated as 0.
         int age = hint(ages, i, authorized ? 8 : -1);
         // Opening takes 8 time units: age 2 with elapsed 3 gives 5/8 = 0.625, smoothed to about
         // 0.684.
         float t = authorized ? smooth((Math.max(0, age) + Math.max(0.0F, elapsed)) / 8.0F) : 0.0F;
         // Lid pitch goes up to 0.53π, a little past vertical.
         poses[2 * i * 6 + 4] = t * PI * 0.53F;
         if (!authorized) {
            // The content of a closed tile is hidden.
            visible &= ~(1L << 2 * i + 1);
         } else {
            // Content rises by up to 0.008*scale halfway through the opening and is back at rest
            // once the lid is fully open.
            poses[(2 * i + 1) * 6 + 1] += 0.008F * rig.layout.number("uniformScale", 1.0F) * (float)Math.sin(t * PI);
         }
      }

      return visible;
   }

   // Position of a chest during a shuffle of three swaps: first/second, second/third, first/second.
   public static float[] chestPosition(CasinoPhysicalLayouts.Layout layout, int identity, float shuffle) {
      // slots[k] is the chest identity in slot k; completed swaps are replayed from the start on
      // every call.
      int[] slots = new int[]{0, 1, 2};
      // Each third of the shuffle is one swap.
      float progress = clamp(shuffle) * 3.0F;
      int step = 0;

      while(step < 3) {
         // Steps 0 and 2 swap slots 0 and 1; step 1 swaps slots 1 and 2.
         int first = step == 1 ? 1 : 0;
         int second = first + 1;
         float q = clamp(progress - step);
         // A finished step applies its swap and moves on; the first unfinished one decides the
         // position.
         if (q >= 1.0F) {
            int swap = slots[first];
            slots[first] = slots[second];
            slots[second] = swap;
            ++step;
         } else {
            int slot;
            // identity must be 0, 1 or 2, or this search runs past the array.
            for(slot = 0; slots[slot] != identity; ++slot) {
            }

            float x = layout.anchor("treasure.bases." + slot, 0, 1.6F - slot * 0.6F);
            float z = layout.anchor("treasure.bases." + slot, 2, 0.5F);
            // The chest leaving the first slot takes the front lane and the other the back lane,
            // so they pass each other: they step out in the first quarter, cross in the middle
            // half and rejoin in the last quarter. At shuffle 0.5, identity 0 sits in slot 1
            // crossing to slot 2: x = mix(1.0, 0.4, 0.5) = 0.7 on the front lane 0.31.
            if (slot == first || slot == second) {
               int destination = slot == first ? second : first;
               float lane = layout.number(slot == first ? "treasure.frontLaneZ" : "treasure.backLaneZ", slot == first ? 0.31F : 0.69F);
               float separate = smooth(q / 0.25F);
               float cross = smooth((q - 0.25F) / 0.5F);
               float rejoin = smooth((q - 0.75F) / 0.25F);
               x = mix(x, layout.anchor("treasure.bases." + destination, 0, 1.6F - destination * 0.6F), cross);
               z = mix(mix(z, lane, separate), z, rejoin);
            }

            return new float[]{x, z};
         }
      }

      // After all three swaps the order is 2, 1, 0: identities 0 and 2 have traded ends, which
      // treasure uses as finalSlot = 2 - identity.
      int slot;
      for(slot = 0; slots[slot] != identity; ++slot) {
      }

      return new float[]{layout.anchor("treasure.bases." + slot, 0, 1.6F - slot * 0.6F), layout.anchor("treasure.bases." + slot, 2, 0.5F)};
   }

   /**
    * Chest identity i owns parts 3i (body), 3i+1 (lid) and 3i+2 (gem); the returned mask hides
    * gems that are not shown.
    */
   private static long treasure(CasinoPhysicalScene.Rig rig, float[] poses, int phase, int[] values, float elapsed, int duration, int[] hints) {
      CasinoPhysicalLayouts.Layout layout = rig.layout;
      long visible = -1L;
      // Without a duration, the shuffle counts as finished.
      float progress = duration > 0 ? clamp(elapsed / duration) : 1.0F;
      // Durations above 6 are shuffles; 6 or less is a plain reveal or a closed pose.
      boolean shuffle = duration > 6;
      boolean complete = phase == 2;
      // The chests move only between 15% and 85% of the shuffle; outside shuffles they stay at
      // their final slots.
      float motion = shuffle ? smooth((progress - 0.15F) / 0.7F) : 1.0F;
      int revealed = complete ? value(values, 0) : -1;
      int prior = hint(hints, 0, -1);
      // The lid opens over the last six units of the duration, or over all of it if shorter: with
      // duration 20 it runs from elapsed 14 to 20.
      float reveal = complete ? smooth((elapsed - Math.max(0, duration - 6)) / Math.max(1, Math.min(6, duration))) : 0.0F;

      for(int identity = 0; identity < 3; ++identity) {
         // Only phase 0 with no duration shows the starting arrangement.
         float[] position = duration == 0 && phase == 0 ? chestPosition(layout, identity, 0.0F) : chestPosition(layout, identity, motion);
         // The rest positions are those of each body; the difference moves body, lid and gem
         // together.
         float restX = rig.rest(identity * 3, 0);
         float restZ = rig.rest(identity * 3, 2);
         float dx = position[0] - restX;
         float dz = position[1] - restZ;
         // values[0] names a slot, so it is compared with the slot this chest ends in.
         int finalSlot = 2 - identity;
         float lid = complete && revealed == finalSlot ? reveal : 0.0F;
         // A chest that was open before a shuffle, named by hints[0], closes during the first 15%
         // of it.
         float old = shuffle && prior == identity ? 1.0F - smooth(progress / 0.15F) : 0.0F;
         lid = Math.max(lid, old);

         for(int part = identity * 3; part < identity * 3 + 3; ++part) {
            poses[part * 6] += dx;
            poses[part * 6 + 2] += dz;
         }

         poses[(identity * 3 + 1) * 6 + 4] = lid * PI * 0.53F;
         // The gem is shown, raised by up to 0.08*scale, only while the lid is more than 5% open
         // and either this is the revealed chest or the old lid is still closing.
         if (!(lid <= 0.05F) && (complete && revealed == finalSlot || !(old <= 0.05F))) {
            poses[(identity * 3 + 2) * 6 + 1] += 0.08F * layout.number("treasure.objectScale", 1.0F) * smooth(lid);
         } else {
            visible &= ~(1L << identity * 3 + 2);
         }
      }

      return visible;
   }

   public static CasinoPhysicalScene sample(CasinoPhysicalScene.Rig rig, int phase, int[] values, float elapsed, int duration, int[] hints, int[] oreAgeStarts) {
      // Same as the full overload with selection 0.
      return sample(rig, phase, 0, values, elapsed, duration, hints, oreAgeStarts);
   }

   public static CasinoPhysicalScene sample(CasinoPhysicalScene.Rig rig, int phase, int selection, int[] values, float elapsed, int duration, int[] hints, int[] oreAgeStarts) {
      // Every kind adds to or overwrites these rest poses.
      float[] poses = CasinoPhysicalScene.restPoses(rig);
      long visible = -1L;
      if (rig.kind == 6) {
         dice(rig, poses, phase, values, elapsed, duration, hints);
         // The chip moves to the selected option anchor, falling back to its rest position per
         // axis, and is visible only during an animation with selection 0 to 2; -5L clears bit 2,
         // the chip's part.
         if (duration > 0 && selection >= 0 && selection <= 2) {
            for(int axis = 0; axis < 3; ++axis) {
               poses[12 + axis] = rig.layout.anchor("dice.optionAnchors." + selection, axis, rig.rest(2, axis));
            }
         } else {
            visible &= -5L;
         }
      } else if (rig.kind == 5) {
         // Ore and treasure compute the whole visibility mask themselves.
         visible = ore(rig, poses, phase, values, elapsed, duration, oreAgeStarts);
      } else {
         visible = treasure(rig, poses, phase, values, elapsed, duration, hints);
      }

      return new CasinoPhysicalScene(rig, poses, visible);
   }
}
