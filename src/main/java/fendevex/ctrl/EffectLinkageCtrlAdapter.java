package fendevex.ctrl;

/**
 * Sends effect linkages (GroupStrategy.setLinkageMode).
 */
public class EffectLinkageCtrlAdapter {
}
