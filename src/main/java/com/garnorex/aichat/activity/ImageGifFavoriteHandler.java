/*
 * When the user confirms a name in the favorite dialog, builds an onFavorite request holding that
 * name and the item's image or GIF parameters. It posts the request on the EventBus for the web
 * page to handle. The page's reply goes to FavoriteResponseHandler, which reads the item and
 * fragment back through this object.
 */
package com.garnorex.aichat.activity;

import com.garnorex.aichat.adapter.EffectModeItem;
import com.garnorex.aichat.view.EffectFavoriteDialog;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class ImageGifFavoriteHandler extends EffectFavoriteDialog.EffectListenerAdapter {
    final EffectModeItem val$effectItem;
    final AiChatVoicePromptListener this$1;

    ImageGifFavoriteHandler(AiChatVoicePromptListener this$1, EffectModeItem effectModeItem) {
        this.this$1 = this$1;
        this.val$effectItem = effectModeItem;
    }

    @Override
    public void onConfirm(String name) {
        JSONObject param = new JSONObject();
        try {
            param.put("event", "onFavorite");
            param.put("name", name);
            // If thisStr is not valid JSON, the exception is printed and the request is still
            // posted, carrying only "event" and "name".
            param.put("imageOrGifParams", new JSONObject(this.val$effectItem.mode.thisStr));
            this.this$1.fragment.logDebug2("onImageGifFavorite:" + param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //do onImageGifFavorite request to H5 to add favorite
        EventBus.getDefault().post(new JsCallH5ByNativeEvent("AiChat", "onFavorite", param.toString(), new FavoriteResponseHandler(this)));
    }
}
