/*
 * Keeps one DatabaseWrapper in the TaggedHandler payload and reuses it while it wraps the same
 * SQLiteDatabase.
 */
package app.core3

import android.database.sqlite.SQLiteDatabase
import app.handlers.TaggedHandler
import app.sdk.core.DatabaseWrapper

/**
 * Gets or creates DatabaseWrapper for the given database
 */
internal fun getOrCreateDatabaseWrapper(refHolder: TaggedHandler, sqLiteDatabase: SQLiteDatabase): DatabaseWrapper {
    // The nullable cast throws ClassCastException if the payload holds some other type.
    val existingDatabase = refHolder.payload as DatabaseWrapper?
    if (existingDatabase != null && existingDatabase.database == sqLiteDatabase) {
        return existingDatabase
    }

    // Reached when the payload is empty or wraps another database; the new wrapper replaces the
    // cached one.
    return DatabaseWrapper(sqLiteDatabase).also { wrapper ->
        refHolder.payload = wrapper
    }
}
