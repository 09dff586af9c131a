/*
 * Keeps one game frame, a fixed 78-value int array, together with the tick span over which it
 * animates, and decides when that frame must be sent again. Incoming frames pass through
 * validated, which widens older 55- and 62-value layouts and clamps their values. capture or
 * captureClosed then merge them with the motion section held at indexes 55 to 77, start a new
 * timeline when the upstream sequence or length changes, and mark the state dirty. takeUpdate
 * throttles publication, while receive and restore install a frame on the receiving side without
 * marking it dirty. The last settled reels, pocket and dice are kept across frames so the next
 * animation starts from them, and beginSession resets the frame only once the running timeline has
 * finished.
 */
package com.obvarex.orecasino;

import java.util.Arrays;

public final class CasinoWorldTimeline_neoforge {
    public static final int VALUE_COUNT = 48;
    /**
     * Accepted input lengths: a legacy frame of indexes 0 to 54, a 62-value frame whose index 55
     * holds 1 and adds the cycle at 56 and five hints at 57 to 61, and the full frame whose index
     * 55 holds MOTION_SCHEMA and adds sixteen detail slots at 62 to 77.
     */
    public static final int LEGACY_PAYLOAD_SIZE = 55;
    public static final int V1_PAYLOAD_SIZE = 62;
    public static final int PAYLOAD_SIZE = 78;
    public static final int MOTION_SCHEMA = 2;
    /**
     * Upper bound for ore cell reveal ages, and the length of the standalone timeline started for
     * an ore reveal.
     */
    public static final int ORE_REVEAL_TICKS = 8;
    /**
     * boundedDuration clamps every length to 0..32767, so 40000 ticks becomes 32767.
     */
    public static final int MAX_DURATION = Short.MAX_VALUE;
    /**
     * While the clock moves forward, takeUpdate releases at most one update per this many ticks.
     */
    public static final int UPDATE_INTERVAL = 4;

    /**
     * Always PAYLOAD_SIZE long, because every assignment comes from emptyPayload or validated.
     */
    private int[] payload = emptyPayload();
    /**
     * Bumped through next() whenever a new timeline starts, so receivers can tell timelines apart.
     */
    private int sequence;
    /**
     * Upstream animation sequence and length from the last capture; -1 makes the next capture
     * count as a timeline change.
     */
    private int sourceSequence = -1;
    private int sourceDuration = -1;
    /**
     * Tick at which the current timeline began; elapsed measures from here and is clamped to
     * duration.
     */
    private long started;
    private int duration;
    /**
     * Long.MIN_VALUE marks that nothing has been sent yet, so the first dirty state is released at
     * once.
     */
    private long lastSent = Long.MIN_VALUE;
    private boolean dirty;
    /**
     * Set when beginSession arrives while a timeline is still playing; the next capture then
     * performs the reset instead.
     */
    private boolean deferredSession;
    /**
     * Last settled reel, pocket and dice results, used as the starting positions of the next
     * motion.
     */
    private final int[] previousReels = {0, 1, 2};
    private int previousPocket;
    private final int[] previousDice = {0, 0};

    /**
     * Returns a copy, so callers cannot alter the stored frame.
     */
    public int[] payload() { return payload.clone(); }
    public int sequence() { return sequence; }
    public long started() { return started; }
    public int duration() { return duration; }
    public int motionCycle() { return payload[56]; }
    /**
     * Out-of-range indexes give 0 for hints and -1 for details rather than throwing.
     */
    public int motionHint(int index) { return index >= 0 && index < 5 ? payload[57 + index] : 0; }
    public int motionDetail(int index) { return index >= 0 && index < 16 ? payload[62 + index] : -1; }
    /**
     * Only kind 5 reads the details as reveal ages; any other kind gives -1.
     */
    public int oreRevealAge(int index) { return payload[0] == 5 ? motionDetail(index) : -1; }

    /**
     * A timeline with time left defers the reset and reports false; a zero-length or finished one
     * is reset at once, because elapsed never exceeds duration.
     */
    public boolean beginSession(long now) {
        if (elapsed(now, 0f) < duration) {
            deferredSession = true;
            return false;
        }
        resetSession(now);
        return true;
    }

