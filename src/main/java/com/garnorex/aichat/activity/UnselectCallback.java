/*
 * On success, disables the captured control item and redraws its row, leaving its title as it was.
 * Both success and failure reset the fragment's deviceId to an empty string.
 */
package com.garnorex.aichat.activity;

import com.garnorex.aichat.adapter.ControlItem;
import com.garnorex.base.http.listener.HttpCallback;

class UnselectCallback implements HttpCallback {
    final ControlItem val$controlItem;
    final AiChatVoicePromptListener this$1;

    @Override
    public void onFail(String msg) {
        this.this$1.fragment.deviceId = "";
    }

    UnselectCallback(AiChatVoicePromptListener this$1, ControlItem controlItem) {
        this.this$1 = this$1;
        this.val$controlItem = controlItem;
    }

    @Override
    public void onSuccess(Object obj) {
        this.this$1.fragment.deviceId = "";
        this.val$controlItem.enabled = false;
        this.this$1.fragment.adapter.notifyItemChanged(this.this$1.fragment.adapter.indexOfItem(this.val$controlItem));
    }
}
