package smarthome.ui;

/**
 * Marks the screen that takes the activity-level events of the JS bridge (CoreActivity). It
 * declares no methods: CoreActivity overrides none and JsBridgeHandler calls none through it.
 */
public interface ActivityEventListener {
}
