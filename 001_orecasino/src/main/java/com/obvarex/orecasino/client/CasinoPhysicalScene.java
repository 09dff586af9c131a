/*
 * Holds a posed, render-ready set of rigid mesh parts and the tools that author them. Builder
 * turns boxes, rings, cones, cylinders and sectors into Geometry, which packs 8 floats per vertex.
 * A Rig groups up to 64 such parts with six rest values each and optional tags. A scene turns six
 * pose values per part into a 3x4 transform plus a UV offset, and answers visibility, position and
 * UV queries per vertex from them. baseline wraps a CasinoPhysicalMesh build as a one-part rig at
 * identity pose, and signature folds everything the visible parts would draw into one 64-bit hash.
 */
package com.obvarex.orecasino.client;

import java.util.Arrays;

/** Complete authoritative render scene: rig, poses, and visibility. */
public final class CasinoPhysicalScene {
    /**
     * Matches the 64 bits of the visibility and UV-selection masks, where bit i stands for part i.
     */
    public static final int MAX_PARTS = 64;
    /**
     * Builder always enforces this limit; Rig enforces it on the summed parts only when the
     * layout's copperline flag is set.
     */
    public static final int MAX_VERTICES = 8192;
    /**
     * Material indices select a 32-pixel cell in materialQuad: for example, RIVETED = 14 maps to
     * column 14 % 8 = 6 (u from 192) and row 14 / 8 = 1 (v from 32).
     */
    public static final int IVORY = 0, PETROL = 1, CHARCOAL = 2, COPPER = 3, WALNUT = 4, IRON = 5, RIVETED = 14;
    public static final int MECHANISM = 0, CARD = 1, OLD_CARD = 2, HOLD_MARKER = 3, CONTROL_KEY = 4, ORE_LID = 5,
            ORE_CONTENT = 6, CHEST_BODY = 7, CHEST_LID = 8, DIE = 9;

    public static final class Tag {
        public final int role, publicId, row, index, frontFace, backFace;
        public Tag(int role, int publicId, int row, int index, int frontFace, int backFace) {
            this.role = role; this.publicId = publicId; this.row = row; this.index = index;
            this.frontFace = frontFace; this.backFace = backFace;
        }
    }

    public static final class Geometry {
        /**
         * Interleaved per vertex: position at offsets 0-2, normal at 3-5, UV at 6-7; the vertex
         * count is taken from the color array's length.
         */
        private final float[] data;
        private final int[] color;

        /**
         * Being private, the constructor can only be called from this file, through Builder.finish
         * or baseline.
         */
        private Geometry(float[] data, int[] color) { this.data = data; this.color = color; }
        public int count() { return color.length; }
        public float coordinate(int vertex, int axis) { return data[vertex * 8 + axis]; }
        public float normal(int vertex, int axis) { return data[vertex * 8 + 3 + axis]; }
        public float uv(int vertex, int axis) { return data[vertex * 8 + 6 + axis]; }
        public int color(int vertex) { return color[vertex]; }
    }

    public static final class Rig {
        private final Geometry[] parts;
        public final int kind, lod;
        public final CasinoPhysicalLayouts.Layout layout;
        /**
         * Six floats per part, in the same x, y, z, yaw, pitch, roll layout that the scene
         * constructor reads from poses.
         */
        private final float[] rest;
        private final Tag[] tags;

        public Rig(int kind, int lod, CasinoPhysicalLayouts.Layout layout, Geometry[] parts, float[] rest) {
            this(kind, lod, layout, parts, rest, null);
        }

        public Rig(int kind, int lod, CasinoPhysicalLayouts.Layout layout, Geometry[] parts, float[] rest,
                   Tag[] tags) {
            this.kind = kind; this.lod = lod; this.layout = layout; this.parts = parts.clone();
            // A null tags argument yields an array of nulls, so tag(part) returns null for every
            // part.
            this.rest = rest.clone(); this.tags = tags == null ? new Tag[parts.length] : tags.clone();
            // A rest array must hold exactly six values per part, and a rig can have at most 64
            // parts so that every part has a mask bit.
            if (parts.length > MAX_PARTS || rest.length != parts.length * 6)
                throw new IllegalArgumentException("Physical part budget");
            int count = 0; for (Geometry g : parts) count += g.count();
            if (layout.copperline && count > MAX_VERTICES) throw new IllegalArgumentException("Physical vertex budget: " + count);
        }
        public int partCount() { return parts.length; }
        public Geometry geometry(int part) { return parts[part]; }
        public float rest(int part, int axis) { return rest[part * 6 + axis]; }
        public Tag tag(int part) { return tags[part]; }
    }

