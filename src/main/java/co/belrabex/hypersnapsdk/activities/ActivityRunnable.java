/*
 * Runnable whose type picks which remote-config method runs on the stored activity: 0 calls
 * retryRemoteConfigWait and any other value calls waitForRemoteConfig.
 */
package co.belrabex.hypersnapsdk.activities;

public final class ActivityRunnable implements Runnable {
    public final int type;
    public final SDKBaseActivity activity;

    public ActivityRunnable(final SDKBaseActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                this.activity.retryRemoteConfigWait();
                break;
            }
            default: {
                this.activity.waitForRemoteConfig();
                break;
            }
        }
    }
}
