/*
 * Checks that DateTimeTz formats an instant using the zone's offset at that instant, and that it
 * parses basic and ISO text back to an instant. It also checks that equality and order depend only
 * on the instant.
 */
package org.dralavio.datetime

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone

class DateTimeTzTest {
    private val paris = TimeZone.of("Europe/Paris")

    private fun parse(text: String) = DateTimeTz.isoBasicFormat.parse(text).toInstantUsingOffset()

    @Test
    fun formatsWithTheZoneOffsetAtTheInstant() {
        val winter = DateTimeTz(Instant.parse("2024-01-15T10:30:00Z"), paris)
        // In winter the zone's offset is +01, so 10:30 UTC is shown as 11:30 local time.
        assertEquals("20240115T113000+01", winter.toISOBasicString())
        assertEquals("2024-01-15T11:30:00+01:00", winter.toISOString())
        assertEquals("2024-01-15T10:30:00Z", winter.toUTCString())

        val summer = DateTimeTz(Instant.parse("2024-07-15T10:30:00.5Z"), paris)
        // In summer the offset is +02. A half second stays as .5 in the local forms but is written
        // as .500 in the UTC form.
        assertEquals("20240715T123000.5+02", summer.toISOBasicString())
        assertEquals("2024-07-15T12:30:00.5+02:00", summer.toISOString())
        assertEquals("2024-07-15T10:30:00.500Z", summer.toUTCString())
    }

    @Test
    fun parsesBasicAndIsoInput() {
        assertEquals(Instant.parse("2024-01-15T10:30:45.25Z"), parse("20240115T113045.25+01"))
        // Seconds may be left out, and Z stands for a zero offset.
        assertEquals(Instant.parse("2024-01-15T10:30:00Z"), parse("20240115T1130+01"))
        assertEquals(Instant.parse("2024-01-15T11:30:00Z"), parse("20240115T1130Z"))
        assertEquals(
            Instant.parse("2024-07-15T10:30:00Z"),
            DateTimeTz.isoFormat.parse("2024-07-15T12:30:00+02:00").toInstantUsingOffset()
        )
        // Each format rejects the other's layout, and basic text that gives only the hour fails.
        assertFails { parse("2024-01-15T11:30:00+01") }
        assertFails { parse("20240115T11+01") }
        assertFails { DateTimeTz.isoFormat.parse("20240115T113000+01") }
    }

    @Test
    fun orderedAndEqualByInstant() {
        val instant = Instant.parse("2024-01-15T10:30:00Z")
        val inParis = DateTimeTz(instant, paris)
        val inUtc = DateTimeTz(instant, TimeZone.UTC)
        // The zone is ignored, so the same instant in two zones is equal, hashes alike and
        // compares as 0.
        assertEquals(inParis, inUtc)
        assertEquals(inParis.hashCode(), inUtc.hashCode())
        assertEquals(0, inParis.compareTo(inUtc))

        val later = DateTimeTz(Instant.parse("2024-01-15T11:00:00Z"), TimeZone.of("America/New_York"))
        val earlier = DateTimeTz(Instant.parse("2024-01-15T09:00:00Z"), paris)
        assertEquals(listOf(earlier, inUtc, later), listOf(later, inUtc, earlier).sorted())
    }
}
