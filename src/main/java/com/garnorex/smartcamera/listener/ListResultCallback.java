package com.garnorex.smartcamera.listener;

import java.util.List;

/**
 * Reports the list a camera request filled, or its error text.
 */
public interface ListResultCallback {
    void onSuccess(List list);

    void onFail(String error);
}
