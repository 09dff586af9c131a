/*
 * Builds card meshes, assembles them with poker keys and hold markers into rigs, and animates
 * those rigs from game state. card() builds one mesh per layout and card id and caches it. rig()
 * lays out parts in a fixed order with a tag and a six-float rest pose each, so part i's pose
 * starts at i*6. sample() copies those rest poses and rewrites position and angles from phase,
 * elapsed ticks and an optional snapshot of earlier state. It also clears bits in a 64-bit
 * visibility mask, one bit per part. A rig must come from rig() with the same kind before it is
 * sampled, since sample() reads hands, slots and roles back from the tags.
 */
package com.obvarex.orecasino.client;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** Builds and animates physical card geometry for the card tables and the poker machine. */
public final class CasinoPhysicalCards {

  /**
   * Width-to-length ratio of a card; with only a width configured, length defaults to width /
   * 0.70, e.g. 0.115 gives about 0.1643.
   */
  public static final float ASPECT = 0.70f;

  private CasinoPhysicalCards() {
  }

  /**
   * Limits any input to the 0..1 range used for animation progress.
   */
  private static float clamp(float value) {
    return Math.max(0f, Math.min(1f, value));
  }

  /**
   * Smoothstep 3v²−2v³ on the clamped value: 0 and 1 map to themselves and 0.5 to 0.5, with zero
   * slope at both ends so flips and slides ease in and out.
   */
  private static float smooth(float value) {
    value = clamp(value);
    return value * value * (3f - 2f * value);
  }

  /**
   * Reads an int array leniently: an index outside the array yields 0, which callers read as an
   * empty hand or as card 0.
   */
  private static int value(int[] values, int index) {
    return index >= 0 && index < values.length ? values[index] : 0;
  }

  /**
   * Maps anything outside 0..51 to -2; card() draws -2 with the unknown face, and sample()
   * compares ids through this mapping.
   */
  private static int id(int value) {
    return value >= 0 && value < 52 ? value : -2;
  }

  /**
   * A null array or an index at or past the end yields -1, which the snapshot checks in sample()
   * treat as absent.
   */
  private static int hint(int[] hints, int index) {
    return hints != null && index < hints.length ? hints[index] : -1;
  }

  /**
   * Poker machine layouts read poker.width, all others cards.width; the default is 0.115 times
   * uniformScale.
   */
  public static float width(CasinoPhysicalLayouts.Layout layout) {
    return layout.number(layout.kind.equals("poker_machine")
        ? "poker.width" : "cards.width", 0.115f * layout.number("uniformScale", 1f));
  }

  /**
   * The default keeps the ASPECT proportion, so scaling width alone scales length with it.
   */
  public static float length(CasinoPhysicalLayouts.Layout layout) {
    return layout.number(layout.kind.equals("poker_machine")
        ? "poker.length" : "cards.length", width(layout) / ASPECT);
  }

  /**
   * Keyed by layout identity, so two distinct but equal layouts get separate caches; read and
   * filled only inside the synchronized card().
   */
  private static final Map<CasinoPhysicalLayouts.Layout, CasinoPhysicalScene.Geometry[]> CARDS =
      new IdentityHashMap<CasinoPhysicalLayouts.Layout, CasinoPhysicalScene.Geometry[]>();

