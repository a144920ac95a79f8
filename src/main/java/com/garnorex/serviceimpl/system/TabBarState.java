package com.garnorex.serviceimpl.system;

/**
 * Login state as the tab bar sees it: set when the user logs out.
 */
public class TabBarState {

    private static volatile boolean loggedOut;

    public static void setLoggedOut(boolean loggedOut) {
        TabBarState.loggedOut = loggedOut;
    }
}
