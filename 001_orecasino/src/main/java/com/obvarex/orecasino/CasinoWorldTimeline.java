/*
 * Keeps one casino table's published state as a fixed 78-value int array, together with the
 * animation timeline (sequence, start tick, duration) that goes with it. capture and captureClosed
 * pass each raw snapshot through validated and carry the published motion block (indices 55 to 77)
 * over. They start a new motion through beginMotion when the source's animation sequence or
 * duration changes or when an interactive result arrives, and takeUpdate then throttles how often
 * changes go out. receive and restore instead adopt a payload and timeline handed in from outside.
 * The remembered reels, pocket and dice faces are updated from published results and serve as
 * start points for later motions. beginSession and freeze decide when timelines begin and end, and
 * a session start is deferred while a timeline is still running.
 */
package com.obvarex.orecasino;

import java.util.Arrays;

/** Shared animation timeline for one casino table payload. */
public final class CasinoWorldTimeline {
    public static final int VALUE_COUNT = 48;
    /**
     * Accepted raw lengths: 55 values with no motion data, 62 with cycle and hints, and 78 with
     * per-cell detail as well; validated rejects every other length.
     */
    public static final int LEGACY_PAYLOAD_SIZE = 55;
    public static final int V1_PAYLOAD_SIZE = 62;
    public static final int PAYLOAD_SIZE = 78;
    /**
     * Written at index 55 of every payload; a 78-value raw payload only has its motion block read
     * when index 55 holds this value.
     */
    public static final int MOTION_SCHEMA = 2;
    /** Reveal animation length for ore tables. */
    public static final int ORE_REVEAL_TICKS = 8;
    /**
     * Upper bound that boundedDuration applies to every timeline length.
     */
    public static final int MAX_DURATION = Short.MAX_VALUE;
    /**
     * Minimum tick gap between two updates that takeUpdate lets through.
     */
    public static final int UPDATE_INTERVAL = 4;
    /**
     * Index 0 is the table kind (0 to 9), 1 its phase and 7 onward its results; 55 holds the
     * schema, 56 the motion cycle, 57 to 61 five hints and 62 to 77 sixteen detail cells (ore
     * reveal ages or handoff data).
     */
    private int[] payload = emptyPayload();
    /**
     * Published timeline counter, advanced through next() so it wraps from Integer.MAX_VALUE to 1.
     */
    private int sequence;
    /**
     * Last animation sequence and duration seen from the source; -1 never equals a bounded
     * duration, so after a reset the next capture always counts as a new source timeline.
     */
    private int sourceSequence = -1;
    private int sourceDuration = -1;
    /**
     * May lie in the past, so that elapsed matches a source animation already under way.
     */
    private long started;
    private int duration;
    /**
     * Long.MIN_VALUE means nothing has been sent yet, so the next takeUpdate is not throttled.
     */
    private long lastSent = Long.MIN_VALUE;
    /**
     * Cleared only by takeUpdate and receive.
     */
    private boolean dirty;
    /**
     * Set by beginSession while a timeline runs; the next capture then resets the session before
     * anything else.
     */
    private boolean deferredSession;

    // Last published reels, pocket and dice faces, used as start points for the next motion.
    private final int[] previousReels = {0, 1, 2};
    private int previousPocket;
    private final int[] previousDice = {0, 0};

    public int[] payload() {
        // Returns a copy, so callers cannot change the published array.
        return payload.clone();
    }

    public int sequence() {
        return sequence;
    }

    public long started() {
        return started;
    }

    public int duration() {
        return duration;
    }

    public int motionCycle() {
        // Advanced by beginMotion each time a new motion starts.
        return payload[56];
    }

    public int motionHint(int slot) {
        // Slots 0 to 4 map to indices 57 to 61; any other slot yields 0.
        return slot >= 0 && slot < 5 ? payload[57 + slot] : 0;
    }

    public int motionDetail(int cell) {
        // Cells 0 to 15 map to indices 62 to 77; any other cell yields -1.
        return cell >= 0 && cell < 16 ? payload[62 + cell] : -1;
    }

