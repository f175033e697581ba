package org.dralavio.index

/**
 * An index over a copy of keys. With checkUnique false a key may stand twice: it keeps both
 * positions, and getPosition gives the first.
 */
class DefaultUniqueIndex<K>(keys: List<K>, checkUnique: Boolean) : UniqueIndex<K> {
    private val keys: List<K> = keys.toList()
    private val positions: MutableMap<K, Int> = HashMap()

    init {
        this.keys.forEachIndexed { i, key -> positions.putIfAbsent(key, i) }
        require(!checkUnique || positions.size == this.keys.size) { "duplicate key in $keys" }
    }

    override fun getKey(position: Int): K {
        return keys[position]
    }

    override fun getPosition(key: K): Int {
        return positions[key] ?: -1
    }

    override fun iterator(): Iterator<K> {
        return keys.iterator()
    }
}
