package co.belrabex.hypersnapsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Asks for the permissions a capture screen needs and tells which are still refused. */
public class PermissionManager {
    private static final int REQUEST_CODE = 1001;

    /** Which of the permissions are granted and which refused. */
    public static class StatusArray {
        public final List<String> granted = new ArrayList<>();
        public final List<String> denied = new ArrayList<>();
    }

    /** Requests those of the permissions not granted yet (none asked when all are granted). */
    public void checkAndRequestPermissions(Activity activity, ArrayList<String> permissions, boolean force) {
        List<String> missing = getStatus(activity, permissions).denied;
        if (force || !missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, (force ? permissions : missing).toArray(new String[0]), REQUEST_CODE);
        }
    }

    public StatusArray getStatus(Activity activity, ArrayList<String> permissions) {
        StatusArray status = new StatusArray();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) status.granted.add(permission);
            else status.denied.add(permission);
        }
        return status;
    }
}
