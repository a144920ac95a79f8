/*
 * Starts saving a favorite with a custom icon. When the dialog confirms with a bitmap, the base64
 * image is wrapped as a PNG data URI and posted on the EventBus as an uploadFileToAWS call for the
 * page. The stored effect id, parameters and callback are read later by UploadResponseHandler and
 * FavoriteSaveCallback, which also receive the upload key.
 */
package com.garnorex.aichat.activity;

import com.garnorex.aichat.view.EffectFavoriteDialog;
import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

class UploadIconCallback extends EffectFavoriteDialog.EffectListenerAdapter {
    final AiChatVoicePromptListener this$1;
    final String effectId;
    final JSONArray effectParams;
    final HttpCallback callback;

    @Override
    public void onCancel() {
    }

    UploadIconCallback(AiChatVoicePromptListener this$1, String effectId, JSONArray effectParams, HttpCallback callback) {
        this.this$1 = this$1;
        this.effectId = effectId;
        this.effectParams = effectParams;
        this.callback = callback;
    }

    @Override
    public void onConfirmWithBitmap(String imageBase64, String uploadKey) {
        try {
            JSONObject param = new JSONObject();
            param.put("fileData", "data:image/png;base64," + imageBase64);
            param.put("suffix", "png");
            // Only the first 50 characters are logged. A base64 string shorter than 50 characters
            // makes substring throw before the post, so only the exception log follows.
            this.this$1.fragment.logDebug2("upload image fileDataBase64 header:" + imageBase64.substring(0, 50));
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Business", "uploadFileToAWS", param.toString(), new UploadResponseHandler(this, uploadKey)));
        } catch (Exception e) {
            e.printStackTrace();
            this.this$1.fragment.logDebug2("upload icon exception:" + e.getMessage());
        }
    }
}