  /** Cached geometry of one card per layout; ids outside 0..51 share the unknown face in slot 52. */
  public static synchronized CasinoPhysicalScene.Geometry card(
      CasinoPhysicalLayouts.Layout layout, int id) {
    // Any id that id() rejects goes to slot 52, so every unknown or hidden card shares one mesh.
    int key = id(id);
    if (key < 0) key = 52;
    // Each layout gets a 53-slot array on first use, and the slots are filled lazily.
    CasinoPhysicalScene.Geometry[] cached = CARDS.get(layout);
    if (cached == null) {
      cached = new CasinoPhysicalScene.Geometry[53];
      CARDS.put(layout, cached);
    }
    if (cached[key] != null) return cached[key];

    // The card is a thin box centred on the origin: width along x, length along y, thickness along
    // z, with thickness 0.003 at unit scale.
    float width = width(layout), length = length(layout);
    float thickness = 0.003f * layout.number("uniformScale", 1f);
    float left = -width / 2f, right = width / 2f;
    float rear = -length / 2f, front = length / 2f;
    float near = -thickness / 2f, far = thickness / 2f;
    CasinoPhysicalScene.Builder out = new CasinoPhysicalScene.Builder();

    // Four ivory edge quads close the box; the front and rear edges span width by thickness and
    // the side edges span thickness by length.
    out.materialQuad(left, front, near, left, front, far, right, front, far, right, front, near,
        CasinoPhysicalScene.IVORY, width, thickness, -1);
    out.materialQuad(left, rear, far, left, rear, near, right, rear, near, right, rear, far,
        CasinoPhysicalScene.IVORY, width, thickness, -1);
    out.materialQuad(left, rear, far, left, front, far, left, front, near, left, rear, near,
        CasinoPhysicalScene.IVORY, thickness, length, -1);
    out.materialQuad(right, rear, near, right, front, near, right, front, far, right, rear, far,
        CasinoPhysicalScene.IVORY, thickness, length, -1);

    /* Face art comes from a grid of 16x24 cells starting at [1, 130], one row per suit;
       the unknown face sits at 209,130 and the back always uses 223,130. */
    int artU = key == 52 ? 209 : 1 + 16 * (key % 13);
    // Example: id 14 is row 1, column 1, so artU = 1 + 16 = 17 and artV = 130 + 24 = 154; id 52
    // uses 209,130.
    int artV = key == 52 ? 130 : 130 + 24 * (key / 13);
    // The face quad lies on the near side and the back quad on the far side, so turning the card
    // by π in pitch shows the other side.
    out.quad(left, rear, near, left, front, near, right, front, near, right, rear, near,
        artU + 14f, artV, -14f, 20f, -1);
    out.quad(right, rear, far, right, front, far, left, front, far, left, rear, far,
        223f, 130f, -14f, 20f, -1);

    // Caching the result means later calls with the same layout and key return the same geometry
    // object.
    return cached[key] = out.finish();
  }

  /** Collects a rig's parts, tags and rest poses (six floats per part). */
  private static final class Parts {
    final List<CasinoPhysicalScene.Geometry> geometry = new ArrayList<CasinoPhysicalScene.Geometry>();
    final List<CasinoPhysicalScene.Tag> tags = new ArrayList<CasinoPhysicalScene.Tag>();
    final List<Float> rest = new ArrayList<Float>();

    /**
     * The sixth pose float is always 0 here, and sample() never writes that slot.
     */
    void add(CasinoPhysicalScene.Geometry part, CasinoPhysicalScene.Tag tag,
        float x, float y, float z, float yaw, float pitch) {
      geometry.add(part);
      tags.add(tag);
      rest.add(x); rest.add(y); rest.add(z);
      rest.add(yaw); rest.add(pitch);
      rest.add(0f);
    }

    /**
     * Unboxes the rest list into a flat array; the part, tag and pose arrays stay in add order, so
     * index i matches across all three.
     */
    CasinoPhysicalScene.Rig finish(CasinoPhysicalLayouts.Layout layout, int kind, int lod) {
      float[] poses = new float[this.rest.size()];
      for (int i = 0; i < poses.length; i++) poses[i] = this.rest.get(i).floatValue();
      return new CasinoPhysicalScene.Rig(kind, lod, layout,
          geometry.toArray(new CasinoPhysicalScene.Geometry[geometry.size()]), poses,
          tags.toArray(new CasinoPhysicalScene.Tag[tags.size()]));
    }
  }

