package smarthome.bean;

import java.util.List;

/**
 * The asset WebView.json: {"list":[{"countries":[..],"url":..}],"defaultUrl":..}.
 * defaultUrl is loaded when no entry matches the device's country.
 */
public class RemoteUrlBean {

    private List<CountryUrl> list;
    private String defaultUrl;

    public List<CountryUrl> getList() {
        return list;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }
}
