package smarthome.bean;

/**
 * Data of the page's System.setBrightness / setLight call: {"brightness":0.0..1.0}.
 */
public class LightBean {

    public float brightness;
}