  public static CasinoPhysicalScene.Rig rig(CasinoPhysicalLayouts.Layout layout, int kind,
      int phase, int selection, int[] cards, int[] shown, int lod) {
    Parts parts = new Parts();

    // Kind 8 is the poker machine: parts 2i and 2i+1 are the current and previous card of slot i,
    // and parts 10 onward alternate key and marker, 20 parts in all.
    if (kind == 8) {
      for (int i = 0; i < 5; i++) {
        // The default centres step 0.134 across the slots, from x = 0.73675 for slot 0 down to
        // 0.20075 for slot 4.
        float x = layout.anchor("poker.centers." + i, 0, 0.73675f - 0.134f * i);
        float y = layout.anchor("poker.centers." + i, 1, 1.12f);
        float z = layout.anchor("poker.centers." + i, 2, 0.155f);
        // In phase 0 the current card always uses the unknown face, whatever the cards array
        // holds.
        int secret = phase == 0 ? -2 : id(value(cards, i));
        int faceFallback = id(hint(shown, i));
        // Both cards of a slot share one pose, so sample() chooses between them only by visibility
        // and pitch.
        parts.add(card(layout, secret), new CasinoPhysicalScene.Tag(
            CasinoPhysicalScene.CARD, secret, 0, i, 16, 20), x, y, z, 0f, 0f);
        parts.add(card(layout, faceFallback), new CasinoPhysicalScene.Tag(
            CasinoPhysicalScene.OLD_CARD, faceFallback, 0, i, 16, 20), x, y, z, 0f, 0f);
      }
      // One key box and one marker box are built and then shared by all five slots.
      float scale = layout.number("uniformScale", 1f);
      CasinoPhysicalScene.Builder keys = new CasinoPhysicalScene.Builder();
      keys.box(0f, 0f, 0f,
          layout.number("poker.keyWidth", 0.09f * scale),
          layout.number("poker.keyHeight", 0.016f * scale),
          layout.number("poker.keyDepth", 0.07f * scale),
          CasinoPhysicalScene.IVORY);
      CasinoPhysicalScene.Geometry keyPart = keys.finish();
      CasinoPhysicalScene.Builder marker = new CasinoPhysicalScene.Builder();
      marker.box(0f, 0f, 0f,
          layout.value("poker.markerSize", 0, 0.07f * scale),
          layout.value("poker.markerSize", 1, 0.008f * scale),
          layout.value("poker.markerSize", 2, 0.004f * scale),
          CasinoPhysicalScene.COPPER);
      CasinoPhysicalScene.Geometry markerPart = marker.finish();
      for (int i = 0; i < 5; i++) {
        parts.add(keyPart, new CasinoPhysicalScene.Tag(
            CasinoPhysicalScene.CONTROL_KEY, -1, 0, i, -1, -1),
            layout.anchor("poker.keys." + i, 0, 0.73675f - 0.134f * i),
            layout.anchor("poker.keys." + i, 1, 1.038f),
            layout.anchor("poker.keys." + i, 2, 0.075f), 0f, 0f);
        parts.add(markerPart, new CasinoPhysicalScene.Tag(
            CasinoPhysicalScene.HOLD_MARKER, -1, 0, i, -1, -1),
            layout.anchor("poker.markerCenters." + i, 0, 0.73675f - 0.134f * i),
            layout.anchor("poker.markerCenters." + i, 1, 1.043f),
            layout.anchor("poker.markerCenters." + i, 2, 0.153f), 0f, 0f);
      }
    } else {
      // Hands hold 3 cards for kind 7 and 11 otherwise; cards[0] and cards[1] are the player and
      // dealer counts.
      int hands = kind == 7 ? 3 : 11;
      for (int hand = 0; hand < 2; hand++) {
        // Counts are clamped to 0..hands, so an out-of-range count cannot place extra parts.
        int count = Math.max(0, Math.min(hands, value(cards, hand)));
        // In phase 1 of kind 2, a dealer showing one card gets a second, concealed card that is
        // drawn face unknown.
        boolean concealed = kind == 2 && phase == 1
            && hand == 1 && count == 1;
        if (concealed) count++;
        float side = width(layout), length = length(layout);
        float span = layout.number("cards.handSpan",
            0.91f * layout.number("uniformScale", 1f));
        float largest = side;
        for (int i = 0; i < count; i++) {
          float diagonal = kind == 7 && i == 2
              ? (float) (Math.PI / 2.0) : kind == 2
              ? (i - 5) * 0.012f : 0f;
          largest = Math.max(largest, side * Math.abs((float) Math.cos(diagonal))
              + length * Math.abs((float) Math.sin(diagonal)));
        }
        // Blackjack spaces eleven slots across the span using the footprint of a card turned 0.06 rad.
        float heldDiagonal = side * (float) Math.cos(0.06f)
            + length * (float) Math.sin(0.06f);
        // At unit scale, kind 2 gives (0.91 − 0.1246) / 10 ≈ 0.0785 between slots; other kinds
        // give (0.91 − 0.1643) / 2 ≈ 0.373.
        float step = kind == 2
            ? (span - heldDiagonal) / 10f : (span - length) / 2f;
        String anchor = hand == 0 ? "cards.playerCenter" : "cards.dealerCenter";
        for (int i = 0; i < count; i++) {
          // Card ids start at index 4, and the dealer block follows the player block: 7..9 for
          // kind 7, 15..25 otherwise.
          int secret = concealed && i == count - 1 ? -2
              : id(value(cards, (kind == 7 ? 4 + hand * 3
              : 4 + hand * 11) + i));
          // Slot 5 for kind 2, or slot 1 otherwise, sits on the anchor x, and earlier slots lie
          // toward larger x.
          float x = layout.anchor(anchor, 0, 1f)
              - (i - (kind == 2 ? 5 : 1)) * step;
          // Each later card sits 0.00025·scale higher, so overlapping cards stack in deal order.
          float y = layout.anchor(anchor, 1, 0.684f)
              + i * 0.00025f * layout.number("uniformScale", 1f);
          float z = layout.anchor(anchor, 2, hand == 0
              ? 0.32f : 0.61f);
          // The third card of kind 7 is turned a quarter turn, and kind 2 fans by 0.012 rad per
          // slot, from −0.06 at slot 0.
          float heading = kind == 7 && i == 2
              ? (float) (Math.PI / 2.0) : kind == 2
              ? (i - 5) * 0.012f : 0f;
          // Table cards rest with a pitch of π/2; the deal and flip code in sample() works
          // relative to this pitch.
          parts.add(card(layout, secret), new CasinoPhysicalScene.Tag(
              CasinoPhysicalScene.CARD, secret, hand, i, 16, 20),
              x, y, z, heading, (float) (Math.PI / 2.0));
        }
      }
      // For kind 2, the dealer's second card gets an unknown-face OLD_CARD twin at the same pose,
      // used for the hole-card turn; if the dealer has fewer than two cards, none is added.
      if (kind == 2) {
        for (int i = 0; i < parts.tags.size(); i++) {
          CasinoPhysicalScene.Tag tag = parts.tags.get(i);
          if (tag.row == 1 && tag.index == 1) {
            // Tags and poses share an index, so part i's rest pose starts at i*6.
            int offset = i * 6;
            parts.add(card(layout, -2), new CasinoPhysicalScene.Tag(
                CasinoPhysicalScene.OLD_CARD, -2, 1, 1, 16, 20),
                parts.rest.get(offset), parts.rest.get(offset + 1), parts.rest.get(offset + 2),
                parts.rest.get(offset + 3), parts.rest.get(offset + 4));
            // Only the first match is copied, so at most one twin is added.
            break;
          }
        }
      }
    }
    return parts.finish(layout, kind, lod);
  }

