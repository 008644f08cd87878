/*
 * Stand-in for TedPermission's PermissionListener (com.gun0912.tedpermission), which no registry
 * serves in the version the app calls. Only what MainActivity uses is here.
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