    /**
     * Starts an empty kind-0 frame but keeps the motion section and seeds the hints with the last
     * settled reels and pocket, then lays the hints out for the previous kind where that kind uses
     * a different layout.
     */
    private void resetSession(long now) {
        int[] cleared = emptyPayload();
        copyMotion(payload, cleared);
        for (int i = 0; i < 3; i++) cleared[57 + i] = previousReels[i];
        cleared[60] = previousPocket;
        cleared[61] = 0;
        // Details are cleared before the per-kind branch, so no reveal age or handoff data
        // survives a reset.
        Arrays.fill(cleared, V1_PAYLOAD_SIZE, PAYLOAD_SIZE, -1);
        if (payload[0] == 8) Arrays.fill(cleared, 57, V1_PAYLOAD_SIZE, -1);
        else if (payload[0] == 2) Arrays.fill(cleared, 57, V1_PAYLOAD_SIZE, 0);
        else if (payload[0] == 9) {
            Arrays.fill(cleared, 57, V1_PAYLOAD_SIZE, 0);
            cleared[57] = -1;
        } else if (payload[0] == 6) {
            // Dice hints get the kind-6 defaults, with 59 at -1, before the last settled faces go
            // back into 57 and 58.
            defaultHintsForKind(cleared, 6);
            cleared[57] = previousDice[0];
            cleared[58] = previousDice[1];
        }
        payload = cleared;
        sourceSequence = -1;
        sourceDuration = -1;
        // A new sequence with duration 0 makes the reset frame an already finished timeline, and
        // dirty lets takeUpdate send it.
        sequence = next(sequence);
        started = now;
        duration = 0;
        dirty = true;
        deferredSession = false;
    }

    /**
     * Validates the frame, then keeps or restarts the timeline by comparing animationSequence and
     * ticks with the last captured pair, and returns whether the stored frame or its timeline
     * changed.
     */
    public boolean capture(int[] publicPayload, int animationSequence, int elapsed, int ticks, long now) {
        int[] nextPayload = validated(publicPayload);
        int boundedDuration = boundedDuration(ticks);
        if (deferredSession) {
            // While the deferred session waits, a frame with no native length changes nothing; a
            // nonzero length, or the old timeline ending, performs the reset first.
            if (boundedDuration == 0 && elapsed(now, 0f) < duration) return false;
            resetSession(now);
        }
        // The motion section carries over from the current frame and is rebuilt below only when a
        // timeline begins.
        copyMotion(payload, nextPayload);
        // On a kind change other than to kinds 1 and 3 the carried hints belong to the old kind,
        // so they are reset to the new kind's defaults, and dice get back their last settled
        // faces.
        if (payload[0] != nextPayload[0] && nextPayload[0] != 1
                && nextPayload[0] != 3) {
            defaultHints(nextPayload);
            if (nextPayload[0] == 6) {
                nextPayload[57] = previousDice[0];
                nextPayload[58] = previousDice[1];
            }
        }
        boolean timelineChanged = sourceSequence != animationSequence || sourceDuration != boundedDuration;
        long previousStarted = started;
        if (timelineChanged) {
            sequence = next(sequence);
            sourceSequence = animationSequence;
            sourceDuration = boundedDuration;
            duration = boundedDuration;
            // Backdates the start by the upstream elapsed, clamped to the new length: with now
            // 1000, elapsed 10 and 40 ticks, started becomes 990 and elapsed reads 10.
            started = now - Math.max(0, Math.min(duration, elapsed));
            // previousStarted was saved before the start moved so beginMotion can age ore cells by
            // the gap between timelines; a zero-length timeline keeps the carried motion section.
            if (boundedDuration > 0) beginMotion(nextPayload, previousStarted);
        }
        recordEarlyDiceFaces(nextPayload, now, timelineChanged);
        hideUnauthorizedAges(nextPayload);
        boolean changed = timelineChanged || !Arrays.equals(payload, nextPayload);
        // An interactive reveal arriving after the native timeline has run out
        // starts a short timeline of its own.
        if (!timelineChanged && changed && interactiveReveal(payload, nextPayload)
                && elapsed >= boundedDuration) {
            sequence = next(sequence);
            started = now;
            // Ore reveals run for ORE_REVEAL_TICKS and every other interactive reveal for 6 ticks,
            // a length beginMotion checks to continue dice from the faces already shown.
            duration = nextPayload[0] == 5 ? ORE_REVEAL_TICKS : 6;
            beginMotion(nextPayload, previousStarted);
        }
        payload = nextPayload;
        rememberPublished(payload);
        // OR-ing keeps an earlier unsent change pending even when this frame matches the stored
        // one.
        dirty |= changed;
        return changed;
    }

