/*
 * Builds procedural rigs for three table kinds and poses them from game state: kind 6 is a pair of
 * dice with a selection chip, kind 5 a four-by-four grid of hinged lids over gem or mine contents,
 * and any other kind three chests. components() builds the geometry once per layout and level of
 * detail and caches it. rig() places one part per geometry use, giving each a tag and a six-float
 * rest pose (x, y, z, then yaw, pitch, roll). sample() starts from the rig's rest poses, lets
 * dice(), ore() or treasure() overwrite or offset slots from phase, values, hints and elapsed
 * time, and returns them with a mask in which a cleared bit k hides part k.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.client.CasinoPhysicalLayouts_neoforge.Layout_neoforge;
import com.obvarex.orecasino.client.CasinoPhysicalScene_neoforge.Builder_neoforge;
import com.obvarex.orecasino.client.CasinoPhysicalScene_neoforge.Geometry_neoforge;
import com.obvarex.orecasino.client.CasinoPhysicalScene_neoforge.Rig_neoforge;
import com.obvarex.orecasino.client.CasinoPhysicalScene_neoforge.Tag_neoforge;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table-specific procedural visual rigs and deterministic animation laws.
 *
 * <p>Geometry components are built once per layout and level of detail and cached.
 * Sampling writes only transform slots and visibility bits on top of the rig's rest poses.</p>
 */
public final class CasinoPhysicalTables_neoforge {
  private static final float PI = (float) Math.PI;
  private static final float TAU = PI * 2.0f;
  /**
   * Keyed by layout object identity, not equality. Each value holds three lazily filled slots, one
   * per clamped level of detail, and is only touched inside the synchronized components().
   */
  private static final Map<Layout_neoforge, Geometry_neoforge[][]> COMPONENTS = new IdentityHashMap<>();

  private CasinoPhysicalTables_neoforge() {}

  private static float clamp(float x) {
    return Math.max(0.0f, Math.min(1.0f, x));
  }

  /**
   * Smoothstep on the clamped input: 0 and 1 map to themselves with zero slope, 0.5 to 0.5, and
   * 0.25 to 0.15625. Every easing below uses it.
   */
  private static float smooth(float x) {
    x = clamp(x);
    return x * x * (3.0f - 2.0f * x);
  }

  private static float mix(float a, float b, float t) {
    return a + (b - a) * t;
  }

  /**
   * Out-of-range indices read as 0, so a short values array acts as if padded with zeros.
   */
  private static int value(int[] v, int i) {
    return i >= 0 && i < v.length ? v[i] : 0;
  }

  /**
   * Unlike value(), this accepts a null array and lets the caller choose the fallback.
   */
  private static int hint(int[] v, int i, int fallback) {
    return v != null && i >= 0 && i < v.length ? v[i] : fallback;
  }

  /**
   * Only 1 to 6 count as a face; 0 or any other value means the face is unknown.
   */
  private static boolean face(int n) {
    return n >= 1 && n <= 6;
  }

  /**
   * Parallel lists: the k-th add() stores part k's geometry, its tag and its rest pose at
   * rest[6k..6k+5], so part index, pose slot and visibility bit stay aligned.
   */
  private static final class Parts_neoforge {
    final List<Geometry_neoforge> geometry = new ArrayList<>();
    final List<Tag_neoforge> tags = new ArrayList<>();
    final List<Float> rest = new ArrayList<>();

    void add(Geometry_neoforge g, int role, int publicId, int row, int index, float x, float y, float z) {
      geometry.add(g);
      tags.add(new Tag_neoforge(role, publicId, row, index, -1, -1));
      // The rest pose is a position with zero yaw, pitch and roll; sampling writes the angles into
      // the last three slots.
      rest.add(x); rest.add(y); rest.add(z); rest.add(0.0f); rest.add(0.0f); rest.add(0.0f);
    }

    Rig_neoforge finish(Layout_neoforge l, int kind, int lod) {
      float[] r = new float[rest.size()];
      for (int i = 0; i < r.length; i++) r[i] = rest.get(i);
      return new Rig_neoforge(kind, lod, l,
          geometry.toArray(new Geometry_neoforge[geometry.size()]), r,
          tags.toArray(new Tag_neoforge[tags.size()]));
    }
  }

