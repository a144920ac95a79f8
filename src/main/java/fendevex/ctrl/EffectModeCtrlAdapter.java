package fendevex.ctrl;

/**
 * Sends preset and custom effect modes (GroupStrategy.setEffectMode, setCustomEffectMode).
 */
public class EffectModeCtrlAdapter {
}
