/*
 * Holds a posed model made of rigid parts. A Rig_neoforge owns per-part vertex geometry and rest
 * poses; the geometry comes from Builder_neoforge or, through baseline, from the legacy block
 * mesh. Each scene instance turns one pose array into a 3×4 rotate-then-translate matrix per part,
 * plus UV offsets. Callers read posed positions through vertex and shifted texture coordinates
 * through uv, and skip parts whose bit is clear in the visibility mask; signature folds the
 * visible result into one hash. Poses use six floats per part (x, y, z, yaw, pitch, roll), and a
 * part has the same index in the rig, the pose array and every 64-bit mask.
 */
package com.obvarex.orecasino.client;

import java.util.Arrays;

/** A posed physical rig: shared part geometry plus per-part transforms and UV offsets. */
public final class CasinoPhysicalScene_neoforge {
    /**
     * Capped at 64 because visibility and UV-offset selection are 64-bit masks indexed by part;
     * Rig_neoforge rejects rigs with more parts.
     */
    public static final int MAX_PARTS = 64;
    /**
     * Builder_neoforge.vertex enforces this limit per geometry; for a whole rig it is enforced
     * only when the layout has copperline set.
     */
    public static final int MAX_VERTICES = 8192;

    /**
     * Material indices pick a 32-texel tile in materialQuad: the column is index % 8 and the row
     * is index / 8, so RIVETED (14) lands in column 6 of row 1.
     */
    public static final int IVORY = 0;
    public static final int PETROL = 1;
    public static final int CHARCOAL = 2;
    public static final int COPPER = 3;
    public static final int WALNUT = 4;
    public static final int IRON = 5;
    public static final int RIVETED = 14;

    public static final int MECHANISM = 0;
    public static final int CARD = 1;
    public static final int OLD_CARD = 2;
    public static final int HOLD_MARKER = 3;
    public static final int CONTROL_KEY = 4;
    public static final int ORE_LID = 5;
    public static final int ORE_CONTENT = 6;
    public static final int CHEST_BODY = 7;
    public static final int CHEST_LID = 8;
    public static final int DIE = 9;

    /**
     * Immutable vertex store with eight interleaved floats per vertex: position at 0-2, normal at
     * 3-5 and UV at 6-7. Each vertex also has one colour int, and the vertex count is taken from
     * the colour array's length.
     */
    public static final class Geometry_neoforge {
        private final float[] data;
        private final int[] color;

        private Geometry_neoforge(float[] data, int[] color) {
            this.data = data;
            this.color = color;
        }

        public int count() { return color.length; }
        public float coordinate(int vertex, int axis) { return data[vertex * 8 + axis]; }
        public float normal(int vertex, int axis) { return data[vertex * 8 + 3 + axis]; }
        public float uv(int vertex, int axis) { return data[vertex * 8 + 6 + axis]; }
        public int color(int vertex) { return color[vertex]; }
    }

    /**
     * Plain record of per-part integers attached to a rig; the scene only hands it back through
     * tag and never reads its fields.
     */
    public static final class Tag_neoforge {
        public final int role;
        public final int publicId;
        public final int row;
        public final int index;
        public final int frontFace;
        public final int backFace;

        public Tag_neoforge(int role, int publicId, int row, int index, int frontFace, int backFace) {
            this.role = role;
            this.publicId = publicId;
            this.row = row;
            this.index = index;
            this.frontFace = frontFace;
            this.backFace = backFace;
        }
    }
    /** Immutable geometry and rest poses. */
    public static final class Rig_neoforge {
        private final Geometry_neoforge[] parts;
        public final int kind;
        public final int lod;
        public final CasinoPhysicalLayouts_neoforge.Layout_neoforge layout;
        /**
         * Rest poses, six floats per part, in the same layout the scene constructor reads from its
         * pose array; restPoses hands out copies.
         */
        private final float[] rest;
        private final Tag_neoforge[] tags;

        public Rig_neoforge(int kind, int lod, CasinoPhysicalLayouts_neoforge.Layout_neoforge layout,
                Geometry_neoforge[] parts, float[] rest) {
            this(kind, lod, layout, parts, rest, null);
        }

