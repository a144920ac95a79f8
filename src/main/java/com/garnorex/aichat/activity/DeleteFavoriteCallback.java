/*
 * Handles the result of a request that removes a saved effect favorite. A true result passes
 * Boolean.TRUE to the caller's HttpCallback, sets the fragment's hasChange flag, shows a success
 * toast and reports an event. A failure logs, shows a toast and reports. The effect id and
 * favorite id are kept only to label the log and report messages.
 */
package com.garnorex.aichat.activity;

import android.text.TextUtils;

import com.garnorex.aichat.AiChatReporter;
import com.garnorex.aichat.R;
import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.serviceinterface.listener.OnHttpCallback;

class DeleteFavoriteCallback extends OnHttpCallback {
    final HttpCallback val$callback;
    final String val$effectId;
    final String val$favoriteId;
    final AiChatVoicePromptListener this$1;

    @Override
    public void onFail(int code, String msg) {
        super.onFail(code, msg);
        this.this$1.fragment.logDebug2("deleteEffectMode fail,code:" + code + ",msg:" + msg + ",thread:" + Thread.currentThread().getName());
        // An empty or null server message falls back to the localized delete-failure text, so the
        // toast never shows blank text.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils2.showToastOnce(this.this$1.fragment.getContext(), this.this$1.fragment.getString(R.string.ai_chat_favorite_delete_fail));
        } else {
            ToastUtils2.showToastOnce(this.this$1.fragment.getContext(), msg);
        }
        AiChatReporter.reportEvent("取消收藏失败,primitiveEffectId:" + this.val$effectId + ",favoriteId:" + this.val$favoriteId +",code:" + code +",msg:" + msg, AiChatReporter.setFavoriteEvent, null);
    }

    DeleteFavoriteCallback(AiChatVoicePromptListener this$1, HttpCallback callback, String effectId, String favoriteId) {
        this.this$1 = this$1;
        this.val$callback = callback;
        this.val$effectId = effectId;
        this.val$favoriteId = favoriteId;
    }

    /**
     * A false result does nothing: the caller's callback is not called, no toast appears and
     * hasChange keeps its value.
     */
    public void onDeleted(Boolean value) {
        if (value.booleanValue()) {
            this.val$callback.onSuccess(Boolean.TRUE);
            this.this$1.fragment.hasChange = true;
            ToastUtils2.showToastOnce(this.this$1.fragment.getContext(), this.this$1.fragment.getString(R.string.ai_chat_favorite_delete_success));
            AiChatReporter.reportEvent("取消收藏成功,primitiveEffectId:" + this.val$effectId + ",favoriteId:" + this.val$favoriteId, AiChatReporter.setFavoriteEvent, null);
        }
    }

    @Override
    public void onResult(Object obj) {
        // The untyped result is cast to Boolean and handed to onDeleted, which unboxes it.
        onDeleted((Boolean) obj);
    }
}
