/*
 * Builds and animates the physical playing cards on the casino tables. card() makes one thin box
 * mesh per layout and card id and caches it per layout instance. rig() places card, key and marker
 * parts at their rest poses for a table kind. sample() turns a rig plus the phase, values and
 * elapsed time into per-part poses and a visibility bit mask. Kind 8 is a five-card poker machine
 * with hold keys and markers; other kinds have a player row and a dealer row dealt from a shoe.
 * Part order in the tags must match the six-float pose blocks (x, y, z, yaw, pitch, trailing zero)
 * used by both rig() and sample().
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

public final class CasinoPhysicalCards_neoforge {
    /**
     * Card width divided by card length, so a default width of .115 gives a length of about .164.
     */
    public static final float ASPECT = 0.7f;

    private static final float PI = (float) Math.PI;
    /**
     * Keyed by layout identity rather than equals; each array has 53 slots, ids 0..51 plus the
     * shared back at 52, and is only touched inside the synchronized card().
     */
    private static final Map<Layout_neoforge, Geometry_neoforge[]> CARDS =
            new IdentityHashMap<>();

    private CasinoPhysicalCards_neoforge() {}

    private static float clamp(float x) {
        return Math.max(0f, Math.min(1f, x));
    }

    /**
     * Cubic smoothstep on the clamped input: 0 at or below 0, 1 at or above 1, and 0.5 at 0.5.
     */
    private static float smooth(float x) {
        x = clamp(x);
        return x * x * (3f - 2f * x);
    }

    /**
     * An index past either end reads as 0, so a short values array means zero cards or card id 0.
     */
    private static int value(int[] a, int i) {
        return i >= 0 && i < a.length ? a[i] : 0;
    }

    private static int id(int value) {
        // Values outside 0..51 map to the hidden card id -2.
        return value >= 0 && value < 52 ? value : -2;
    }

    /**
     * A null or too-short array yields -1, which callers treat as absent.
     */
    private static int hint(int[] hints, int i) {
        return hints != null && i < hints.length ? hints[i] : -1;
    }

    /**
     * The poker machine reads its own width key; the default scales .115 by the layout's
     * uniformScale.
     */
    public static float width(Layout_neoforge l) {
        return l.number(l.kind.equals("poker_machine") ? "poker.width" : "cards.width",
                .115f * l.number("uniformScale", 1f));
    }

    /**
     * Defaults to width / ASPECT, so an unconfigured card keeps the 0.7 ratio at any scale.
     */
    public static float length(Layout_neoforge l) {
        return l.number(l.kind.equals("poker_machine") ? "poker.length" : "cards.length",
                width(l) / ASPECT);
    }

    /**
     * Negative and out-of-range ids share slot 52, so every hidden card in a layout reuses one
     * mesh; the lock guards the shared cache.
     */
    public static synchronized Geometry_neoforge card(Layout_neoforge l, int publicId) {
        int key = id(publicId);
        if (key < 0) key = 52;
        Geometry_neoforge[] cached = CARDS.get(l);
        if (cached == null) {
            cached = new Geometry_neoforge[53];
            CARDS.put(l, cached);
        }
        if (cached[key] != null) return cached[key];
        float w = width(l);
        float h = length(l);
        // Card thickness, .003 at scale 1; f and g are the two broad faces along z.
        float t = .003f * l.number("uniformScale", 1f);
        float a = -w / 2f;
        float b = w / 2f;
        float c = -h / 2f;
        float d = h / 2f;
        float f = -t / 2f;
        float g = t / 2f;
        Builder_neoforge out = new Builder_neoforge();
        // Card edges.
        out.materialQuad(a, d, f, a, d, g, b, d, g, b, d, f, CasinoPhysicalScene_neoforge.IVORY, w, t, -1);
        out.materialQuad(a, c, g, a, c, f, b, c, f, b, c, g, CasinoPhysicalScene_neoforge.IVORY, w, t, -1);
        out.materialQuad(a, c, g, a, d, g, a, d, f, a, c, f, CasinoPhysicalScene_neoforge.IVORY, t, h, -1);
        out.materialQuad(b, c, f, b, d, f, b, d, g, b, c, g, CasinoPhysicalScene_neoforge.IVORY, t, h, -1);
        // Face cells are 16 wide in 13 columns, with rows 24 apart from 128; e.g. key 14 gives u =
        // 17 and v = 154, while the back id uses 209, 130.
        int u = key == 52 ? 209 : (key % 13) * 16 + 1;
        int v = key == 52 ? 130 : 128 + (key / 13) * 24 + 2;
        // Face uses the card's atlas cell, the back uses the shared back cell.
        out.quad(a, c, f, a, d, f, b, d, f, b, c, f, u + 14f, v, -14f, 20f,
                -1);
        // The back quad sits on the +z face with its winding reversed, so the front and back face
        // opposite ways.
        out.quad(b, c, g, b, d, g, a, d, g, a, c, g, 223f, 130f, -14f, 20f,
                -1);
        return cached[key] = out.finish();
    }

    /**
     * Parallel lists; rest holds six floats per part, so part i's pose starts at i * 6, which the
     * dealer-twin lookup in rig() depends on.
     */
    private static final class Parts_neoforge {
        final List<Geometry_neoforge> geometry = new ArrayList<>();
        final List<Tag_neoforge> tags = new ArrayList<>();
        final List<Float> rest = new ArrayList<>();

        void add(Geometry_neoforge g, Tag_neoforge tag, float x, float y, float z,
                 float yaw, float pitch) {
            geometry.add(g); tags.add(tag);
            rest.add(x); rest.add(y); rest.add(z); rest.add(yaw); rest.add(pitch); rest.add(0f);
        }

        /**
         * Unboxes the pose floats into the flat array the rig stores as its rest poses.
         */
        Rig_neoforge finish(Layout_neoforge l, int kind, int lod) {
            float[] a = new float[rest.size()];
            for (int i = 0; i < a.length; i++) a[i] = rest.get(i);
            return new Rig_neoforge(kind, lod, l, geometry.toArray(new Geometry_neoforge[0]),
                    a, tags.toArray(new Tag_neoforge[0]));
        }
    }

    /**
     * Only kind 8 gets the poker layout; every other kind gets two card rows, with kind 7 capped
     * at 3 cards per row and kind 2 adding a dealer twin.
     */
    public static Rig_neoforge rig(Layout_neoforge l, int kind, int phase,
            int selection, int[] values, int[] hints, int lod) {
        Parts_neoforge p = new Parts_neoforge();
        if (kind == 8) {
            for (int i = 0; i < 5; i++) {
                // Default slots step .134 along x, from .73675 for i = 0 down to .19875 for i = 4.
                float x = l.anchor("poker.centers." + i, 0, .73675f - .134f * i);
                float y = l.anchor("poker.centers." + i, 1, 1.12f);
                float z = l.anchor("poker.centers." + i, 2, .155f);
                // In phase 0 every slot shows the back; old cards come from hints and may also be
                // backs.
                int current = phase == 0 ? -2 : id(value(values, i));
                int old = id(hint(hints, i));
                // The current and old card share one pose; sample() hides one of the two at any
                // time.
                p.add(card(l, current), new Tag_neoforge(CasinoPhysicalScene_neoforge.CARD, current, 0, i, 16, 20), x, y, z, 0, 0);
                p.add(card(l, old), new Tag_neoforge(CasinoPhysicalScene_neoforge.OLD_CARD, old, 0, i, 16, 20), x, y, z, 0, 0);
            }
            float scale = l.number("uniformScale", 1f);
            Builder_neoforge key = new Builder_neoforge();
            // One key mesh and one marker mesh are built and shared by all five slots.
            key.box(0, 0, 0, l.number("poker.keyWidth", .090f * scale), l.number("poker.keyHeight", .016f * scale),
                    l.number("poker.keyDepth", .070f * scale), CasinoPhysicalScene_neoforge.IVORY);
            Geometry_neoforge keys = key.finish();
            Builder_neoforge marker = new Builder_neoforge();
            marker.box(0, 0, 0, l.value("poker.markerSize", 0, .070f * scale),
                    l.value("poker.markerSize", 1, .008f * scale),
                    l.value("poker.markerSize", 2, .004f * scale), CasinoPhysicalScene_neoforge.COPPER);
            Geometry_neoforge markers = marker.finish();
            for (int i = 0; i < 5; i++) {
                p.add(keys, new Tag_neoforge(CasinoPhysicalScene_neoforge.CONTROL_KEY, -1, 0, i, -1, -1),
                        l.anchor("poker.keys." + i, 0, .73675f - .134f * i),
                        l.anchor("poker.keys." + i, 1, 1.038f),
                        l.anchor("poker.keys." + i, 2, .075f), 0, 0);
                p.add(markers, new Tag_neoforge(CasinoPhysicalScene_neoforge.HOLD_MARKER, -1, 0, i, -1, -1),
                        l.anchor("poker.markerCenters." + i, 0, .73675f - .134f * i),
                        l.anchor("poker.markerCenters." + i, 1, 1.043f),
                        l.anchor("poker.markerCenters." + i, 2, .153f), 0, 0);
            }
        } else {
            for (int row = 0; row < 2; row++) {
                // Count comes from values[0] for the player and values[1] for the dealer, clamped
                // to 0..3 for kind 7 or 0..11 otherwise.
                int count = Math.max(0, Math.min(kind == 7 ? 3 : 11, value(values, row)));
                // In kind 2 phase 1 a lone dealer card gets an extra hidden card appended as its
                // hole card.
                boolean hole = kind == 2
                        && phase == 1 && row == 1 && count == 1;
                if (hole) count++;
                float w = width(l);
                float span = l.number("cards.handSpan", .91f * l.number("uniformScale", 1f));
                float widest = w;
                for (int i = 0; i < count; i++) {
                    float fan = kind == 7 && i == 2 ? PI / 2f :
                            kind == 2 ? (i - 5) * .012f : 0f;
                    widest = Math.max(widest, w * Math.abs((float) Math.cos(fan)) +
                            length(l) * Math.abs((float) Math.sin(fan)));
                }
                // Footprint of a card yawed by .06; at scale 1 it is about .1246, giving kind 2 a
                // spacing of (.91 - .1246) / 10, about .0785.
                float fixedWidth = w * (float) Math.cos(.06f) + length(l) * (float) Math.sin(.06f);
                // Non-kind-2 tables spread three positions across the span, e.g. (.91 - .1643) /
                // 2, about .373.
                float spacing = kind == 2 ? (span - fixedWidth) / 10f :
                        (span - length(l)) / 2f;
                String center = row == 0 ? "cards.playerCenter" : "cards.dealerCenter";
                for (int i = 0; i < count; i++) {
                    // Card ids start at values[4]: kind 7 uses 4..6 for the player and 7..9 for
                    // the dealer, other kinds 4..14 and 15..25.
                    int cardId = hole && i == count - 1 ? -2 : id(value(values,
                            (kind == 7 ? 4 + row * 3 : 4 + row * 11) + i));
                    // Card 5 (kind 2) or card 1 (others) sits on the center anchor, and later
                    // cards move toward negative x.
                    float x = l.anchor(center, 0, 1f) - (i - (kind == 2 ? 5 : 1)) * spacing;
                    // Each later card is lifted .00025 per index so overlapping cards stack above
                    // earlier ones.
                    float y = l.anchor(center, 1, .684f) + i * .00025f * l.number("uniformScale", 1f);
                    float z = l.anchor(center, 2, row == 0 ? .320f : .610f);
                    // Kind 7's third card is turned a quarter turn; kind 2 fans by .012 per index
                    // about card 5.
                    float fan = kind == 7 && i == 2 ? PI / 2f :
                            kind == 2 ? (i - 5) * .012f : 0f;
                    p.add(card(l, cardId), new Tag_neoforge(CasinoPhysicalScene_neoforge.CARD, cardId, row, i, 16, 20),
                            x, y, z, fan, PI / 2f);
                }
            }
            // Adds nothing when the dealer row has fewer than two cards.
            if (kind == 2) {
                // The dealer's second card gets a hidden twin in the same pose.
                int n = p.tags.size();
                for (int i = 0; i < n; i++) {
                    Tag_neoforge tag = p.tags.get(i);
                    if (tag.row == 1 && tag.index == 1) {
                        // Reads the found part's six-float pose so the twin matches it exactly.
                        int at = i * 6;
                        p.add(card(l, -2), new Tag_neoforge(CasinoPhysicalScene_neoforge.OLD_CARD, -2, 1, 1, 16, 20),
                                p.rest.get(at), p.rest.get(at + 1),
                                p.rest.get(at + 2), p.rest.get(at + 3),
                                p.rest.get(at + 4));
                        break;
                    }
                }
            }
        }
        return p.finish(l, kind, lod);
    }

    /**
     * Same as the full sample() with no details, so interrupted-sequence handling is off.
     */
    public static CasinoPhysicalScene_neoforge sample(Rig_neoforge rig, int phase, int selection,
                                                  int[] values, float elapsed, int duration,
                                                  int[] hints) {
        return sample(rig, phase, selection, values, elapsed, duration, hints, null);
    }

    // Pitch of a poker card that is not held during the deal (24) or draw sequence.
    private static float pokerPitch(int nativeDuration, int nativePhase, float time,
                                    int index, boolean held) {
        // Held cards and phase 2 stay face up at pitch 0; otherwise a slot's turn is timed by its
        // index, four ticks per slot.
        if (held || nativePhase == 2) return 0f;
        float reveal = (index + 1) * 4f;
        // Deal sequence: face down (PI) until reveal, then flips up over four ticks; e.g. slot 2
        // turns during 12..16.
        if (nativeDuration == 24) return PI * (1f - smooth((time - reveal) / 4f));
        // Draw sequence: turns down from index * 4 to reveal, then back up; slot 2 turns down
        // during 8..12 and up during 12..16.
        return time < reveal ? PI * smooth((time - index * 4f) / 4f) :
                PI * (1f - smooth((time - reveal) / 4f));
    }

    public static CasinoPhysicalScene_neoforge sample(Rig_neoforge rig, int phase, int selection,
                                                  int[] values, float elapsed, int duration,
                                                  int[] hints, int[] details) {
        // Starts from the rig's rest poses; -1L marks every part visible and clearing bit n hides
        // part n.
        float[] poses = CasinoPhysicalScene_neoforge.restPoses(rig);
        long visible = -1L;
        Layout_neoforge l = rig.layout;
        float scale = l.number("uniformScale", 1f);
        if (rig.kind == 8) {
            // Durations 24 and 28 mark the deal and draw sequences; details supply the interrupted
            // sequence's duration, start tick and phase.
            boolean initial = duration == 24;
            boolean draw = duration == 28;
            int originalDuration = hint(details, 0);
            int authorizedAt = hint(details, 1);
            int priorPhase = hint(details, 2);
            // Phase 4 interrupting a deal or draw sequence continues that sequence.
            boolean handoff = phase == 4 &&
                    (originalDuration == 24 || originalDuration == 28) && authorizedAt >= 0 &&
                    priorPhase >= 1 &&
                    priorPhase <= 3;
            for (int part = 0; part < rig.partCount(); part++) {
                Tag_neoforge tag = rig.tag(part);
                int at = part * 6;
                int index = tag.index;
                // Bit index of selection marks slot index as held; keys, markers and both cards of
                // a slot read the same bit.
                boolean held = (selection & (1 << index)) != 0;
                if (tag.role == CasinoPhysicalScene_neoforge.HOLD_MARKER) {
                    // A marker shows only for a held slot, and never in phase 0.
                    if (!held || phase == 0) {
                        visible &= ~(1L << part);
                    }
                    continue;
                }
                if (tag.role == CasinoPhysicalScene_neoforge.CONTROL_KEY) {
                    // Held keys are pressed down.
                    if (held) poses[at + 1] -= .004f * scale;
                    continue;
                }
                if (handoff) {
                    boolean old = tag.role == CasinoPhysicalScene_neoforge.OLD_CARD;
                    int now = id(value(values, index));
                    int before = id(hint(hints, index));
                    // Held or unchanged cards keep the old sequence's pitch; a
                    // replaced card turns the old face down, then the new one up.
                    if (held || now == before) {
                        if (old) visible &= ~(1L << part);
                        else poses[at + 4] = pokerPitch(originalDuration, priorPhase,
                                elapsed, index, held);
                        continue;
                    }
                    // Ticks since the interruption; startPitch is the pitch the old sequence had
                    // reached at that tick.
                    float local = Math.max(0f, elapsed - authorizedAt);
                    float startPitch = pokerPitch(originalDuration, priorPhase,
                            authorizedAt, index, false);
                    // For the first four ticks the old card rotates from startPitch to face down
                    // while the new card is hidden; after that the old card is hidden and the new
                    // one turns up over four more ticks.
                    if (local < 4f) {
                        if (!old) { visible &= ~(1L << part); continue; }
                        poses[at + 4] = startPitch + (PI - startPitch) *
                                smooth(local / 4f);
                    } else if (old) {
                        visible &= ~(1L << part);
                    } else {
                        poses[at + 4] = PI * (1f - smooth((local - 4f) / 4f));
                    }
                    continue;
                }
                boolean old = tag.role == CasinoPhysicalScene_neoforge.OLD_CARD;
                // Only unheld cards in a deal or draw sequence animate; everything else shows the
                // current card at its rest pitch.
                boolean moving = duration > 0 && (initial || draw) && !held;
                float reveal = (index + 1) * 4f;
                if (!moving) { if (old) visible &= ~(1L << part); continue; }
                if (initial) {
                    if (old) { visible &= ~(1L << part); continue; }
                    poses[at + 4] = PI * (1f - smooth((elapsed - reveal) / 4f));
                    continue;
                }
                // In a draw the old card is visible and turning down until this slot's reveal
                // tick, then the new card replaces it and turns up.
                if (elapsed < reveal) {
                    if (!old) { visible &= ~(1L << part); continue; }
                    poses[at + 4] = PI * smooth((elapsed - index * 4f) / 4f);
                } else {
                    if (old) { visible &= ~(1L << part); continue; }
                    poses[at + 4] = PI * (1f - smooth((elapsed - reveal) / 4f));
                }
            }
            return new CasinoPhysicalScene_neoforge(rig, poses, visible);
        }
        // Player and dealer counts, clamped the same way rig() clamped them.
        int pc = Math.max(0, Math.min(rig.kind == 7 ? 3 : 11, value(values, 0)));
        int dc = Math.max(0, Math.min(rig.kind == 7 ? 3 : 11, value(values, 1)));
        int originalDuration = hint(details, 0);
        int authorizedAt = hint(details, 1);
        int oldPhase = hint(details, 2);
        int oldPc = hint(details, 3);
        int oldDc = hint(details, 4);
        // Phase 3 that interrupted an earlier sequence keeps animating that sequence.
        boolean closed = rig.kind == 2 &&
                phase == 3 &&
                (originalDuration == 40 || originalDuration == 12 ||
                        originalDuration == 14) && authorizedAt >= 0 &&
                oldPhase >= 1 &&
                oldPhase <= 2;
        // When closed, timing runs on the interrupted sequence's duration and phase instead of the
        // current ones.
        int nativeDuration = closed ? originalDuration : duration;
        int nativePhase = closed ? oldPhase : phase;
        // A phase-1 dealer with one card had a hole card added by rig(), so its physical count is
        // 2.
        int oldDealerOffset = oldPhase == 1 && oldDc == 1 ? 1 : 0;
        int physicalOldDealer = oldDc + oldDealerOffset;
        // The old dealer showed a hidden hole card, so the twin and real card must swap during the
        // close.
        boolean hiddenClose = closed && oldPhase == 1 && oldDc == 1;
        boolean initial = rig.kind == 2 && nativeDuration == 40;
        int priorPlayer = Math.max(0, hint(hints, 0));
        int priorDealer = Math.max(0, hint(hints, 1));
        int priorPhase = Math.max(0, hint(hints, 2));
        // A prior phase-1 dealer count of 1 also included the hole card, so it counts as 2 here.
        if (priorPhase == 1 && priorDealer == 1) priorDealer = 2;
        for (int part = 0; part < rig.partCount(); part++) {
            Tag_neoforge tag = rig.tag(part);
            int at = part * 6;
            int row = tag.row;
            int index = tag.index;
            boolean oldHole = tag.role == CasinoPhysicalScene_neoforge.OLD_CARD;
            // The twin is only shown during a hidden close.
            if (oldHole && !hiddenClose) { visible &= ~(1L << part); continue; }
            boolean deal = false;
            boolean holeFlip = false;
            float start = 0;
            float travel = 8;
            if (rig.kind == 7) {
                // Kind 7 deal order: player 1st = 1, dealer 1st = 2, player 2nd = 3, dealer 2nd =
                // 4; third cards go at 5 or 6, so start = order * 8, e.g. 32 for the dealer's
                // second card.
                int order = index < 2 ? index * 2 + row + 1 : (row == 0 ? 5 : pc >= 3 ? 6 : 5);
                start = order * 8;
                travel = 6;
                deal = duration > 0;
            } else if (initial) {
                int order = index * 2 + row;
                // First two rounds start every 8 ticks; later cards share ticks 32..40 by dealer
                // count, e.g. with 4 dealer cards index 3 starts at 36 and travels 4.
                start = index < 2 ? order * 8 : 32 + (index - 2) * 8f / Math.max(1, (closed ? physicalOldDealer : dc) - 2);
                travel = Math.min(7, Math.max(1, nativeDuration - start));
                deal = true;
            } else if (nativeDuration > 0) {
                // Only cards beyond the previously shown count are dealt; hole flips and empty
                // priors are handled separately.
                int prior = row == 0 ? priorPlayer : priorDealer;
                // The dealer's hole card flips in place when it is revealed.
                holeFlip = row == 1 && index == 1 && priorPhase == 1 &&
                        nativePhase != 1;
                deal = !holeFlip && index >= prior;
                // With no prior cards, only the newest player card (phase 1, or phase 3 with
                // duration 12) or newest dealer card (phase 2, or phase 3 with duration 14) deals.
                if (prior == 0) {
                    deal = row == 0 && (nativePhase == 1 ||
                                    nativePhase == 3 && nativeDuration == 12) &&
                            index == (closed ? oldPc : pc) - 1 || row == 1 &&
                            (nativePhase == 2 ||
                                    nativePhase == 3 && nativeDuration == 14) &&
                            index == (closed ? physicalOldDealer : dc) - 1;
                }
                // New cards are staggered 1.25 ticks apart; e.g. prior 2, index 3, duration 12
                // gives start 1.25 and travel 9.75.
                start = deal ? Math.max(0, index - prior) * 1.25f : 0;
                travel = Math.max(4, nativeDuration - start - 1);
            }
            // Dealer cards drawn after the interrupted sequence are dealt after it.
            if (closed && row == 1 && index >= physicalOldDealer) {
                deal = true; holeFlip = false;
                // Staggered 2 ticks apart after the old sequence ends; e.g. duration 14,
                // authorizedAt 10, old dealer 2, index 3 gives start 16.
                start = Math.max(authorizedAt, nativeDuration == 40 ? 32 : nativeDuration) + (index - physicalOldDealer) * 2;
                travel = 6;
            }
            if (deal) {
                // Hidden until its start tick; the first quarter of travel pulls the card out of
                // the shoe, the rest flies it to its rest pose.
                float t = clamp((elapsed - start) / travel);
                if (elapsed < start) visible &= ~(1L << part);
                float x = l.anchor("cards.shoeExit", 0, 1.535f);
                float y = l.anchor("cards.shoeExit", 1, .774f);
                float z = l.anchor("cards.shoeExit", 2, .725f);
                float out = smooth(t / .25f);
                float flight = smooth((t - .25f) / .75f);
                // Point the card is pulled to: back along z by 55% of its length plus .025 times
                // the scale.
                float clearZ = z - length(l) * .55f - .025f * scale;
                poses[at] = x + (poses[at] - x) * flight;
                // Adds a small vertical arc that peaks halfway through the flight.
                poses[at + 1] = y + (poses[at + 1] - y) * flight +
                        .025f * scale * (float) Math.sin(flight * PI);
                // z blends from the pulled-out point to the rest z while x and y follow flight.
                poses[at + 2] = (z + (clearZ - z) * out) * (1f - flight) + poses[at + 2] * flight;
                poses[at + 3] *= flight;
                // Yaw grows from zero to the fan angle with a small wobble that fades as the card
                // lands.
                poses[at + 3] += .18f * (1f - flight) * (float) Math.sin(flight * PI);
                // Tilt the card during its flight.
                poses[at + 4] -= .24f * (float) Math.sin(flight * PI);
            } else if (holeFlip) {
                // Starts at 3PI/2 and reaches the rest pitch PI/2 at the end of the duration, a
                // half turn onto its face.
                poses[at + 4] = PI / 2f + PI * (1f - smooth(elapsed / Math.max(1, nativeDuration)));
            }
            if (hiddenClose && row == 1 && index == 1) {
                // The hidden twin turns away first, then the real card turns face up.
                float turnAt = Math.max(authorizedAt, nativeDuration == 40 ? 31 : 0);
                float local = elapsed - turnAt;
                if (local < 4f) {
                    if (!oldHole) { visible &= ~(1L << part); continue; }
                    // Before turnAt the twin keeps the pose computed above; from turnAt it tips
                    // from PI/2 to PI over four ticks.
                    if (local >= 0f) poses[at + 4] = PI / 2f + PI / 2f *
                            smooth(local / 4f);
                } else {
                    if (oldHole) { visible &= ~(1L << part); continue; }
                    // The real card then rises from pitch 0 back to its rest pitch PI/2 over four
                    // ticks.
                    poses[at + 4] = PI / 2f * smooth((local - 4f) / 4f);
                }
            }
        }
        return new CasinoPhysicalScene_neoforge(rig, poses, visible);
    }
}