    /**
     * Takes the same inputs as capture; while the upstream timeline is unchanged it first tries a
     * poker or blackjack handoff, then, if the timeline still plays at its native length, swaps in
     * the new game values without restarting motion, and otherwise falls back to capture.
     */
    public boolean captureClosed(int[] publicPayload, int animationSequence, int elapsed,
                                 int ticks, long now) {
        int nativeDuration = boundedDuration(ticks);
        // A pending reset always goes through capture, which performs it.
        if (deferredSession) return capture(publicPayload, animationSequence, elapsed,
                ticks, now);
        int[] closedPayload = validated(publicPayload);
        // Poker is tried first; each handoff demands that both frames be of its own kind, so at
        // most one can apply.
        if (sourceSequence == animationSequence && sourceDuration == nativeDuration
                && (capturePokerHandoff(closedPayload, now)
                || captureBlackjackHandoff(closedPayload, now))) return true;
        // A handoff that stretched the length makes duration differ from nativeDuration, so that
        // timeline falls through to capture here.
        if (sourceSequence == animationSequence && sourceDuration == nativeDuration
                && nativeDuration > 0 && duration == nativeDuration
                && elapsed(now, 0f) < duration) {
            // The validated frame is used directly while sequence and start stay the same, so the
            // animation keeps playing with the newer values.
            int[] nextPayload = closedPayload;
            copyMotion(payload, nextPayload);
            hideUnauthorizedAges(nextPayload);
            recordEarlyDiceFaces(nextPayload, now, false);
            boolean changed = !Arrays.equals(payload, nextPayload);
            payload = nextPayload;
            rememberPublished(payload);
            dirty |= changed;
            return changed;
        }
        return capture(publicPayload, animationSequence, elapsed, ticks, now);
    }

    /**
     * Applies only when a poker frame in phase 1 to 3 on a 24- or 28-tick timeline is followed by
     * a phase-4 one, and only if some shown card differs from its settled value or is not yet
     * flat.
     */
    private boolean capturePokerHandoff(int[] nextPayload, long now) {
        // A poker round settling mid-animation keeps the cards currently shown
        // and stretches the timeline so their flips can finish.
        if (payload[0] != 8
                || nextPayload[0] != 8
                || nextPayload[1] != 4
                || payload[1] < 1
                || payload[1] > 3
                || (duration != 24
                && duration != 28)) return false;

        int originalDuration = duration;
        int at = (int) elapsed(now, 0f);
        int phase = payload[1];
        // The low five bits of index 6 mark held cards, one bit per card position.
        int holds = payload[6] & 31;
        int[] visible = new int[5];
        boolean needsHandoff = false;
        for (int i = 0; i < 5; i++) {
            boolean held = (holds & (1 << i)) != 0;
            // Card i finishes flipping 4 ticks after reveal, so card 0 flips over ticks 4 to 8 and
            // card 4 over ticks 20 to 24.
            int reveal = (i + 1) * 4;
            // On a 28-tick phase-3 timeline a card that is not held still shows its old face, kept
            // in hint 57+i, until its reveal tick.
            visible[i] = card(phase == 3
                            && originalDuration == 28
                            && !held && at < reveal ? payload[57 + i] : payload[7 + i]);
            // Worked case: 28 ticks, at 10, card 2 not held gives reveal 12, so it still shows its
            // old face, and 10 lying between 8 and 16 counts as mid-flip, which demands a handoff.
            boolean flat = held || phase == 2
                    || (originalDuration == 24
                        && at >= reveal + 4)
                    || (originalDuration == 28
                        && (at <= i * 4 || at >= reveal + 4));
            needsHandoff |= visible[i] != card(nextPayload[7 + i]) || !flat;
        }
        if (!needsHandoff) return false;

        // Hints hold the cards as shown now, and details 62 to 64 record the original length, the
        // playback position and the phase so receivers can replay from there.
        copyMotion(payload, nextPayload);
        for (int i = 0; i < 5; i++) nextPayload[57 + i] = visible[i];
        Arrays.fill(nextPayload, V1_PAYLOAD_SIZE, PAYLOAD_SIZE, -1);
        nextPayload[V1_PAYLOAD_SIZE] = originalDuration;
        nextPayload[V1_PAYLOAD_SIZE + 1] = at;
        nextPayload[V1_PAYLOAD_SIZE + 2] = phase;
        // Pins playback to the sampled position before the length grows; a 24-tick timeline
        // sampled at 22, for example, becomes 30 ticks long.
        started = now - at;
        // Only ever extend the timeline, leaving room for the last flip.
        duration = Math.max(originalDuration, at + 8);
        payload = nextPayload;
        // Sequence and the source pair are left as they were, so the same upstream timeline keeps
        // matching on later captures.
        dirty = true;
        return true;
    }

