/*
 * Receives the server result of saving a new effect favorite after its icon upload. It reaches the
 * fragment, effect id and caller callback through the UploadResponseHandler and UploadIconCallback
 * chain. Success sets hasChange, passes the new favorite id to the caller, shows a toast and
 * reports an event. Failure logs, shows a toast and reports.
 */
package com.garnorex.aichat.activity;

import android.text.TextUtils;

import com.garnorex.aichat.AiChatReporter;
import com.garnorex.aichat.R;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.serviceinterface.listener.OnHttpCallback;

class FavoriteSaveCallback extends OnHttpCallback {
    final UploadResponseHandler this$3;

    @Override
    public void onFail(int code, String msg) {
        super.onFail(code, msg);
        this.this$3.this$2.this$1.fragment.logDebug2("saveEffectMode fail,code:" + code + ",msg:" + msg + ",thread:" + Thread.currentThread().getName());
        // Without a server message, the generic favorite-failure string is shown instead.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils2.showToastOnce(this.this$3.this$2.this$1.fragment.getContext(), this.this$3.this$2.this$1.fragment.getString(R.string.ai_chat_favorite_fail));
        } else {
            ToastUtils2.showToastOnce(this.this$3.this$2.this$1.fragment.getContext(), msg);
        }
        AiChatReporter.reportEvent("收藏失败,primitiveEffectId:" + this.this$3.this$2.effectId +",msg:" + msg, AiChatReporter.setFavoriteEvent, null);
    }

    FavoriteSaveCallback(UploadResponseHandler this$3) {
        this.this$3 = this$3;
    }

    public void onSaved(String favoriteId) {
        this.this$3.this$2.this$1.fragment.hasChange = true;
        // The caller receives the favorite id string before the success toast and the report.
        this.this$3.this$2.callback.onSuccess(favoriteId);
        ToastUtils2.showToastOnce(this.this$3.this$2.this$1.fragment.getContext(), this.this$3.this$2.this$1.fragment.getString(R.string.ai_chat_favorite_success));
        AiChatReporter.reportEvent("收藏成功,primitiveEffectId:" + this.this$3.this$2.effectId +",favoriteId:" + favoriteId, AiChatReporter.setFavoriteEvent, null);
    }

    @Override
    public void onResult(Object obj) {
        // The untyped result is cast to String and treated as the new favorite id.
        onSaved((String) obj);
    }
}
