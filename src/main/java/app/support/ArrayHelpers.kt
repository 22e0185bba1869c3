package app.support

/**
 * Helper functions for array operations.
 */
object ArrayHelpers {
    /**
     * Returns true if the [length] elements of this array starting at [startIndex]
     * are the same as those of the given [other] list, that is for all indices
     * `0 <= i < length`,
     * the condition `this[startIndex + i] == other.get(i)` holds.
     */
    fun Array<out Any?>.sameElements(startIndex: Int, length: Int, other: List<Any?>): Boolean {
        // A length that differs from other.size fails here, so other[i] below stays in bounds;
        // only the array side can overrun.
        if (length != other.size) return false
        for (i in 0 until length) {
            // Compares with equals, not identity. Throws if startIndex + length goes past the end
            // of this array.
            if (this[startIndex + i] != other[i]) return false
        }
        return true
    }

    /**
     * Returns a string representation of the specified subrange
     * of a given array of objects.
     *
     * The resulting string has the same format as a string representation of a list,
     * but includes only the [length] elements of this array starting at [startIndex],
     * and resulting string is surrounded with square brackets.
     */
    fun Array<out Any?>.rangeToString(startIndex: Int, length: Int, self: Collection<*>): String {
        // Sized as a guess of two brackets plus about three characters per element; the builder
        // grows if needed.
        val sb = StringBuilder(2 + 3 * length)
        sb.append('[')
        for (i in 0 until length) {
            if (i > 0) sb.append(", ")
            val element = this[startIndex + i]
            // An element that is the collection itself would recurse without end when printed, so
            // a marker is written instead.
            if (element === self) sb.append("(this Collection)")
            else sb.append(element)
        }
        sb.append(']')
        return sb.toString()
    }

    /**
     * Sets all elements in the specified subrange of the array to `null` references.
     */
    fun Array<Any?>.fillNulls(fromIndex: Int, toIndex: Int) {
        // toIndex is exclusive. When fromIndex >= toIndex nothing is changed.
        for (index in fromIndex until toIndex) {
            this[index] = null
        }
    }
}