  /**
   * Emits a quad, or a triangle when d and e are the same point, facing away from the
   * origin-centred die. The cross product of (c-a) and (d-a) is the normal; dotting it with the
   * sum of the four corners (four times the centroid) shows whether it points outward.
   */
  private static void outward(Builder_neoforge b, float[] a, float[] c, float[] d, float[] e, int material) {
    float ux = c[0]-a[0], uy = c[1]-a[1], uz = c[2]-a[2];
    float vx = d[0]-a[0], vy = d[1]-a[1], vz = d[2]-a[2];
    float dot = (uy*vz-uz*vy)*(a[0]+c[0]+d[0]+e[0])
        + (uz*vx-ux*vz)*(a[1]+c[1]+d[1]+e[1])
        + (ux*vy-uy*vx)*(a[2]+c[2]+d[2]+e[2]);
    // A negative dot means the winding faces inward, so it is reversed: a,c,d,e becomes a,e,d,c,
    // and the triangle a,c,d,d becomes a,d,c,c.
    if (dot < 0.0f) { if (d == e) { float[] q=c; c=d; d=q; e=d; } else { float[] q=c; c=e; e=q; } }
    // Material width and height are the a-to-c and a-to-e edge lengths after any reordering.
    float w = (float) Math.sqrt((c[0]-a[0])*(c[0]-a[0])+(c[1]-a[1])*(c[1]-a[1])+(c[2]-a[2])*(c[2]-a[2]));
    float h = (float) Math.sqrt((e[0]-a[0])*(e[0]-a[0])+(e[1]-a[1])*(e[1]-a[1])+(e[2]-a[2])*(e[2]-a[2]));
    b.materialQuad(a[0],a[1],a[2], c[0],c[1],c[2], d[0],d[1],d[2], e[0],e[1],e[2], material, w, h, -1);
  }

  private static void dieFace(Builder_neoforge b, int n, float ax,float ay,float az, float bx,float by,float bz,
      float cx,float cy,float cz, float dx,float dy,float dz) {
    // Faces 1 to 5 share v 224, with u stepping by 16 (face 1 at 168, face 5 at 232). Face 6 is at
    // u 168, v 240.
    int u = n == 6 ? 168 : 168 + (n - 1) * 16;
    int v = n == 6 ? 240 : 224;
    b.quad(ax,ay,az,bx,by,bz,cx,cy,cz,dx,dy,dz,u,v,16.0f,16.0f,-1);
  }

  private static Geometry_neoforge die(Layout_neoforge l, int lod) {
    Builder_neoforge b = new Builder_neoforge();
    // r is the half edge. At level 0 each face is inset to half-size q: edge 0.155 gives r 0.0775
    // and q 0.067425, leaving a bevel of about 0.01 that the edge and corner pieces fill.
    float r = l.number("dice.edge", 0.155f) / 2.0f;
    float q = lod == 0 ? r - l.number("dice.edge", 0.155f) * 0.065f : r;
    // Opposite faces sum to seven: 1 on +y and 6 on -y, 2 on -z and 5 on +z, 4 on -x and 3 on +x.
    dieFace(b,1,-q,r,-q, -q,r,q, q,r,q, q,r,-q);
    dieFace(b,6,-q,-r,q, -q,-r,-q, q,-r,-q, q,-r,q);
    dieFace(b,2,-q,-q,-r, -q,q,-r, q,q,-r, q,-q,-r);
    dieFace(b,5,q,-q,r, q,q,r, -q,q,r, -q,-q,r);
    dieFace(b,4,-r,-q,q, -r,q,q, -r,q,-q, -r,-q,-q);
    dieFace(b,3,r,-q,-q, r,q,-q, r,q,q, r,-q,q);
    // Above level 0, q equals r, so the six faces already close a plain cube.
    if (lod > 0) return b.finish();
    // Twelve bevel strips, one per cube edge. Each runs along axis from -q to q and joins the face
    // at sa*r on axis a to the face at sb*r on axis c. outward() corrects the winding that the
    // sign choices flip.
    for (int axis = 0; axis < 3; axis++) for (int sa : new int[]{-1,1}) for (int sb : new int[]{-1,1}){
      int a=(axis+1)%3, c=(axis+2)%3; float[] p=new float[3], s=new float[3], t=new float[3], u=new float[3];
      p[axis]=-q; s[axis]=q; t[axis]=q; u[axis]=-q; p[a]=s[a]=sa*r; p[c]=s[c]=sb*q; t[a]=u[a]=sa*q; t[c]=u[c]=sb*r;
      outward(b,p,s,t,u,CasinoPhysicalScene_neoforge.IVORY);
    }
    // Eight corner triangles, each joining the inset corners of the three faces that meet there.
    for (int x : new int[]{-1,1}) for (int y : new int[]{-1,1}) for (int z : new int[]{-1,1}){
      float[] a={x*r,y*q,z*q}, c={x*q,y*r,z*q}, d={x*q,y*q,z*r};
      outward(b,a,c,d,d,CasinoPhysicalScene_neoforge.IVORY);
    }
    return b.finish();
  }

