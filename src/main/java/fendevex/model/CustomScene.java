package fendevex.model;

/** Scene parts the page defines per device. */
public class CustomScene {

    /**
     * One state of a device's scene part: modelId 0x1000 on/off, 0x1300 dimming (percent), 0x1303
     * CCT (kelvin), 0x1307 colour (value an HSL); type 1 marks a colour value.
     */
    public static class SceneRule {
        public int modelId;
        public Object value;
        public int type;

        public SceneRule(int modelId, Object value, int type) {
            this.modelId = modelId;
            this.value = value;
            this.type = type;
        }
    }
}
