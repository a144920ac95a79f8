/*
 * Eagerly created singleton holding a signing switch and a base URL, both volatile so writes from
 * one thread are seen by others. The switch starts off, and enable can only turn it on; the URL
 * starts as an empty string.
 */
package com.garnorex.http.security;

public class SignatureConfig {
    private static final SignatureConfig instance = new SignatureConfig();
    private volatile boolean enabled = false;
    private volatile String baseUrl = "";

    private SignatureConfig() {}

    public static SignatureConfig getInstance() {
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
