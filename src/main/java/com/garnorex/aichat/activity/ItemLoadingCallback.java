/*
 * On success, clears the captured image item's done flag and redraws its row, reversing what
 * FavoriteIdCallback sets. The success data is not read, and failures are ignored.
 */
package com.garnorex.aichat.activity;

import com.garnorex.aichat.adapter.EffectImageItem;
import com.garnorex.base.http.listener.HttpCallback;

class ItemLoadingCallback implements HttpCallback {
    final EffectImageItem val$effectItem;
    final AiChatVoicePromptListener this$1;

    @Override
    public void onFail(String errMsg) {
    }

    ItemLoadingCallback(AiChatVoicePromptListener this$1, EffectImageItem effectItem) {
        this.this$1 = this$1;
        this.val$effectItem = effectItem;
    }

    @Override
    public void onSuccess(Object data) {
        this.val$effectItem.done = false;
        this.this$1.fragment.adapter.notifyItemChanged(this.this$1.fragment.adapter.indexOfItem(this.val$effectItem));
    }
}
