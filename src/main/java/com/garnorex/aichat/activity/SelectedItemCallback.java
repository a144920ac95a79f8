/*
 * On success, enables the captured control item, shows the returned string as its title and
 * redraws its row. Both success and failure reset the fragment's deviceId to an empty string.
 */
package com.garnorex.aichat.activity;

import com.garnorex.aichat.adapter.ControlItem;
import com.garnorex.base.http.listener.HttpCallback;

class SelectedItemCallback implements HttpCallback {
    final ControlItem val$controlItem;
    final AiChatVoicePromptListener this$1;

    @Override
    public void onFail(String errMsg) {
        this.this$1.fragment.deviceId = "";
    }

    SelectedItemCallback(AiChatVoicePromptListener this$1, ControlItem controlItem) {
        this.this$1 = this$1;
        this.val$controlItem = controlItem;
    }

    @Override
    public void onSuccess(Object deviceId) {
        this.this$1.fragment.deviceId = "";
        this.val$controlItem.enabled = true;
        // The success value is cast to String, so any other type throws ClassCastException here.
        this.val$controlItem.title = (String) deviceId;
        this.this$1.fragment.adapter.notifyItemChanged(this.this$1.fragment.adapter.indexOfItem(this.val$controlItem));
    }
}