  public static CasinoPhysicalScene sample(CasinoPhysicalScene.Rig rig, int phase, int selection,
      int[] cards, float elapsed, int total, int[] shown) {
    // Samples with no snapshot, which animates the current state directly.
    return sample(rig, phase, selection, cards, elapsed, total, shown, null);
  }

  /** Pitch of an unheld poker card: it turns face down by its slot's reveal time and then face up again. */
  private static float pokerPitch(int total, int phase, float elapsed, int slot,
      boolean held) {
    // Held cards and phase 2 stay at pitch 0; every other card uses the slot's 4-tick window
    // starting at (slot+1)*4.
    if (held || phase == 2) return 0f;
    float lift = (slot + 1) * 4f;
    // A total of 24 only turns the card up, from π to 0 over its window; e.g. slot 2 turns between
    // ticks 12 and 16.
    if (total == 24) {
      return (float) Math.PI * (1f - smooth((elapsed - lift) / 4f));
    }
    // Other totals first turn down during the previous window, then up: slot 2 goes 0→π over ticks
    // 8–12 and π→0 over 12–16.
    return elapsed < lift ? (float) Math.PI * smooth((elapsed - slot * 4f) / 4f)
        : (float) Math.PI * (1f - smooth((elapsed - lift) / 4f));
  }

