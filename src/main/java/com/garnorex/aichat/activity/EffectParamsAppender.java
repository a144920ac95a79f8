/*
 * Fills the "params" field of an outgoing control request body with the JSON stored in one effect
 * entry of a control item. The entry is chosen by the position captured at construction.
 */
package com.garnorex.aichat.activity;

import com.garnorex.aichat.adapter.ControlItem;

import org.json.JSONObject;

class EffectParamsAppender implements AiChatVoicePromptFragment.ControlDataCallback {
    final ControlItem val$controlItem;
    final int val$position;
    final AiChatVoicePromptListener this$1;

    EffectParamsAppender(AiChatVoicePromptListener this$1, ControlItem controlItem, int position) {
        this.this$1 = this$1;
        this.val$controlItem = controlItem;
        this.val$position = position;
    }

    @Override
    public void onControlData(JSONObject body) {
        try {
            // If thisStr is not valid JSON, or the position is out of range, the exception is
            // swallowed and the body is left without "params".
            body.put("params", new JSONObject(this.val$controlItem.secondControl.property.effect.get(this.val$position).thisStr));
        } catch (Exception e) {
        }
    }
}
