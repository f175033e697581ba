package org.dralavio.dataframe

import kotlin.reflect.KClass
import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.UniqueIndex

// A caller's own frame, for the tests and the example: rows 0, 1, ..., columns in the map's order.
class ListDataFrame(private val values: Map<String, List<Any?>>) : DataFrame<Int, String, Any?> {
    override val rowIndex: UniqueIndex<Int> = DefaultUniqueIndex(values.values.first().indices.toList(), true)
    override val columnIndex: UniqueIndex<String> = DefaultUniqueIndex(values.keys.toList(), true)

    override fun columns(): Iterable<String> = columnIndex

    override fun getValueAt(row: Int, column: String): Any? = values.getValue(column)[row]

    override fun getColumnClass(column: String): KClass<*> = values.getValue(column).first()!!::class

    override fun getColumnName(column: String): String = column
}
