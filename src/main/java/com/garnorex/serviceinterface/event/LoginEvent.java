package com.garnorex.serviceinterface.event;

/**
 * Posted after a login; loginType names how the user logged in.
 */
public class LoginEvent {

    private final String loginType;

    public LoginEvent(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginType() {
        return loginType;
    }
}
