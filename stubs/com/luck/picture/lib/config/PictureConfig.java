// Stand-in for PictureSelector 2.x (com.luck.picture.lib, app's fork), which no registry here
// serves: request code and selection modes, with the library's values.
package com.luck.picture.lib.config;

public final class PictureConfig {

    public static final int SINGLE = 1;
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
