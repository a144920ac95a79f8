/*
 * Entry of view type 4 for one effect-mode image: create() sets only mode and title, while the
 * image bytes or path, timestamp, loading and done flags and the animation view are left for
 * direct assignment.
 */
package com.garnorex.aichat.adapter;

import com.garnorex.aichat.http.EffectMode;
import com.garnorex.aichat.view.EffectAnimationView;

public class EffectImageItem extends AdapterItem {
    public EffectMode mode;
    public byte[] imageBytes;
    public String path;
    public String title;
    public long timestamp;
    public boolean loading = false;
    public boolean done;
    public EffectAnimationView animationView;

    public static EffectImageItem create(EffectMode mode, String title) {
        EffectImageItem item = new EffectImageItem();
        item.title = title;
        item.mode = mode;
        return item;
    }

    @Override
    public int getViewType() {
        return 4;
    }
}