    /**
     * Applies only when a blackjack frame in phase 1 or 2 on a 40-, 12- or 14-tick timeline is
     * followed by one in phase 3.
     */
    private boolean captureBlackjackHandoff(int[] nextPayload, long now) {
        // Dealer cards that become due after the round settles (the hidden hole
        // card or extra draws) are shown by stretching the current timeline.
        if (payload[0] != 2
                || nextPayload[0] != 2
                || nextPayload[1] != 3
                || payload[1] < 1
                || payload[1] > 2
                || !blackjackDuration(duration)) return false;

        int originalDuration = duration;
        int at = (int) elapsed(now, 0f);
        int phase = payload[1];
        int playerCount = clamp(payload[7], 0, 11);
        int dealerCount = clamp(payload[8], 0, 11);
        // In phase 1 a single shown dealer card means a second face-down card also exists, so the
        // physical count is 2.
        int physicalDealer = dealerCount
                + (phase == 1 && dealerCount == 1 ? 1 : 0);
        boolean hiddenHole = phase == 1
                && dealerCount == 1 && nextPayload[8] >= 2;
        // Counts dealer cards beyond those already on the table, floored at zero.
        int extra = Math.max(0, clamp(nextPayload[8], 0, 11) - physicalDealer);
        if (!hiddenHole && extra == 0) return false;

        int displayEnd = originalDuration;
        if (hiddenHole) {
            // Leaves 8 ticks for the hole card after tick 31 on a 40-tick timeline, or after the
            // current position: at 20 this gives 39, so the 40-tick length stays, while at 35 it
            // grows to 43.
            displayEnd = Math.max(displayEnd, Math.max(at,
                    originalDuration == 40
                            ? 31 : 0) + 8);
        }
        if (extra > 0) {
            // Each extra card after the first adds 2 ticks to a base of 6: on a 12-tick timeline
            // at 12 with two extra cards the end becomes 12 + 2 + 6 = 20.
            displayEnd = Math.max(displayEnd, Math.max(at,
                    originalDuration == 40
                            ? 32 : originalDuration) + 2 * (extra - 1) + 6);
        }

        copyMotion(payload, nextPayload);
        // Details 62 to 66 record the original length, position and phase and the player and
        // dealer counts shown before the handoff; the rest stay -1.
        Arrays.fill(nextPayload, V1_PAYLOAD_SIZE, PAYLOAD_SIZE, -1);
        nextPayload[V1_PAYLOAD_SIZE] = originalDuration;
        nextPayload[V1_PAYLOAD_SIZE + 1] = at;
        nextPayload[V1_PAYLOAD_SIZE + 2] = phase;
        nextPayload[V1_PAYLOAD_SIZE + 3] = playerCount;
        nextPayload[V1_PAYLOAD_SIZE + 4] = dealerCount;
        started = now - at;
        duration = boundedDuration(displayEnd);
        payload = nextPayload;
        dirty = true;
        return true;
    }

    /**
     * Ends a playing timeline at once by moving its start back by the full length, and clears the
     * source pair so the next capture starts a new timeline even with the same upstream sequence.
     */
    public void freeze(long now) {
        if (elapsed(now, 0f) < duration) {
            started = now - duration;
            dirty = true;
        }
        sourceSequence = -1;
        sourceDuration = -1;
        deferredSession = false;
    }

    public float elapsed(long now, float partialTick) {
        // A NaN or infinite partial tick counts as 0, and any other value is clamped to 0..1.
        float partial = Float.isNaN(partialTick) || Float.isInfinite(partialTick)
                ? 0f : Math.max(0f, Math.min(1f, partialTick));
        // Subtracts in double so large tick counts keep their difference; the result is clamped to
        // 0..duration, so started 100, now 105, partial 0.5 and duration 4 give 4.
        double elapsed = (double) now - (double) started + partial;
        return (float) Math.max(0d, Math.min(duration, elapsed));
    }

