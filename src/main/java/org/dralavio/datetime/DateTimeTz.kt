/*
 * Pairs an Instant with a TimeZone and renders it as ISO extended, ISO basic or UTC text.
 * Ordering, equality and hashing all look only at the instant, so two values in different zones
 * for the same moment are equal. The formatters sit in the companion object and are built lazily
 * on first use. Formatting turns the zone into the UTC offset in effect at the stored instant, so
 * one zone can print different offsets at different moments.
 */
package org.dralavio.datetime

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.format
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.datetime.format.DateTimeFormat
import kotlinx.datetime.format.alternativeParsing
import kotlinx.datetime.format.char
import kotlinx.datetime.format.optional
import kotlinx.datetime.offsetAt

//TODO make offset a string
data class DateTimeTz(
    val datetime: Instant,
    val offset: TimeZone
) : Comparable<DateTimeTz> {

    fun toISOBasicString(): String {
        // The offset is looked up for this exact instant rather than fixed per zone, which keeps
        // daylight-saving shifts correct.
        return datetime.format(isoBasicFormat, offset.offsetAt(datetime))
    }

    fun toISOString(): String {
        return datetime.format(isoFormat, offset.offsetAt(datetime))
    }

    fun toUTCString(): String {

        // Instant's string form is ISO-8601 in UTC with a trailing Z, so the stored zone plays no
        // part here.
        return "${this.datetime}"
    }

    override fun compareTo(other: DateTimeTz): Int {
        // Comparing by instant alone keeps ordering consistent with equals and hashCode.
        return this.datetime.compareTo(other.datetime)
    }

    // Equality and hashing depend on the instant only, not on the time zone
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as DateTimeTz
        return datetime == other.datetime
    }

    override fun hashCode(): Int {
        return datetime.hashCode()
    }

    companion object {
        internal val ISO_TIME_BASIC: DateTimeFormat<DateTimeComponents> by lazy {
            DateTimeComponents.Format {
                char('T')
                hour()
                minute()
                // When parsing, the empty alternative lets seconds be left out entirely; when
                // formatting, the seconds branch is the one printed.
                alternativeParsing({}) {
                    second()
                    // The fraction is printed only when it is non-zero, using between one and nine
                    // digits.
                    optional {
                        char('.')
                        secondFraction(1, 9)
                    }
                }
            }
        }

        val isoBasicFormat: DateTimeFormat<DateTimeComponents> by lazy {
            DateTimeComponents.Format {
                date(LocalDate.Formats.ISO_BASIC)
                dateTimeComponents(ISO_TIME_BASIC)
                offset(UtcOffset.Formats.ISO_BASIC)
            }
        }

        val isoFormat: DateTimeFormat<DateTimeComponents> by lazy {
            DateTimeComponents.Format {
                date(LocalDate.Formats.ISO)
                char('T')
                time(LocalTime.Formats.ISO)
                offset(UtcOffset.Formats.ISO)
            }
        }
    }
}
