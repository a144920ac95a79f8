package com.garnorex.base.application;

/**
 * The Application named in the manifest. All state and statics live in BaseApplication, so
 * AppContextHolder.getInstance() and BaseApplication.getInstance() are the same object.
 */
public class AppContextHolder extends BaseApplication {
}
