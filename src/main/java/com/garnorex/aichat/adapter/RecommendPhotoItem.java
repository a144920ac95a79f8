/*
 * Photo recommendation entry of view type 0; parseList turns a JSON response into a list of these
 * items.
 */
package com.garnorex.aichat.adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class RecommendPhotoItem extends AdapterItem {
    public int heat;
    public String url;
    public int photoId;

    /**
     * Expects an object with a "data" array; an absent heat, url or id becomes 0, "" or 0. On any
     * exception it logs and returns the items built so far, so an array element that is not an
     * object ends the loop there. {"data":[{"heat":12,"url":"u","id":3}]} gives one item with heat
     * 12 and photoId 3.
     */
    public static List parseList(String content) {
        List result = new ArrayList();
        try {
            JSONObject object = new JSONObject(content);
            JSONArray array = object.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jobj = array.optJSONObject(i);
                    RecommendPhotoItem item = new RecommendPhotoItem();
                    item.heat = jobj.optInt("heat");
                    item.url = jobj.optString("url");
                    item.photoId = jobj.optInt("id");
                    result.add(item);
                }
            }
        } catch (Exception e) {
            Timber.tag("RecommendPhotoGif").i("parse exception:" + e.getMessage());
        }
        return result;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public String toString() {
        return "ItemPhotoGifRecommend{" +
            "url='" + url + '\'' +
            ", id='" + photoId + '\'' +
            ", heat=" + heat +
            '}';
    }
}
