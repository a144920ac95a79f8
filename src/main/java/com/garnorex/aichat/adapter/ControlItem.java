/*
 * Data-only entry of view type 13 describing a control row: texts, checked, visible and enabled
 * flags, a state defaulting to 0 and two AiControlData references.
 */
package com.garnorex.aichat.adapter;

import com.garnorex.aichat.aicontrol.AiControlData;

public class ControlItem extends AdapterItem {
    public String title;
    public String subtitle;
    public boolean checked;
    public boolean visible;
    public boolean enabled;
    public String hint;
    public int state = 0;
    public AiControlData firstControl;
    public AiControlData secondControl;

    @Override
    public int getViewType() {
        return 13;
    }
}