    public boolean takeUpdate(long now) {
        // Releases only when dirty and at least UPDATE_INTERVAL ticks after the last send: sent at
        // 100, a call at 103 returns false and one at 104 returns true, while a clock that moved
        // backwards releases at once.
        if (!dirty || (lastSent != Long.MIN_VALUE && now >= lastSent
                && now - lastSent < UPDATE_INTERVAL)) return false;
        dirty = false;
        lastSent = now;
        return true;
    }

    /** Applies a received frame; this timeline does not publish it again. */
    public void receive(int[] publicPayload, int frameSequence, long frameStarted, int ticks) {
        // Received hints become the starting positions for reels, pocket and dice, and
        // rememberPublished then overwrites them with any settled results the frame carries.
        payload = validated(publicPayload);
        if (payload[0] == 0
                || payload[0] == 1) {
            for (int i = 0; i < 3; i++) previousReels[i] = clamp(payload[57 + i], 0, 6);
        }
        if (payload[0] == 0
                || payload[0] == 3)
            previousPocket = clamp(payload[60], 0, 18);
        if (payload[0] == 6) {
            previousDice[0] = payload[57];
            previousDice[1] = payload[58];
        }
        rememberPublished(payload);
        // Adopts the sender's sequence, floored at 0, and its start; clearing dirty keeps
        // takeUpdate from reporting this frame.
        sequence = Math.max(0, frameSequence);
        started = frameStarted;
        duration = boundedDuration(ticks);
        // The cleared source pair makes any later capture here start a new timeline.
        sourceSequence = -1;
        sourceDuration = -1;
        dirty = false;
        lastSent = Long.MIN_VALUE;
        deferredSession = false;
    }

    public void restore(int[] publicPayload, int frameSequence, int ticks, long now) {
        // Treats the frame as already finished by placing its start the full length before now: 40
        // ticks at tick 1000 start at 960, and elapsed reads 40.
        receive(publicPayload, frameSequence, now - boundedDuration(ticks), ticks);
    }

