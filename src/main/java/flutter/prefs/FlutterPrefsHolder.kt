/*
 * Keeps a Context-to-migrations function and a coroutine scope alongside a nullable cached
 * DataStore slot and a private lock object.
 */
package flutter.prefs

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope

internal class FlutterPrefsHolder(
    private val migrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope,
) {
    @Volatile
    private var cachedDataStore: DataStore<Preferences>? = null
    private val lock = Any()
}