        public Rig_neoforge(int kind, int lod, CasinoPhysicalLayouts_neoforge.Layout_neoforge layout,
                Geometry_neoforge[] parts, float[] rest, Tag_neoforge[] tags) {
            this.kind = kind;
            this.lod = lod;
            this.layout = layout;
            // The arrays are copied so later edits to the caller's arrays do not reach the rig;
            // the Geometry_neoforge objects inside are shared.
            this.parts = parts.clone();
            this.rest = rest.clone();
            // Without tags every slot is null, so tag(part) returns null for every part.
            this.tags = tags == null ? new Tag_neoforge[parts.length] : tags.clone();
            // The rest array must hold exactly six floats per part; for example, 3 parts need 18.
            if (parts.length > MAX_PARTS || rest.length != parts.length * 6) {
                throw new IllegalArgumentException("Physical part budget");
            }
            int count = 0;
            for (Geometry_neoforge geometry : parts) count += geometry.count();
            // The summed vertex budget applies only to layouts with copperline set; other layouts
            // accept any total.
            if (layout.copperline && count > MAX_VERTICES) {
                throw new IllegalArgumentException("Physical vertex budget: " + count);
            }
        }

        public int partCount() { return parts.length; }
        public Geometry_neoforge geometry(int part) { return parts[part]; }
        public float rest(int part, int axis) { return rest[part * 6 + axis]; }
        public Tag_neoforge tag(int part) { return tags[part]; }
    }

    private final Rig_neoforge rig;
    /**
     * Fourteen floats per part: three rows of [r0 r1 r2 t] give the rotated and translated
     * position, then slots 12 and 13 hold the U and V offset.
     */
    private final float[] matrices;
    /**
     * Bit n set means part n is drawn; the -1L passed by the shortest constructor makes every part
     * visible.
     */
    private final long visible;
    /**
     * Only vertices whose stored V is at least this value get the part's UV offset; the default 0
     * covers every vertex with non-negative V.
     */
    private final float uvMinV;

    public CasinoPhysicalScene_neoforge(Rig_neoforge rig, float[] poses) {
        this(rig, poses, -1L, 0L, 0f, 0f);
    }

    public CasinoPhysicalScene_neoforge(Rig_neoforge rig, float[] poses, long visible) {
        this(rig, poses, visible, 0L, 0f, 0f);
    }

    public CasinoPhysicalScene_neoforge(Rig_neoforge rig, float[] poses, long visible, long uvParts,
            float uOffset, float vOffset) {
        this(rig, poses, visible, uvParts, uOffset, vOffset, 0f);
    }

    public CasinoPhysicalScene_neoforge(Rig_neoforge rig, float[] poses, long visible, long uvParts,
            float uOffset, float vOffset, float uvMinV) {
        this(rig, poses, visible, uvParts, uOffset, vOffset, uvMinV, null);
    }