  private static Geometry_neoforge oreLid(Layout_neoforge l, int lod) {
    // The lid spans x from -w/2 to w/2 and z from -w to 0. Its origin therefore lies on the hinge
    // edge, and a pitch rotation swings it open about that edge.
    float w = l.number("ore.tileEdge", 0.168f), t = l.number("ore.lidThickness", 0.012f), s = l.number("uniformScale", 1.0f);
    Builder_neoforge b = new Builder_neoforge();
    // Level 2 draws one slab of six quads, petrol on top and copper below and around. The finer
    // levels build the lid from boxes given as centre, then size.
    if (lod >= 2) {
      float a=-w/2.0f, c=w/2.0f, f=-w, g=0.0f, y=-t/2.0f, z=t/2.0f;
      b.materialQuad(a,z,f,a,z,g,c,z,g,c,z,f,CasinoPhysicalScene_neoforge.PETROL,w,w,-1);
      b.materialQuad(a,y,g,a,y,f,c,y,f,c,y,g,CasinoPhysicalScene_neoforge.COPPER,w,w,-1);
      b.materialQuad(a,y,f,a,z,f,c,z,f,c,y,f,CasinoPhysicalScene_neoforge.COPPER,w,t,-1);
      b.materialQuad(c,y,g,c,z,g,a,z,g,a,y,g,CasinoPhysicalScene_neoforge.COPPER,w,t,-1);
      b.materialQuad(a,y,g,a,z,g,a,z,f,a,y,f,CasinoPhysicalScene_neoforge.COPPER,w,t,-1);
      b.materialQuad(c,y,f,c,z,f,c,z,g,c,y,g,CasinoPhysicalScene_neoforge.COPPER,w,t,-1);
      return b.finish();
    }
    b.box(0.0f, -t/3.0f, -w/2.0f, w, t/3.0f, w, CasinoPhysicalScene_neoforge.COPPER);
    float edge = 0.011f * s;
    b.box(-w/2+edge/2, t/6, -w/2, edge, t*2/3, w, CasinoPhysicalScene_neoforge.COPPER); b.box(w/2-edge/2, t/6, -w/2, edge, t*2/3, w, CasinoPhysicalScene_neoforge.COPPER);
    b.box(0.0f, t/6, -edge/2, w-2*edge, t*2/3, edge, CasinoPhysicalScene_neoforge.COPPER); b.box(0.0f, t/6, -w+edge/2, w-2*edge, t*2/3, edge, CasinoPhysicalScene_neoforge.COPPER);
    b.box(0.0f, 0.001f*s, -w/2, w-0.022f*s, 0.005f*s, w-0.022f*s, CasinoPhysicalScene_neoforge.PETROL);
    // Only level 0 adds the three thin strips and the iron piece near the far edge z = -w.
    if (lod == 0) {
      for (int i = -1; i <= 1; i++) b.box(i*0.026f*s, 0.004f*s, -w/2, 0.008f*s, 0.001f*s, 0.043f*s, CasinoPhysicalScene_neoforge.COPPER);
      b.box(0.0f, 0.0f, -w+0.0065f*s, 0.034f*s, 0.010f*s, 0.013f*s, CasinoPhysicalScene_neoforge.IRON);
    }
    return b.finish();
  }

  /**
   * Two rows of facets, six per row or four at level 2, widen from radius 0.024 at y 0.009 to
   * 0.037 at y 0.035, then narrow to 0.014 at y 0.068. Colours alternate by side parity. Scale
   * comes through the builder, not a layout.
   */
  private static Geometry_neoforge gem(float scale, int lod) {
    Builder_neoforge b = new Builder_neoforge(scale);
    int facets = lod >= 2 ? 4 : 6;
    for (int row=0; row<2; row++) for (int side=0; side<facets; side++) {
      float a=side*TAU/facets, c=(side+1)*TAU/facets;
      float lower = row==0 ? 0.024f : 0.037f, upper = row==0 ? 0.037f : 0.014f;
      float bottom = row==0 ? 0.009f : 0.035f, top = row==0 ? 0.035f : 0.068f;
      int color = side % 2 == 0 ? 0xff55D99D : 0xff36AA7B;
      b.materialQuad((float)Math.sin(a)*lower, bottom, (float)Math.cos(a)*lower,
          (float)Math.sin(c)*lower, bottom, (float)Math.cos(c)*lower,
          (float)Math.sin(c)*upper, top, (float)Math.cos(c)*upper,
          (float)Math.sin(a)*upper, top, (float)Math.cos(a)*upper,
          CasinoPhysicalScene_neoforge.IVORY, lower*TAU/6.0f, top-bottom, color);
      // The upper row also closes the top with a fan: each quad repeats its last corner, so it is
      // a triangle meeting the centre.
      if (row==1) b.quad(0,top,0, (float)Math.sin(a)*upper,top,(float)Math.cos(a)*upper,
          (float)Math.sin(c)*upper,top,(float)Math.cos(c)*upper, (float)Math.sin(c)*upper,top,(float)Math.cos(c)*upper,
          255.5f,127.5f,0,0, 0xff7DE5AE);
    }
    b.ring(0.019f, 0.028f, 0.003f, 0.010f, lod >= 2 ? 4 : 8, CasinoPhysicalScene_neoforge.COPPER);
    return b.finish();
  }

