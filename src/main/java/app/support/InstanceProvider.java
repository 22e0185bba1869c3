/*
 * Lazily creates one PrefsStorage on the first call, stores it in PrefsStorage.instance and
 * returns that same object on later calls; nothing locks the check.
 */
package app.support;

import prefs.storage.PrefsStorage;

public abstract class InstanceProvider {
    public static PrefsStorage getInstance() {
        PrefsStorage existingInstance = PrefsStorage.instance;
        if (existingInstance == null) {
            existingInstance = new PrefsStorage();
            PrefsStorage.instance = existingInstance;
        }
        return existingInstance;
    }
}
