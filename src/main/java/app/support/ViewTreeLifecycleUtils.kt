package app.support

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.runtime.R

/**
 * Set the [LifecycleOwner] associated with the given [View].
 *
 * @param lifecycleOwner `LifecycleOwner` associated with this `View` tree, or `null`.
 */
fun View.setViewTreeLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
    // Stored as a view tag under the library's id. Passing null clears the owner.
    setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner)
}