  /**
   * The mine ignores level of detail and reads nothing from a layout beyond the scale it is given.
   */
  private static Geometry_neoforge mine(float scale) {
    Builder_neoforge b = new Builder_neoforge(scale);
    b.box(0, 0.027f, 0, 0.064f, 0.054f, 0.064f, CasinoPhysicalScene_neoforge.IVORY, 0xffB34C38);
    b.box(0, 0.029f, 0, 0.068f, 0.017f, 0.068f, CasinoPhysicalScene_neoforge.IVORY);
    b.box(-0.014f, 0.060f, 0, 0.013f, 0.012f, 0.024f, CasinoPhysicalScene_neoforge.IRON);
    b.box(0.002f, 0.071f, 0, 0.022f, 0.013f, 0.010f, CasinoPhysicalScene_neoforge.CHARCOAL);
    return b.finish();
  }

  private static Geometry_neoforge selectionChip(Layout_neoforge l, int lod) {
    Builder_neoforge b = new Builder_neoforge();
    // uniformScale enters only the fallback radius and height passed to number().
    float scale = l.number("uniformScale", 1.0f),
        r = l.number("dice.optionChipRadius", 0.020f * scale),
        h = l.number("dice.optionChipHeight", 0.008f * scale);
    int sides = lod == 0 ? 8 : lod == 1 ? 6 : 4;
    b.ring(r * 0.65f, r, 0.0f, h, sides, CasinoPhysicalScene_neoforge.COPPER);
    // The inner disc is a cap at most 0.002*scale deep; it starts at 0 when h is smaller than
    // that.
    b.ring(0.0f, r * 0.65f, Math.max(0.0f, h - 0.002f * scale), h, sides, CasinoPhysicalScene_neoforge.PETROL);
    return b.finish();
  }

  private static Geometry_neoforge chestBody(Layout_neoforge l, int lod) {
    // Width runs along x and length along z, with the floor at y 0 and walls t = 0.018*scale
    // thick. Copper bands appear below level 2 and iron studs only at level 0. The copper plate
    // and charcoal piece on the -z side are kept at every level.
    float w=l.number("treasure.width", 0.34f), d=l.number("treasure.length", 0.23f), h=l.number("treasure.bodyHeight", 0.17f),
        s=l.number("treasure.objectScale", 1.0f), t=0.018f*s;
    Builder_neoforge b = new Builder_neoforge();
    b.box(0, t/2, 0, w, t, d, CasinoPhysicalScene_neoforge.WALNUT);                   // floor
    b.box(-w/2+t/2, h/2, 0, t, h, d, CasinoPhysicalScene_neoforge.WALNUT);            // side left
    b.box( w/2-t/2, h/2, 0, t, h, d, CasinoPhysicalScene_neoforge.WALNUT);            // side right
    b.box(0, h/2,-d/2+t/2, w-2*t, h, t, CasinoPhysicalScene_neoforge.WALNUT);         // back
    b.box(0, h/2, d/2-t/2, w-2*t, h, t, CasinoPhysicalScene_neoforge.WALNUT);         // front
    if (lod < 2) for (int side : new int[]{-1,1}) {
      b.box(side*(w/2-0.027f*s), h/2,-d/2-0.002f*s, 0.017f*s, h, 0.006f*s, CasinoPhysicalScene_neoforge.COPPER);
      b.box(side*(w/2-0.027f*s), h/2, d/2+0.002f*s, 0.017f*s, h, 0.006f*s, CasinoPhysicalScene_neoforge.COPPER);
      if (lod == 0) for (int level=0; level<2; level++) b.box(side*(w/2-0.027f*s), 0.028f*s+level*(h-0.056f*s), -d/2-0.006f*s, 0.008f*s, 0.008f*s, 0.006f*s, CasinoPhysicalScene_neoforge.IRON);
    }
    b.box(0, h-0.026f*s, -d/2-0.008f*s, 0.034f*s, 0.043f*s, 0.017f*s, CasinoPhysicalScene_neoforge.COPPER);
    b.box(0, h-0.028f*s, -d/2-0.018f*s, 0.006f*s, 0.015f*s, 0.003f*s, CasinoPhysicalScene_neoforge.CHARCOAL);
    return b.finish();
  }

