/*
 * Routes chat-list events from AiChatAdapter to the host fragment. Control events write the new
 * value into each AiControlData on the card and push it with fragment.sendControlData, and "more"
 * clicks open the device control page for the card's first entry. Feedback, favourites and
 * generate-more go through EffectModeApi or the H5 bridge, and like and dislike are reported
 * through AiChatReporter. The favourite flows share effectDialog, so only one favourite dialog is
 * shown at a time. requestFavoriteEffect reads fragment.deviceId, so callers must set that field
 * first, as onFavoriteClick does.
 */
package com.garnorex.aichat.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.garnorex.aichat.AiChatReporter;
import com.garnorex.aichat.R;
import com.garnorex.aichat.adapter.AiChatAdapter;
import com.garnorex.aichat.adapter.BrightnessItem;
import com.garnorex.aichat.adapter.ColorItem;
import com.garnorex.aichat.adapter.ControlItem;
import com.garnorex.aichat.adapter.DividerItem;
import com.garnorex.aichat.adapter.EffectImageItem;
import com.garnorex.aichat.adapter.EffectModeItem;
import com.garnorex.aichat.adapter.ItemData;
import com.garnorex.aichat.adapter.ItemsGroup;
import com.garnorex.aichat.adapter.RecipeWebItem;
import com.garnorex.aichat.adapter.SimpleTextItem;
import com.garnorex.aichat.adapter.TemperatureItem;
import com.garnorex.aichat.adapter.TextItem;
import com.garnorex.aichat.aicontrol.AiControlData;
import com.garnorex.aichat.http.EffectMode;
import com.garnorex.aichat.http.EffectModeApi;
import com.garnorex.aichat.view.DeviceBrightnessDialog;
import com.garnorex.aichat.view.EffectFavoriteDialog;
import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.base.utils.ColorUtils2;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AiChatVoicePromptFragment 的 AiChatAdapter.ChatEventListener 实现。
 *
 *  - 聊天列表内的点击事件(色彩、色温、亮度、开关、特效、收藏、喜欢、不喜欢、反馈、滚到底 等)都会回到这里。
 *  - 把控制请求转发给 {@link AiChatVoicePromptFragment#sendControlData}，或跳转到对应编辑页面。
 */
class AiChatVoicePromptListener implements AiChatAdapter.ChatEventListener {

    /** 宿主 Fragment — 全部业务依赖（deviceId / sendControlData / jumpToRoutineEdit 等）通过它调用。 */
    final AiChatVoicePromptFragment fragment;

    AiChatVoicePromptListener(AiChatVoicePromptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCctClick(TemperatureItem item) {
        // A null or empty options list makes get(0) throw; the catch swallows it, so the click
        // does nothing. Only the first entry's device, group and room ids pick the page.
        try {
            fragment.logDebug2("onCCTMoreClick:");
            fragment.navigateDeviceControl(item.options.get(0).deviceId, item.options.get(0).groupId, item.options.get(0).roomId);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBrightnessClick(BrightnessItem item) {
        try {
            fragment.logDebug2("onBrightnessMoreClick:");
            fragment.navigateDeviceControl(item.options.get(0).deviceId, item.options.get(0).groupId, item.options.get(0).roomId);
        } catch (Exception e) {
        }
    }

    @Override
    public void onColorClick(ColorItem item) {
        try {
            fragment.logDebug2("onColorMoreClick:");
            // Same as the other "more" clicks, but the ids come from the colors list.
            fragment.navigateDeviceControl(item.colors.get(0).deviceId, item.colors.get(0).groupId, item.colors.get(0).roomId);
        } catch (Exception e) {
        }
    }

    @Override
    public void onArrowClick(ItemsGroup values) {
        try {
            fragment.logDebug2("onBrightnessMoreClick:");
            fragment.navigateDeviceControl(values.source.get(0).deviceId, values.source.get(0).groupId, values.source.get(0).roomId);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTurnOn(ItemsGroup values) {
        // The OnOff value is written into the card's own AiControlData objects before sending, so
        // the card keeps the new state. A null source list sends nothing.
        if (values.source != null) {
            for (AiControlData controlData : values.source) {
                controlData.property.OnOff = 1;
                // The null second argument is the slot where onEffectSelected passes an
                // EffectParamsAppender; plain control changes send none.
                fragment.sendControlData(controlData, null, true);
            }
        }
    }

    @Override
    public void onTurnOff(ItemsGroup values) {
        if (values.source != null) {
            for (AiControlData controlData : values.source) {
                controlData.property.OnOff = 0;
                fragment.sendControlData(controlData, null, true);
            }
        }
    }

    @Override
    public void onRoomTabClick(int position, ItemData data, ItemsGroup item) {
        if (item.source != null) {
            for (AiControlData controlData : item.source) {
                // The tab's selected flag becomes the power state for every device in the group: a
                // selected tab sends OnOff 1 to each, an unselected one sends 0.
                controlData.property.OnOff = data.selected ? 1 : 0;
                fragment.sendControlData(controlData, null, true);
            }
        }
    }

    @Override
    public void onColorChanged(ColorItem item, int color) {
        if (item.colors != null) {
            for (AiControlData controlData : item.colors) {
                // The same converted RGBW value is computed and sent for each device on the card.
                controlData.property.RGBW = ColorUtils2.minimizeChannels(color);
                fragment.logDebug2("onColorChanged colorRGB:" + color + ",rgbw:" + controlData.property.RGBW);
                fragment.sendControlData(controlData, null, true);
            }
        }
    }

    @Override
    public void onBrightnessChanged(BrightnessItem item, int value, DeviceBrightnessDialog.DeviceItem deviceItem) {
        fragment.logDebug2("onBrightnessChanged brightness:" + value + ", deviceItem:" + (deviceItem != null ? deviceItem.deviceName : ""));
        if (item.options != null) {
            // With a specific device from the brightness dialog, only that device's control data
            // is changed and sent.
            if (deviceItem != null) {
                AiControlData controlData = deviceItem.controlData;
                controlData.property.Dimming = value;
                fragment.sendControlData(controlData, null, true);
            } else {
                // Without a device, the dialog's selection entries get the new Dimming value only
                // locally so they match what is sent. The value is then sent once for each entry
                // in item.options.
                List<DeviceBrightnessDialog.DeviceItem> deviceItems = item.selections;
                fragment.logDebug2("deviceItems:" + deviceItems);
                if (deviceItems != null) {
                    for (DeviceBrightnessDialog.DeviceItem d : deviceItems) {
                        d.controlData.property.Dimming = value;
                        fragment.logDebug2("item:" + d.deviceName + " set brightness to " + value);
                    }
                }
                for (AiControlData controlData : item.options) {
                    controlData.property.Dimming = value;
                    fragment.sendControlData(controlData, null, true);
                }
            }
        }
    }

    @Override
    public void onCctChanged(TemperatureItem item, int cct) {
        fragment.logDebug2("onCCTChanged cct:" + cct);
        if (item.options != null) {
            for (AiControlData controlData : item.options) {
                // Every device on the card receives the same CCT value; a null options list sends
                // nothing.
                controlData.property.CCT = cct;
                fragment.sendControlData(controlData, null, true);
            }
        }
    }

    @Override
    public void onFeedbackSubmit(SimpleTextItem item, String tag, String content) {
        fragment.logDebug2("onFeedbackSubmit messageId:" + item.extra + ", tag:" + tag + ", content:" + content);
        // Builds "[tag] content" and skips either part that is empty. Example: tag "Too dark" with
        // empty content gives "[Too dark] ", which trim turns into "[Too dark]". Both empty gives
        // "", which is still posted. item.extra, logged as the message id, identifies the message.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(tag)) {
            builder.append("[");
            builder.append(tag);
            builder.append("] ");
        }
        if (!TextUtils.isEmpty(content)) {
            builder.append(content);
        }
        String feedback = builder.toString().trim();
        new EffectModeApi().postAiFeedback(item.extra, feedback, new FeedbackCallback(this));
    }

    @Override
    public void onRoutineClick(TextItem item) {
        fragment.jumpToRoutineEdit(item.label);
    }

    @Override
    public void onRecipeClick(RecipeWebItem item) {
        fragment.logDebug2("jumpToRecipeEditPage invoke");
        fragment.jumpToRecipeEdit(item.property);
    }

    @Override
    public void onDislikeClick(ControlItem item) {
        fragment.logDebug2("onLightEffectDislikeClick");
        // Both like and dislike report code 200 with the card subtitle as the user message. The
        // payload is the first effect's thisStr, or "" when the effect list is null or empty.
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", 200);
        map.put("userMessage", item.subtitle);
        List<EffectMode> effectModes = item.secondControl.property.effect;
        map.put("payload", (effectModes == null || effectModes.isEmpty()) ? "" : item.secondControl.property.effect.get(0).thisStr);
        AiChatReporter.reportEvent("点击不喜欢", AiChatReporter.dislikeEvent, map);
    }

    @Override
    public void onLikeClick(ControlItem item) {
        fragment.logDebug2("onLightEffectLikeClick");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", 200);
        map.put("userMessage", item.subtitle);
        List<EffectMode> effectModes = item.secondControl.property.effect;
        map.put("payload", (effectModes == null || effectModes.isEmpty()) ? "" : item.secondControl.property.effect.get(0).thisStr);
        AiChatReporter.reportEvent("点击喜欢", AiChatReporter.likeEvent, map);
    }

    @Override
    public void onRecommendWordClick(String word) {
        // The recommendation is sent exactly as if the user had typed it.
        fragment.sendUserText(word);
    }

    @Override
    public void onMoreEffectsClick(ControlItem item) {
        // Asking for more effects re-sends the card's subtitle as a new user message.
        fragment.sendUserText(item.subtitle);
    }

    @Override
    public void onFavoriteClick(ControlItem item) {
        // requestFavoriteEffect reads fragment.deviceId, so it must be set from item.hint before
        // the request.
        fragment.deviceId = item.hint;
        // enabled marks an effect that is already a favourite, so it is deleted with item.title as
        // the favourite id. Otherwise the dialog opens for the effect at index item.state, which
        // must be inside the effect list.
        if (item.enabled) {
            requestFavoriteEffect(item.title, item.secondControl.property.effect.get(item.state).primitiveEffectId,
                new UnselectCallback(this, item));
        } else {
            fragment.logDebug2("onLightEffectFavoriteClick");
            showFavoriteDialog(item.secondControl.property.effect.get(item.state).primitiveEffectId,
                item.secondControl.property.effect.get(item.state).responseParams,
                item.secondControl.property.effect.get(item.state).themeColors,
                new SelectedItemCallback(this, item));
        }
    }

    @Override
    public void onEffectConfigClick(JSONObject jsonObject) {
        try {
            // A preview failure is only logged, so a bad config cannot break the chat list.
            fragment.notifyEffectPreview(jsonObject);
        } catch (Exception e) {
            fragment.logDebug2("notifyEffectPreview failed e;" + e.getMessage());
        }
    }

    /** 取消收藏灯效，结果通过 callback 返回。 */
    public void requestFavoriteEffect(String favoriteId, String primitiveEffectId, final HttpCallback callback) {
        // Deletes the favourite under the current deviceId. Both ids go to the callback so the
        // result can be matched back to the card.
        new EffectModeApi().deleteEffectMode(fragment.deviceId, favoriteId, new DeleteFavoriteCallback(this, callback, primitiveEffectId, favoriteId));
    }

    @Override
    public void onEffectImageFavorite(EffectModeItem item) {
        // Posts an onUnfavorite bridge call to the H5 side with item.coverUrl as the favoriteId.
        // UnFavoriteResponseHandler, built with this listener and the item, handles the reply.
        JSONObject data = new JSONObject();
        try {
            data.put("favoriteId", item.coverUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.logDebug2("onUnFavoriteImageEffect data:" + data);
        EventBus.getDefault().post(new JsCallH5ByNativeEvent("AiChat", "onUnfavorite", data.toString(), new UnFavoriteResponseHandler(this, item)));
    }

    @Override
    public void onEffectImageUnfavorite(EffectModeItem item) {
        // 显示收藏弹窗
        if (effectDialog != null && effectDialog.isShowing()) {
            // Shares effectDialog with showFavoriteDialog, so a click while either dialog is
            // visible is ignored.
            return;
        }
        effectDialog = new EffectFavoriteDialog(fragment.getContext());
        effectDialog.setEffectListener(new ImageGifFavoriteHandler(this, item));
        effectDialog.show();
        // Unlike showFavoriteDialog, this previews the effect's picture instead of colour
        // swatches.
        effectDialog.showGif(item.mode.pictureUrl);
    }

    @Override
    public void onEffectSelected(ControlItem effectItem, int index) {
        fragment.logDebug2("onLightEffectClick effectview index:" + index);
        // The index must lie inside the effect list. A null secondControl skips the selection,
        // as before.
        if (effectItem != null && effectItem.secondControl != null && effectItem.secondControl.property.effect.size() > index) {
            // Any exception while sending is swallowed. If the first send throws, the effect
            // control is not sent.
            try {
                // 1) 先下发主灯控制（firstControl）
                AiControlData mainLight = effectItem.firstControl;
                if (mainLight != null) {
                    fragment.sendControlData(mainLight, null, true);
                }
                // 2) 再下发灯效控制（secondControl）
                AiControlData backgroundEffect = effectItem.secondControl;
                if (backgroundEffect != null) {
                    // The appender gets the card and the chosen index, so the effect entry that
                    // was tapped goes with the request.
                    fragment.sendControlData(backgroundEffect, new EffectParamsAppender(this, effectItem, index), true);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void onImageLoaded() {
        if(fragment.recyclerView != null && fragment.adapter != null) {
            // post runs the scroll after pending layout, so the row whose image just loaded has
            // its final height when it is measured.
            fragment.recyclerView.post(this::scrollToBottom);
        }
    }

    private void scrollToBottom() {
        // Only a LinearLayoutManager can return the last row by position.
        if(!(fragment.recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager)fragment.recyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        if(itemCount <= 0) return;
        // The view is null when the last row is not attached, and then no scroll happens.
        View view = layoutManager.findViewByPosition(itemCount - 1);
        if(view == null) return;
        // Scrolls just enough to show the last row's bottom edge. Example: bottom 2100 px in a
        // 1920 px list gives a scroll of 180 px. A row that already fits gives zero or less and no
        // scroll.
        int offset = view.getBottom() - fragment.recyclerView.getHeight();
        if(offset > 0) fragment.recyclerView.scrollBy(0, offset);
    }

    @Override
    public void onGenerateMore(String reqText) {
        // The divider is added before the position is read, and that position goes to
        // EffectModeCallback.
        this.fragment.showMessages(DividerItem.create());
        int position = this.fragment.adapter.getItemCount() - 1;
        // The host activity decides the request type. Image or GIF mode posts the prompt with an
        // empty image and file type; otherwise the effect list endpoint is used. Both send the
        // same prompt and session.
        if (((AIChatActivity)this.fragment.getActivity()).isImageOrGif())
            new EffectModeApi().postAiEffectModes(fragment.deviceId, "Generate more effects", fragment.sessionId, "", "",
                fragment.new EffectModeCallback(position, fragment.getResources().getString(R.string.ai_chat_effect_generate_more)));
        else {
            new EffectModeApi().getEffectModes(fragment.deviceId, "Generate more effects", this.fragment.sessionId,
                fragment.new EffectModeCallback(position, fragment.getResources().getString(R.string.ai_chat_effect_generate_more)));
        }

    }

    /**
     * Lua 特效卡片的收藏按钮：已收藏时取消收藏，否则弹出收藏对话框（用 mode.themeColors 做色块预览）。
     */
    @Override
    public void onLuaEffectFavorite(EffectImageItem item) {
        // done marks an existing favourite, which is deleted with item.path as the favourite id.
        // Otherwise the user names it in the dialog, and FavoriteIdCallback receives the result.
        if (item.done) {
            requestFavoriteEffect(item.path, item.mode.primitiveEffectId,
                new ItemLoadingCallback(this, item));
        } else {
            EffectMode mode = item.mode;
            showFavoriteDialog(mode.primitiveEffectId, mode.responseParams, mode.themeColors,
                new FavoriteIdCallback(this, item));
        }
    }

    /**
     * Kept so that a dialog that is still showing can be detected and a second one is not opened
     * over it.
     */
    private EffectFavoriteDialog effectDialog;

    /** 显示灯效收藏对话框 */
    public void showFavoriteDialog(String primitiveEffectId, JSONArray responseParams, List themeColors,
        HttpCallback callback) {
        // A second request while the dialog is visible is dropped, and its callback is never
        // called.
        if (effectDialog != null && effectDialog.isShowing()) {
            return;
        }
        effectDialog = new EffectFavoriteDialog(fragment.getContext());
        // The effect id, its response params and the caller's callback all go to
        // UploadIconCallback, which acts when the user confirms in the dialog.
        effectDialog.setEffectListener(new UploadIconCallback(this, primitiveEffectId, responseParams, callback));
        effectDialog.show();
        // The colour preview is set after show().
        effectDialog.setColorPreview(themeColors);
    }
}
