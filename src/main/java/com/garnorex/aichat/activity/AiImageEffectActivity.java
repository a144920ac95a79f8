/*
 * Shows a light effect made from an image and lets the user apply, regenerate and favourite it. A
 * remote http path is shown and applied directly. A local file is base64-encoded and posted to
 * EffectModeApi, and the first returned effect's pictureUrl becomes imageUrl. imageUrl and
 * favoriteId are the shared state: preview, favourite and unfavourite send them to the H5 side as
 * JsCallH5ByNativeEvent over EventBus. favoriteId is also cached in ChatDataStore under imageUrl,
 * so reopening the same picture shows the right favourite icon. init relies on the fields
 * readIntentExtras fills.
 */
package com.garnorex.aichat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.garnorex.aichat.AiChatReporter;
import com.garnorex.aichat.R;
import com.garnorex.aichat.http.EffectMode;
import com.garnorex.aichat.http.EffectModeApi;
import com.garnorex.aichat.storage.ChatDataStore;
import com.garnorex.aichat.util.ImageBase64Encoder;
import com.garnorex.aichat.view.EffectFavoriteDialog;
import com.garnorex.aichat.view.GifFrameImageViewView;
import com.garnorex.aichat.view.LoadingDotsView;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseFragmentActivity;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.listener.OnBridgeRespListener;
import com.garnorex.serviceinterface.listener.OnHttpCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The loading dots, content view, refresh and generate-more buttons are switched together between
 * loading, result and failure states.
 */