  private static Geometry_neoforge chestLid(Layout_neoforge l, int lod) {
    float w=l.number("treasure.width", 0.34f), d=l.number("treasure.length", 0.23f), h=l.number("treasure.lidHeight", 0.035f),
        s=l.number("treasure.objectScale", 1.0f);
    Builder_neoforge b = new Builder_neoforge();
    // As with the ore lid, the slab runs from z 0 to -d, so its origin is the hinge and pitch
    // opens it.
    b.box(0, h*0.35f, -d/2, w, h*0.70f, d, CasinoPhysicalScene_neoforge.WALNUT);
    b.box(0, h*0.82f, -d/2, w-0.026f*s, h*0.36f, d-0.026f*s, CasinoPhysicalScene_neoforge.WALNUT);
    if (lod < 2) for (int side : new int[]{-1,1}) b.box(side*(w/2-0.027f*s), h*0.565f, -d/2, 0.020f*s, h*1.13f, d+0.005f*s, CasinoPhysicalScene_neoforge.COPPER);
    b.box(0, h*0.46f, -d-0.004f*s, 0.034f*s, h*0.85f, 0.012f*s, CasinoPhysicalScene_neoforge.COPPER);
    if (lod == 0) { b.box(-w*0.28f, h*0.18f, 0, 0.045f*s, 0.016f*s, 0.021f*s, CasinoPhysicalScene_neoforge.IRON); b.box(w*0.28f, h*0.18f, 0, 0.045f*s, 0.016f*s, 0.021f*s, CasinoPhysicalScene_neoforge.IRON); }
    return b.finish();
  }

  /**
   * Synchronized because COMPONENTS is a plain shared map. lod is clamped to 0..2 first, so lod 5
   * reuses the level-2 entry. The slot is chosen by layout and level alone; kind only selects what
   * gets built when that slot is empty.
   */
  private static synchronized Geometry_neoforge[] components(Layout_neoforge l, int kind, int lod) {
    lod = Math.max(0, Math.min(2, lod));
    Geometry_neoforge[][] all = COMPONENTS.get(l);
    if (all == null) { all = new Geometry_neoforge[3][]; COMPONENTS.put(l, all); }
    Geometry_neoforge[] g = all[lod];
    if (g != null) return g;
    // rig() indexes these arrays by position; for example, g[2] is the mine for kind 5 and the gem
    // for chests.
    if (kind == 6) g = new Geometry_neoforge[]{die(l, lod), selectionChip(l, lod)};
    else if (kind == 5) { float s = l.number("uniformScale", 1.0f); g = new Geometry_neoforge[]{oreLid(l, lod), gem(s, lod), mine(s)}; }
    else { float s = l.number("treasure.objectScale", 1.0f); g = new Geometry_neoforge[]{chestBody(l, lod), chestLid(l, lod), gem(s, lod)}; }
    all[lod] = g;
    return g;
  }

  /**
   * Part order fixes the indices the samplers rely on. Dice are parts 0 and 1 and the chip is part
   * 2. Ore tile i uses lid part 2i and content part 2i+1. Chest i uses body 3i, lid 3i+1 and gem
   * 3i+2.
   */
  public static Rig_neoforge rig(Layout_neoforge l, int kind, int phase, int[] values, int lod) {
    Parts_neoforge p = new Parts_neoforge();
    Geometry_neoforge[] g = components(l, kind, lod);
    if (kind == 6) {
      // A die's public id is its face only when values holds 1..6, otherwise 0. Default centres
      // step 0.42 in x and 0.05 in z per die.
      for (int i=0; i<2; i++) p.add(g[0], 9, face(value(values,i)) ? value(values,i) : 0, 0, i,
          l.anchor("dice.centers."+i,0,0.79f+i*0.42f), l.anchor("dice.centers."+i,1,0.7175f),
          l.anchor("dice.centers."+i,2,0.48f+i*0.05f));
      p.add(g[1], 3, -1, 6, -1, l.anchor("dice.optionAnchors.0",0,1.4875f),
          l.anchor("dice.optionAnchors.0",1,0.64f), l.anchor("dice.optionAnchors.0",2,0.0925f));
    } else if (kind == 5) {
      // Only the low 16 bits count, one per tile. The board is read only in phases 2 and 3, so
      // before then an open tile's identity reads as 0 and a closed one stays -1.
      int open = value(values,0)&0xffff, board = (phase == 2||phase==3)?(value(values,1)&0xffff):0;
      boolean complete = phase == 2 || phase == 3;
      for (int i=0; i<16; i++) {
        boolean publicTile = complete || (open&(1<<i)) != 0;
        int identity = publicTile ? ((board&(1<<i))==0?0:1) : -1;
        // Tiles form a 4-by-4 grid, with column i%4 and row i/4 each stepping 0.198. For example,
        // tile 5 defaults to x 1.099 with hinge z 0.780.
        p.add(g[0],5, identity,0,i, l.anchor("ore.hinges."+i,0,1.297f-(i%4)*0.198f), l.anchor("ore.hinges."+i,1,0.75f), l.anchor("ore.hinges."+i,2,0.978f-(i/4)*0.198f));
        // Content sits 0.084 toward -z from the hinge, half the default 0.168 lid edge, which puts
        // it under the lid centre. Identity 1 gets the mine (g[2]); every other identity gets the
        // gem.
        p.add(g[identity==1?2:1],6, identity,0,i, l.anchor("ore.centers."+i,0,1.297f-(i%4)*0.198f), l.number("ore.socketFloorY",0.682f), l.anchor("ore.centers."+i,2,0.894f-(i/4)*0.198f));
      }
    } else {
      for (int i=0; i<3; i++) {
        // Default bases are at x 1.6, 1.0 and 0.4. The gem rests 0.026*objectScale above its chest
        // base.
        float x=l.anchor("treasure.bases."+i,0,1.6f-i*0.6f), y=l.anchor("treasure.bases."+i,1,0.49f), z=l.anchor("treasure.bases."+i,2,0.5f);
        p.add(g[0],7,-1,9,i,x,y,z);
        p.add(g[1],8,-1,9,i,l.anchor("treasure.hinges."+i,0,x), l.anchor("treasure.hinges."+i,1,0.66f), l.anchor("treasure.hinges."+i,2,0.615f));
        p.add(g[2],6,-1,9,i,x,y+0.026f*l.number("treasure.objectScale",1.0f),z);
      }
    }
    return p.finish(l, kind, lod);
  }