    /** Reveal age of an ore cell, or -1 outside ore tables. */
    public int oreRevealAge(int cell) {
        return payload[0] == 5 ? motionDetail(cell) : -1;
    }

    /**
     * Starts a new session, or defers it until the running timeline has finished.
     */
    public boolean beginSession(long now) {
        // With duration 0, elapsed is clamped to 0, so a session starts at once; with started 100,
        // duration 24 and now 110 it is deferred instead.
        if (elapsed(now, 0) < duration) {
            deferredSession = true;
            return false;
        }
        resetSession(now);
        return true;
    }

    private void resetSession(long now) {
        int[] next = emptyPayload();
        // The new payload has kind 0 but keeps the current motion cycle, so later cycles keep
        // counting up.
        copyMotion(payload, next);
        // next[0] is already 0, so the branches below choose hints by the old table's kind.
        for (int i = 0; i < 3; i++) next[57 + i] = previousReels[i];
        next[60] = previousPocket;
        next[61] = 0;
        Arrays.fill(next, 62, PAYLOAD_SIZE, -1);
        if (payload[0] == 8) Arrays.fill(next, 57, 62, -1);
        else if (payload[0] == 2) Arrays.fill(next, 57, 62, 0);
        else if (payload[0] == 9) {
            Arrays.fill(next, 57, 62, 0);
            next[57] = -1;
        } else if (payload[0] == 6) {
            defaultHintsForKind(next, 6);
            next[57] = previousDice[0];
            next[58] = previousDice[1];
        }
        payload = next;
        sourceSequence = -1;
        sourceDuration = -1;
        sequence = next(sequence);
        started = now;
        // Duration 0 means no running timeline, so the next beginSession or deferred check passes
        // at once.
        duration = 0;
        dirty = true;
        deferredSession = false;
    }
    /**
     * @return true if the timeline or the published payload changed.
     */
    public boolean capture(int[] rawPayload, int animationSequence, int animationElapsed,
            int animationDuration, long now) {
        // Invalid input becomes an empty kind-0 payload rather than an exception.
        int[] next = validated(rawPayload);
        int nativeDuration = boundedDuration(animationDuration);
        // A deferred start only happens once the source begins an animation or the current
        // timeline ends; until then captures are dropped and report no change.
        if (deferredSession) {
            if (nativeDuration != 0 || elapsed(now, 0) >= duration) resetSession(now);
            else return false;
        }
        // The incoming motion block is replaced by the published one; only the defaults below or
        // beginMotion change it.
        copyMotion(payload, next);
        // On a kind change the old hints no longer fit, except that kinds 1 and 3 keep the copied
        // hints; dice start from the last remembered faces.
        if (payload[0] != next[0] && next[0] != 1 && next[0] != 3) {
            defaultHints(next);
            if (next[0] == 6) {
                next[57] = previousDice[0];
                next[58] = previousDice[1];
            }
        }
        boolean sourceTimeline = sourceSequence != animationSequence
                || sourceDuration != nativeDuration;
        // Saved before started moves, so beginMotion can age ore cells by the gap between the two
        // starts.
        long oldStarted = started;
        if (sourceTimeline) {
            sequence = next(sequence);
            sourceSequence = animationSequence;
            sourceDuration = nativeDuration;
            duration = nativeDuration;
            // Back-dates the start by the source's elapsed ticks, clamped to the duration: now
            // 200, duration 20 and elapsed 5 give started 195, while elapsed 30 gives 180.
            started = now - Math.max(0, Math.min(duration, animationElapsed));
            // beginMotion reads payload as the previous frame, so it must run before payload is
            // replaced.
            if (nativeDuration > 0) beginMotion(next, oldStarted);
        }
        // Runs after beginMotion, whose defaultHints call would otherwise clear the tick stamped
        // in next[59].
        recordEarlyDiceFaces(next, now, sourceTimeline);
        hideUnauthorizedAges(next);
        // A new source timeline counts as a change even when the arrays are equal, so the new
        // sequence is published.
        boolean changed = sourceTimeline || !Arrays.equals(payload, next);
        // Reveals only when the source animation has finished or has zero length; a dice result
        // then gets six ticks and an ore result eight.
        if (!sourceTimeline && changed && interactiveReveal(payload, next)
                && animationElapsed >= nativeDuration) {
            // An interactive result without a running timeline of its own gets a short reveal.
            sequence = next(sequence);
            started = now;
            duration = next[0] == 5 ? ORE_REVEAL_TICKS : 6;
            beginMotion(next, oldStarted);
        }
        payload = next;
        // Refreshes the remembered reels, pocket and dice from the results just published.
        rememberPublished(payload);
        // OR-ed in so that an earlier unsent change stays pending for takeUpdate.
        dirty |= changed;
        return changed;
    }

