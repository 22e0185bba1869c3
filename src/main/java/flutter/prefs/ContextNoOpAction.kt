package flutter.prefs

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences

// Default migrations producer: the store is created without any migrations.
internal object ContextNoOpAction : (Context) -> List<DataMigration<Preferences>> {
    /**
     * Returns an empty list for any Context, so the store is built with no migrations.
     */
    override fun invoke(ctx: Context): List<DataMigration<Preferences>> = emptyList()
}
