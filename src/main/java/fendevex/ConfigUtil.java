package fendevex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Where each house's mesh network config (mesh.json) is kept on the phone.
 */
public class ConfigUtil {

    /**
     * The folder of the house's mesh.json, files/mesh/&lt;houseId&gt;; "" when houseId is empty.
     * The folder is not created here.
     */
    public static String getConfigPath(Context context, String houseId) {
        if (TextUtils.isEmpty(houseId)) {
            return "";
        }
        return new File(new File(context.getFilesDir(), "mesh"), houseId).getAbsolutePath();
    }
}