    /**
     * Captures the payload sent when a table view closes, keeping a timeline that is still
     * running together with its motion.
     */
    public boolean captureClosed(int[] rawPayload, int animationSequence, int animationElapsed,
            int animationDuration, long now) {
        int nativeDuration = boundedDuration(animationDuration);
        if (deferredSession) {
            // A session start is pending; handle this like an ordinary capture.
            return capture(rawPayload, animationSequence, animationElapsed,
                    animationDuration, now);
        }
        int[] next = validated(rawPayload);
        // Handoffs apply only to the same source timeline, and poker is tried first; a successful
        // handoff marks the state dirty without advancing the sequence.
        if (sourceSequence == animationSequence && sourceDuration == nativeDuration
                && (capturePokerHandoff(next, now) || captureBlackjackHandoff(next, now))) {
            return true;
        }
        // Same source timeline, still running, and with its published duration unchanged.
        if (sourceSequence == animationSequence
                && sourceDuration == nativeDuration
                && nativeDuration > 0
                && duration == nativeDuration
                && elapsed(now, 0) < duration) {
            // The same timeline is still running: keep its motion and update only the visible state.
            copyMotion(payload, next);
            hideUnauthorizedAges(next);
            // sourceTimeline is false here, so a dice tick is stamped only if the published frame
            // had no valid faces yet.
            recordEarlyDiceFaces(next, now, false);
            boolean changed = !Arrays.equals(payload, next);
            payload = next;
            rememberPublished(payload);
            dirty |= changed;
            return changed;
        }
        // Anything else, including a finished timeline, takes the ordinary capture path.
        return capture(rawPayload, animationSequence, animationElapsed, animationDuration, now);
    }

    private boolean capturePokerHandoff(int[] next, long now) {
        // Applies only when a running 24- or 28-tick poker timeline in phase 1 to 3 is followed by
        // a phase 4 frame.
        if (payload[0] != 8 || next[0] != 8
                || next[1] != 4 || payload[1] < 1 || payload[1] > 3
                || (duration != 24 && duration != 28)) return false;
        int oldShowdownDuration = duration;
        int elapsedTicks = (int) elapsed(now, 0);
        int oldPhase = payload[1];
        // The low five bits mark held cards, one bit per slot.
        int heldMask = payload[6] & 31;
        int[] finalCards = new int[5];
        boolean stateChanged = false;
        for (int slot = 0; slot < 5; slot++) {
            boolean held = (heldMask & (1 << slot)) != 0;
            // Slot s is drawn at tick 4(s+1): 4, 8, 12, 16 and 20.
            int natural = (slot + 1) * 4;
            // During a 28-tick phase 3 draw, a replaced card whose tick has not come yet still
            // shows its hint value, so that value is what is currently on display.
            finalCards[slot] = card(oldPhase == 3 && oldShowdownDuration == 28
                    && !held && elapsedTicks < natural
                    ? payload[57 + slot] : payload[7 + slot]);
            // A slot has arrived once its draw tick plus four has passed; with duration 24, slot 2
            // (tick 12) at elapsed 14 has not arrived, since 14 < 16.
            boolean finalArrived = held || oldPhase == 2
                    || (oldShowdownDuration == 24 && elapsedTicks >= natural + 4)
                    || (oldShowdownDuration == 28 && (elapsedTicks <= slot * 4
                    || elapsedTicks >= natural + 4));
            stateChanged |= finalCards[slot] != card(next[7 + slot]) || !finalArrived;
        }
        // Nothing would look different, so the caller falls back to the ordinary paths.
        if (!stateChanged) return false;
        copyMotion(payload, next);
        // The cards currently shown become the hints, and 62 to 64 record the old duration,
        // elapsed tick and phase to resume from.
        for (int slot = 0; slot < 5; slot++) next[57 + slot] = finalCards[slot];
        Arrays.fill(next, 62, PAYLOAD_SIZE, -1);
        next[62] = oldShowdownDuration;
        next[63] = elapsedTicks;
        next[64] = oldPhase;
        // Keeps the timeline position and only extends it: duration 24 stays 24 at elapsed 10 and
        // becomes 28 at elapsed 20.
        started = now - elapsedTicks;
        duration = Math.max(oldShowdownDuration, elapsedTicks + 8);
        payload = next;
        dirty = true;
        return true;
    }

