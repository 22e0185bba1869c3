package co.belrabex.hypersnapsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Checks and asks for the runtime permissions a capture screen needs. */
public class PermissionManager {
    public static final int PERMISSION_REQUEST_CODE = 1001;

    /** Which of the asked-about permissions are granted and which are not. */
    public static class StatusArray {
        public final List<String> granted = new ArrayList<>();
        public final List<String> denied = new ArrayList<>();
    }

    /**
     * Asks the system for the permissions not granted yet (all of them with [requestAll]); the
     * answer comes to the activity's onRequestPermissionsResult.
     */
    public void checkAndRequestPermissions(Activity activity, ArrayList<String> permissions, boolean requestAll) {
        List<String> toRequest = requestAll ? permissions : getStatus(activity, permissions).denied;
        if (!toRequest.isEmpty()) {
            ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    public StatusArray getStatus(Activity activity, ArrayList<String> permissions) {
        StatusArray status = new StatusArray();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                status.granted.add(permission);
            } else {
                status.denied.add(permission);
            }
        }
        return status;
    }
}
