/*
 * Holds the three arguments of an onActivityResult call, in the same order, so they can be passed
 * on and replayed; all fields are final, set once by the constructor, and the intent reference is
 * kept exactly as given.
 */
package com.garnorex.serviceinterface.event;

import android.content.Intent;

/**
 * An activity result received elsewhere, handed to CoreActivity.onActivityResult.
 */
public class OnActivityResultEvent {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public OnActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
