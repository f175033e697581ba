/*
 * Builds a small wrapped view of a price list and prints it, prints one instant in three date-time
 * formats, and collects a rate-limited flow, printing when each element arrives.
 */
package org.dralavio

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import org.dralavio.dataframe.ListDataFrame
import org.dralavio.dataframe.WrappedDataFrame
import org.dralavio.datetime.DateTimeTz
import org.dralavio.datetime.rateLimit

fun main() {
    val prices = ListDataFrame(mapOf(
        "item" to listOf("tea", "cake"),
        "net" to listOf(3.0, 4.5),
        "tax" to listOf(0.6, 0.9),
    ))
    // The view shows item and net, shows tax under the name vat, and adds a total column that sums
    // net and tax in each row (tea: 3.0 plus 0.6).
    val view = WrappedDataFrame(prices)
    view.addOriginalColumn("item", "net")
    view.addRenamedColumn("tax", "vat")
    view.addDerivedColumn(WrappedDataFrame.SumColumn("total", "net", "tax"))
    println(view.columns().joinToString("\t"))
    for (row in view.rowIndex) {
        println(view.columns().joinToString("\t") { view.getValueAt(row, it).toString() })
    }

    val time = DateTimeTz(Instant.parse("2024-07-15T10:30:00Z"), TimeZone.of("Europe/Paris"))
    println("${time.toISOBasicString()}  ${time.toISOString()}  ${time.toUTCString()}")
    // The basic form may leave out seconds, and the +01 offset is subtracted, so the printed
    // instant is one hour earlier in UTC.
    println(DateTimeTz.isoBasicFormat.parse("20240115T1130+01").toInstantUsingOffset())

    // The waits here use the real clock, so the printed times should step by at least 200 ms;
    // taking them modulo 100 000 keeps the numbers short.
    runBlocking {
        flowOf("a", "b", "c").rateLimit(200.milliseconds).collect { println("$it at ${System.currentTimeMillis() % 100_000} ms") }
    }
}
