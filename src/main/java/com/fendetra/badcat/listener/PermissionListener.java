/*
 * Callbacks for a permission request: all granted, or the refused list.
 */
package com.fendetra.badcat.listener;

import java.util.List;

/**
 * Answer to a runtime permission request.
 */
public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedPermission);
}
