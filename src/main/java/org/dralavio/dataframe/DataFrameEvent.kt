/*
 * An event reports which rows and columns of a frame changed, and whether its structure changed.
 */
package org.dralavio.dataframe

class DataFrameEvent<R, C>(
    val affectedRows: Iterable<R>,
    val affectedColumns: Set<C>,
    val structureChanged: Boolean
)

interface DataFrameListener<R, C> {
    fun dataFrameChanged(event: DataFrameEvent<R, C>)
}
