package org.dralavio.index

/**
 * The keys of the rows or the columns of a frame, in order.
 *
 * @param <K> key type
 */
interface UniqueIndex<K> : Iterable<K> {
    fun getKey(position: Int): K

    // -1 if the key is not in the index.
    fun getPosition(key: K): Int
}
