/*
 * Carries a permission request code and the denied permission names from where the denial arrived
 * to the code that handles it, and holds nothing else.
 */
package com.garnorex.serviceinterface.event;

import java.util.List;

/**
 * Permissions denied elsewhere, handed to CoreActivity.onPermissionsDenied.
 */
public class OnPermissionsDeniedEvent {

    private final int requestCode;
    /**
     * The list reference is stored as given, not copied, so later changes made by the sender show
     * through getPerms.
     */
    private final List<String> perms;

    public OnPermissionsDeniedEvent(int requestCode, List<String> perms) {
        this.requestCode = requestCode;
        this.perms = perms;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public List<String> getPerms() {
        return perms;
    }
}
