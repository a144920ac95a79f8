package smarthome.bean;

import java.util.List;

/**
 * One entry of the asset WebView.json: the page URL used in the listed countries
 * (ISO 3166 codes as Geocoder gives them, e.g. "DE").
 */
public class CountryUrl {

    private List<String> countries;
    private String url;

    public List<String> getCountries() {
        return countries;
    }

    public String getUrl() {
        return url;
    }
}