    private boolean captureBlackjackHandoff(int[] next, long now) {
        // Applies when a blackjack timeline of 40, 12 or 14 ticks in phase 1 or 2 is followed by a
        // phase 3 frame.
        if (payload[0] != 2 || next[0] != 2
                || next[1] != 3 || payload[1] < 1 || payload[1] > 2
                || !blackjackDuration(duration)) return false;
        int oldResultDuration = duration;
        int elapsedTicks = (int) elapsed(now, 0);
        int oldPhase = payload[1];
        int oldPlayerCount = clamp(payload[7], 0, 11);
        int oldLogicalDealerCount = clamp(payload[8], 0, 11);
        // In phase 1 with one logical dealer card, a hidden second card is also shown, so the
        // visual count is one higher.
        int oldVisualDealerCount = oldLogicalDealerCount
                + (oldPhase == 1 && oldLogicalDealerCount == 1 ? 1 : 0);
        boolean hiddenFlip = oldPhase == 1
                && oldLogicalDealerCount == 1 && next[8] >= 2;
        int extraCards = Math.max(0, clamp(next[8], 0, 11) - oldVisualDealerCount);
        if (!hiddenFlip && extraCards == 0) return false;
        // Example: duration 12, elapsed 5, old phase 2 with two dealer cards, new frame with
        // three: no flip, one extra card, so nextDraw is max(5, 12) = 12 and finish is 12 + 0 + 6
        // = 18.
        int finishTick = oldResultDuration;
        if (hiddenFlip) {
            // In a 40-tick timeline the flip is timed from tick 31 at the earliest and needs eight
            // ticks.
            int visualTick = Math.max(elapsedTicks, oldResultDuration == 40 ? 31 : 0);
            finishTick = Math.max(finishTick, visualTick + 8);
        }
        if (extraCards > 0) {
            // Extra dealer cards start at tick 32, or at the old duration for shorter timelines,
            // two ticks apart, and the last one needs six ticks.
            int nextDraw = Math.max(elapsedTicks,
                    oldResultDuration == 40 ? 32 : oldResultDuration);
            finishTick = Math.max(finishTick,
                    nextDraw + 2 * (extraCards - 1) + 6);
        }
        copyMotion(payload, next);
        Arrays.fill(next, 62, PAYLOAD_SIZE, -1);
        // Indices 62 to 66 record the old duration, elapsed tick, phase, player count and logical
        // dealer count.
        next[62] = oldResultDuration;
        next[63] = elapsedTicks;
        next[64] = oldPhase;
        next[65] = oldPlayerCount;
        next[66] = oldLogicalDealerCount;
        started = now - elapsedTicks;
        duration = boundedDuration(finishTick);
        payload = next;
        dirty = true;
        return true;
    }

