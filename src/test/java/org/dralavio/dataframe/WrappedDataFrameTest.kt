/*
 * Checks the columns a WrappedDataFrame can show over a two-row ListDataFrame: source columns,
 * renamed columns and derived columns. It also checks replacing a column in place, the events sent
 * to frame listeners, and swapping in a new original frame. Each test adds columns to the shared
 * wrapped frame and then reads values through rowIndex and getValueAt.
 */
package org.dralavio.dataframe

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertSame
import org.dralavio.dataframe.WrappedDataFrame.SumColumn

class WrappedDataFrameTest {
    /**
     * The columns hold different types: a holds Ints, b holds Strings and c holds Doubles. This
     * lets the sums show numbers of mixed types being added and non-numbers being skipped.
     */
    private val frame = ListDataFrame(mapOf(
        "a" to listOf(1, 2),
        "b" to listOf("x", "y"),
        "c" to listOf(0.5, 1.5),
    ))
    private val wrapped = WrappedDataFrame(frame)

    // A column that reports its own changes, as a caller's would.
    private class FlagColumn : WrappedDataFrame.NamedTypedColumn<Int, Any?>("flag", Boolean::class) {
        // Row 0 gives false and row 1 gives true, so the test can see the row key passed in.
        override fun getValue(dataFrame: WrappedDataFrame<Int, String, Any?>, r: Int): Any? = r > 0

        // Sends an event for only the given rows of this column. The test at 335 expects it to
        // reach the frame listeners as a change that is not structural.
        fun change(rows: List<Int>) = notifyColumnChanged(WrappedDataFrame.ColumnEvent(rows, key))
    }

    private fun values(column: String) = wrapped.rowIndex.map { wrapped.getValueAt(it, column) }

    @Test
    fun originalColumnsInTheOrderAdded() {
        // Columns appear in the order they were added, not in the order of the source frame.
        wrapped.addOriginalColumn("c")
        wrapped.addOriginalColumn("a")
        assertEquals(listOf("c", "a"), wrapped.columns().toList())
        assertEquals(listOf("c", "a"), wrapped.columnIndex.toList())
        assertEquals(listOf(0, 1), wrapped.rowIndex.toList())
        assertEquals(listOf(0.5, 1.5), values("c"))
        assertEquals("a", wrapped.getColumnName("a"))
        assertEquals(Int::class, wrapped.getColumnClass("a"))

        // A source column that was never added reads as null and reports Any as its class, and
        // asking for its name throws.
        assertNull(wrapped.getValueAt(0, "b"))
        assertEquals(Any::class, wrapped.getColumnClass("b"))
        assertFailsWith<NullPointerException> { wrapped.getColumnName("b") }

        val all = WrappedDataFrame(frame)
        // With no arguments, every source column is added in the source frame's own order.
        all.addOriginalColumns()
        assertEquals(listOf("a", "b", "c"), all.columns().toList())
    }

    @Test
    fun renamedColumnShowsTheSourceValues() {
        wrapped.addRenamedColumn("b", "name")
        assertEquals(listOf("name"), wrapped.columns().toList())
        assertEquals(listOf("x", "y"), values("name"))
        assertEquals(String::class, wrapped.getColumnClass("name"))
    }

    @Test
    fun derivedColumnsAddAndRemove() {
        val other = ListDataFrame(mapOf("z" to listOf("p", "q")))
        val fromOther = WrappedDataFrame.DataFrameColumn(other, "z", "other")
        val flag = FlagColumn()
        // The b column holds Strings, so sum adds only a and c: 1 + 0.5 = 1.5 and 2 + 1.5 = 3.5. A
        // sum over one Int column keeps its Ints, and a sum over no numeric values is null.
        wrapped.addDerivedColumn(SumColumn("sum", "a", "b", "c"), SumColumn("one", "a"), SumColumn("none", "b"))
        wrapped.addDerivedColumn(fromOther, flag)

        assertEquals(listOf(1.5, 3.5), values("sum"))
        assertEquals(listOf(1, 2), values("one"))
        assertEquals(listOf(null, null), values("none"))
        assertEquals(Number::class, wrapped.getColumnClass("sum"))
        assertEquals(listOf("p", "q"), values("other"))
        assertEquals(listOf(false, true), values("flag"))
        // The derived columns stand in the order they were added, so fromOther is at position 3.
        // Once it is removed, flag moves down into position 3.
        assertSame(fromOther, wrapped.getCalculatedColumnAt(3))

        wrapped.removeDerivedColumn(fromOther)
        assertEquals(listOf("sum", "one", "none", "flag"), wrapped.columns().toList())
        assertNull(wrapped.getValueAt(0, "other"))
        assertSame(flag, wrapped.getCalculatedColumnAt(3))
    }

    @Test
    fun modifiedColumnKeepsItsPlace() {
        wrapped.addOriginalColumns()
        // The new column takes b's place between a and c instead of going to the end.
        wrapped.modifyColumn("b", SumColumn("sum", "a", "c"))
        assertEquals(listOf("a", "sum", "c"), wrapped.columns().toList())
        assertEquals(listOf(1.5, 3.5), values("sum"))
    }

    @Test
    fun changesReachTheFrameListeners() {
        val events = ArrayList<DataFrameEvent<Int, String>>()
        wrapped.addDataFrameListener(object : DataFrameListener<Int, String> {
            override fun dataFrameChanged(event: DataFrameEvent<Int, String>) {
                events.add(event)
            }
        })
        val flag = FlagColumn()
        wrapped.addOriginalColumn("a")
        wrapped.addRenamedColumn("b", "name")
        wrapped.addDerivedColumn(flag)
        wrapped.modifyColumn("name", SumColumn("sum", "a"))
        // Each of the four edits sends one structural event. The last event lists the columns as
        // they are after name was replaced by sum.
        assertEquals(listOf(true, true, true, true), events.map { it.structureChanged })
        assertEquals(setOf("a", "sum", "flag"), events.last().affectedColumns)

        events.clear()
        flag.change(listOf(1))
        assertEquals(1, events.size)
        assertEquals(false, events[0].structureChanged)
        assertEquals(setOf("flag"), events[0].affectedColumns)
        assertEquals(listOf(1), events[0].affectedRows.toList())

        // Once its column is removed, flag's changes no longer reach the frame listeners.
        wrapped.removeDerivedColumn(flag)
        events.clear()
        flag.change(listOf(0))
        assertEquals(emptyList(), events)
    }

    @Test
    fun newOriginalFrameIsRead() {
        wrapped.addOriginalColumn("a")
        wrapped.addRenamedColumn("c", "cost")
        wrapped.addDerivedColumn(SumColumn("sum", "a", "c"))
        wrapped.rowIndex // built before the swap, so the swap must drop it
        val other = ListDataFrame(mapOf("a" to listOf(10, 20, 30), "c" to listOf(1.0, 2.0, 3.0)))
        wrapped.setOriginalDataFrame(other)

        assertSame(other, wrapped.originalDataFrame)
        assertEquals(listOf(0, 1, 2), wrapped.rowIndex.toList())
        assertEquals(listOf(10, 20, 30), values("a"))
        assertEquals(listOf(1.0, 2.0, 3.0), values("cost"))
        // The derived sum is read from the new frame: 10 + 1.0 = 11.0.
        assertEquals(listOf(11.0, 22.0, 33.0), values("sum"))

        val all = WrappedDataFrame(frame)
        // Columns that are all added after the swap come from the new frame, so only a and c
        // appear.
        all.setOriginalDataFrame(other)
        all.addOriginalColumns()
        assertEquals(listOf("a", "c"), all.columns().toList())
    }
}
