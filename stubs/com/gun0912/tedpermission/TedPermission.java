/*
 * Stand-in for TedPermission (com.gun0912.tedpermission), which no registry serves in the version
 * the app calls. Only what MainActivity uses is here: check() asks the system which permissions
 * are granted; with all granted it reports onPermissionGranted(), otherwise it shows the rationale,
 * asks for the missing ones and reports the result to the listener.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String rationaleMessage;
    private String deniedMessage;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // With a context that is not a ComponentActivity, this stub reports every missing
        // permission as denied without asking; TedPermission itself asks through its own activity
        // from any context.
        if (!(context instanceof ComponentActivity)) {
            denied(missing);
            return;
        }
        // TedPermission shows the rationale and denied messages in dialogs, whereas this stub
        // shows them as toasts.
        show(rationaleMessage);
        ((ComponentActivity) context).getActivityResultRegistry()
                .register("tedpermission", new ActivityResultContracts.RequestMultiplePermissions(),
                        (Map<String, Boolean> result) -> {
                            List<String> notGranted = new ArrayList<>();
                            for (String permission : missing) {
                                if (!Boolean.TRUE.equals(result.get(permission))) {
                                    notGranted.add(permission);
                                }
                            }
                            if (notGranted.isEmpty()) {
                                listener.onPermissionGranted();
                            } else {
                                denied(notGranted);
                            }
                        })
                .launch(missing.toArray(new String[0]));
    }

    private void denied(List<String> notGranted) {
        show(deniedMessage);
        listener.onPermissionDenied(notGranted);
    }

    private void show(String message) {
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