  /**
   * Returns the {pitch, roll} that turns the given face to +y. Face 1 and any invalid value give
   * no rotation.
   */
  private static float[] orientation(int face) {
    switch (face) {
      case 2: return new float[]{PI/2,0};
      case 3: return new float[]{0,PI/2};
      case 4: return new float[]{0,-PI/2};
      case 5: return new float[]{-PI/2,0};
      case 6: return new float[]{PI,0};
      default: return new float[]{0,0};
    }
  }

  /**
   * The expression is the y component of each vertex after pitch and roll. Negating the lowest one
   * gives the lift that keeps the rotated die on the tray. Yaw turns about y, so it cannot change
   * heights. With no rotation, a cube of edge 0.155 yields 0.0775. Starting low at 0 keeps the
   * result non-negative.
   */
  private static float support(Geometry_neoforge g, float pitch, float roll) {
    float sx=(float)Math.sin(pitch), cx=(float)Math.cos(pitch), sz=(float)Math.sin(roll), cz=(float)Math.cos(roll), low=0;
    for(int v=0; v<g.count(); v++) low=Math.min(low, cx*sz*g.coordinate(v,0)+cx*cz*g.coordinate(v,1)-sx*g.coordinate(v,2));
    return -low;
  }

  /**
   * Writes yaw, pitch and roll into slots 3..5, replaces the height in slot 1, and offsets slots 0
   * and 2 from rest. There are three cases. A settle (duration 6 in phase 2) spins whole turns
   * while easing to the target. Any other positive duration is a tumbling toss. Duration 0 just
   * shows the target face when it is known.
   */
  private static void dice(Rig_neoforge rig, float[] poses, int phase, int[] values, float elapsed,
      int duration, int[] hints) {
    Layout_neoforge l = rig.layout;
    float p = duration > 0 ? clamp(elapsed / duration) : 0.0f;
    for (int i=0; i<2; i++) {
      // The hinted starting face falls back to i+1, so die 0 starts on face 1 and die 1 on face 2.
      int at=i*6, old=hint(hints,i,i+1); if (!face(old)) old=i+1; int target=value(values,i);
      boolean known=face(target), settle=duration==6&&phase==2;
      float[] from=orientation(old), to=orientation(known?target:old);
      float drive=duration>0?smooth(p):0, pitch=from[0], roll=from[1], yaw=0.23f+i*0.41f, toss=0;
      if (settle) {
        // The extra 4π pitch and 2π roll are whole turns, so at p=1 the die lands exactly on the
        // target face.
        float t=smooth(p); pitch += PI*4+(to[0]-from[0])*t; roll += PI*2+(to[1]-from[1])*t; yaw += PI*2;
        toss=0.012f*l.number("uniformScale",1)*(float)Math.sin(p*PI);
      } else if (duration>0) {
        // These are whole turns again, so with blend 0 the die ends on the face it started from.
        pitch += TAU*2*drive; roll += TAU*drive; yaw += TAU*drive;
        int authorized=hint(hints,2,-1);
        // hints[2] is the elapsed time at which easing toward a known target begins; a missing
        // hint counts as 0. For example, duration 20, start 10 and elapsed 15 give smooth(0.5) =
        // 0.5.
        float blend=known?smooth((elapsed-Math.max(0,authorized))/Math.max(1,duration-Math.max(0,authorized))):0;
        pitch += (to[0]-from[0])*blend; roll += (to[1]-from[1])*blend;
        // Three bounces of falling height: 1 over p 0..0.48, 0.46 over 0.48..0.78, and 0.16 to the
        // end. So p 0.24 gives 1 and p 0.63 gives 0.46.
        float flight = p<0.48f ? (float)Math.sin(PI*p/0.48f)
            : p<0.78f ? 0.46f*(float)Math.sin(PI*(p-0.48f)/0.30f)
            : 0.16f*(float)Math.sin(PI*(p-0.78f)/0.22f);
        float ceiling = l.number("dice.maxTossCenterY", 0.820f);
        float floor = l.value("dice.tray",1,0.640f), radius = l.number("dice.edge",0.155f) * (float)Math.sqrt(3.0)/2.0f;
        // The height is capped at 0.044*scale, and also so that the die's bounding sphere stays
        // 0.002*scale under the ceiling. Defaults give 0.820 - 0.640 - 0.1342 - 0.002 = 0.0438.
        toss = Math.min(0.044f*l.number("uniformScale",1.0f),
            Math.max(0.0f, ceiling - floor - radius - 0.002f*l.number("uniformScale",1.0f))) * Math.max(0.0f, flight);
      } else if (known) { pitch=to[0]; roll=to[1]; }
      poses[at+3]=yaw; poses[at+4]=pitch; poses[at+5]=roll;
      float floor=l.value("dice.tray",1,0.640f), support=support(rig.geometry(i),pitch,roll), base=floor+support;
      // Height is replaced, not offset: tray height plus support plus toss, never above
      // maxTossCenterY.
      poses[at+1]=Math.min(l.number("dice.maxTossCenterY",0.820f), base+toss);
      // Sideways drift follows sin(pπ), opposite for the two dice, and the depth wobble follows
      // sin(2πp)(1-p). Both vanish at p 0 and 1, so the dice return to their rest x and z.
      float lateral = duration > 0 && !settle
          ? 0.035f * l.number("uniformScale",1.0f) * (float)Math.sin(p * PI) * (i == 0 ? -1 : 1) : 0.0f;
      poses[at] += lateral;
      poses[at+2] += duration > 0 && !settle ? 0.036f * l.number("uniformScale",1.0f)
          * (float)Math.sin(p * TAU) * (1.0f - p) : 0.0f;
    }
  }

