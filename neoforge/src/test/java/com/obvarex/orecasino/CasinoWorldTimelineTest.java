/*
 * Tests CasinoWorldTimeline_neoforge. On the server, capture takes a game's table payload with the
 * source's sequence, elapsed ticks and duration, and turns it into a numbered timeline with a
 * start tick. On the client, receive adopts an already numbered timeline and clamps its values.
 * takeUpdate limits publishing to one update per UPDATE_INTERVAL, freeze jumps a running timeline
 * to its end, and beginSession clears the table but waits while a timeline is running. Each test
 * drives one object through a series of calls, because every call depends on the sequence, start
 * tick and pending update left by the calls before it.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The in-world presentation timeline: capture on the server, receive on the client. */
class CasinoWorldTimelineTest {
	/** A schema-2 frame of this kind with the given header/values from index 1 on. */
	private static int[] frame(int kind, int... values) {
		// The payload holds the kind at index 0 and the given values from index 1. Index 55 holds
		// MOTION_SCHEMA, and indices 62 and up are filled with -1. The ore test later writes
		// received cell ages at 62 and 63.
		int[] payload = new int[CasinoWorldTimeline_neoforge.PAYLOAD_SIZE];
		payload[0] = kind;
		System.arraycopy(values, 0, payload, 1, values.length);
		payload[55] = CasinoWorldTimeline_neoforge.MOTION_SCHEMA;
		Arrays.fill(payload, 62, CasinoWorldTimeline_neoforge.PAYLOAD_SIZE, -1);
		return payload;
	}

	/** An ore hunt frame: phase (1 active) and the revealed-cell mask in value 7. */
	private static int[] ore(int phase, int revealed) {
		// The first value after the kind is the phase, and index 7 holds the revealed-cell mask,
		// where bit i marks cell i.
		int[] payload = frame(5, phase);
		payload[7] = revealed;
		return payload;
	}

	/** The table part of a payload (kind, header and the 48 values). */
	private static int[] table(int[] payload) {
		// Only the first LEGACY_PAYLOAD_SIZE values are compared, so the -1 tail that frame builds
		// is not compared with what the timeline stores past the table.
		return Arrays.copyOf(payload, CasinoWorldTimeline_neoforge.LEGACY_PAYLOAD_SIZE);
	}

	@Test
	void captureStartsANewTimelineOnlyWhenTheSourceTimelineChanges() {
		CasinoWorldTimeline_neoforge timeline = new CasinoWorldTimeline_neoforge();
		int[] dealing = frame(7, 1, 0, 10, 0);
		// The arguments are payload, source sequence, source elapsed, source duration and now. The
		// first capture returns true, takes own sequence 1, and backdates the start to 100 - 10 =
		// 90.
		assertTrue(timeline.capture(dealing, 5, 10, 24, 100));
		assertEquals(1, timeline.sequence());
		assertEquals(90, timeline.started(), "backdated by the source's elapsed ticks");
		assertEquals(24, timeline.duration());
		assertArrayEquals(table(dealing), table(timeline.payload()));

		// The same table under the same source sequence returns false and leaves the state as it
		// was.
		assertFalse(timeline.capture(dealing, 5, 11, 24, 101), "a repeated frame changes nothing");
		int[] dealt = frame(7, 1, 0, 10, 0, 0, 0, 3);
		// A changed table under the same source sequence and duration updates the frame in place,
		// keeping sequence 1 and start 90.
		assertTrue(timeline.capture(dealt, 5, 12, 24, 102), "a new state of the same timeline");
		assertEquals(1, timeline.sequence(), "same timeline, same sequence");
		assertEquals(90, timeline.started());
		assertArrayEquals(table(dealt), table(timeline.payload()));

		// Source sequence 6 opens timeline 2. Elapsed 99 is clamped to the duration of 40, so the
		// start is 200 - 40 = 160.
		assertTrue(timeline.capture(dealt, 6, 99, 40, 200), "a new source sequence");
		assertEquals(2, timeline.sequence());
		assertEquals(160, timeline.started(), "elapsed clamped to the duration");
		timeline.capture(dealt, 6, 0, 50, 300);
		assertEquals(3, timeline.sequence(), "a new source duration is a new timeline too");
		// Duration 100_000 clamps to Short.MAX_VALUE. Then duration -5 clamps to 0, elapsed 5 is
		// clamped to that 0, and the start is just now, 500.
		timeline.capture(dealt, 7, 0, 100_000, 400);
		assertEquals(Short.MAX_VALUE, timeline.duration(), "duration bounded above");
		timeline.capture(dealt, 8, 5, -5, 500);
		assertEquals(0, timeline.duration(), "negative duration bounded to 0");
		assertEquals(500, timeline.started());
	}