  public static CasinoPhysicalScene sample(CasinoPhysicalScene.Rig rig, int phase, int selection,
      int[] cards, float elapsed, int total, int[] shown, int[] details) {
    // Works on a copy of the rest poses; visible starts with every bit set, and each branch only
    // clears bits.
    float[] poses = CasinoPhysicalScene.restPoses(rig);
    long visible = -1L;
    CasinoPhysicalLayouts.Layout layout = rig.layout;
    float scale = layout.number("uniformScale", 1f);

    if (rig.kind == 8) {
      // A total of 24 marks a fresh deal and 28 a draw; any other total leaves every card at its
      // rest pose.
      boolean fresh = total == 24;
      boolean draw = total == 28;
      // A null details array reads as all -1, which keeps paused and resolving false, so the
      // current state is animated as is.
      int oldTotal = hint(details, 0);
      // details holds the snapshot total, the tick it was taken at, and its phase.
      int oldAt = hint(details, 1);
      int oldPhase = hint(details, 2);
      // Paused means phase 4 with a valid dealing snapshot, in which case the earlier animation is
      // continued from the snapshot.
      boolean paused = phase == 4
          && (oldTotal == 24 || oldTotal == 28)
          && oldAt >= 0 && oldPhase >= 1 && oldPhase <= 3;
      for (int i = 0; i < rig.partCount(); i++) {
        CasinoPhysicalScene.Tag tag = rig.tag(i);
        int p = i * 6;
        int slot = tag.index;
        // Bit slot of selection marks a held card; markers show only for held slots outside
        // phase 0, and held keys sit 0.004*scale lower.
        boolean locked = (selection & (1 << slot)) != 0;
        // Markers are hidden for unheld slots and for all slots in phase 0.
        if (tag.role == CasinoPhysicalScene.HOLD_MARKER) {
          if (!locked || phase == 0) {
            visible &= ~(1L << i);
          }
        } else if (tag.role == CasinoPhysicalScene.CONTROL_KEY) {
          if (locked) poses[p + 1] -= 0.004f * scale;
        } else if (paused) {
          // OLD_CARD parts show the outgoing card and CARD parts the incoming one.
          boolean yielding = tag.role == CasinoPhysicalScene.OLD_CARD;
          int current = id(value(cards, slot));
          int old = id(hint(shown, slot));
          // A held or unchanged card needs no swap, so the old copy is hidden and the current one
          // replays the snapshot's motion.
          if (locked || current == old) {
            if (yielding) visible &= ~(1L << i);
            else poses[p + 4] = pokerPitch(oldTotal, oldPhase, elapsed, slot, locked);
          } else {
            // Example: oldAt 10 and elapsed 12 give progress 2 and smooth(0.5) = 0.5, so the old
            // card is halfway from startPitch to π.
            float progress = Math.max(0f, elapsed - oldAt);
            float startPitch = pokerPitch(oldTotal, oldPhase, oldAt, slot, false);
            if (progress < 4f) {
              // For the first 4 ticks after the snapshot the old card finishes turning face down;
              // afterwards the new card turns up over the next 4.
              if (!yielding) visible &= ~(1L << i);
              else poses[p + 4] = startPitch + ((float) Math.PI - startPitch) * smooth(progress / 4f);
            } else if (yielding) {
              visible &= ~(1L << i);
            } else {
              poses[p + 4] = (float) Math.PI
                  * (1f - smooth((progress - 4f) / 4f));
            }
          }
        } else {
          boolean yielding = tag.role == CasinoPhysicalScene.OLD_CARD;
          boolean atLeastOne = total > 0 && (fresh || draw);
          // Held slots and non-dealing totals keep only the current card, at its rest pitch of 0.
          boolean deal = atLeastOne && !locked;
          float start = (slot + 1) * 4f;
          if (!deal) {
            if (yielding) visible &= ~(1L << i);
          } else if (fresh) {
            // On a fresh deal the old copy is hidden and the current card lies face down until its
            // slot's window starts.
            if (yielding) visible &= ~(1L << i);
            else poses[p + 4] = (float) Math.PI
                * (1f - smooth((elapsed - start) / 4f));
          } else if (elapsed < start) {
            // On a draw the old card turns down during slot*4..start and is then replaced; e.g.
            // slot 0 turns down over ticks 0–4 and the new card turns up over 4–8.
            if (!yielding) visible &= ~(1L << i);
            else poses[p + 4] = (float) Math.PI * smooth((elapsed - slot * 4) / 4f);
          } else if (yielding) {
            visible &= ~(1L << i);
          } else {
            poses[p + 4] = (float) Math.PI
                * (1f - smooth((elapsed - start) / 4f));
          }
        }
      }
    } else {
      // Hand counts are clamped the same way rig() clamped them, so they match the parts it built.
      int phc = Math.max(0, Math.min(rig.kind == 7 ? 3 : 11,
          value(cards, 0)));
      int dlc = Math.max(0, Math.min(rig.kind == 7 ? 3 : 11,
          value(cards, 1)));
      // details here holds the snapshot total, tick, phase, and the player and dealer card counts.
      int oldTotal = hint(details, 0);
      int oldAt = hint(details, 1);
      int oldPhase = hint(details, 2);
      int oldCenter = hint(details, 3);
      int oldDealer = hint(details, 4);
      // Resolving replays a snapshot taken during the opening deal (40) or a single-card deal (12
      // or 14) in phase 1 or 2 while phase 3 is drawn.
      boolean resolving = rig.kind == 2
          && phase == 3
          && (oldTotal == 40 || oldTotal == 12
          || oldTotal == 14) && oldAt >= 0
          && oldPhase >= 1 && oldPhase <= 2;
      int renderTotal = resolving ? oldTotal : total;
      int renderPhase = resolving ? oldPhase : phase;
      // This adds the concealed card that rig() inserts when the snapshot dealer showed one card
      // in phase 1.
      int dealerPhysical = oldDealer + (oldPhase == 1
          && oldDealer == 1 ? 1 : 0);
      boolean startsHidden = resolving && oldPhase == 1
          && oldDealer == 1;
      boolean deal0 = rig.kind == 2
          && renderTotal == 40;
      // shown gives the player count, dealer count and phase already on screen; a lone dealer card
      // in phase 1 counts as two, hole card included.
      int shownCenter = Math.max(0, hint(shown, 0));
      int shownDealer = Math.max(0, hint(shown, 1));
      int shownPhase = Math.max(0, hint(shown, 2));
      if (shownPhase == 1 && shownDealer == 1) shownDealer = 2;
      for (int i = 0; i < rig.partCount(); i++) {
        CasinoPhysicalScene.Tag tag = rig.tag(i);
        int p = i * 6;
        int hand = tag.row;
        int index = tag.index;
        boolean oldHole = tag.role == CasinoPhysicalScene.OLD_CARD;
        // The unknown-face twin is drawn only when a concealed hole card must be turned over.
        if (oldHole && !startsHidden) {
          visible &= ~(1L << i);
          continue;
        }
        boolean deal = false;
        boolean flip = false;
        float start = 0f;
        // Cards default to an 8-tick animation, and each branch below sets its own start and
        // duration.
        float stepDuration = 8f;
        if (rig.kind == 7) {
          int order;
          // The first two rounds alternate player and dealer (orders 1–4); the third card is order
          // 5 for the player and order 5 or 6 for the dealer, depending on whether the player
          // drew.
          if (index < 2) order = index * 2 + hand + 1;
          else if (hand == 0) order = 5;
          else order = phc >= 3 ? 6 : 5;
          start = order * 8;
          stepDuration = 6f;
          deal = renderTotal > 0;
        } else if (deal0) {
          // Opening deal alternates player and dealer; extra cards share the time after tick 32.
          int order = index * 2 + hand;
          // The first two rounds start at 0, 8, 16 and 24; extra cards share 8 ticks after 32, so
          // with 4 dealer cards, index 2 starts at 32 and index 3 at 36.
          start = index < 2 ? order * 8
              : 32f + (index - 2) * 8f / Math.max(1, (resolving ? dealerPhysical : dlc) - 2);
          // The duration is capped at 7 and shrinks to fit the remaining total, e.g. start 36 with
          // total 40 gives 4, with at least 1.
          stepDuration = Math.min(7f, Math.max(1f, renderTotal - start));
          deal = true;
        } else if (renderTotal > 0) {
          int shownCount = hand == 0 ? shownCenter : shownDealer;
          // Flip reveals the dealer's second card when the cards on screen still had it hidden and
          // the rendered phase has moved on.
          flip = hand == 1 && index == 1 && shownPhase == 1
              && renderPhase != 1;
          deal = !flip && index >= shownCount;
          // When nothing was on screen yet, only the newest card of the hand whose turn the phase
          // and total indicate is dealt.
          if (shownCount == 0) {
            deal = (hand == 0 && (renderPhase == 1
                || renderPhase == 3 && renderTotal == 12)
                && index == (resolving ? oldCenter : phc) - 1)
                || (hand == 1 && (renderPhase == 2
                || renderPhase == 3 && renderTotal == 14)
                && index == (resolving ? dealerPhysical : dlc) - 1);
          }
          // New cards are staggered 1.25 ticks apart after those already shown, e.g. shownCount 2
          // puts index 3 at 1.25.
          start = deal ? Math.max(0, index - shownCount) * 1.25f : 0f;
          stepDuration = Math.max(4f, renderTotal - start - 1f);
        }
        if (resolving && hand == 1 && index >= dealerPhysical) {
          // Dealer cards beyond the snapshot are dealt after the authorized tick.
          deal = true;
          flip = false;
          // The first extra dealer card starts at the later of the snapshot tick and the deal end
          // (32 after an opening deal), and each further card starts 2 ticks after the previous
          // one.
          start = Math.max(oldAt, renderTotal == 40 ? 32 : renderTotal)
              + (index - dealerPhysical) * 2;
          stepDuration = 6f;
        }
        if (deal) {
          // Progress runs 0..1 over the duration, and a card stays hidden until its start tick.
          float progress = clamp((elapsed - start) / stepDuration);
          if (elapsed < start) visible &= ~(1L << i);
          float sourceX = layout.anchor("cards.shoeExit", 0, 1.535f);
          float sourceY = layout.anchor("cards.shoeExit", 1, 0.774f);
          float sourceZ = layout.anchor("cards.shoeExit", 2, 0.725f);
          // The first quarter lifts the card from the shoe exit toward the clear z, and the last
          // three quarters slide it to its rest pose; at progress 0.25 it sits at the shoe x, y
          // and the clear z.
          float lift = smooth(progress / 0.25f);
          float slide = smooth((progress - 0.25f) / 0.75f);
          float clear = sourceZ - length(layout) * 0.55f - 0.025f * scale;
          poses[p] = sourceX + (poses[p] - sourceX) * slide;
          poses[p + 1] = sourceY + (poses[p + 1] - sourceY) * slide
              + 0.025f * scale * (float) Math.sin(slide * (float) Math.PI);
          poses[p + 2] = (sourceZ + (clear - sourceZ) * lift) * (1f - slide)
              + poses[p + 2] * slide;
          poses[p + 3] = poses[p + 3] * slide
              + 0.18f * (1f - slide) * (float) Math.sin(slide * (float) Math.PI);
          poses[p + 4] -= 0.24f * (float) Math.sin(slide * (float) Math.PI);
        } else if (flip) {
          // The pitch runs from 3π/2 at tick 0 to π/2 at tick renderTotal.
          poses[p + 4] = (float) (Math.PI / 2.0) + (float) Math.PI
              * (1f - smooth(elapsed / Math.max(1, renderTotal)));
        }
        if (startsHidden && hand == 1 && index == 1) {
          // After an opening deal the turn begins at tick 31 or at the snapshot tick if later;
          // e.g. oldAt 20 turns the old card over ticks 31–35 and the revealed card over 35–39.
          float flipStart = Math.max(oldAt, renderTotal == 40 ? 31 : 0);
          /* The old hidden card turns over for four ticks, then the revealed card finishes the turn;
             before the turn starts the old card keeps its rest pose. */
          float local = elapsed - flipStart;
          if (local < 4f) {
            if (!oldHole) visible &= ~(1L << i);
            else if (local >= 0f) {
              poses[p + 4] = (float) (Math.PI / 2.0)
                  + (float) (Math.PI / 2.0) * smooth(local / 4f);
            }
          } else if (oldHole) {
            visible &= ~(1L << i);
          } else {
            poses[p + 4] = (float) (Math.PI / 2.0) * smooth((local - 4f) / 4f);
          }
        }
      }
    }
    // Wraps the rig, the sampled poses and the visibility mask, with one bit per part index.
    return new CasinoPhysicalScene(rig, poses, visible);
  }
}
