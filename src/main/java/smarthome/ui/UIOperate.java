package smarthome.ui;

/**
 * Marks the screen whose views the JS bridge's jobs change (CoreActivity). It declares no
 * methods: CoreActivity overrides none and JsBridgeHandler calls none through it.
 */
public interface UIOperate {
}
