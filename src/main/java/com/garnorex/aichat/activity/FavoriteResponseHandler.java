/*
 * Parses the web page's JSON reply to an add-favorite request for an image or GIF effect. Code 200
 * sets hasChange, selects the item and shows a success toast. Any other code shows a failure
 * toast, and a reply that cannot be parsed is dropped without a toast.
 */
package com.garnorex.aichat.activity;

import com.garnorex.aichat.R;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.serviceinterface.listener.OnBridgeRespListener;

import org.json.JSONArray;
import org.json.JSONObject;

class FavoriteResponseHandler implements OnBridgeRespListener {
    final ImageGifFavoriteHandler this$2;

    FavoriteResponseHandler(ImageGifFavoriteHandler this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onResult(String response, WVJBWebView view) {
        try {
            JSONObject obj = new JSONObject(response);
            this.this$2.this$1.fragment.logDebug("favorite response:" + obj);
            // optInt returns 0 when "code" is absent, so a reply without it takes the failure
            // branch.
            if (obj.optInt("code") == 200) {
                this.this$2.this$1.fragment.hasChange = true;
                JSONArray data = obj.optJSONArray("data");
                // The item is selected even when data is missing or empty; in that case only the
                // row refresh and the id log are skipped.
                this.this$2.val$effectItem.selected = true;
                //返回当前已收藏的favoriteId
                if (data != null && data.length() > 0) {
                    // The first array entry is stored in coverUrl; for example, data ["f1"] sets
                    // coverUrl to "f1" before the row is redrawn.
                    this.this$2.val$effectItem.coverUrl = data.optString(0);
                    this.this$2.this$1.fragment.adapter.notifyItemChanged(this.this$2.this$1.fragment.adapter.indexOfItem(this.this$2.val$effectItem));
                    this.this$2.this$1.fragment.logDebug2("favoriteId:" + this.this$2.val$effectItem.coverUrl);
                }
                ToastUtils2.showToastOnce(this.this$2.this$1.fragment.getContext(), this.this$2.this$1.fragment.getString(R.string.ai_chat_favorite_success));
            } else {
                ToastUtils2.showToastOnce(this.this$2.this$1.fragment.getContext(), this.this$2.this$1.fragment.getString(R.string.ai_chat_favorite_fail));
            }
        } catch (Exception ignore) {
        }
    }
}
