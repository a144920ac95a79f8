package smarthome.ui;

import android.app.Activity;
import android.view.View;

import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds the float view that the page shows with System.showFloatView: a tap on it is told to the
 * page as System.onFloatViewClick (through CoreActivity's bridge).
 */
public class FloatViewInvoker implements OnInvokeView {

    private final Activity activity;

    public FloatViewInvoker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void invoke(View view) {
        view.setOnClickListener(v -> {
            // The page is gone with its activity; nothing to tell then.
            if (!activity.isFinishing()) {
                EventBus.getDefault().post(new JsCallH5ByNativeEvent("System", "onFloatViewClick", ""));
            }
        });
    }
}