  /**
   * Hides the content (bit 2i+1) of every unrevealed tile; lids stay visible. For revealed tiles,
   * ages[i] plus elapsed is eased over 8 units into a lid pitch of up to 0.53π. Age 2 at elapsed 2
   * gives smooth(0.5), a pitch of 0.265π. A missing age means fully open, and the content hop of
   * sin(tπ) returns to rest once the lid is open.
   */
  private static long ore(Rig_neoforge rig, float[] poses, int phase, int[] values, float elapsed,
      int duration, int[] ages) {
    long visible=-1; int mask=value(values,0)&0xffff; boolean complete=phase==2||phase==3;
    for (int i=0; i<16; i++) {
      boolean authorized=complete || (mask&(1<<i))!=0;
      int age=hint(ages,i,authorized?8:-1); float t=authorized?smooth((Math.max(0,age)+Math.max(0,elapsed))/8.0f):0;
      poses[(2*i)*6+4]=t*PI*0.53f;
      if (!authorized) visible &= ~(1L<<(2*i+1));
      else poses[((2*i+1)*6)+1] += 0.008f*rig.layout.number("uniformScale",1)*(float)Math.sin(t*PI);
    }
    return visible;
  }

  /**
   * Returns {x, z} for identity 0, 1 or 2 at shuffle progress 0..1. Three equal steps swap slots 0
   * and 1, then 1 and 2, then 0 and 1, turning [0,1,2] into [2,1,0], so identity k ends in slot
   * 2-k. In a step, a moving chest slides to its lane in the first quarter, crosses in x during
   * the middle half and returns to its base z in the last quarter.
   */
  public static float[] chestPosition(Layout_neoforge l, int identity, float shuffle) {
    int[] slots={0,1,2}; float p=clamp(shuffle)*3; for(int step=0; step<3; step++){
      int a=step==1?1:0,b=a+1; float q=clamp(p-step);
      // The step is still running. Chests outside the swapping pair stay at their base. With
      // shuffle 0.5 and defaults, step 0 is done, so identity 0 is in slot 1; at q 0.5 it sits at
      // x 0.7 in the front lane at z 0.31.
      if(q<1){int slot;for(slot=0;slots[slot]!=identity;slot++){}
        float x=l.anchor("treasure.bases."+slot,0,1.6f-slot*0.6f), z=l.anchor("treasure.bases."+slot,2,0.5f);
        if(slot==a||slot==b){int destination=slot==a?b:a;float lane=l.number(slot==a?"treasure.frontLaneZ":"treasure.backLaneZ",slot==a?0.31f:0.69f);
          float separate=smooth(q/0.25f), cross=smooth((q-0.25f)/0.50f), rejoin=smooth((q-0.75f)/0.25f);
          x=mix(x,l.anchor("treasure.bases."+destination,0,1.6f-destination*0.6f),cross); z=mix(mix(z,lane,separate),z,rejoin);}
        return new float[]{x,z};
      }
      // A finished step applies its swap before the next step is checked.
      int v=slots[a]; slots[a]=slots[b]; slots[b]=v;
    }
    // This is reached only when all three steps have finished, that is, when shuffle is at least
    // 1.
    int slot;for(slot=0;slots[slot]!=identity;slot++){}
    return new float[]{l.anchor("treasure.bases."+slot,0,1.6f-slot*0.6f),l.anchor("treasure.bases."+slot,2,0.5f)};
  }

