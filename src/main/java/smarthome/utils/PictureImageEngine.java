/*
 * A single shared instance gives the picture selector its image loading by passing each url to
 * Glide, which loads it into the given ImageView.
 */
package smarthome.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Image loading for the picture selector, through Glide.
 */
public class PictureImageEngine implements ImageEngine {

    /**
     * Built once when the class loads, and the private constructor means getInstance always
     * returns this object.
     */
    private static final PictureImageEngine INSTANCE = new PictureImageEngine();

    private PictureImageEngine() {
    }

    public static PictureImageEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
