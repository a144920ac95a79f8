/*
 * Each setter only stores its value, and there are no getters, so the six fields reach the page
 * only in the JSON form the class comment mentions. A field whose setter is never called stays
 * null.
 */
package smarthome.bean;

/**
 * App facts the page asks for with System.getAppConfig (sent as JSON).
 */
public class SmartHomeAppConfig {

    /**
     * Every field is a String, the version fields included, so callers convert numbers before
     * setting them.
     */
    private String appId;
    private String appName;
    private String androidVersion;
    private String webViewVersion;
    private String tenantId;
    private String osVersion;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setWebViewVersion(String webViewVersion) {
        this.webViewVersion = webViewVersion;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
