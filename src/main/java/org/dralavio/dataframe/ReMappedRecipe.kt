package org.dralavio.dataframe

import org.dralavio.index.UniqueIndex

// Tells a ReMappedDataFrame which rows and columns it shows.
abstract class ReMappedRecipe<R, C> {
    abstract fun buildRowIndex(): UniqueIndex<R>

    abstract fun buildColumnIndex(): UniqueIndex<C>
}
