/*
 * Saves a registration token under "registration_id" in the repository's tracking preferences,
 * writing while holding a lock on a shared storage object.
 */
package app.local.storage

import app.components.SdkComponents
import app.preferences.TrackingStore

internal class RegistrationSaver(private val localRepository: LocalRepository) {
    fun saveRegistrationId(token: String) {
        val storage =
            SdkComponents.getSyncRepository(context = localRepository.context, sdkInstance = localRepository.sdkInstance).localRepository
        synchronized(storage.e) {
            (storage.c as TrackingStore).preferences.putString("registration_id", token)
        }
    }
}
