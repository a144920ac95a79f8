/*
 * On success, marks the captured image item done, stores the returned string as its path and
 * redraws that item's row. Failures are ignored and leave the item unchanged.
 */
package com.garnorex.aichat.activity;

import com.garnorex.aichat.adapter.EffectImageItem;
import com.garnorex.base.http.listener.HttpCallback;

class FavoriteIdCallback implements HttpCallback {
    final EffectImageItem val$effectItem;
    final AiChatVoicePromptListener this$1;

    @Override
    public void onFail(String errMsg) {
    }

    FavoriteIdCallback(AiChatVoicePromptListener this$1, EffectImageItem effectItem) {
        this.this$1 = this$1;
        this.val$effectItem = effectItem;
    }

    @Override
    public void onSuccess(Object data) {
        this.val$effectItem.done = true;
        this.val$effectItem.path = (String) data;
        // indexOfItem finds the item's current row, so only that row is rebound.
        this.this$1.fragment.adapter.notifyItemChanged(this.this$1.fragment.adapter.indexOfItem(this.val$effectItem));
    }
}