    private final Rig rig;
    /**
     * Fourteen floats per part: a row-major 3x4 rotation-plus-translation in slots 0-11, then the
     * u and v offsets in slots 12 and 13.
     */
    private final float[] matrices;
    /**
     * The default of -1L sets all 64 bits, so every part is visible.
     */
    private final long visible;
    private final float uvMinV;

    /** Positions and Euler angles; every part visible, no UV offset. */
    public CasinoPhysicalScene(Rig rig, float[] poses)
    { this(rig, poses, -1L, 0L, 0F, 0F); }

    /** Positions, angles, and arbitrary 64-part visibility bits. */
    public CasinoPhysicalScene(Rig rig, float[] poses, long visible) {
        this(rig, poses, visible, 0L, 0F, 0F);
    }

    /** Selectively animate fixed-layout material coordinates on flagged parts. */
    public CasinoPhysicalScene(Rig rig, float[] poses, long visible, long uvParts, float uOffset, float vOffset)
    { this(rig, poses, visible, uvParts, uOffset, vOffset, 0F); }

    /** Apply UV offsets only to vertices whose v is at least uvMinV. */
    public CasinoPhysicalScene(Rig rig, float[] poses, long visible, long uvParts, float uOffset, float vOffset,
                               float uvMinV) { this(rig, poses, visible, uvParts, uOffset, vOffset, uvMinV, null); }

    /** Add per-part UV offsets on top of the flag-selected offset. */
    public CasinoPhysicalScene(Rig rig, float[] poses, long visible, long uvParts, float uOffset, float vOffset,
                               float uvMinV, float[] perPartUv) {
        // The arrays are checked only against the rig's part count, so they must be sized from the
        // same rig.
        this.rig = rig; this.visible = visible; this.uvMinV = uvMinV;
        if (poses.length != rig.partCount() * 6) throw new IllegalArgumentException("Physical pose size");
        if (perPartUv != null && perPartUv.length != rig.partCount() * 2)
            throw new IllegalArgumentException("Physical UV pose size");
        matrices = new float[rig.partCount() * 14];
        for (int i = 0; i < rig.partCount(); i++) {
            // j steps through the six pose values of part i, and k through its fourteen matrix
            // slots.
            int j = i * 6, k = i * 14;
            float yaw = poses[j + 3], pitch = poses[j + 4], roll = poses[j + 5];
            float cy = (float) Math.cos(yaw), sy = (float) Math.sin(yaw), cx = (float) Math.cos(pitch),
                sx = (float) Math.sin(pitch), cz = (float) Math.cos(roll), sz = (float) Math.sin(roll);
            // The rows form Ry(yaw) * Rx(pitch) * Rz(roll), so roll is applied first and yaw last;
            // with all three angles at 0 this reduces to the identity, and the result is a pure
            // translation by poses[j..j+2].
            matrices[k] = cy * cz + sy * sx * sz;            matrices[k + 1] = -cy * sz + sy * sx * cz;
            matrices[k + 2] = sy * cx;                       matrices[k + 3] = poses[j];
            matrices[k + 4] = cx * sz;                       matrices[k + 5] = cx * cz;
            matrices[k + 6] = -sx;                           matrices[k + 7] = poses[j + 1];
            matrices[k + 8] = -sy * cz + cy * sx * sz;       matrices[k + 9] = sy * sz + cy * sx * cz;
            matrices[k + 10] = cy * cx;
            matrices[k + 11] = poses[j + 2];
            // Parts whose bit is clear keep offsets of 0 from array initialisation, so perPartUv
            // alone can still move them.
            if ((uvParts & (1L << i)) != 0) {
                matrices[k + 12] = uOffset;
                matrices[k + 13] = vOffset;
            }
            if (perPartUv != null) {
                matrices[k + 12] += perPartUv[i * 2];
                matrices[k + 13] += perPartUv[i * 2 + 1];
            }
            // Only the rotation and translation slots are tested here.
            for (int n = 0; n < 12; n++) if (!Float.isFinite(matrices[k + n]))
                throw new IllegalArgumentException("Nonfinite physical pose");
        }
    }

