/*
 * Image view that loads a url through Glide, centre-cropped with rounded corners, and tells a
 * listener how each load ended. Call prepareLoad before load so its listener and placeholder
 * apply. prepareLoad does not keep its url or radius, so load must be given them again.
 */
package com.garnorex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Image view loading a picture by url with rounded corners. prepareLoad sets the listener told of
 * the next loads and the placeholder shown while one runs.
 */
public class LDSImageView extends AppCompatImageView {

    public interface OnImageLoadListener {
        void onLoadFailed(View view, String url);

        void onLoadSuccess(View view, String url, int width, int height);
    }

    /**
     * Every later load uses this listener until prepareLoad replaces it; when it is null, loads
     * run without reports.
     */
    private OnImageLoadListener listener;
    /**
     * Stays 0 until prepareLoad sets it.
     */
    private int placeholder;

    public LDSImageView(Context context) {
        super(context);
    }

    public LDSImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void prepareLoad(String url, int radius, OnImageLoadListener listener, int placeholder) {
        this.listener = listener;
        this.placeholder = placeholder;
    }

    public void load(final String url, int radius) {
        // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped picture;
        // the radius is in pixels.
        Glide.with(getContext()).load(url).placeholder(placeholder).transform(new CenterCrop(), new RoundedCorners(radius))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFailed(LDSImageView.this, url);
                        }
                        // Returning false lets Glide continue its own failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            // The size reported is the drawable's intrinsic size after the crop
                            // and rounding.
                            listener.onLoadSuccess(LDSImageView.this, url, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        }
                        // Returning false lets Glide still put the image into this view.
                        return false;
                    }
                }).into(this);
    }
}