    public void freeze(long now) {
        // Jumps a running timeline to its end by back-dating its start; a finished one is left
        // unchanged.
        if (elapsed(now, 0) < duration) {
            started = now - duration;
            dirty = true;
        }
        // Forgets the source timeline, so the next capture starts a new one.
        sourceSequence = -1;
        sourceDuration = -1;
        deferredSession = false;
    }

    public float elapsed(long now, float partialTick) {
        // NaN or infinite partial ticks count as 0; others are clamped to 0..1.
        float partial = Float.isNaN(partialTick) || Float.isInfinite(partialTick)
                ? 0 : Math.max(0, Math.min(1, partialTick));
        // Worked in double; with started 100, duration 24, now 110 and partial 0.5 the result is
        // 10.5, and now 200 gives 24.
        double value = (double) now - started + partial;
        return (float) Math.max(0, Math.min(duration, value));
    }

    public boolean takeUpdate(long now) {
        // At most one update per UPDATE_INTERVAL ticks: lastSent 100 blocks now 101 to 103 and
        // allows 104, and a now earlier than lastSent is not throttled.
        if (!dirty || lastSent != Long.MIN_VALUE && now >= lastSent
                && now - lastSent < UPDATE_INTERVAL) return false;
        dirty = false;
        lastSent = now;
        return true;
    }

    public void receive(int[] rawPayload, int animationSequence, long animationStarted,
            int animationDuration) {
        payload = validated(rawPayload);
        // Seeds the remembered start points from the received hints; rememberPublished then
        // overrides them with final results where the frame has them.
        if (payload[0] == 0 || payload[0] == 1) for (int i = 0; i < 3; i++) {
            previousReels[i] = clamp(payload[57 + i], 0, 6);
        }
        if (payload[0] == 0 || payload[0] == 3)
            previousPocket = clamp(payload[60], 0, 18);
        if (payload[0] == 6) {
            previousDice[0] = payload[57];
            previousDice[1] = payload[58];
        }
        rememberPublished(payload);
        // Negative sequences become 0.
        sequence = Math.max(0, animationSequence);
        started = animationStarted;
        duration = boundedDuration(animationDuration);
        sourceSequence = -1;
        sourceDuration = -1;
        dirty = false;
        lastSent = Long.MIN_VALUE;
        deferredSession = false;
    }

    public void restore(int[] rawPayload, int animationSequence, int animationDuration, long now) {
        // Starts the timeline one full duration in the past, so it is restored already finished.
        receive(rawPayload, animationSequence, now - boundedDuration(animationDuration),
                animationDuration);
    }

