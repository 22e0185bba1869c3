package inapp

import app.core.SdkInstance
import java.util.Observable

/**
 * Observable that notifies its observers with an [SdkInstance].
 */
internal class SdkInstanceObservable : Observable() {

    /**
     * Notifies all observers of a change in the [SdkInstance].
     *
     * This method sets the changed state and then notifies all registered observers with the [SdkInstance].
     *
     * @param sdkInstance The [SdkInstance] passed to the observers.
     */
    fun notifySdkInstanceChanged(sdkInstance: SdkInstance) {
        // Without setChanged, notifyObservers does nothing; the flag is cleared again after
        // observers are notified.
        setChanged()
        notifyObservers(sdkInstance)
    }
}