    /**
     * Rebuilds any input as a fresh schema-2 frame; a null input, an unknown length or a kind
     * outside 0 to 9 yields the empty frame.
     */
    private static int[] validated(int[] value) {
        if (value == null || (value.length != LEGACY_PAYLOAD_SIZE && value.length != V1_PAYLOAD_SIZE
                && value.length != PAYLOAD_SIZE) || value[0] < 0 || value[0] > 9) return emptyPayload();
        int[] result = emptyPayload();
        System.arraycopy(value, 0, result, 0, LEGACY_PAYLOAD_SIZE);
        // Hints start from the kind defaults and are replaced below only for versioned input.
        defaultHints(result);
        result[3] = Math.max(0, Math.min(1_000_000, result[3]));
        result[4] = Math.max(0, Math.min(1_000_000, result[4]));
        // A 62-value frame whose index 55 is not 1, or a 78-value one whose index 55 is not
        // MOTION_SCHEMA, is read as legacy, so its motion section is ignored.
        boolean version1 = value.length == V1_PAYLOAD_SIZE && value[55] == 1;
        boolean version2 = value.length == PAYLOAD_SIZE && value[55] == MOTION_SCHEMA;
        if (version1 || version2) {
            result[56] = Math.max(0, value[56]);
            if (result[0] == 0
                    || result[0] == 1) {
                for (int i = 0; i < 3; i++) result[57 + i] = clamp(value[57 + i], 0, 6);
            }
            if (result[0] == 0
                    || result[0] == 3) {
                result[60] = clamp(value[60], 0, 18);
            }
            if (result[0] == 5) {
                // Newly revealed ore cells must lie within the cells of index 7: a mask of 0b1011
                // against 0b0011 keeps 0b0011.
                result[61] = mask(value[61]) & mask(result[7]);
            }
            if (version2 && result[0] == 2) {
                result[57] = clamp(value[57], 0, 11);
                result[58] = clamp(value[58], 0, 11);
                result[59] = clamp(value[59], 0, 3);
            } else if (version2 && result[0] == 8) {
                for (int i = 0; i < 5; i++) result[57 + i] = card(value[57 + i]);
            } else if (version2 && result[0] == 9) {
                result[57] = clamp(value[57], -1, 2);
            } else if (version2 && result[0] == 6) {
                result[57] = clamp(value[57], 0, 6);
                result[58] = clamp(value[58], 0, 6);
                result[59] = clamp(value[59], -1, 36);
            }
        }
        int authorized = orePublicMask(result);
        for (int cell = 0; cell < 16; cell++) {
            // Cells outside the public ore mask get -1; schema-2 ages are clamped to
            // 0..ORE_REVEAL_TICKS, while older frames derive them, 0 for a cell in the new-reveal
            // mask and a full reveal for the rest.
            if ((authorized & (1 << cell)) == 0) result[V1_PAYLOAD_SIZE + cell] = -1;
            else if (version2) result[V1_PAYLOAD_SIZE + cell] = clamp(
                    value[V1_PAYLOAD_SIZE + cell], 0, ORE_REVEAL_TICKS);
            else result[V1_PAYLOAD_SIZE + cell] = (result[61] & (1 << cell)) != 0
                    ? 0 : ORE_REVEAL_TICKS;
        }
        // Poker handoff details survive only with a 24- or 28-tick original length and phase 1 to
        // 3, with the position clamped into that length; otherwise the slots keep -1 from the ore
        // step, since kind 8 has no public ore mask.
        if (version2 && result[0] == 8
                && result[1] == 4
                && (value[V1_PAYLOAD_SIZE] == 24
                || value[V1_PAYLOAD_SIZE] == 28)
                && value[V1_PAYLOAD_SIZE + 2] >= 1
                && value[V1_PAYLOAD_SIZE + 2] <= 3) {
            result[V1_PAYLOAD_SIZE] = value[V1_PAYLOAD_SIZE];
            result[V1_PAYLOAD_SIZE + 1] = clamp(value[V1_PAYLOAD_SIZE + 1],
                    0, value[V1_PAYLOAD_SIZE]);
            result[V1_PAYLOAD_SIZE + 2] = value[V1_PAYLOAD_SIZE + 2];
        }
        // Blackjack handoff details are kept under the same rule, with both card counts clamped to
        // 0..11.
        if (version2 && result[0] == 2
                && result[1] == 3
                && blackjackDuration(value[V1_PAYLOAD_SIZE])
                && value[V1_PAYLOAD_SIZE + 2] >= 1
                && value[V1_PAYLOAD_SIZE + 2] <= 2) {
            result[V1_PAYLOAD_SIZE] = value[V1_PAYLOAD_SIZE];
            result[V1_PAYLOAD_SIZE + 1] = clamp(value[V1_PAYLOAD_SIZE + 1],
                    0, value[V1_PAYLOAD_SIZE]);
            result[V1_PAYLOAD_SIZE + 2] = value[V1_PAYLOAD_SIZE + 2];
            result[V1_PAYLOAD_SIZE + 3] = clamp(value[V1_PAYLOAD_SIZE + 3], 0, 11);
            result[V1_PAYLOAD_SIZE + 4] = clamp(value[V1_PAYLOAD_SIZE + 4], 0, 11);
        }
        return result;
    }

    /**
     * The empty frame is kind 0 in schema 2, with reel hints 0, 1, 2 and every detail at -1.
     */
    private static int[] emptyPayload() {
        int[] result = new int[PAYLOAD_SIZE];
        result[55] = MOTION_SCHEMA;
        result[58] = 1;
        result[59] = 2;
        Arrays.fill(result, V1_PAYLOAD_SIZE, PAYLOAD_SIZE, -1);
        return result;
    }

    private static void copyMotion(int[] from, int[] to) {
        // Copies indexes 55 to 77: schema, cycle, hints and details.
        System.arraycopy(from, 55, to, 55, PAYLOAD_SIZE - 55);
    }