    private static int[] validated(int[] rawPayload) {
        int[] next = emptyPayload();
        // Null, an unknown length or a kind outside 0..9 yields the empty payload.
        if (rawPayload == null || rawPayload.length != LEGACY_PAYLOAD_SIZE
                && rawPayload.length != V1_PAYLOAD_SIZE
                && rawPayload.length != PAYLOAD_SIZE
                || rawPayload[0] < 0 || rawPayload[0] > 9) return next;
        // Index 55 keeps MOTION_SCHEMA from emptyPayload, and the motion block keeps its defaults
        // unless a versioned payload supplies it.
        System.arraycopy(rawPayload, 0, next, 0, LEGACY_PAYLOAD_SIZE);
        defaultHints(next);
        next[3] = Math.max(0, Math.min(1_000_000, next[3]));
        next[4] = Math.max(0, Math.min(1_000_000, next[4]));
        // A 62-value payload must hold 1 at index 55 and a 78-value one MOTION_SCHEMA; any other
        // payload is read like a legacy one.
        boolean version1 = rawPayload.length == V1_PAYLOAD_SIZE && rawPayload[55] == 1;
        boolean version2 = rawPayload.length == PAYLOAD_SIZE && rawPayload[55] == MOTION_SCHEMA;
        if (version1 || version2) {
            next[56] = Math.max(0, rawPayload[56]);
            // Reels are clamped to 0..6 and the pocket to 0..18, and the ore chip hint is limited
            // to chips present in the result mask.
            if (next[0] == 0 || next[0] == 1) for (int i = 0; i < 3; i++) {
                next[57 + i] = clamp(rawPayload[57 + i], 0, 6);
            }
            if (next[0] == 0 || next[0] == 3) {
                next[60] = clamp(rawPayload[60], 0, 18);
            }
            if (next[0] == 5) {
                next[61] = mask(rawPayload[61]) & mask(next[7]);
            }
            // Hints for blackjack, poker (invalid cards become -1), kind 9 and dice are read only
            // from the 78-value form.
            if (version2 && next[0] == 2) {
                next[57] = clamp(rawPayload[57], 0, 11);
                next[58] = clamp(rawPayload[58], 0, 11);
                next[59] = clamp(rawPayload[59], 0, 3);
            } else if (version2 && next[0] == 8) {
                for (int slot = 0; slot < 5; slot++) {
                    next[57 + slot] = card(rawPayload[57 + slot]);
                }
            } else if (version2 && next[0] == 9) {
                next[57] = clamp(rawPayload[57], -1, 2);
            } else if (version2 && next[0] == 6) {
                next[57] = clamp(rawPayload[57], 0, 6);
                next[58] = clamp(rawPayload[58], 0, 6);
                next[59] = clamp(rawPayload[59], -1, 36);
            }
        }
        int oreReveal = orePublicMask(next);
        // Without stored ages, chips in the hint mask start at 0 and other public cells count as
        // fully revealed; a legacy payload's hint mask is 0, so every public cell starts at 8.
        for (int cell = 0; cell < 16; cell++) {
            // Only cells that the ore mask makes public may carry a reveal age.
            if ((oreReveal & (1 << cell)) == 0) next[62 + cell] = -1;
            else if (version2) next[62 + cell] = clamp(rawPayload[62 + cell], 0, ORE_REVEAL_TICKS);
            else next[62 + cell] = (next[61] & (1 << cell)) != 0 ? 0 : ORE_REVEAL_TICKS;
        }
        // Handoff data is kept only in the exact shape the handoff methods write; otherwise these
        // cells stay -1 from the loop above.
        if (version2 && next[0] == 8 && next[1] == 4
                && (rawPayload[62] == 24
                || rawPayload[62] == 28)
                && rawPayload[64] >= 1
                && rawPayload[64] <= 3) {
            next[62] = rawPayload[62];
            next[63] = clamp(rawPayload[63], 0,
                    rawPayload[62]);
            next[64] = rawPayload[64];
        }
        if (version2 && next[0] == 2 && next[1] == 3
                && blackjackDuration(rawPayload[62])
                && rawPayload[64] >= 1
                && rawPayload[64] <= 2) {
            next[62] = rawPayload[62];
            next[63] = clamp(rawPayload[63], 0,
                    rawPayload[62]);
            next[64] = rawPayload[64];
            next[65] = clamp(rawPayload[65], 0, 11);
            next[66] = clamp(rawPayload[66], 0, 11);
        }
        return next;
    }

    private static int[] emptyPayload() {
        int[] next = new int[PAYLOAD_SIZE];
        // Hints 0, 1, 2 match the default reel positions, and the detail cells start empty.
        next[55] = MOTION_SCHEMA;
        next[58] = 1;
        next[59] = 2;
        Arrays.fill(next, 62, PAYLOAD_SIZE, -1);
        return next;
    }

    private static void copyMotion(int[] source, int[] destination) {
        // Copies indices 55 to 77: schema, motion cycle, hints and detail cells.
        System.arraycopy(source, 55, destination, 55, 23);
    }