  /**
   * Moves all three parts of each chest by the offset from the body's rest position to
   * chestPosition(), opens lids, and shows a gem only under an open lid. A duration over 6 is a
   * shuffle run between 15% and 85% of progress. Otherwise the chests sit at their final slots,
   * except at duration 0 in phase 0, which shows the starting layout.
   */
  private static long treasure(Rig_neoforge rig, float[] poses, int phase, int[] values, float elapsed,
      int duration, int[] hints) {
    Layout_neoforge l=rig.layout; long visible=-1; float p=duration>0?clamp(elapsed/duration):1;
    boolean shuffle=duration>6, complete=phase==2;
    float motion=shuffle?smooth((p-0.15f)/0.70f):1;
    int revealed=complete?value(values,0):-1, prior=hint(hints,0,-1);
    // In phase 2 the lid opens over the last six time units, or the whole duration if shorter.
    // Duration 20 at elapsed 17 and duration 4 at elapsed 2 both give smooth(0.5).
    float reveal=complete?smooth((elapsed-Math.max(0,duration-6))/Math.max(1,Math.min(6,duration))):0;
    for(int identity=0; identity<3; identity++) {
      float[] position=duration==0&&phase==0?chestPosition(l,identity,0):chestPosition(l,identity,motion);
      float restX=rig.rest(identity*3,0), restZ=rig.rest(identity*3,2), dx=position[0]-restX, dz=position[1]-restZ;
      // values[0] names a final slot, and identity k ends in slot 2-k. During a shuffle, the chest
      // named in hints[0] starts open and closes over the first 15% of progress.
      int finalSlot=2-identity; float lid=complete&&revealed==finalSlot?reveal:0, old=shuffle&&prior==identity?1-smooth(p/0.15f):0;
      lid=Math.max(lid,old);
      for(int part=identity*3; part<identity*3+3; part++){poses[part*6]+=dx;poses[part*6+2]+=dz;}
      poses[((identity*3+1)*6)+4]=lid*PI*0.53f;
      // The gem rises only when its lid is over 0.05 open and that opening is either the reveal or
      // the closing prior lid. Otherwise bit 3i+2 is cleared.
      if(!(lid<=0.05f)&&(complete&&revealed==finalSlot||!(old<=0.05f))) poses[((identity*3+2)*6)+1]+=0.08f*l.number("treasure.objectScale",1)*smooth(lid);
      else visible&=~(1L<<(identity*3+2));
    }
    return visible;
  }

  /** Samples with the first option selected. */
  public static CasinoPhysicalScene_neoforge sample(Rig_neoforge rig, int phase, int[] values, float elapsed,
      int duration, int[] hints, int[] oreAgeStarts) {
    return sample(rig, phase, 0, values, elapsed, duration, hints, oreAgeStarts);
  }

  /**
   * Dispatches on rig.kind over restPoses(rig). For dice, while a roll runs the chip (part 2,
   * slots 12..14) moves to option anchor 0, 1 or 2, falling back to its rest position. With
   * duration 0 or any other selection, clearing bit 2 hides it.
   */
  public static CasinoPhysicalScene_neoforge sample(Rig_neoforge rig, int phase, int selection,
      int[] values, float elapsed, int duration, int[] hints, int[] oreAgeStarts) {
    float[] poses=CasinoPhysicalScene_neoforge.restPoses(rig); long visible=-1;
    if(rig.kind==6){dice(rig,poses,phase,values,elapsed,duration,hints);
      if(duration>0&&selection>=0&&selection<=2) for(int axis=0; axis<3; axis++)
        poses[12+axis]=rig.layout.anchor("dice.optionAnchors."+selection,axis,rig.rest(2,axis));
      else visible &= ~(1L<<2);}
    else if(rig.kind==5) visible=ore(rig,poses,phase,values,elapsed,duration,oreAgeStarts);
    else visible=treasure(rig,poses,phase,values,elapsed,duration,hints);
    return new CasinoPhysicalScene_neoforge(rig,poses,visible);
  }
}
