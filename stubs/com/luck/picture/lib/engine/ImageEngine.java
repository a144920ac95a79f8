// Stand-in for PictureSelector 2.x (com.luck.picture.lib), which no registry here serves:
// how the picker loads images. The stand-in picker is the system's, so nothing calls it yet.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {

    void loadImage(Context context, String url, ImageView imageView);
}