    private void beginMotion(int[] next, long oldStarted) {
        // Overwrites the hints that copyMotion brought over.
        defaultHints(next);
        // Based on the published cycle, so each new motion gets a fresh cycle number.
        next[56] = next(payload[56]);
        // Reels and pocket restart from the remembered last results.
        if (next[0] == 1) for (int i = 0; i < 3; i++) {
            next[57 + i] = previousReels[i];
        }
        else if (next[0] == 3) next[60] = previousPocket;
        else if (next[0] == 5) {
            // Only chips added since the previous ore frame are revealed.
            next[61] = mask(next[7]) & ~(payload[0] == 5 ? mask(payload[7]) : 0);
        } else if (next[0] == 6) {
            // A six-tick timeline right after a settle frame continues that roll's faces.
            boolean samePublishedRoll = duration == 6
                    && payload[0] == 6 && payload[1] == 1;
            next[57] = samePublishedRoll ? payload[57] : previousDice[0];
            next[58] = samePublishedRoll ? payload[58] : previousDice[1];
        } else if (payload[0] == next[0]) {
            if (next[0] == 2) {
                // When the kind is unchanged, the previous results become the start hints:
                // blackjack counts and phase, poker cards, or kind 9's settled value.
                next[57] = clamp(payload[7], 0, 11);
                next[58] = clamp(payload[8], 0, 11);
                next[59] = clamp(payload[1], 0, 3);
            } else if (next[0] == 8) {
                for (int slot = 0; slot < 5; slot++) {
                    next[57 + slot] = card(payload[7 + slot]);
                }
            } else if (next[0] == 9 && payload[1] == 2) {
                next[57] = clamp(payload[7], -1, 2);
            }
        }

        // Surviving cells carry their age forward, new cells start at zero and hidden cells clear it.
        int oldMask = orePublicMask(payload);
        int newMask = orePublicMask(next);
        // started has already been moved by the caller, so this is the gap between the two starts;
        // with starts 100 and 104, age 3 becomes 7 and age 6 is capped at 8.
        double elapsedTicks = Math.max(0, (double) started - oldStarted);
        for (int cell = 0; cell < 16; cell++) {
            if ((newMask & (1 << cell)) == 0) next[62 + cell] = -1;
            else if ((oldMask & (1 << cell)) != 0
                    && payload[62 + cell] >= 0) {
                next[62 + cell] = (int) Math.min(ORE_REVEAL_TICKS,
                        payload[62 + cell] + elapsedTicks);
            } else next[62 + cell] = 0;
        }
    }

    private static void defaultHints(int[] payload) {
        defaultHintsForKind(payload, payload[0]);
    }

    private static void defaultHintsForKind(int[] payload, int kind) {
        // All five hints reset to 0 first; kinds 0 and 1 get reel positions 0, 1, 2, poker gets
        // all -1, and kinds 9 and 6 mark one slot unset with -1.
        Arrays.fill(payload, 57, 62, 0);
        if (kind == 0 || kind == 1) {
            payload[58] = 1;
            payload[59] = 2;
        } else if (kind == 8) {
            Arrays.fill(payload, 57, 62, -1);
        } else if (kind == 9) {
            payload[57] = -1;
        } else if (kind == 6) {
            payload[59] = -1;
        }
    }

    /**
     * Cells whose reveal age may be public: every cell once the ore round has ended, otherwise
     * the cells in the chip mask.
     */
    private static int orePublicMask(int[] table) {
        if (table[0] != 5) return 0;
        // mask clamps rather than masks, so a chip value above 65535 makes every cell public and a
        // negative one makes none public.
        return table[1] == 2 || table[1] == 3
                ? 0xffff : mask(table[7]);
    }

    /** Clears motion detail that the frame may not publish. */
    private static void hideUnauthorizedAges(int[] table) {
        // Blackjack and poker handoff frames keep their handoff cells, clamped, and clear the
        // rest; every other frame clears each cell not made public by the ore mask, which for
        // non-ore kinds is all of them.
        if (table[0] == 2 && table[1] == 3
                && blackjackDuration(table[62])
                && table[64] >= 1 && table[64] <= 2) {
            table[63] = clamp(table[63], 0,
                    table[62]);
            table[65] = clamp(table[65], 0,
                    11);
            table[66] = clamp(table[66], 0,
                    11);
            Arrays.fill(table, 67, PAYLOAD_SIZE, -1);
            return;
        }
        if (table[0] == 8 && table[1] == 4
                && (table[62] == 24
                || table[62] == 28)
                && table[64] >= 1 && table[64] <= 3) {
            table[63] = clamp(table[63], 0,
                    table[62]);
            Arrays.fill(table, 65, PAYLOAD_SIZE, -1);
            return;
        }
        int visible = orePublicMask(table);
        for (int cell = 0; cell < 16; cell++) {
            if ((visible & (1 << cell)) == 0) table[62 + cell] = -1;
        }
    }

