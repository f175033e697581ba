package org.dralavio.dataframe

import kotlin.reflect.KClass
import org.dralavio.index.UniqueIndex

/**
 *
 * @param <R> row type
 * @param <C> column type
 * @param <V> value type
 */
interface DataFrame<R, C, V> {
    val rowIndex: UniqueIndex<R>
    val columnIndex: UniqueIndex<C>

    fun columns(): Iterable<C>

    fun getValueAt(row: R, column: C): V

    fun getColumnClass(column: C): KClass<*>

    fun getColumnName(column: C): String
}
