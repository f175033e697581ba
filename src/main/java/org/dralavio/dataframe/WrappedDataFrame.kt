/*
 * Presents an original data frame through a chosen, ordered set of columns. Each key in keys maps
 * to a Column that supplies the name, type and value for that key, either by reading from the
 * original frame (possibly under another key) or by computing from it. The init block replaces the
 * constructor's recipe so rows follow the original frame and the column index is built from keys.
 * Each add, remove and modify call changes keys and columns together, then calls invalidate and
 * scheduleUpdate. Derived columns get a shared listener that turns their change events into data
 * frame change events.
 */
package org.dralavio.dataframe

import kotlin.reflect.KClass
import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.UniqueIndex

/**
 *
 * @param <R> row type
 * @param <C> column type
 * @param <V> value type
 */
class WrappedDataFrame<R, C, V>(val dataFrame:DataFrame<R,C,V>):ReMappedDataFrame<R,C,V>(dataFrame, object :ReMappedRecipe<R,C>(){
    /**
     * This recipe exposes the wrapped frame's own row and column indexes; the init block swaps it
     * for one whose column index comes from keys.
     */
    override fun buildRowIndex(): UniqueIndex<R> {
        return dataFrame.rowIndex
    }

    override fun buildColumnIndex(): UniqueIndex<C> {
        return dataFrame.columnIndex
    }
}){
    interface ColumnListener<R,C,V>{
        fun columnChanged(event: ColumnEvent<R,C,V>)
    }
    class ColumnEvent<R,C,V>(val affectedRows:Iterable<R>, val affectedColumn:C)
    // The owning frame is passed into getType and getValue so an implementation can read from its
    // original frame, as SumColumn does.
    interface Column<R,C,V>{
        val key:C
        fun getType(dataFrame: WrappedDataFrame<R,C,V>):KClass<*>
        val columnName:String
        fun getValue(dataFrame: WrappedDataFrame<R,C,V>, r:R):V

        fun addColumnListener(listener: ColumnListener<R,C,V>)

        fun removeColumnListener(listener: ColumnListener<R,C,V>)
    }

    abstract class AbstractColumn<R,C,V>:Column<R,C,V>{
        /**
         * The list is created only on first access; adding the same listener twice registers it
         * twice, and remove drops one occurrence.
         */
        private val listeners:MutableList<ColumnListener<R,C,V>> by lazy{ ArrayList<ColumnListener<R, C, V>>() }
        override fun addColumnListener(listener: ColumnListener<R, C, V>) {
            listeners.add(listener)
        }

        override fun removeColumnListener(listener: ColumnListener<R, C, V>) {
            listeners.remove(listener)
        }

        /**
         * Subclasses call this to report a change; listeners run in the order they were added.
         */
        protected fun notifyColumnChanged(event: ColumnEvent<R, C, V>){
            for(listener in listeners){
                listener.columnChanged(event)
            }
        }
    }

    // The column name doubles as the key, which is why the column type is fixed to String; the
    // declared type is returned whatever frame is passed.
    abstract class NamedTypedColumn<R, V> constructor(
            override val columnName:String,
            private val type: KClass<*>
    ):AbstractColumn<R,String,V>(){

        override val key: String
                get() = columnName

        override fun getType(dataFrame: WrappedDataFrame<R, String, V>): KClass<*> {
            return type
        }

    }
    // The key and declared type are fixed at construction; both the column name and toString are
    // key.toString().
    abstract class DerivedColumn<R,C,V> constructor(
            override val key: C,
            private val type: KClass<*>
    )
        :Column<R,C,V>
    {
        private val listeners:MutableList<ColumnListener<R,C,V>> by lazy{ ArrayList<ColumnListener<R, C, V>>() }

        override val columnName: String
                get() = key.toString()

        override fun getType(dataFrame: WrappedDataFrame<R, C, V>): KClass<*> {
            return type
        }

        override fun toString(): String {
            return key.toString()
        }

        override fun addColumnListener(listener: ColumnListener<R, C, V>) {
            listeners.add(listener)
        }

        override fun removeColumnListener(listener: ColumnListener<R, C, V>) {
            listeners.remove(listener)
        }
    }

    class SumColumn<R,C,V>(column:C, vararg private val columns:C):
            DerivedColumn<R,C,V>(column, Number::class)
    {
        override fun getValue(dataFrame: WrappedDataFrame<R, C, V>, r: R): V {
            var sum : Number? = null
            val orig = dataFrame.originalDataFrame
            // Non-numeric and null cells are skipped. For cells 2 (Int), null and 3.5, sum first
            // holds 2 unchanged, then becomes 2.0 + 3.5 = 5.5 as a Double.
            columns.forEach { c -> (orig.getValueAt(r,c) as? Number)?.let { n -> sum = if(sum == null) n else sum!!.toDouble() + n.toDouble() } }
            // With no numeric cell the result is null, and with exactly one it keeps that cell's
            // own Number type.
            return sum as V
        }
    }

    // The map resolves a key to its column, while keys fixes column order and feeds the column
    // index.
    private val columns:MutableMap<C,Column<R,C,V>> = LinkedHashMap()
    private val keys:MutableList<C> = ArrayList()

    // Reads from whatever originalDataFrame holds at call time, and sourceColumn lets a column
    // appear under a different key; listener calls do nothing.
    inner class InternalDataFrameColumn(override val key: C, private val sourceColumn:C = key):Column<R,C,V>{
        override fun getType(dataFrame: WrappedDataFrame<R, C, V>): KClass<*> {
            return this@WrappedDataFrame.originalDataFrame.getColumnClass(sourceColumn)
        }

        override val columnName: String
                get() = key.toString()

        override fun getValue(dataFrame:WrappedDataFrame<R, C, V>, r:R): V {

            return this@WrappedDataFrame.originalDataFrame.getValueAt(r, sourceColumn)
        }
        override fun addColumnListener(listener: ColumnListener<R, C, V>) {
        }

        override fun removeColumnListener(listener: ColumnListener<R, C, V>) {
        }
    }
    // Bound to the frame given at construction and ignores the frame argument passed to its
    // methods.
    class DataFrameColumn<R,C,V>(
            private val dataFrame: DataFrame<R, C, V> ,
            private val sourceColumn: C,
            override val key: C) :Column<R,C,V>
    {
        constructor(dataFrame: DataFrame<R,C,V>, column:C):this(dataFrame, column, column);

        override fun getType(dataFrame: WrappedDataFrame<R, C, V>): KClass<*> {
            return this.dataFrame.getColumnClass(sourceColumn)
        }

        override val columnName: String
                get() = key.toString()

        override fun getValue(dataFrame: WrappedDataFrame<R, C, V>, r: R): V {
            return this.dataFrame.getValueAt(r, sourceColumn)
        }

        override fun addColumnListener(listener: ColumnListener<R, C, V>) {
        }

        override fun removeColumnListener(listener: ColumnListener<R, C, V>) {
        }

    }
    // Reports only the one affected column, with the third DataFrameEvent argument set to false.
    private val columnListener:ColumnListener<R,C,V> = object : ColumnListener<R,C,V>{
        override fun columnChanged(event: ColumnEvent<R, C, V>) {
            notifyDataFrameChanged(DataFrameEvent(event.affectedRows, setOf(event.affectedColumn), false))
        }

    }
    // This runs after the superclass constructor, so this recipe replaces the one passed in.
    init {
        recipe = object : ReMappedRecipe<R,C>(){
            override fun buildRowIndex(): UniqueIndex<R> {
                return originalDataFrame.rowIndex
            }

            override fun buildColumnIndex(): UniqueIndex<C> {
                return DefaultUniqueIndex(keys, false)
            }
        }
    }
    override fun getColumnName(column: C): String {
        // Throws a NullPointerException for a key that has no column.
        return columns[column]!!.columnName
    }

    override fun getColumnClass(column: C): KClass<*> {
        // A key without a column reports Any::class.
        return columns[column]?.getType(this)?:Any::class
    }

    override fun getValueAt(row: R, column: C): V {
        // A key without a column yields null cast to V.
        return columns[column]?.getValue(this,row) as V
    }

    // Appends every original column in its original order; keys is not checked for duplicates,
    // while the map keeps one entry per key.
    fun addOriginalColumns() {
        for(column in originalDataFrame.columns()){
            keys.add(column)
            columns[column] = InternalDataFrameColumn(column)
        }
        invalidate()
        scheduleUpdate()
    }
    fun addOriginalColumn(vararg columns:C) {
        for(column in columns){
            keys.add(column)
            this.columns[column] = InternalDataFrameColumn(column)
        }
        invalidate()
        scheduleUpdate()
    }
    // The new key is name, and its values are read from the original column named by column.
    fun addRenamedColumn(column: C, name:C, checkExists: Boolean = true){
        keys.add(name)
        columns[name] = InternalDataFrameColumn(name, column)
        invalidate()
        scheduleUpdate()
    }

    fun addDerivedColumn(vararg columns:Column<R, C, V>) {
        for (column in columns) {
            keys.add(column.key)
            this.columns[column.key] = column
            // Registering the shared listener lets this column's change events reach the frame's
            // listeners.
            column.addColumnListener(columnListener);
        }
        invalidate()
        scheduleUpdate()
    }

    fun removeDerivedColumn(vararg columns:Column<R, C, V>) {
        for (column in columns) {
            // List.remove takes out only the first occurrence of the key.
            keys.remove(column.key)
            this.columns.remove(column.key)
            column.removeColumnListener(columnListener);
        }
        invalidate()
        scheduleUpdate()
    }

    override fun getOriginalDataFrame(): DataFrame<R, C, V> {
        return super.getOriginalDataFrame()
    }

    override fun setOriginalDataFrame(originalDataFrame: DataFrame<R, C, V>) {
        super.setOriginalDataFrame(originalDataFrame)
    }

    // The position i follows the order of keys, not the map's insertion order.
    fun getCalculatedColumnAt(i: Int): Column<*,*,*> {
        return columns[keys[i]]!!
    }

    // Replaces the column at the old key's position. For keys [a, b] and a new column with key c,
    // keys becomes [c, b], and both a and c map to the new column, so the old key still resolves.
    fun modifyColumn(oldColumn:C, column: Column<R, C, V>) {
        columns[oldColumn]!!.removeColumnListener(columnListener)
        keys[keys.indexOf(oldColumn)] = column.key
        columns[oldColumn] = column
        columns[column.key] = column
        column.addColumnListener(columnListener)
        invalidate()
        scheduleUpdate()
    }
}