    private static int card(int value) {
        // Valid cards are 0 to 51; anything else becomes -1.
        return value >= 0 && value <= 51 ? value : -1;
    }

    private static boolean blackjackDuration(int value) {
        return value == 40
                || value == 12 || value == 14;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private void rememberPublished(int[] table) {
        // Only in-range results are remembered: reels 0..6 for kind 1 when index 2 is 1 to 3, a
        // pocket 0..18 for kind 3, and dice once a kind 6 phase 2 frame shows two faces 1..6.
        if (table[0] == 1 && table[2] >= 1 && table[2] <= 3) {
            for (int i = 0; i < 3; i++) {
                if (table[7 + i] >= 0 && table[7 + i] <= 6) {
                    previousReels[i] = table[7 + i];
                }
            }
        } else if (table[0] == 3 && table[2] >= 1 && table[2] <= 2
                && table[7] >= 0 && table[7] <= 18) {
            previousPocket = table[7];
        } else if (validDice(table)) {
            previousDice[0] = table[7];
            previousDice[1] = table[8];
        }
    }

    private static boolean validDice(int[] table) {
        return table[0] == 6 && table[1] == 2
                && table[7] >= 1 && table[7] <= 6
                && table[8] >= 1 && table[8] <= 6;
    }

    /**
     * Stamps the tick at which valid dice faces first appear during a running 36-tick roll.
     */
    private void recordEarlyDiceFaces(int[] next, long now, boolean sourceTimeline) {
        // Stamps once per roll; it skips when no 36-tick timeline is running, when the faces are
        // invalid, when a tick is already stored, or when the previous frame of the same timeline
        // already had valid faces. With started 100 and now 112 it stores 12.
        if (duration != 36 || elapsed(now, 0) >= 36 || !validDice(next)
                || next[59] >= 0 || !sourceTimeline && validDice(payload)) return;
        next[59] = (int) elapsed(now, 0);
    }

    private static int mask(int value) {
        return Math.max(0, Math.min(65535, value));
    }

    private static boolean interactiveReveal(int[] previous, int[] next) {
        // A kind change is never an interactive result.
        if (previous[0] != next[0]) return false;
        if (next[0] == 6) {
            // Dice: a phase 1 frame with a blank face followed by a phase 2 frame showing two
            // faces 1..6.
            return previous[1] == 1 && next[1] == 2
                    && (previous[7] == 0 || previous[8] == 0)
                    && next[7] >= 1 && next[7] <= 6
                    && next[8] >= 1 && next[8] <= 6;
        }
        if (next[0] == 5) {
            // Ore: a chip change during play, or a terminal phase 2 or 3 that is newly reached or
            // whose results change.
            boolean addedChip = next[1] == 1 && previous[7] != next[7];
            boolean reachedTerminal = (next[1] == 2 || next[1] == 3)
                    && (previous[1] != next[1] || previous[7] != next[7]
                    || previous[8] != next[8]);
            return addedChip || reachedTerminal;
        }
        if (next[0] == 9) {
            // Kind 9: entering phase 2, or a new value at index 7 while in it.
            return next[1] == 2
                    && (previous[1] != 2 || previous[7] != next[7]);
        }
        return false;
    }

    private static int next(int value) {
        // Wraps to 1, so counting up from 0 or above never yields 0 or a negative value.
        return value == Integer.MAX_VALUE ? 1 : value + 1;
    }

    private static int boundedDuration(int value) {
        // -3 gives 0 and 40000 gives 32767.
        return Math.max(0, Math.min(MAX_DURATION, value));
    }
}