	@Test
	void receiveAdoptsAValidatedFrameWithoutSendingItAgain() {
		CasinoWorldTimeline_neoforge timeline = new CasinoWorldTimeline_neoforge();
		// The arguments are payload, sequence, started and duration; receive adopts the sequence
		// and start as given instead of counting. Value 3 (wager) of 2,000,000 clamps to
		// 1,000,000, and value 4 (payout) of -5 clamps to 0.
		timeline.receive(frame(7, 2, 1, 2_000_000, -5), 3, 50, 40);
		assertEquals(3, timeline.sequence());
		assertEquals(50, timeline.started());
		assertEquals(40, timeline.duration());
		assertEquals(1_000_000, timeline.payload()[3], "wager clamped to 1,000,000");
		assertEquals(0, timeline.payload()[4], "payout clamped to 0");
		// A received frame never sets a pending update, even at a far later tick.
		assertFalse(timeline.takeUpdate(1000), "a received frame is not published again");

		// A 55-value legacy array lacks the tail; it is accepted and widened to PAYLOAD_SIZE.
		// Sequence -4 becomes 0, and duration 40_000 clamps to Short.MAX_VALUE.
		timeline.receive(Arrays.copyOf(frame(7, 2), CasinoWorldTimeline_neoforge.LEGACY_PAYLOAD_SIZE), -4, 0, 40_000);
		assertEquals(7, timeline.payload()[0], "a 55-value legacy frame is accepted");
		assertEquals(CasinoWorldTimeline_neoforge.PAYLOAD_SIZE, timeline.payload().length);
		assertEquals(0, timeline.sequence(), "negative sequence read as 0");
		assertEquals(Short.MAX_VALUE, timeline.duration());

		// A fresh timeline's payload is the empty frame that invalid input must produce.
		int[] empty = new CasinoWorldTimeline_neoforge().payload();
		int[] badKind = frame(10, 2);
		int[] negativeKind = frame(-1, 2);
		// Each rejected input (null, length 50, length 63, kind 10, kind -1) replaces the stored
		// payload with the empty frame instead of being ignored.
		for (int[] invalid : new int[][] {null, new int[50], new int[63], badKind, negativeKind}) {
			timeline.receive(invalid, 1, 0, 0);
			assertArrayEquals(empty, timeline.payload(), "invalid payload of length " + (invalid == null ? "null" : invalid.length) + " becomes the empty frame");
		}
	}

	@Test
	void freezeEndsARunningTimelineAndForgetsItsSource() {
		CasinoWorldTimeline_neoforge timeline = new CasinoWorldTimeline_neoforge();
		int[] dealing = frame(7, 1, 0, 10, 0);
		// The timeline runs from tick 100 for 40 ticks, so elapsed at 110 is 10.
		timeline.capture(dealing, 3, 0, 40, 100);
		assertEquals(10f, timeline.elapsed(110, 0));
		assertTrue(timeline.takeUpdate(110));
		// After the freeze at 120, elapsed reads the full 40 although only 20 ticks have passed,
		// and an update is pending again.
		timeline.freeze(120);
		assertEquals(40f, timeline.elapsed(120, 0), "jumped to its end");
		assertTrue(timeline.takeUpdate(200), "the frozen timeline is published");
		// The freeze also dropped the source, so the same frame and source sequence 3 open
		// timeline 2, started at 130 - 20 = 110.
		assertTrue(timeline.capture(dealing, 3, 20, 40, 130), "the same source starts a new timeline after a freeze");
		assertEquals(2, timeline.sequence());
		assertEquals(110, timeline.started());

		// By tick 1000 the timeline (110 plus 40) has already ended, so the freeze changes neither
		// the start nor the pending state.
		timeline.capture(dealing, 3, 20, 40, 131);
		timeline.takeUpdate(300);
		timeline.freeze(1000);
		assertEquals(110, timeline.started(), "a finished timeline is left as it is");
		assertFalse(timeline.takeUpdate(400), "nothing new to publish");
	}

	@Test
	void theSequenceWrapsFromMaxToOne() {
		CasinoWorldTimeline_neoforge timeline = new CasinoWorldTimeline_neoforge();
		// Sequence MAX_VALUE comes from receive; the next captured timeline wraps to 1, not to 0
		// or a negative.
		timeline.receive(frame(7, 1), Integer.MAX_VALUE, 0, 0);
		timeline.capture(frame(7, 1), 1, 0, 0, 10);
		assertEquals(1, timeline.sequence());
	}