    public CasinoPhysicalScene_neoforge(Rig_neoforge rig, float[] poses, long visible, long uvParts,
            float uOffset, float vOffset, float uvMinV, float[] perPartUv) {
        this.rig = rig;
        this.visible = visible;
        this.uvMinV = uvMinV;
        // Each part's six pose floats are the x, y, z translation and then yaw, pitch and roll in
        // radians, passed straight to Math.cos and Math.sin.
        if (poses.length != rig.partCount() * 6) throw new IllegalArgumentException("Physical pose size");
        if (perPartUv != null && perPartUv.length != rig.partCount() * 2) {
            throw new IllegalArgumentException("Physical UV pose size");
        }
        // New arrays are zero-filled, so a part outside uvParts and without perPartUv keeps a zero
        // UV offset.
        this.matrices = new float[rig.partCount() * 14];

        for (int partIndex = 0; partIndex < rig.partCount(); partIndex++) {
            int source = partIndex * 6;
            int destination = partIndex * 14;
            float yaw = poses[source + 3];
            float pitch = poses[source + 4];
            float roll = poses[source + 5];
            float cY = (float) Math.cos(yaw);
            float sY = (float) Math.sin(yaw);
            float cX = (float) Math.cos(pitch);
            float sX = (float) Math.sin(pitch);
            float cZ = (float) Math.cos(roll);
            float sZ = (float) Math.sin(roll);
            // The 3×3 block equals Ry(yaw)·Rx(pitch)·Rz(roll), so roll applies first, then pitch,
            // then yaw; with all three angles zero it is the identity and the vertex is only
            // translated.
            matrices[destination] = cY * cZ + sY * sX * sZ;
            matrices[destination + 1] = -cY * sZ + sY * sX * cZ;
            matrices[destination + 2] = sY * cX;
            // Each row's fourth slot holds that axis's translation, so vertex() can evaluate a row
            // as a dot product plus an offset.
            matrices[destination + 3] = poses[source];
            matrices[destination + 4] = cX * sZ;
            matrices[destination + 5] = cX * cZ;
            matrices[destination + 6] = -sX;
            matrices[destination + 7] = poses[source + 1];
            matrices[destination + 8] = -sY * cZ + cY * sX * sZ;
            matrices[destination + 9] = sY * sZ + cY * sX * cZ;
            matrices[destination + 10] = cY * cX;
            matrices[destination + 11] = poses[source + 2];
            // The shared offset goes only to parts whose bit is set in uvParts; for example,
            // uvParts 0b101 shifts parts 0 and 2.
            if ((uvParts & (1L << partIndex)) != 0L) {
                matrices[destination + 12] = uOffset;
                matrices[destination + 13] = vOffset;
            }
            // Per-part offsets are added on top of the shared one, for every part and not only the
            // masked ones.
            if (perPartUv != null) {
                matrices[destination + 12] += perPartUv[partIndex * 2];
                matrices[destination + 13] += perPartUv[partIndex * 2 + 1];
            }
            // The finiteness check covers the twelve transform coefficients at slots 0-11, so NaN
            // or infinite angles or translations make the constructor throw.
            for (int coefficient = 0; coefficient < 12; coefficient++) {
                if (!Float.isFinite(matrices[destination + coefficient])) {
                    throw new IllegalArgumentException("Nonfinite physical pose");
                }
            }
        }
    }

    public int partCount() { return rig.partCount(); }
    /**
     * Java takes the shift distance mod 64, so part indices map onto distinct bits only while the
     * rig's 64-part cap holds.
     */
    public boolean visible(int part) { return (visible & (1L << part)) != 0; }
    public Geometry_neoforge geometry(int part) { return rig.geometry(part); }
    public Tag_neoforge tag(int part) { return rig.tag(part); }

    public float matrix(int part, int coefficient) {
        return matrices[part * 14 + coefficient];
    }

    public float uv(int part, int vertex, int axis) {
        Geometry_neoforge geometry = geometry(part);
        // The V test on axis 1 decides for both axes, so U and V are shifted together or not at
        // all. Example: with uvMinV 0.5, a vertex at V 0.25 keeps its UV, while one at V 0.75 gets
        // both offsets added.
        return geometry.uv(vertex, axis)
                + (geometry.uv(vertex, 1) >= uvMinV ? matrices[part * 14 + 12 + axis] : 0f);
    }

    /**
     * Counts only visible parts, so the total matches the vertices that signature walks.
     */
    public int vertexCount() {
        int count = 0;
        for (int part = 0; part < partCount(); part++) if (visible(part)) count += geometry(part).count();
        return count;
    }

    public float vertex(int part, int vertex, int axis) {
        Geometry_neoforge g = geometry(part);
        // Axis selects the matrix row (0 x, 1 y, 2 z) at offset axis*4. Example: with zero angles
        // and translation (1, 0, 0), axis 0 returns the stored x + 1.
        int m = part * 14 + axis * 4;
        return matrices[m] * g.coordinate(vertex, 0)
                + matrices[m + 1] * g.coordinate(vertex, 1)
                + matrices[m + 2] * g.coordinate(vertex, 2)
                + matrices[m + 3];
    }

