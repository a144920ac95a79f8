/*
 * Debug menu screen: shows the saved page address for editing and sends each button to a debug
 * tool. Saving writes the trimmed address to pref "url", posts SharkChangeEvent and closes the
 * menu. The other buttons open their screen on top and leave the menu in place.
 */
package com.garnorex.serviceimpl.shake;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.serviceimpl.shake.mesh.DiyActivity;
import com.garnorex.serviceimpl.shake.sandbox.FileExploreActvitiy;
import com.garnorex.serviceinterface.event.SharkChangeEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The debug menu that a shake opens: the page address to load (pref url; empty is the local
 * server), and the debug screens.
 */
public class ShakeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the address being edited; it is read only when sure_btn is pressed.
     */
    private EditText addressEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shake;
    }

    @Override
    protected void init() {
        addressEdit = findViewById(R.id.address_edit);
        // Shows "" when the pref has never been set.
        addressEdit.setText(SharePreferenceUtils.getPrefString(this, "url", ""));
        // A single listener serves all seven buttons and onClick tells them apart by id, so a new
        // button needs both its id here and a branch there.
        for (int id : new int[]{R.id.sure_btn, R.id.mesh_debug_btn, R.id.lua_light_rhythm, R.id.export_log, R.id.btn_diy, R.id.sand_box_explore,
                R.id.btn_light_recognition_camera_debug}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sure_btn) {
            // the main screen reloads the page from the new address
            SharePreferenceUtils.setPrefString(this, "url", addressEdit.getText().toString().trim());
            // The event is posted after the pref is written, so receivers read the new address.
            EventBus.getDefault().post(new SharkChangeEvent());
            finish();
        } else if (id == R.id.mesh_debug_btn) {
            startActivity(new Intent(this, MeshDeviceListActivity.class));
        } else if (id == R.id.lua_light_rhythm) {
            startActivity(new Intent(this, LightRhythmDebugActivity.class));
        } else if (id == R.id.export_log) {
            startActivity(new Intent(this, ImportLogActivity.class));
        } else if (id == R.id.btn_diy) {
            startActivity(new Intent(this, DiyActivity.class));
        } else if (id == R.id.sand_box_explore) {
            startActivity(new Intent(this, FileExploreActvitiy.class));
        } else if (id == R.id.btn_light_recognition_camera_debug) {
            // The camera debug screen is opened through its ARouter path instead of a class, so
            // the path must match the @Route of the target screen.
            ARouter.getInstance().build("/lightrecognition/camera_debug").navigation(this);
        }
    }
}
