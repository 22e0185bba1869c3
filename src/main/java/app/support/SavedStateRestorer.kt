/*
 * Rebuilds a SavedStateHandle from a restored Bundle, or from default arguments when nothing was
 * saved.
 */
package app.support

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import java.util.HashMap

fun restore(savedState: Bundle?, defaultState: Bundle?): SavedStateHandle {
    // With no saved state, the defaults are copied key by key; with neither bundle, the handle
    // starts empty.
    if (savedState == null) {
        if (defaultState == null) {
            return SavedStateHandle()
        }
        val map = HashMap<String, Any?>()
        for (key in defaultState.keySet()) {
            map[key] = defaultState[key]
        }
        return SavedStateHandle(map)
    }
    // The class loader is set before reading so stored Parcelable values can be unmarshalled.
    val classLoader = SavedStateHandle::class.java.classLoader!!
    savedState.classLoader = classLoader
    val keys: ArrayList<*>? = savedState.getParcelableArrayList<Parcelable>("keys")
    val values: ArrayList<*>? = savedState.getParcelableArrayList<Parcelable>("values")

    // Keys and values are parallel lists paired by index, so keys [a, b] with values [1, 2] give
    // a=1 and b=2; missing or unequal lists are rejected.
    if (keys == null || values == null || keys.size != values.size) {
        throw java.lang.IllegalStateException("Invalid bundle passed as restored state")
    }

    val map = mutableMapOf<String, Any?>()
    for (i in keys.indices) {
        map[keys[i] as String] = values[i]
    }
    return SavedStateHandle(map)
}