    public int partCount() { return rig.partCount(); }
    /**
     * Bit part of the mask; for example, a mask of 0b101 shows parts 0 and 2 and hides part 1.
     */
    public boolean visible(int part) { return (visible & (1L << part)) != 0L; }
    public Geometry geometry(int part) { return rig.geometry(part); }
    public Tag tag(int part) { return rig.tag(part); }
    public float matrix(int part, int coefficient) { return matrices[part * 14 + coefficient]; }

    /** Material coordinates after the part transform's logical offset. */
    public float uv(int part, int vertex, int axis) {
        Geometry g = geometry(part);
        // The test always reads the vertex's v coordinate, even when u is requested. With uvMinV
        // 0.5, a vertex at v = 0.4 keeps its authored u and v, while one at v = 0.6 gets both
        // offsets.
        return g.uv(vertex, axis) + (g.uv(vertex, 1) >= uvMinV ? matrices[part * 14 + 12 + axis] : 0F);
    }

    public int vertexCount() {
        int count = 0;
        // Hidden parts add nothing, so this matches the number of vertices signature walks.
        for (int p = 0; p < partCount(); p++) if (visible(p)) count += geometry(p).count();
        return count;
    }

    public float vertex(int part, int vertex, int axis) {
        // Picks row axis of the part's matrix: the dot product with the local position plus that
        // row's translation slot (3, 7 or 11).
        Geometry g = geometry(part); int i = part * 14 + axis * 4;
        return matrices[i] * g.coordinate(vertex, 0) + matrices[i + 1] * g.coordinate(vertex, 1)
            + matrices[i + 2] * g.coordinate(vertex, 2) + matrices[i + 3];
    }

    public long signature() {
        // FNV-1a 64-bit offset basis and prime, applied to whole 32-bit values rather than to
        // bytes. The result depends on part and vertex order and on the exact float bits, so -0.0
        // and 0.0 hash differently.
        long h = 0xcbf29ce484222325L;
        for (int p = 0; p < partCount(); p++) if (visible(p))
            for (int v = 0; v < geometry(p).count(); v++) {
                for (int a = 0; a < 3; a++) h = (h ^ Float.floatToIntBits(vertex(p, v, a))) * 0x100000001b3L;
                for (int a = 0; a < 2; a++) h = (h ^ Float.floatToIntBits(uv(p, v, a))) * 0x100000001b3L;
                h = (h ^ geometry(p).color(v)) * 0x100000001b3L;
            }
        return h;
    }

    /**
     * A copy, so changing it leaves the rig untouched; its length suits the scene constructor's
     * poses argument directly.
     */
    public static float[] restPoses(Rig rig) { return rig.rest.clone(); }

