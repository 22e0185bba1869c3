/*
 * Moves stored SDK data from an unencrypted store into an encrypted one, and moves shared
 * preference values into a preference editor. migrateDatabase copies the core table groups in a
 * fixed order through MigrationHelper, then copies module data only for modules that are present.
 * getPreferences picks the source SharedPreferences for a state. migrateSharedPreferences reads
 * every entry from that source, writes each one by type through the editor, then clears the source
 * file. Errors during preference migration are logged and not thrown, while errors during database
 * migration propagate to the caller.
 */
package app.local.storage

import android.content.Context
import android.content.SharedPreferences
import app.components.SdkComponents
import app.database.DbAdapter
import app.encryption.EncryptionProviders
import app.inapp.InAppModuleManager
import app.migration.MigrationHelper
import app.model.SdkInstance
import app.model.WebViewInfo
import app.preferences.PreferenceMigrator
import app.richpush.InAppViewHelper
import app.integration.PayloadEncryptor
import app.state.SharedPreferencesState
import app.state.SharedPreferencesState.ENCRYPTED
import app.state.SharedPreferencesState.NON_ENCRYPTED
import app.core2.SdkComponent
import app.trigger.TriggerProviders
import com.moengage.core.internal.push.PushManager

internal class LocalRepository(
    val context: Context,
    val sdkInstance: SdkInstance,
) {
    /**
     * Looks up the repository for this context and instance on each call, and does not cache it
     * here.
     */
    fun getDataRepository(): WebViewInfo {
        return SdkComponents.getSyncRepository(context, sdkInstance).localRepository.A()
    }

    companion object {
        /**
         * Copies the data of the unencrypted database into the encrypted database.
         *@param unencryptedSdkInstance Unencrypted storage instance
         *@param encryptedSdkInstance Encrypted storage instance
         */
        @JvmStatic
        internal fun migrateDatabase(
            context: Context,
            unencryptedSdkInstance: SdkInstance,
            encryptedSdkInstance: SdkInstance,
            unencryptedDbAdapter: DbAdapter,
            encryptedDbAdapter: DbAdapter
        ) {
            // The helper is built with both instances and both adapters, yet each migrate call
            // below also passes the adapters explicitly.
            val helper = MigrationHelper(
                context,
                unencryptedSdkInstance,
                encryptedSdkInstance,
                unencryptedDbAdapter,
                encryptedDbAdapter
            )
            // Nothing in this method catches, so if one group throws, the groups after it and all
            // module migrations are skipped.
            helper.migrateAttributeCache(unencryptedDbAdapter = unencryptedDbAdapter, encryptedDbAdapter = encryptedDbAdapter)
            helper.migrateKeyValue(unencryptedDbAdapter = unencryptedDbAdapter, encryptedDbAdapter = encryptedDbAdapter)
            helper.migrateLogs(unencryptedDbAdapter = unencryptedDbAdapter, encryptedDbAdapter = encryptedDbAdapter)
            helper.migrateBatchData(unencryptedDbAdapter = unencryptedDbAdapter, encryptedDbAdapter = encryptedDbAdapter)
            helper.migrateUserAttributes(unencryptedDbAdapter = unencryptedDbAdapter, encryptedDbAdapter = encryptedDbAdapter)
            // in-app campaigns and their stats are only migrated when the in-app module is present
            if (InAppModuleManager.inAppHandler != null) {
                InAppViewHelper(context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter).migrateInApps()
            }
            // The safe call turns this into a no-op when the referenced value is null.
            PushManager.b?.onDatabaseMigration(
                context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter
            )

            encryptedSdkInstance.logger.log {
                "Core_LocalRepository migrateDatabase() : migrating triggered campaigns"
            }
            // Triggered campaigns are migrated only when the trigger scope holds a value, but the
            // log above is written in either case.
            if (TriggerProviders.scope.value != null) {
                SdkComponent(
                    context,
                    unencryptedSdkInstance,
                    encryptedSdkInstance,
                    unencryptedDbAdapter,
                    encryptedDbAdapter
                ).migrateTriggeredCampaigns()
            }
        }
    }

    /**
     * Maps a state to its backing file: plain "pref_moe" for NON_ENCRYPTED, and the handler's
     * encrypted preference for ENCRYPTED, which is null when no handler is registered; any other
     * state gives null.
     */
    internal fun getPreferences(currentState: SharedPreferencesState): SharedPreferences? {
        sdkInstance.logger.log { "Core_LocalRepository getPreferences() will try to create shared preference for: $currentState" }
        return when (currentState) {
            NON_ENCRYPTED -> {
                PayloadEncryptor.sharedPreferences(context, "pref_moe")
            }


            ENCRYPTED -> {
                EncryptionProviders.encryptedStorageHandler?.getEncryptedSharedPreference(
                    context,
                    sdkInstance.instanceMeta
                )
            }

            else -> null.apply {
                sdkInstance.logger.log {
                    "Core_LocalRepository getPreferences() : Shared Preference cannot be created"
                }
            }
        }
    }


    /**
     * Migrate values if exists shared preferences based on its SharedPreferenceState.
     *
     * @param currentState Current preference state.
     *
     * @see SharedPreferencesState
     */
    internal fun migrateSharedPreferences(currentState: SharedPreferencesState) {
        try {
            sdkInstance.logger.log { "Core_LocalRepository migrateSharedPreferences() : Trying to migrate preferences" }
            // Unencrypted preferences are migrated only when encryption is enabled for this
            // instance, and the ENCRYPTED state skips this check.
            if (currentState == NON_ENCRYPTED &&
                !PayloadEncryptor.isEncryptionEnabled(
                    sdkInstance
                )
            ) {
                sdkInstance.logger.log { "Core_LocalRepository migrateSharedPreferences() : Encryption not enabled for the current instance" }
                return
            }
            val preferences = getPreferences(currentState)
            if (preferences == null) {
                sdkInstance.logger.log { "Core_LocalRepository migrateSharedPreferences() : Shared Preference null" }
                return
            }
            // Every copied value is written through this editor, which is tied to this context and
            // instance.
            val migrator = PreferenceMigrator.createEditor(context, sdkInstance)
            val migrationSharedPreferences = preferences.all
            // This is the file cleared after copying, and any state other than NON_ENCRYPTED maps
            // to the encrypted name.
            val preferenceName = when (currentState) {
                NON_ENCRYPTED -> "pref_moe"
                else -> "pref_moe_encrypted"
            }

            // For example, "a" to "x" goes to putString and an empty set is skipped, while a value
            // of any other type, such as null, is dropped without notice.
            for ((key, value) in migrationSharedPreferences.entries) {
                when (value) {
                    is String -> migrator.putString(key, value)
                    is Set<*> -> if (value.isNotEmpty()) migrator.putStringSet(
                        key, value as Set<String>
                    )

                    is Int -> migrator.putInt(value, key)
                    is Long -> migrator.putLong(value, key)
                    is Float -> migrator.putFloat(value, key)
                    is Boolean -> migrator.putBoolean(key, value)
                }
            }
            // clear the source preference file once its values stand in the destination
            PayloadEncryptor.sharedPreferences(context, preferenceName).edit().clear().commit()
            sdkInstance.logger.log { "Core_LocalRepository migrateSharedPreferences() : Migration complete" }
        } catch (t: Throwable) {
            // Any failure, such as a failed cast or editor write, is logged at level 1 and
            // swallowed, so the source file is cleared only when every entry copied without
            // throwing.
            sdkInstance.logger.log(1, t) {
                "Core_LocalRepository migrateSharedPreferences() : exception while migration."
            }
        }
    }
}
