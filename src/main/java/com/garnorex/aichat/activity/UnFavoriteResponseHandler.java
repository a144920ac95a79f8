/*
 * Parses the web page's reply to removing an image effect favorite. Code 200 sets hasChange,
 * deselects the item, redraws its row and shows a success toast. Any other code shows a failure
 * toast. A reply that cannot be parsed is ignored with no toast and no change to the item.
 */
package com.garnorex.aichat.activity;

import com.garnorex.aichat.R;
import com.garnorex.aichat.adapter.EffectModeItem;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.serviceinterface.listener.OnBridgeRespListener;

import org.json.JSONObject;

class UnFavoriteResponseHandler implements OnBridgeRespListener {
    final EffectModeItem val$effectItem;
    final AiChatVoicePromptListener this$1;

    UnFavoriteResponseHandler(AiChatVoicePromptListener this$1, EffectModeItem effectModeItem) {
        this.this$1 = this$1;
        this.val$effectItem = effectModeItem;
    }

    @Override
    public void onResult(String response, WVJBWebView view) {
        try {
            JSONObject obj = new JSONObject(response);
            this.this$1.fragment.logDebug("onUnFavoriteImageEffect response:" + obj);
            // A missing code reads as 0 through optInt and is treated as failure.
            if (obj.optInt("code") == 200) {
                this.this$1.fragment.hasChange = true;
                this.val$effectItem.selected = false;
                this.this$1.fragment.adapter.notifyItemChanged(this.this$1.fragment.adapter.indexOfItem(this.val$effectItem));
                ToastUtils2.showToastOnce(this.this$1.fragment.getContext(), this.this$1.fragment.getString(R.string.ai_chat_favorite_delete_success));
            } else {
                ToastUtils2.showToastOnce(this.this$1.fragment.getContext(), this.this$1.fragment.getString(R.string.ai_chat_favorite_delete_fail));
            }
        } catch (Exception ignore) {
        }
    }
}