public class AiImageEffectActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView backButton;
    private LoadingDotsView loadingView;
    private GifFrameImageViewView gifView;
    private View generateMoreButton;
    private View refreshButton;
    private ImageView favoriteButton;
    private View contentView;
    private String deviceId;
    /**
     * Either an http(s) URL or a local file path; isRemoteImage tells them apart.
     */
    private String imagePath;
    private String sessionId;
    /**
     * URL of the picture currently shown. It is used for preview, for favouriting and as the
     * ChatDataStore key.
     */
    private String imageUrl;
    /**
     * An empty value means the current picture is not a favourite.
     */
    private String favoriteId;
    /**
     * Passed to favoriteCountAdd after a favourite succeeds. It is 0 when the extra is missing.
     */
    private int itemId;
    private boolean deleteTempImage = false;  // 是否删除临时图片文件
    private EffectFavoriteDialog effectDialog;

    public static void launch(Activity context, String groupId, String deviceId, String sessionId, String image, int itemId) {
        // Keeps the source file, since deleteTempImage is false.
        launchWithOptions(context, groupId, deviceId, sessionId, image, itemId, false);
    }

    public static void launchWithOptions(Activity context, String groupId, String deviceId, String sessionId, String image, int itemId, boolean deleteTempImage) {
        // The extra keys here must match the ones readIntentExtras reads.
        Intent intent = new Intent(context, AiImageEffectActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("image", image);
        intent.putExtra("id", itemId);
        intent.putExtra("deleteTempImage", deleteTempImage);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_image_effect_layout;
    }

    @Override
    protected void readIntentExtras() {
        imagePath = getIntent().getStringExtra("image");
        deviceId  = getIntent().getStringExtra("deviceId");
        sessionId = getIntent().getStringExtra("sessionId");
        itemId    = getIntent().getIntExtra("id", 0);
        deleteTempImage = getIntent().getBooleanExtra("deleteTempImage", false);
    }

    @Override
    protected void init() {
        backButton = findViewById(R.id.effect_iv_back);
        backButton.setOnClickListener(this);
        contentView = findViewById(R.id.ai_image_effect_layout);
        loadingView = findViewById(R.id.dot_loading_view);
        gifView = findViewById(R.id.gifView);
        generateMoreButton = findViewById(R.id.generate_more_effect);
        generateMoreButton.setOnClickListener(this);
        refreshButton = findViewById(R.id.effect_preview_refresh);
        refreshButton.setOnClickListener(this);
        favoriteButton = findViewById(R.id.favorite_iv);
        favoriteButton.setOnClickListener(this);
        // A remote picture needs no request. It is applied at once, and the cached favourite id
        // picks the filled or empty icon.
        if (isRemoteImage()) {
            imageUrl = imagePath;
            applyEffectPreview();
            favoriteId = ChatDataStore.getInstance().getString(imageUrl);
            favoriteButton.setImageResource(TextUtils.isEmpty(favoriteId)? R.drawable.ai_chat_favorite_n : R.drawable.ai_chat_favorite_s);
            loadingView.setVisibility(View.GONE);
            generateMoreButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            gifView.loadFrames(imageUrl);
        } else {//上传文件
            // The file is encoded before the temporary copy is deleted; the other order would
            // leave nothing to read.
            String encodeImg = ImageBase64Encoder.fileToBase64(imagePath);
            deleteTempImageFile();//删除临时文件

            String fileType = "jpg";
            try {
                // Takes the text after the last dot, so "/cache/shot.png" gives "png". With no
                // dot, lastIndexOf returns -1 and the whole path is used. A null path throws and
                // keeps "jpg".
                fileType = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());
            } catch (Exception e) {
            }
            // The first request sends only the image, with an empty prompt.
            String prompt = "";
            requestAiEffect(prompt, encodeImg, fileType);
        }
    }
    /**
     * 删除临时图片文件
     */
    private void deleteTempImageFile() {
        // Deletes only when the launcher asked for it and a path exists. The exists and isFile
        // checks stop a directory or missing file from being touched.
        if (!deleteTempImage || TextUtils.isEmpty(imagePath)) {
            return;
        }
        try {
            File file = new File(imagePath);
            if (file.exists() && file.isFile()) {
                boolean deleted = file.delete();
                if (deleted) {
                    Timber.tag("AiImageEffectActivity").d("临时图片文件已删除: %s", imagePath);
                } else {
                    Timber.tag("AiImageEffectActivity").w("临时图片文件删除失败: %s", imagePath);
                }
            }
        } catch (Exception e) {
            Timber.tag("AiImageEffectActivity").e(e, "删除临时图片文件异常");
        }
    }
    public boolean isRemoteImage() {
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        //http 开头及https
        return imagePath.startsWith("http");
    }

    public void requestAiEffect(String prompt, String encodeImg, String fileType) {
        // A new picture is coming, so the favourite state is reset and only the loading dots stay
        // visible.
        favoriteId = "";
        favoriteButton.setImageResource(R.drawable.ai_chat_favorite_n);
        generateMoreButton.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        logDebug("requestAiEffect deviceId:" + deviceId);
        new EffectModeApi().postAiEffectModes(deviceId, prompt, sessionId, encodeImg, fileType, new OnHttpCallback() {
            @Override
            public void onResult(Object o) {
                // The result is a SparseArray and the effects are read from key 0. A null or empty
                // list hides the loading dots but leaves the content and both buttons hidden.
                SparseArray<List<EffectMode>> array = (SparseArray<List<EffectMode>>)o;
                loadingView.setVisibility(View.GONE);
                List<EffectMode> effectModes = array.get(0);
                if(effectModes != null && effectModes.size() > 0) {
                    contentView.setVisibility(View.VISIBLE);
                    generateMoreButton.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.VISIBLE);
                    EffectMode effectMode = effectModes.get(0);
                    gifView.loadFrames(effectMode.pictureUrl);
                    // imageUrl is updated before applyEffectPreview, so the preview is sent for
                    // the new picture.
                    imageUrl = effectMode.pictureUrl;
                    applyEffectPreview();
                }

            }

            @Override
            public void onFail(int code, String error) {
                super.onFail(code, error);
                loadingView.setVisibility(View.GONE);
                // On failure only generate-more is shown again; refresh stays hidden because there
                // may be no picture to apply.
                generateMoreButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.effect_iv_back) {
            finish();
        } else if (view.getId() == R.id.effect_preview_refresh) {
            applyEffectPreview();
        } else if (view.getId() == R.id.generate_more_effect) {
            // Asks for another effect in the same session with the fixed prompt and no image data.
            requestAiEffect("Generate more effects", "", "");
        } else if (view.getId() == R.id.favorite_iv) {
            // The icon toggles: a known favourite id means unfavourite, otherwise ask for a name.
            if (!TextUtils.isEmpty(favoriteId)) {
                unFavoriteEffect();
            } else {
                showFavoriteNameDialog();
            }
        }
    }

    private void applyEffectPreview() {
        // Without a picture URL, such as before the first result, nothing is sent and the failure
        // toast is shown. The success toast shows right after posting, without waiting for a reply
        // from the H5 side.
        if(!TextUtils.isEmpty(imageUrl)) {
            JSONObject data = new JSONObject();
            try {
                data.put("deviceId", deviceId);
                data.put("aiType", "imageOrGif");
                JSONObject imageOrGifParams = new JSONObject();
                imageOrGifParams.put("pictureUrl", imageUrl);
                data.put("imageOrGifParams", imageOrGifParams);
                EventBus.getDefault().post(new JsCallH5ByNativeEvent("AiChat", "onEffectPreview", data.toString()));
                ToastUtils2.showToastOnce(this, this.getString(R.string.ai_chat_effect_apply_success));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils2.showToastOnce(this, this.getString(R.string.ai_chat_effect_apply_fail));
        }
    }

    private void showFavoriteNameDialog() {
        // Repeated taps while the naming dialog is open are ignored.
        if (effectDialog != null && effectDialog.isShowing()) {
            return;
        }
        effectDialog = new EffectFavoriteDialog(this);
        effectDialog.setEffectListener(new EffectFavoriteDialog.EffectListenerAdapter() {
            @Override
            public void onConfirm(String effectName) {
                JSONObject data = new JSONObject();
                try {
                    data.put("event", "onFavorite");
                    data.put("name", effectName);
                    JSONObject imageOrGifParams = new JSONObject();
                    imageOrGifParams.put("pictureUrl", imageUrl);
                    data.put("imageOrGifParams", imageOrGifParams);
                    logDebug("onImageGifFavorite:" + data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reply handler below updates the favourite state from the H5 response.
                EventBus.getDefault().post(new JsCallH5ByNativeEvent("AiChat", "onFavorite", data.toString(), new OnBridgeRespListener() {
                    @Override
                    public void onResult(String data, WVJBWebView webView) {
                        try {
                            JSONObject obj = new JSONObject(data);
                            logDebug("favorite response:" + obj);
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("payload", data);
                            map.put("code", obj.optInt("code"));
                            map.put("previewImage", imageUrl);
                            // Every reply is reported, success or failure, with the raw response
                            // and the picture URL.
                            AiChatReporter.reportEvent(obj.optInt("code") == 200 ? "收藏成功" : "收藏失败",
                                AiChatReporter.setFavoriteEvent, map);

                            // Only code 200 counts as success. The new favourite id is the first
                            // entry of the "data" array; if that array is missing or empty,
                            // favoriteId keeps its previous value. That value is cached under
                            // imageUrl and the favourite count is raised for itemId.
                            if (obj.optInt("code") == 200) {
                                favoriteButton.setImageResource(R.drawable.ai_chat_favorite_s);
                                JSONArray array = obj.optJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    favoriteId = array.optString(0);
                                }
                                ChatDataStore.getInstance().putString(imageUrl, favoriteId);
                                ToastUtils2.showToastOnce(AiImageEffectActivity.this,getString(R.string.ai_chat_favorite_success));
                                new EffectModeApi().favoriteCountAdd(itemId);
                            } else {
                                ToastUtils2.showToastOnce(AiImageEffectActivity.this,getString(R.string.ai_chat_favorite_fail));
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed as JSON is treated as a failed
                            // favourite.
                            Timber.tag("AiImageEffectActivity").e(e, "favorite response error");
                            ToastUtils2.showToastOnce(AiImageEffectActivity.this,getString(R.string.ai_chat_favorite_fail));
                        }
                    }
                }));
            }
        });
        effectDialog.show();
        effectDialog.showGif(imageUrl);
    }

    @Override
    protected void onDestroy() {
        // Stops the frame animation before the activity is torn down.
        if (gifView != null) {
            gifView.stopFrameAnimation();
        }
        super.onDestroy();
    }

    public void unFavoriteEffect() {
        // Sends the current favoriteId so the H5 side can delete that favourite.
        JSONObject data = new JSONObject();
        try {
            data.put("favoriteId", favoriteId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logDebug("unFavoriteEffect data:" + data);
        EventBus.getDefault().post(new JsCallH5ByNativeEvent("AiChat", "onUnfavorite", data.toString(), new OnBridgeRespListener() {
            @Override
            public void onResult(String result, WVJBWebView webView) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    logDebug("onUnFavoriteImageEffect response:" + resultObj);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("payload", result);
                    map.put("code", resultObj.optInt("code"));
                    map.put("favoriteId", favoriteId);
                    AiChatReporter.reportEvent(resultObj.optInt("code") == 200 ? "取消收藏成功" : "取消收藏失败",
                        AiChatReporter.setFavoriteEvent, map);
                    // On code 200 the id is cleared and the cache entry removed, so reopening this
                    // picture shows the empty icon. Any other code leaves both unchanged.
                    if (resultObj.optInt("code") == 200) {
                        favoriteId = "";
                        ChatDataStore.getInstance().removeString(imageUrl);
                        favoriteButton.setImageResource(R.drawable.ai_chat_favorite_n);
                        ToastUtils2.showToastOnce(AiImageEffectActivity.this,getString(R.string.ai_chat_favorite_delete_success));
                    } else {
                        ToastUtils2.showToastOnce(AiImageEffectActivity.this,getString(R.string.ai_chat_favorite_delete_fail));
                    }
                } catch (Exception e) {
                    Timber.tag("AiImageEffectActivity").e(e, "unfavorite response error");
                    ToastUtils2.showToastOnce(AiImageEffectActivity.this,getString(R.string.ai_chat_favorite_delete_fail));
                }
            }
        }));
    }

}