    /**
     * Builds the motion section for a starting timeline from the frame still stored in payload, so
     * it must run before payload is replaced.
     */
    private void beginMotion(int[] nextPayload, long previousStarted) {
        defaultHints(nextPayload);
        // The cycle counts up from the stored frame's cycle, wrapping through next().
        nextPayload[56] = next(payload[56]);
        if (nextPayload[0] == 1) {
            for (int i = 0; i < 3; i++) nextPayload[57 + i] = previousReels[i];
        } else if (nextPayload[0] == 3) {
            nextPayload[60] = previousPocket;
        } else if (nextPayload[0] == 5) {
            // Marks only cells revealed since the last ore frame: a new mask of 0b0111 after
            // 0b0011 gives 0b0100.
            nextPayload[61] = mask(nextPayload[7]) & ~(payload[0] == 5
                    ? mask(payload[7]) : 0);
        } else if (nextPayload[0] == 6) {
            // duration already holds the new timeline's length here; a 6-tick timeline out of dice
            // phase 1 continues from the faces on screen.
            boolean naturalSettle = duration == 6 && payload[0] == 6
                    && payload[1] == 1;
            nextPayload[57] = naturalSettle ? payload[57] : previousDice[0];
            nextPayload[58] = naturalSettle ? payload[58] : previousDice[1];
        } else if (payload[0] == nextPayload[0]) {
            if (nextPayload[0] == 2) {
                nextPayload[57] = clamp(payload[7], 0, 11);
                nextPayload[58] = clamp(payload[8], 0, 11);
                nextPayload[59] = clamp(payload[1], 0, 3);
            } else if (nextPayload[0] == 8) {
                for (int i = 0; i < 5; i++) nextPayload[57 + i] = card(payload[7 + i]);
            } else if (nextPayload[0] == 9
                    && payload[1] == 2) {
                nextPayload[57] = clamp(payload[7], -1, 2);
            }
        }
        int oldMask = orePublicMask(payload);
        int newMask = orePublicMask(nextPayload);
        // Cells that were already revealed keep their age, advanced by the
        // clock gap between the two timelines and capped at the reveal length.
        double clockAdvance = Math.max(0d, (double) started - previousStarted);
        // An age of 3 with a 4-tick gap becomes 7, while an age of 6 reaches the cap of 8; cells
        // not public before, or without an age, start at 0.
        for (int cell = 0; cell < 16; cell++) {
            if ((newMask & (1 << cell)) == 0) nextPayload[V1_PAYLOAD_SIZE + cell] = -1;
            else if ((oldMask & (1 << cell)) != 0
                    && payload[V1_PAYLOAD_SIZE + cell] >= 0) {
                nextPayload[V1_PAYLOAD_SIZE + cell] =
                        (int) Math.min(ORE_REVEAL_TICKS,
                        payload[V1_PAYLOAD_SIZE + cell] + clockAdvance);
            }
            else nextPayload[V1_PAYLOAD_SIZE + cell] = 0;
        }
    }

    private static void defaultHints(int[] frame) {
        defaultHintsForKind(frame, frame[0]);
    }

    /**
     * Fills the hints with 0, then sets reels to 0, 1, 2 for kinds 0 and 1, all -1 for poker, -1
     * at 57 for kind 9, and -1 at 59 for dice, marking the early-face tick as unset.
     */
    private static void defaultHintsForKind(int[] frame, int kind) {
        Arrays.fill(frame, 57, V1_PAYLOAD_SIZE, 0);
        if (kind == 0 || kind == 1) {
            frame[58] = 1;
            frame[59] = 2;
        } else if (kind == 8) {
            Arrays.fill(frame, 57, V1_PAYLOAD_SIZE, -1);
        } else if (kind == 9) {
            frame[57] = -1;
        } else if (kind == 6) {
            frame[59] = -1;
        }
    }

    /**
     * Non-ore frames expose no cells; ore phases 2 and 3 expose all 16, other phases only those in
     * index 7, clamped to 16 bits.
     */
    private static int orePublicMask(int[] frame) {
        return frame[0] != 5 ? 0 :
                frame[1] != 2
                && frame[1] != 3
                ? mask(frame[7]) : 65535;
    }

    /**
     * Handoff frames keep their clamped details and clear the unused slots, returning early
     * because the ore rule would blank them, as their kinds have no public ore mask.
     */
    private static void hideUnauthorizedAges(int[] frame) {
        if (frame[0] == 2
                && frame[1] == 3
                && blackjackDuration(frame[V1_PAYLOAD_SIZE])
                && frame[V1_PAYLOAD_SIZE + 2] >= 1
                && frame[V1_PAYLOAD_SIZE + 2] <= 2) {
            frame[V1_PAYLOAD_SIZE + 1] = clamp(frame[V1_PAYLOAD_SIZE + 1],
                    0, frame[V1_PAYLOAD_SIZE]);
            frame[V1_PAYLOAD_SIZE + 3] = clamp(frame[V1_PAYLOAD_SIZE + 3], 0, 11);
            frame[V1_PAYLOAD_SIZE + 4] = clamp(frame[V1_PAYLOAD_SIZE + 4], 0, 11);
            Arrays.fill(frame, V1_PAYLOAD_SIZE + 5, PAYLOAD_SIZE, -1);
            return;
        }
        if (frame[0] == 8
                && frame[1] == 4
                && (frame[V1_PAYLOAD_SIZE] == 24
                || frame[V1_PAYLOAD_SIZE] == 28)
                && frame[V1_PAYLOAD_SIZE + 2] >= 1
                && frame[V1_PAYLOAD_SIZE + 2] <= 3) {
            frame[V1_PAYLOAD_SIZE + 1] = clamp(frame[V1_PAYLOAD_SIZE + 1],
                    0, frame[V1_PAYLOAD_SIZE]);
            Arrays.fill(frame, V1_PAYLOAD_SIZE + 3, PAYLOAD_SIZE, -1);
            return;
        }
        int authorized = orePublicMask(frame);
        for (int cell = 0; cell < 16; cell++) {
            if ((authorized & (1 << cell)) == 0) frame[V1_PAYLOAD_SIZE + cell] = -1;
        }
    }