    public static CasinoPhysicalScene baseline(CasinoPhysicalLayouts.Layout layout, int kind, int phase,
                                               int result, int selection, int[] values, float elapsed,
                                               int duration, int sequence) {
        CasinoPhysicalMesh.Mesh old = new CasinoPhysicalMesh.Mesh();
        // The legacy mesh is read as consecutive groups of four vertices, with three position
        // floats per vertex in xyz.
        CasinoPhysicalMesh.build(old, kind, phase, result, selection, values, elapsed, duration, sequence);
        float[] data = new float[old.count * 8];
        int[] colors = new int[old.count];
        for (int q = 0; q < old.count; q += 4) {
            int a = q * 3, b = a + 3, c = a + 6;
            // Edges a→b and a→c are scaled by the layout's per-axis span before the cross product,
            // so the normal fits the space that normalized maps positions into rather than the raw
            // mesh units.
            float ux = (old.xyz[b] - old.xyz[a]) * layout.span(0);
            float uy = (old.xyz[b + 1] - old.xyz[a + 1]) * layout.span(1);
            float uz = (old.xyz[b + 2] - old.xyz[a + 2]) * layout.span(2);
            float vx = (old.xyz[c] - old.xyz[a]) * layout.span(0);
            float vy = (old.xyz[c + 1] - old.xyz[a + 1]) * layout.span(1);
            float vz = (old.xyz[c + 2] - old.xyz[a + 2]) * layout.span(2);
            float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
            float inv = 1F / (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // A degenerate quad gives a zero or non-finite length, and falls back to a straight-up
            // normal (0, 1, 0) instead of NaN.
            if (!Float.isFinite(inv)) { nx = 0F; ny = 1F; nz = 0F; inv = 1F; }
            for (int v = q; v < q + 4; v++) {
                int i = v * 8;
                for (int axis = 0; axis < 3; axis++) data[i + axis] = layout.normalized(axis, old.xyz[v * 3 + axis]);
                data[i + 3] = nx * inv; data[i + 4] = ny * inv; data[i + 5] = nz * inv;
                // Every legacy vertex samples the same texel centre, column 255 and row 127 of a
                // 256-pixel sheet.
                data[i + 6] = (256F - 0.5F) / 256F; data[i + 7] = (127F + 0.5F) / 256F;
                colors[v] = old.colors[v];
            }
        }
        // A single part with lod 0, zero rest values and null tags; the zero pose in the next line
        // gives an identity transform with all parts visible.
        Rig rig = new Rig(kind, 0, layout, new Geometry[] { new Geometry(data, colors) }, new float[6]);
        return new CasinoPhysicalScene(rig, new float[6]);
    }

    /** Finite primitive-only authoring surface with a hard vertex budget. */
    public static final class Builder {
        /**
         * Room for 256 vertices at first, grown by doubling in vertex.
         */
        private float[] data = new float[8 * 256]; private int[] colors = new int[256];
        private int count; private final float scale;

        public Builder() { this(1F); }

        /** Author in pixel units; all coordinates are uniformly scaled. */
        public Builder(float scale) {
            if (!Float.isFinite(scale) || scale <= 0F) throw new IllegalArgumentException("Uniform component scale");
            this.scale = scale;
        }

        private void vertex(float x, float y, float z, float nx, float ny, float nz, float u, float v, int color) {
            // Checked before growth, so at most 8192 vertices are ever stored; the next vertex
            // throws.
            if (count >= MAX_VERTICES) throw new IllegalStateException("Physical geometry exceeds budget");
            if (count == colors.length) {
                colors = Arrays.copyOf(colors, colors.length * 2);
                // The data array is sized from the colors length just doubled, for example 256 →
                // 512 vertices and 4096 floats, so both arrays keep the same capacity.
                data = Arrays.copyOf(data, colors.length * 8);
            }
            int i = count * 8;
            // Only positions are scaled; normals stay unit length because the scale is uniform and
            // positive.
            data[i] = x * scale; data[i + 1] = y * scale; data[i + 2] = z * scale;
            data[i + 3] = nx; data[i + 4] = ny; data[i + 5] = nz;
            // Pixel coordinates become 0..1 texture coordinates of a 256-pixel sheet.
            data[i + 6] = u / 256F; data[i + 7] = v / 256F; colors[count++] = color;
        }

        /**
         * Returns trimmed copies without resetting count, so a later finish also includes every
         * vertex emitted before.
         */
        public Geometry finish() { return new Geometry(Arrays.copyOf(data, count * 8), Arrays.copyOf(colors, count)); }

        public void quad(float ax, float ay, float az, float bx, float by, float bz,
                         float cx, float cy, float cz, float dx, float dy, float dz,
                         float u, float v, float uw, float vh, int color) {
            float ux = bx - ax, uy = by - ay, uz = bz - az, vx = cx - ax, vy = cy - ay, vz = cz - az;
            float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
            float inv = 1F / (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // Zero-area or NaN corners make inv non-finite, and then the quad emits no vertices at
            // all.
            if (!Float.isFinite(inv)) return;
            nx *= inv; ny *= inv; nz *= inv;
            // Corner a gets (u, v+vh), b gets (u, v), c gets (u+uw, v) and d gets (u+uw, v+vh), so
            // the edge a-d lies at the larger v.
            vertex(ax, ay, az, nx, ny, nz, u, v + vh, color); vertex(bx, by, bz, nx, ny, nz, u, v, color);
            vertex(cx, cy, cz, nx, ny, nz, u + uw, v, color); vertex(dx, dy, dz, nx, ny, nz, u + uw, v + vh, color);
        }

        /** Map a material index to its 32-pixel cell in an 8-column material sheet. */
        public void materialQuad(float ax, float ay, float az, float bx, float by, float bz,
                                 float cx, float cy, float cz, float dx, float dy, float dz,
                                 int material, float width, float height, int color) {
            // Each extent is clamped to 0.5..31.5 pixels from a 0.25 inset. For example, with
            // material 3, scale 1 and width 4, the extent is min(31.5, 64) = 31.5, so u spans
            // 96.25..127.75, inside cell 96..128.
            quad(ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz,
                material % 8 * 32 + .25F, material / 8 * 32 + .25F,
                // UV extent follows the face size, clamped inside the cell.
                Math.min(31.5F, Math.max(.5F, width * 16 * scale)),
                Math.min(31.5F, Math.max(.5F, height * 16 * scale)), color);
        }

        public void box(float x, float y, float z, float w, float h, float d, int material) {
            box(x, y, z, w, h, d, material, -1);
        }

        public void box(float x, float y, float z, float w, float h, float d, int material, int color) {
            // The box is centred on (x, y, z) with full sizes w, h, d; a/b, c/e and f/g are the
            // low and high faces on x, y and z.
            float a = x - w / 2F, b = x + w / 2F, c = y - h / 2F, e = y + h / 2F, f = z - d / 2F, g = z + d / 2F;
            // Winding makes every computed normal point outward; for example, the top face's cross
            // product is (0, w*d, 0), which becomes +Y. Any face whose area is zero is skipped by
            // quad.
            materialQuad(a,e,f, a,e,g, b,e,g, b,e,f, material, w, d, color); materialQuad(a,c,g, a,c,f, b,c,f, b,c,g, material, w, d, color);
            materialQuad(a,c,f, a,e,f, b,e,f, b,c,f, material, w, h, color); materialQuad(b,c,g, b,e,g, a,e,g, a,c,g, material, w, h, color);
            materialQuad(a,c,g, a,e,g, a,e,f, a,c,f, material, d, h, color); materialQuad(b,c,f, b,e,f, b,e,g, b,c,g, material, d, h, color);
        }

        public void ring(float inner, float outer, float bottom, float top, int segments, int material) {
            for (int s = 0; s < segments; s++) {
                // Angles run from +Z toward +X, because x uses sin and z uses cos.
                float a = (float) Math.PI * 2F * s / segments, b = (float) Math.PI * 2F * (s + 1) / segments;
                float sa = (float) Math.sin(a), ca = (float) Math.cos(a), sb = (float) Math.sin(b), cb = (float) Math.cos(b);
                // Top annulus face; its UV height is the arc length at the mean radius, (outer +
                // inner)/2 * (b - a).
                materialQuad(sa * inner, top, ca * inner, sa * outer, top, ca * outer, sb * outer, top, cb * outer, sb * inner, top, cb * inner, material, outer - inner, (outer + inner) * (b - a) / 2F, -1);
                materialQuad(sa * outer, bottom, ca * outer, sb * outer, bottom, cb * outer, sb * outer, top, cb * outer, sa * outer, top, ca * outer, material, outer * (b - a), top - bottom, -1);
                // A zero inner radius would give a zero-area inner wall, so it is not emitted.
                if (inner > 0F) materialQuad(sb * inner, bottom, cb * inner, sa * inner, bottom, ca * inner, sa * inner, top, ca * inner, sb * inner, top, cb * inner, material, inner * (b - a), top - bottom, -1);
            }
        }

        /** Tapered lathe side capped by a thin disc on top. */
        public void cone(float lower, float upper, float bottom, float top, int segments, int material) {
            for (int s = 0; s < segments; s++) {
                float a = (float) Math.PI * 2F * s / segments, b = (float) Math.PI * 2F * (s + 1) / segments;
                float sa = (float) Math.sin(a), ca = (float) Math.cos(a), sb = (float) Math.sin(b), cb = (float) Math.cos(b);
                // In the else branch lower is 0, so the UV width there is 0 and clamps to the
                // 0.5-pixel minimum.
                if (lower != 0F) materialQuad(sa*lower, bottom, ca*lower, sb*lower, bottom, cb*lower, sb*upper, top, cb*upper, sa*upper, top, ca*upper, material, lower * (b - a), top - bottom, -1);
                // With no lower radius the first two corners meet, so the side starts at the top.
                else materialQuad(sb*upper, top, cb*upper, sa*upper, top, ca*upper, sa*lower, bottom, ca*lower, sb*lower, bottom, cb*lower, material, lower * (b - a), top - bottom, -1);
            }
            // The cap is a full disc lifted 0.0001 above top, with a thin outer wall.
            ring(0F, upper, top, top + .0001F, segments, material);
        }

        /** Cylinder along the X axis with end caps in the material's cell. */
        public void cylinderX(float radius, float width, int segments, int material) {
            for (int s = 0; s < segments; s++) {
                float a = (float) Math.PI * 2F * s / segments, b = (float) Math.PI * 2F * (s + 1) / segments;
                float ya = (float) Math.sin(a) * radius, za = (float) Math.cos(a) * radius;
                float yb = (float) Math.sin(b) * radius, zb = (float) Math.cos(b) * radius;
                // Side strip between angles a and b, where y uses sin and z uses cos.
                materialQuad(-width/2F, ya, za, width/2F, ya, za, width/2F, yb, zb, -width/2F, yb, zb, material, width, radius * (b - a), -1);
                // End caps repeat corner c as d to form a triangle from the axis centre. They use
                // a fixed 12-by-12 pixel patch inset 0.5, which ignores radius and scale.
                quad(width/2F, 0F, 0F, width/2F, yb, zb, width/2F, ya, za, width/2F, ya, za, material % 8 * 32 + .5F, material / 8 * 32 + .5F, 12F, 12F, -1);
                quad(-width/2F, 0F, 0F, -width/2F, ya, za, -width/2F, yb, zb, -width/2F, yb, zb, material % 8 * 32 + .5F, material / 8 * 32 + .5F, 12F, 12F, -1);
            }
        }

        /** Flat annular sector quad at height y in the XZ plane. */
        public void wedge(float inner, float outer, float angle0, float angle1, float y, int material, int color) {
            // The same angle convention as ring: x = sin(angle) * radius, z = cos(angle) * radius.
            float a = (float) Math.sin(angle0), b = (float) Math.cos(angle0);
            float c = (float) Math.sin(angle1), d = (float) Math.cos(angle1);
            materialQuad(a*inner, y, b*inner, a*outer, y, b*outer, c*outer, y, d*outer, c*inner, y, d*inner,
                material, outer - inner, (outer + inner) * (angle1 - angle0) / 2F, color);
        }

        /** Lathed annular sector: top, outer and inner walls, and both radial cuts. */
        public void sector(float inner, float outer, float a, float b, float bottom, float top, int material) {
            // The sector is closed on top, on both curved walls and at both radial cuts, but not
            // underneath.
            wedge(inner, outer, a, b, top, material, -1);
            float sa = (float) Math.sin(a), ca = (float) Math.cos(a), sb = (float) Math.sin(b), cb = (float) Math.cos(b);
            materialQuad(sa*outer, bottom, ca*outer, sb*outer, bottom, cb*outer, sb*outer, top, cb*outer, sa*outer, top, ca*outer, material, outer * (b - a), top - bottom, -1);
            materialQuad(sb*inner, bottom, cb*inner, sa*inner, bottom, ca*inner, sa*inner, top, ca*inner, sb*inner, top, cb*inner, material, inner * (b - a), top - bottom, -1);
            // This radial cut face lies at angle a, and the next one at angle b is wound the other
            // way, so the two normals face away from each other.
            materialQuad(sa*inner, bottom, ca*inner, sa*outer, bottom, ca*outer, sa*outer, top, ca*outer, sa*inner, top, ca*inner, material, outer - inner, top - bottom, -1);
            materialQuad(sb*outer, bottom, cb*outer, sb*inner, bottom, cb*inner, sb*inner, top, cb*inner, sb*outer, top, cb*outer, material, outer - inner, top - bottom, -1);
        }
    }
}
