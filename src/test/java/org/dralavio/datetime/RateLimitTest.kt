/*
 * Checks that rateLimit pads a fast call out to the given period, adds no wait to a slow call, and
 * lets a failure propagate. It also checks that a rate-limited flow spaces its elements at least a
 * period apart.
 */
package org.dralavio.datetime

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest

// The waits run in the test dispatcher's virtual time; the calls' own time is real.
class RateLimitTest {
    @Test
    fun padsAFastCallOnly() = runTest {
        assertEquals(42, rateLimit(1.minutes) { 42 })
        // The call itself takes real time, so the virtual wait may fall a little short of the full
        // minute.
        assertTrue(currentTime in 59_000..60_000, "waited $currentTime ms")

        val start = currentTime
        // The call sleeps 100 ms, which is longer than the 50 ms period, so no virtual time
        // passes.
        assertEquals("slow", rateLimit(50.milliseconds) { Thread.sleep(100); "slow" })
        assertEquals(start, currentTime)

        assertFailsWith<IllegalStateException> { rateLimit(1.minutes) { error("failed") } }
    }

    @Test
    fun spacesFlowElements() = runTest {
        val seen = ArrayList<Pair<String, Long>>()
        flowOf("a", "b", "c").rateLimit(1.minutes).collect { seen.add(it to currentTime) }
        assertEquals(listOf("a", "b", "c"), seen.map { it.first })
        // Every gap between two elements is checked, allowing the same slack for the real time the
        // calls take.
        seen.zipWithNext { (_, t1), (_, t2) -> assertTrue(t2 - t1 >= 59_000, "spaced ${t2 - t1} ms") }
    }
}