    /**
     * Valid cards are 0..51; anything else becomes -1.
     */
    private static int card(int value) {
        return value < 0 || value > 51 ? -1 : value;
    }

    /**
     * Blackjack timeline lengths that allow a handoff.
     */
    private static boolean blackjackDuration(int ticks) {
        return ticks == 40
                || ticks == 12 || ticks == 14;
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Stores only settled results: reel cells in 0..6 when index 2 is 1..3, a pocket in 0..18 when
     * index 2 is 1..2, and dice that pass validDice.
     */
    private void rememberPublished(int[] frame) {
        if (frame[0] == 1 && frame[2] >= 1 && frame[2] <= 3) {
            for (int i = 0; i < 3; i++) if (frame[7 + i] >= 0 && frame[7 + i] <= 6) {
                previousReels[i] = frame[7 + i];
            }
        } else if (frame[0] == 3 && frame[2] >= 1
                && frame[2] <= 2 && frame[7] >= 0 && frame[7] <= 18) {
            previousPocket = frame[7];
        } else if (validDice(frame)) {
            previousDice[0] = frame[7];
            previousDice[1] = frame[8];
        }
    }

    /**
     * Dice count as settled in phase 2 with both faces in 1..6.
     */
    private static boolean validDice(int[] frame) {
        return frame[0] == 6
                && frame[1] == 2
                && frame[7] >= 1 && frame[7] <= 6
                && frame[8] >= 1 && frame[8] <= 6;
    }

    /**
     * On a 36-tick timeline, stores in hint 59 the whole tick at which valid faces first appear,
     * such as 20 for an elapsed 20.7; it is written only while unset and when the timeline is new
     * or the stored frame lacked valid faces.
     */
    private void recordEarlyDiceFaces(int[] nextPayload, long now, boolean newNativeCycle) {
        if (duration == 36
                && elapsed(now, 0f) < 36.0f
                && validDice(nextPayload) && nextPayload[59] < 0
                && (newNativeCycle || !validDice(payload))) {
            nextPayload[59] = (int) elapsed(now, 0f);
        }
    }

    /**
     * Clamps to 16 bits, so negatives become 0.
     */
    private static int mask(int value) {
        return Math.max(0, Math.min(65_535, value));
    }

    /**
     * A reveal needs the same kind in both frames: dice going from phase 1 with a zero face to
     * valid faces, an ore frame whose index 7 changes in phase 1 or whose state changes in phases
     * 2 and 3, or kind 9 entering phase 2 or changing index 7 there.
     */
    private static boolean interactiveReveal(int[] previous, int[] next) {
        if (previous[0] != next[0]) return false;
        if (next[0] == 6) {
            return previous[1] == 1
                    && next[1] == 2
                    && (previous[7] == 0 || previous[8] == 0)
                    && next[7] >= 1 && next[7] <= 6 && next[8] >= 1 && next[8] <= 6;
        }
        if (next[0] == 5) {
            boolean playing = next[1] == 1
                    && previous[7] != next[7];
            boolean completed = (next[1] == 2
                    || next[1] == 3)
                    && (previous[1] != next[1] || previous[7] != next[7]
                    || previous[8] != next[8]);
            return playing || completed;
        }
        return next[0] == 9
                && next[1] == 2
                && (previous[1] != 2 ||
                previous[7] != next[7]);
    }

    /**
     * Wraps Integer.MAX_VALUE to 1, so a counter started at 0 or above stays positive.
     */
    private static int next(int value) {
        return value == Integer.MAX_VALUE ? 1 : value + 1;
    }

    /**
     * Negative tick counts become 0.
     */
    private static int boundedDuration(int ticks) {
        return Math.max(0, Math.min(MAX_DURATION, ticks));
    }
}
