package com.a602.game602sdk.permission;

/** The answer of PermissionsManager, on the main thread. */
public interface PermissionsCallback {
    void onResult(boolean allGranted);
}
