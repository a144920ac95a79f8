package fendevex.util;

import android.content.Context;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * The mesh layer's own settings, kept in the app's settings under mesh keys: the house whose
 * mesh network is loaded, the house before it, whether local mesh.json changes still wait for
 * upload, the cloud version each house's local mesh.json was taken from, and this phone's
 * provisioner.
 */
public class SharedPreferenceHelper {

    private static final String KEY_HOUSE_ID = "bleMeshHouseId";
    private static final String KEY_LAST_HOUSE_ID = "bleMeshLastHouseId";
    private static final String KEY_NEED_UPLOAD = "bleMeshNeedUpload";
    private static final String KEY_MESH_VERSION = "bleMeshDataVersion_";
    private static final String KEY_PROVISIONER_UUID = "bleMeshProvisionerUUID";

    /** The current house; "" before the first onHouseChange. */
    public static String getHouseId(Context context) {
        return SharePreferenceUtils.getPrefString(context, KEY_HOUSE_ID, "");
    }

    public static void setHouseId(Context context, String houseId) {
        SharePreferenceUtils.setPrefString(context, KEY_HOUSE_ID, houseId);
    }

    /** The house left by the last switch, whose pending changes are still to be uploaded; "" when none. */
    public static String getLastHouseId(Context context) {
        return SharePreferenceUtils.getPrefString(context, KEY_LAST_HOUSE_ID, "");
    }

    public static void setLastHouseId(Context context, String houseId) {
        SharePreferenceUtils.setPrefString(context, KEY_LAST_HOUSE_ID, houseId);
    }

    /** True while the local mesh.json holds changes the cloud has not got yet. */
    public static boolean isNeedUpload(Context context) {
        return SharePreferenceUtils.getPrefBoolean(context, KEY_NEED_UPLOAD, false);
    }

    public static void setNeedUpload(Context context, boolean needUpload) {
        SharePreferenceUtils.setPrefBoolean(context, KEY_NEED_UPLOAD, needUpload);
    }

    /** The cloud version of the house's local mesh.json; 0 when it has none from the cloud. */
    public static int getMeshVersion(Context context, String houseId) {
        return SharePreferenceUtils.getPrefInt(context, KEY_MESH_VERSION + houseId, 0);
    }

    public static void setMeshVersion(Context context, String houseId, int version) {
        SharePreferenceUtils.setPrefInt(context, KEY_MESH_VERSION + houseId, version);
    }

    /**
     * The UUID of this phone's provisioner (32 upper-case hex digits), made on the first call and
     * kept from then on.
     */
    public static String getProvisionerUUID(Context context) {
        String uuid = SharePreferenceUtils.getPrefString(context, KEY_PROVISIONER_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            SharePreferenceUtils.setPrefString(context, KEY_PROVISIONER_UUID, uuid);
        }
        return uuid;
    }
}
