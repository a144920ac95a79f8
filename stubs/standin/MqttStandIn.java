// Stand-in for the app's MQTT connection (serviceinterface.LDSBaseMqttService; its module is not in
// this project): always connected, it keeps what was published ({topic, message}) and acknowledges each
// publish at once, as the broker's PUBACK would (what onlyPubAck waits for). When the app connects it
// (init with params and reason), it hands the cloud's full camera list to the IPC service, as the module does.
package standin;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.combeans.MqttMessageConfigBean;
import com.garnorex.serviceinterface.IpcService;
import com.garnorex.serviceinterface.LDSBaseMqttService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

@Route(path = "/mqttservice/mqtt")
public class MqttStandIn implements LDSBaseMqttService {

    private static final List<JSONObject> PUBLISHED = new ArrayList<>();

    /** The cloud's full camera list ({"devices": [...]}), as tests and the start set it. */
    public static volatile JSONObject ipcDevices = new JSONObject();

    /** What was published so far, oldest first: {topic, message}. */
    public static synchronized List<JSONObject> published() {
        return new ArrayList<>(PUBLISHED);
    }

    public static synchronized void clear() {
        PUBLISHED.clear();
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void init(Context context, String params, String reason) {
        IpcService ipcService = ARouter.getInstance().navigation(IpcService.class);
        if (ipcService != null) {
            ipcService.actualFullUpdateByNativeMqtt(ipcDevices, false, false);
        }
    }

    @Override
    public void publish(String topic, MqttMessageConfigBean config, JSONObject message, MqttActionHandler handler) {
        synchronized (MqttStandIn.class) {
            try {
                PUBLISHED.add(new JSONObject().put("topic", topic).put("message", message));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (handler != null) {
            handler.onActionSuccess(topic, new JSONObject());
        }
    }

    @Override
    public int getMqttConnectStatue() {
        return 1;
    }

    @Override
    public Observable<JSONObject> getFullIpcDevicesJson() {
        return Observable.just(ipcDevices);
    }
}