    /**
     * Folds the posed position, effective UV and colour of each visible vertex, in part and vertex
     * order, into a 64-bit xor-then-multiply hash. The floats enter as raw bits, so -0.0 and 0.0
     * hash differently, and hidden parts contribute nothing whatever their pose.
     */
    public long signature() {
        long hash = 0xcbf29ce484222325L;
        for (int part = 0; part < partCount(); part++) {
            if (!visible(part)) continue;
            for (int vertex = 0; vertex < geometry(part).count(); vertex++) {
                for (int axis = 0; axis < 3; axis++) {
                    hash = (hash ^ Float.floatToIntBits(vertex(part, vertex, axis))) * 0x100000001b3L;
                }
                for (int axis = 0; axis < 2; axis++) {
                    hash = (hash ^ Float.floatToIntBits(uv(part, vertex, axis))) * 0x100000001b3L;
                }
                hash = (hash ^ geometry(part).color(vertex)) * 0x100000001b3L;
            }
        }
        return hash;
    }

    /**
     * Returns a copy, so a caller can edit it into a pose array for the constructor without
     * altering the rig.
     */
    public static float[] restPoses(Rig_neoforge rig) { return rig.rest.clone(); }

    /** Wraps the legacy block mesh as a single-part rig at its rest pose. */
    public static CasinoPhysicalScene_neoforge baseline(CasinoPhysicalLayouts_neoforge.Layout_neoforge layout,
            int kind, int phase, int result, int selection, int[] values, float elapsed, int duration, int sequence) {
        // The legacy mesh stores three floats per vertex in xyz; the loop reads it four vertices
        // at a time, and each run forms one quad.
        CasinoPhysicalMesh_neoforge.Mesh_neoforge old = new CasinoPhysicalMesh_neoforge.Mesh_neoforge();
        CasinoPhysicalMesh_neoforge.build(old, kind, phase, result, selection, values, elapsed, duration, sequence);
        float[] data = new float[old.count * 8];
        int[] colors = new int[old.count];
        for (int quad = 0; quad < old.count; quad += 4) {
            int p = quad * 3;
            // The edge vectors are scaled by the layout's per-axis span before the cross product,
            // so the normal follows the stretched shape rather than the raw mesh coordinates.
            float ux = (old.xyz[p + 3] - old.xyz[p]) * layout.span(0);
            float uy = (old.xyz[p + 4] - old.xyz[p + 1]) * layout.span(1);
            float uz = (old.xyz[p + 5] - old.xyz[p + 2]) * layout.span(2);
            float vx = (old.xyz[p + 6] - old.xyz[p]) * layout.span(0);
            float vy = (old.xyz[p + 7] - old.xyz[p + 1]) * layout.span(1);
            float vz = (old.xyz[p + 8] - old.xyz[p + 2]) * layout.span(2);
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float len = 1f / (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // Unlike Builder_neoforge.quad, a zero-area quad is kept and given an upward normal
            // instead of being dropped.
            if (!Float.isFinite(len)) { nx = 0f; ny = 1f; nz = 0f; len = 1f; }
            for (int vertex = quad; vertex < quad + 4; vertex++) {
                int d = vertex * 8;
                for (int axis = 0; axis < 3; axis++) {
                    // Positions go through the layout's per-axis normalized mapping, while the
                    // normals come from the span-scaled edges.
                    data[d + axis] = layout.normalized(axis, old.xyz[vertex * 3 + axis]);
                }
                data[d + 3] = nx * len;
                data[d + 4] = ny * len;
                data[d + 5] = nz * len;
                // Every vertex samples one fixed texel.
                data[d + 6] = 255.5f / 256f;
                data[d + 7] = 127.5f / 256f;
                colors[vertex] = old.colors[vertex];
            }
        }
        // One part at lod 0 with an all-zero rest pose; the scene's zero pose yields an identity
        // matrix, all parts visible and no UV offset.
        Rig_neoforge rig = new Rig_neoforge(kind, 0, layout, new Geometry_neoforge[] { new Geometry_neoforge(data, colors) }, new float[6]);
        return new CasinoPhysicalScene_neoforge(rig, new float[6]);
    }

    /** Every generated component is baked with a validated uniform scale. */
    public static final class Builder_neoforge {
        /**
         * Capacity starts at 256 vertices and doubles on demand; count is the number of vertices
         * written so far.
         */
        private float[] data = new float[256 * 8];
        private int[] colors = new int[256];
        private int count;
        /**
         * Scales the positions in vertex and the texel span in materialQuad, but not normals or
         * the explicit UVs given to quad.
         */
        private final float scale;

        public Builder_neoforge() { this(1f); }

        public Builder_neoforge(float scale) {
            if (!Float.isFinite(scale) || scale <= 0f) throw new IllegalArgumentException("Uniform component scale");
            this.scale = scale;
        }

        private void vertex(float x, float y, float z, float nx, float ny, float nz,
                float u, float v, int color) {
            // The budget check runs before growing, so the 8193rd vertex throws and the arrays
            // stop at 8192 entries (256 doubled five times).
            if (count >= MAX_VERTICES) throw new IllegalStateException("Physical geometry exceeds budget");
            if (count == colors.length) {
                colors = Arrays.copyOf(colors, colors.length * 2);
                // The data array is resized from the already doubled colour length, keeping eight
                // floats per colour slot.
                data = Arrays.copyOf(data, colors.length * 8);
            }
            int d = count * 8;
            data[d] = x * scale; data[d + 1] = y * scale; data[d + 2] = z * scale;
            data[d + 3] = nx; data[d + 4] = ny; data[d + 5] = nz;
            // UV arguments are texels in a 256-texel atlas and are stored as fractions; for
            // example, 96.25 becomes about 0.376.
            data[d + 6] = u / 256f; data[d + 7] = v / 256f;
            colors[count++] = color;
        }

        /**
         * Trims both arrays to the written count, so vertices added to the builder afterwards do
         * not reach the returned geometry.
         */
        public Geometry_neoforge finish() { return new Geometry_neoforge(Arrays.copyOf(data, count * 8), Arrays.copyOf(colors, count)); }

        public void quad(float ax, float ay, float az, float bx, float by, float bz,
                float cx, float cy, float cz, float dx, float dy, float dz,
                float u, float v, float uw, float vh, int color) {
            // Emits four vertices that share one flat normal from (b−a)×(c−a), so the winding
            // a→b→c decides which side faces out and d does not affect the normal. The UVs map a
            // to (u, v+vh), b to (u, v), c to (u+uw, v) and d to (u+uw, v+vh).
            float ux = bx - ax, uy = by - ay, uz = bz - az;
            float vx = cx - ax, vy = cy - ay, vz = cz - az;
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float len = 1f / (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // A zero-length cross product (a, b and c coincident or collinear) gives an infinite
            // reciprocal, and the whole quad is skipped with no vertices emitted.
            if (!Float.isFinite(len)) return;
            nx *= len; ny *= len; nz *= len;
            vertex(ax, ay, az, nx, ny, nz, u, v + vh, color);
            vertex(bx, by, bz, nx, ny, nz, u, v, color);
            vertex(cx, cy, cz, nx, ny, nz, u + uw, v, color);
            vertex(dx, dy, dz, nx, ny, nz, u + uw, v + vh, color);
        }

        public void materialQuad(float ax, float ay, float az, float bx, float by, float bz,
                float cx, float cy, float cz, float dx, float dy, float dz,
                int material, float width, float height, int color) {
            // Materials are 32-texel tiles, eight per row; the UV span is clamped inside the tile.
            quad(ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz,
                    material % 8 * 32f + .25f, material / 8 * 32f + .25f,
                    Math.min(31.5f, Math.max(.5f, width * 16f * scale)),
                    Math.min(31.5f, Math.max(.5f, height * 16f * scale)), color);
        }

        public void box(float x, float y, float z, float width, float height, float depth, int material) {
            // Uses colour 0xffffffff for every face.
            box(x, y, z, width, height, depth, material, 0xffffffff);
        }

        public void box(float x, float y, float z, float width, float height, float depth, int material, int color) {
            // Builds six faces of an axis-aligned box centred on (x, y, z), top and bottom first.
            // Each face's texel span follows its own pair of edges: the top uses width and depth,
            // the end faces depth and height.
            float x0 = x - width * .5f, x1 = x + width * .5f;
            float y0 = y - height * .5f, y1 = y + height * .5f;
            float z0 = z - depth * .5f, z1 = z + depth * .5f;
            materialQuad(x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, material, width, depth, color);
            materialQuad(x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, material, width, depth, color);
            materialQuad(x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, material, width, height, color);
            materialQuad(x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, material, width, height, color);
            materialQuad(x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, material, depth, height, color);
            materialQuad(x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, material, depth, height, color);
        }

        public void ring(float inner, float outer, float yLow, float yHigh, int sides, int material) {
            // Angle 0 points along +Z (sin gives x, cos gives z). Each of the sides segments gets
            // a top annulus at yHigh, an outer wall and, when inner is above 0, an inner wall. No
            // bottom face is made, and sides 0 or less emits nothing.
            for (int s = 0; s < sides; s++) {
                float a0 = s * (float) Math.PI * 2f / sides;
                float a1 = (s + 1) * (float) Math.PI * 2f / sides;
                float s0 = (float) Math.sin(a0), c0 = (float) Math.cos(a0);
                float s1 = (float) Math.sin(a1), c1 = (float) Math.cos(a1);
                // The top face's span uses the mean arc length (outer+inner)/2 × step angle; for
                // example, radii 1 and 3 with 4 sides give 2 × π/2 ≈ 3.14 units.
                materialQuad(s0 * inner, yHigh, c0 * inner, s0 * outer, yHigh, c0 * outer,
                        s1 * outer, yHigh, c1 * outer, s1 * inner, yHigh, c1 * inner, material,
                        outer - inner, (outer + inner) * (a1 - a0) * .5f, 0xffffffff);
                materialQuad(s0 * outer, yLow, c0 * outer, s1 * outer, yLow, c1 * outer,
                        s1 * outer, yHigh, c1 * outer, s0 * outer, yHigh, c0 * outer, material,
                        outer * (a1 - a0), yHigh - yLow, 0xffffffff);
                if (inner > 0f) materialQuad(s1 * inner, yLow, c1 * inner, s0 * inner, yLow, c0 * inner,
                        s0 * inner, yHigh, c0 * inner, s1 * inner, yHigh, c1 * inner,
                        material, inner * (a1 - a0), yHigh - yLow, 0xffffffff);
            }
        }

        public void cone(float lower, float upper, float yLow, float yHigh, int sides, int material) {
            // Side walls run from radius lower at yLow to radius upper at yHigh; the ring call
            // below adds a top cap, but no bottom cap is made.
            for (int s = 0; s < sides; s++) {
                float a0 = s * (float) Math.PI * 2f / sides;
                float a1 = (s + 1) * (float) Math.PI * 2f / sides;
                float s0 = (float) Math.sin(a0), c0 = (float) Math.cos(a0);
                float s1 = (float) Math.sin(a1), c1 = (float) Math.cos(a1);
                if (lower != 0f) materialQuad(s0 * lower, yLow, c0 * lower, s1 * lower, yLow, c1 * lower,
                        s1 * upper, yHigh, c1 * upper, s0 * upper, yHigh, c0 * upper,
                        material, lower * (a1 - a0), yHigh - yLow, 0xffffffff);
                // With no bottom radius the first two corners meet, so the side starts at the top.
                else materialQuad(s1 * upper, yHigh, c1 * upper, s0 * upper, yHigh, c0 * upper,
                        s0 * lower, yLow, c0 * lower, s1 * lower, yLow, c1 * lower,
                        material, lower * (a1 - a0), yHigh - yLow, 0xffffffff);
            }
            // This ring with zero inner radius acts as the top cap, lifted 0.0001 above yHigh. Its
            // top quads are wedges whose first and last corners meet at the centre, and it also
            // adds a sliver outer wall.
            ring(0f, upper, yHigh, yHigh + .0001f, sides, material);
        }
        /** Cylinder along the X axis with end caps. */
        public void cylinderX(float yRadius, float length, int sides, int material) {
            for (int s = 0; s < sides; s++) {
                float a0 = s * (float) Math.PI * 2f / sides;
                float a1 = (s + 1) * (float) Math.PI * 2f / sides;
                float y0 = (float) Math.sin(a0) * yRadius, z0 = (float) Math.cos(a0) * yRadius;
                float y1 = (float) Math.sin(a1) * yRadius, z1 = (float) Math.cos(a1) * yRadius;
                // The side quads span −length/2 to +length/2 around the origin, with the radius in
                // the Y–Z plane.
                materialQuad(-length * .5f, y0, z0, length * .5f, y0, z0,
                        length * .5f, y1, z1, -length * .5f, y1, z1,
                        material, length, yRadius * (a1 - a0), 0xffffffff);
                // Each cap is a triangle written as a quad whose last two corners coincide,
                // fanning out from the axis. The two caps list their rim corners in opposite
                // orders, so their normals point outward along +X and −X. Cap UVs use a fixed
                // 12×12-texel square, 0.5 into the material tile, whatever the radius or scale.
                quad(length * .5f, 0f, 0f, length * .5f, y1, z1, length * .5f, y0, z0,
                        length * .5f, y0, z0, material % 8 * 32f + .5f, material / 8 * 32f + .5f, 12f, 12f, 0xffffffff);
                quad(-length * .5f, 0f, 0f, -length * .5f, y0, z0, -length * .5f, y1, z1,
                        -length * .5f, y1, z1, material % 8 * 32f + .5f, material / 8 * 32f + .5f, 12f, 12f, 0xffffffff);
            }
        }

        /** Flat annular wedge at height y between two angles. */
        public void wedge(float inner, float outer, float a0, float a1, float y, int material, int c) {
            float s0 = (float) Math.sin(a0), c0 = (float) Math.cos(a0);
            float s1 = (float) Math.sin(a1), c1 = (float) Math.cos(a1);
            // Unlike the other shapes, this face takes its colour from c; it runs from angle a0 to
            // a1 with the same mean-arc texel span as ring's top face.
            materialQuad(s0 * inner, y, c0 * inner, s0 * outer, y, c0 * outer,
                    s1 * outer, y, c1 * outer, s1 * inner, y, c1 * inner,
                    material, outer - inner, (outer + inner) * (a1 - a0) * .5f, c);
        }

        public void sector(float inner, float outer, float a0, float a1, float yLow, float yHigh, int material) {
            // Closed annular sector: the top wedge, outer and inner walls, and radial end walls at
            // a0 and a1, but no bottom. With inner 0 all corners of the inner wall sit on the
            // axis, so quad drops it.
            wedge(inner, outer, a0, a1, yHigh, material, 0xffffffff);
            float s0 = (float) Math.sin(a0), c0 = (float) Math.cos(a0);
            float s1 = (float) Math.sin(a1), c1 = (float) Math.cos(a1);
            materialQuad(s0 * outer, yLow, c0 * outer, s1 * outer, yLow, c1 * outer,
                    s1 * outer, yHigh, c1 * outer, s0 * outer, yHigh, c0 * outer,
                    material, outer * (a1 - a0), yHigh - yLow, 0xffffffff);
            materialQuad(s1 * inner, yLow, c1 * inner, s0 * inner, yLow, c0 * inner,
                    s0 * inner, yHigh, c0 * inner, s1 * inner, yHigh, c1 * inner,
                    material, inner * (a1 - a0), yHigh - yLow, 0xffffffff);
            materialQuad(s0 * inner, yLow, c0 * inner, s0 * outer, yLow, c0 * outer,
                    s0 * outer, yHigh, c0 * outer, s0 * inner, yHigh, c0 * inner,
                    material, outer - inner, yHigh - yLow, 0xffffffff);
            materialQuad(s1 * outer, yLow, c1 * outer, s1 * inner, yLow, c1 * inner,
                    s1 * inner, yHigh, c1 * inner, s1 * outer, yHigh, c1 * outer,
                    material, outer - inner, yHigh - yLow, 0xffffffff);
        }
    }
}
