/*
 * Reads the page's reply to the icon upload. When the reply yields a file URL, it asks
 * EffectModeApi to save the favorite with the fragment's deviceId, the upload key, the effect id,
 * that URL and the effect parameters, and hands the result to FavoriteSaveCallback. Without a URL,
 * it only shows an upload-failure toast.
 */
package com.garnorex.aichat.activity;

import android.text.TextUtils;

import com.garnorex.aichat.R;
import com.garnorex.aichat.http.EffectModeApi;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.serviceinterface.listener.OnBridgeRespListener;

import org.json.JSONArray;
import org.json.JSONObject;

class UploadResponseHandler implements OnBridgeRespListener {
    final String val$uploadKey;
    final UploadIconCallback this$2;

    UploadResponseHandler(UploadIconCallback this$2, String uploadKey) {
        this.this$2 = this$2;
        this.val$uploadKey = uploadKey;
    }

    @Override
    public void onResult(String response, WVJBWebView view) {
        // url starts empty, so a parse error, missing data or a non-200 entry all end at the
        // failure toast.
        String url = "";
        try {
            JSONObject responseJson = new JSONObject(response);
            this.this$2.this$1.fragment.logDebug2("onResult response:" + response);
            JSONArray jsonArray = responseJson.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonArrayCode = jsonArray.optJSONObject(0);
                // Only the first array entry is checked; for example, data
                // [{"code":200,"data":{"fileUrl":"u"}}] yields "u", while any other code leaves
                // url empty.
                if (jsonArrayCode.has("code") && jsonArrayCode.optInt("code") == 200) {
                    url = jsonArrayCode.optJSONObject("data").optString("fileUrl");
                }
            }
        } catch (Exception e) {
            this.this$2.this$1.fragment.logDebug2("parse upload response exception:" + e.getMessage());
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtils2.showToastOnce(this.this$2.this$1.fragment.getContext(), this.this$2.this$1.fragment.getString(R.string.ai_chat_favorite_upload_icon_fail));
        } else {
            // Each successful upload creates its own EffectModeApi to issue the save request.
            EffectModeApi effectModeApi = new EffectModeApi();
            effectModeApi.saveEffectMode(this.this$2.this$1.fragment.deviceId, this.val$uploadKey, this.this$2.effectId, url, this.this$2.effectParams, new FavoriteSaveCallback(this));
        }
    }
}