	@Test
	void updatesAreSentAtMostOncePerInterval() {
		CasinoWorldTimeline_neoforge timeline = new CasinoWorldTimeline_neoforge();
		// The first takeUpdate after a capture sends at once, whatever the tick.
		timeline.capture(frame(7, 1), 1, 0, 0, 100);
		assertTrue(timeline.takeUpdate(100), "the first update goes out at once");
		assertFalse(timeline.takeUpdate(100), "nothing changed since");
		timeline.capture(frame(7, 2), 1, 0, 0, 101);
		// The last send was at 100, so 103 is still within UPDATE_INTERVAL and waits, while 104 is
		// not.
		assertFalse(timeline.takeUpdate(103), "within " + CasinoWorldTimeline_neoforge.UPDATE_INTERVAL + " ticks");
		assertTrue(timeline.takeUpdate(104));
		timeline.capture(frame(7, 1), 1, 0, 0, 105);
		// Tick 50 is earlier than the last send at 104. This is read as a clock that went
		// backwards, and the update is sent at once instead of waiting for the interval.
		assertTrue(timeline.takeUpdate(50), "a clock that went backwards sends at once");
	}

	@Test
	void aNewSessionWaitsForTheRunningTimeline() {
		CasinoWorldTimeline_neoforge timeline = new CasinoWorldTimeline_neoforge();
		int[] first = frame(7, 1, 0, 10, 0);
		int[] second = frame(7, 2, 1, 10, 20);
		// The first timeline runs from tick 100 to 140.
		timeline.capture(first, 1, 0, 40, 100);
		assertFalse(timeline.beginSession(110), "deferred while the timeline runs");
		// A zero-duration frame from the same source sequence is dropped while the first timeline
		// runs, so the first table stays.
		assertFalse(timeline.capture(second, 1, 0, 0, 120), "a still frame is dropped while the old timeline runs");
		assertArrayEquals(table(first), table(timeline.payload()));
		// By 140 the first timeline has ended. The deferred session reset takes sequence 2 and the
		// new frame takes 3.
		assertTrue(timeline.capture(second, 2, 0, 0, 140), "taken once the old timeline has finished");
		assertArrayEquals(table(second), table(timeline.payload()));
		assertEquals(3, timeline.sequence(), "the session reset and the new timeline each count");

		// With nothing running, the session reset happens at once: it clears the table, raises the
		// sequence to 4 and sets the duration to 0.
		assertTrue(timeline.beginSession(200), "nothing running: the session starts at once");
		assertArrayEquals(table(new CasinoWorldTimeline_neoforge().payload()), table(timeline.payload()), "the table is cleared");
		assertEquals(4, timeline.sequence());
		assertEquals(0, timeline.duration());

		timeline.capture(first, 5, 0, 40, 300);
		assertFalse(timeline.beginSession(305));
		// The session is still deferred at 305, but a frame with its own 30-tick animation starts
		// at once at 306 and replaces the table.
		assertTrue(timeline.capture(second, 6, 0, 30, 306), "a frame with its own animation starts the session at once");
		assertEquals(306, timeline.started());
		assertEquals(30, timeline.duration());
		assertArrayEquals(table(second), table(timeline.payload()));
	}

	@Test
	void anOreRevealWithoutItsOwnAnimationGetsAnEightTickRevealOfTheNewCellOnly() {
		CasinoWorldTimeline_neoforge timeline = new CasinoWorldTimeline_neoforge();
		// Elapsed 10 of duration 10 puts the start at 90, so this start animation has finished by
		// tick 100.
		timeline.capture(ore(1, 0), 1, 10, 10, 100);
		// The reveal keeps source sequence 1 and duration 10 but brings no animation of its own.
		// The timeline therefore opens sequence 2 at 120 with ORE_REVEAL_TICKS as its duration,
		// instead of updating in place.
		assertTrue(timeline.capture(ore(1, 0b1), 1, 10, 10, 120), "cell 0 revealed after the start animation");
		assertEquals(2, timeline.sequence());
		assertEquals(120, timeline.started());
		assertEquals(CasinoWorldTimeline_neoforge.ORE_REVEAL_TICKS, timeline.duration());
		assertEquals(0, timeline.oreRevealAge(0), "the new cell starts its reveal");
		assertEquals(-1, timeline.oreRevealAge(1), "a hidden cell has no age");
		// Cell 1 is revealed at 123, so cell 0's age becomes 123 - 120 = 3 and cell 1 starts at 0.
		timeline.capture(ore(1, 0b11), 1, 10, 10, 123);
		assertEquals(3, timeline.oreRevealAge(0), "an earlier cell ages by the gap between the reveals");
		assertEquals(0, timeline.oreRevealAge(1));
		for (int cell = 2; cell < 16; cell++) assertEquals(-1, timeline.oreRevealAge(cell), "cell " + cell + " stays private");

		// Index 62 carries age 20 for cell 0, which is capped to the received duration of 8. Index
		// 63 carries age 5 for cell 1, which is dropped because bit 1 of the mask is clear.
		int[] received = ore(1, 0b1);
		received[62] = 20;
		received[63] = 5;
		timeline.receive(received, 9, 0, 8);
		assertEquals(8, timeline.oreRevealAge(0), "a received age is capped at the reveal length");
		assertEquals(-1, timeline.oreRevealAge(1), "a received age of a hidden cell is dropped");
	}
}
