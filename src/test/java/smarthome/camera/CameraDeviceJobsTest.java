package smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnorex.R;
import com.garnorex.newui.MainWebViewShowActivity;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.radar.RadarPointView;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.serviceimpl.ipcservice.DevUnbindTracker;
import com.garnorex.serviceinterface.event.PartialUpdateEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.view.IpcSurfaceView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import smarthome.Launcher;
import smarthome.PageStandIn;
import standin.CameraPeer;
import standin.EventCloudServer;

/** The camera's own devices (light, siren) and its state pushed by the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CameraDeviceJobsTest {

    private static View item(Activity live, String key) {
        ViewGroup grid = live.findViewById(R.id.menuGridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (key.equals(grid.getChildAt(i).getTag())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Light on by a tap; siren on after the user confirms: the camera does it and the items show it on. The camera
     *  reports its siren on a motion: the alarm sheet, whose Disarm stops the siren at the camera and closes it. */
    @Test
    public void lightAndSirenFromTheControls() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            CameraMediaJobsTest.tapItem(live, "light");
            assertTrue(Launcher.waitFor(() -> camera.lightOn && item(live, "light").isSelected(), 5000));

            CameraMediaJobsTest.tapItem(live, "alarm");
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            confirm.findViewById(R.id.left_btn_tv).performClick();
            assertTrue(Launcher.waitFor(() -> camera.siren && item(live, "alarm").isSelected(), 5000));
            assertFalse(confirm.isShowing());

            EventBus.getDefault().post(new PartialUpdateEvent(new JSONObject().put("id", CameraStandIn.DEVICE_ID)
                    .put("props", new JSONObject().put("sirenRing", true).put("alarmType", 65)).toString()));
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            assertEquals("Motion", ((TextView) sheet.findViewById(R.id.tv_alarm_type)).getText().toString());
            sheet.findViewById(R.id.tv_disarm).performClick();
            assertTrue(Launcher.waitFor(() -> !camera.siren && !sheet.isShowing(), 5000));
        }
    }

    /** The cloud reports the camera switched off (MQTT property update): the live view stops and shows its state. */
    @Test
    public void cameraSwitchedOffByPartialUpdate() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            EventBus.getDefault().post(new PartialUpdateEvent(new JSONObject().put("id", CameraStandIn.DEVICE_ID)
                    .put("props", new JSONObject().put("TurnOnOff", 0)).toString()));
            Launcher.waitFor(() -> false, 300);
            assertEquals(View.VISIBLE, live.findViewById(R.id.state_controller).getVisibility());
            assertFalse(item(live, "record").isEnabled());
            int sent = camera.videoFramesSent;
            Launcher.waitFor(() -> false, 500);
            assertEquals("the stream stopped", sent, camera.videoFramesSent);
        }
    }

    /** The camera is off: its state shows over the video; a tap on it turns the camera on and its video comes back. */
    @Test
    public void cameraTurnedOnFromItsState() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            camera.standby = true;
            EventBus.getDefault().post(new PartialUpdateEvent(new JSONObject().put("id", CameraStandIn.DEVICE_ID)
                    .put("props", new JSONObject().put("TurnOnOff", 0)).toString()));
            LiveStateController state = live.findViewById(R.id.state_controller);
            assertEquals(LiveStateController.STATE_OFF, state.getState());
            // the size shown before is forgotten: only the new stream's size counts
            IpcSurfaceView video = live.findViewById(R.id.surface_view);
            video.setVideoSize(0, 0);
            live.findViewById(R.id.tv_live_state).performClick();
            assertTrue(Launcher.waitFor(() -> !camera.standby, 5000));
            assertTrue("the video is back", Launcher.waitFor(() -> state.getVisibility() == View.GONE && video.getVideoWidth() == 320, 10000));
            assertEquals(180, video.getVideoHeight());
        }
    }

    /** A low-power camera sleeps from its button and shows asleep; a tap on its state wakes it and its video comes back. */
    @Test
    public void lowPowerCameraSleepsAndWakes() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            CameraStandIn.capabilities(new JSONObject().put("PTZ", true).put("lowPower", true));
            Activity launched = Launcher.launch();
            Activity live = CameraStandIn.openPlaying(launched);
            View sleep = live.findViewById(R.id.iv_sleep);
            assertEquals(View.VISIBLE, sleep.getVisibility());
            sleep.performClick();
            LiveStateController state = live.findViewById(R.id.state_controller);
            assertTrue(Launcher.waitFor(() -> camera.sleeping && state.getState() == LiveStateController.STATE_SLEEP, 5000));
            assertEquals(View.VISIBLE, state.getVisibility());

            live.findViewById(R.id.tv_live_state).performClick();
            assertTrue(Launcher.waitFor(() -> !camera.sleeping && state.getVisibility() == View.GONE, 10000));
            assertTrue(camera.commands().indexOf("{\"cmd\":\"wake\"}") > camera.commands().indexOf("{\"cmd\":\"sleep\"}"));

            // closed, the view puts the camera to sleep; opened again, it plays
            live.finish();
            PageStandIn.top(launched);
            assertTrue(Launcher.waitFor(() -> camera.sleeping, 5000));
            CameraStandIn.openPlaying(launched);
        }
    }

    /** The owner's banners from the cloud: the subscription about to end (renewed from its dialog), a trial package to
     *  redeem, a product for the model; the join-group tip for the camera's brand, the upgrade on offer; the AI item
     *  (AI protection not bought) opens the cloud service page. */
    @Test
    public void cloudBannersForTheOwner() throws Exception {
        EventCloudServer cloud = EventCloudServer.start(null);
        try (CameraPeer camera = CameraStandIn.start()) {
            SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "httpServer", cloud.url());
            SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "countryCode", "US");
            cloud.addPackage(CameraStandIn.DEVICE_ID, "pk1", System.currentTimeMillis() + 3 * 86400000L, 0);
            cloud.addTrial(CameraStandIn.DEVICE_ID, "TRIAL1");
            cloud.addBrand(CameraStandIn.DEVICE_ID, "Winees");
            cloud.setOpItems(CameraStandIn.DEVICE_ID, false, false);
            cloud.setUpgradeInfo(CameraStandIn.DEVICE_ID, new JSONObject().put("open", true).put("title", "New version").put("context", "Faster"));
            cloud.addProduct("LK.IPC.A000100", new JSONObject().put("name", "Solar panel").put("sku", "SP1").put("image", cloud.url() + "/sp1.png"));
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            View expired = live.findViewById(R.id.view_subscription_expired);
            View trial = live.findViewById(R.id.view_trialpackage);
            View product = live.findViewById(R.id.view_product_recommend);
            assertTrue(Launcher.waitFor(() -> expired.getVisibility() == View.VISIBLE && trial.getVisibility() == View.VISIBLE
                    && product.getVisibility() == View.VISIBLE && live.findViewById(R.id.view_join_group).getVisibility() == View.VISIBLE
                    && live.findViewById(R.id.ll_upgrade).getVisibility() == View.VISIBLE, 5000));
            assertEquals("Solar panel", ((TextView) live.findViewById(R.id.tv_recommended_content)).getText().toString());
            assertFalse(((TextView) live.findViewById(R.id.tv_expired_date)).getText().toString().isEmpty());
            assertEquals("TRIAL1", live.findViewById(R.id.btnRedeem).getTag());
            live.findViewById(R.id.tv_continue_subscription).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.left_btn_tv).performClick();
            assertTrue("renewed", Launcher.waitFor(() -> expired.getVisibility() == View.GONE, 5000));
            CameraMediaJobsTest.tapItem(live, "ai");
            assertEquals(MainWebViewShowActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        } finally {
            cloud.stop();
        }
    }

    /** The cloud's MQTT notice that the camera was unbound: the live view tells the user; OK closes it. */
    @Test
    public void unbindNoticeShownInTheLiveView() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            EventBus.getDefault().post(new PartialUpdateEvent(new JSONObject().put("id", CameraStandIn.DEVICE_ID)
                    .put("extensions", new JSONObject().put("method", "devUnbindNotif")).toString()));
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            ViewGroup message = (ViewGroup) ((ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(live.getString(R.string.lds_ipc_deveice_deleted_tip), ((TextView) message.getChildAt(0)).getText().toString());
            message.getChildAt(1).performClick();
            assertTrue(live.isFinishing());
        } finally {
            DevUnbindTracker.clearUnbind(CameraStandIn.DEVICE_ID);
        }
    }

    /** The camera reports newer firmware: the owner is prompted; "later" keeps that version from prompting again. */
    @Test
    public void firmwareUpdatePrompt() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            camera.latestFirmware = "1.1.0";
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            Dialog[] prompt = new Dialog[1];
            assertTrue(Launcher.waitFor(() -> {
                prompt[0] = ShadowDialog.getLatestDialog();
                return prompt[0] != null && prompt[0].isShowing() && prompt[0].findViewById(R.id.btn_tv0) != null;
            }, 5000));
            prompt[0].findViewById(R.id.btn_tv1).performClick();
            assertFalse(prompt[0].isShowing());
            assertEquals("1.1.0", SharePreferenceUtils.getPrefString(live, "nextTimeVersion", ""));
        }
    }

    /** Radar track: after the tip, the camera's radar points are drawn in the radar view (a 10 m reach across
     *  half its width, from the middle of its bottom edge) and the path item shows on; a second tap turns it off. */
    @Test
    public void radarTrackShowsTheCamerasPoints() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            CameraStandIn.capabilities(new JSONObject().put("PTZ", true).put("radar", true).put("radarRadius", 10));
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            CameraMediaJobsTest.tapItem(live, "path");
            Dialog tip = ShadowDialog.getLatestDialog();
            ((ViewGroup) tip.findViewById(android.R.id.content)).getChildAt(0).performClick();
            RadarViewLayout radar = live.findViewById(R.id.radarViewLayout);
            assertTrue(Launcher.waitFor(() -> camera.radar && !radar.getPoints().isEmpty(), 5000));
            assertEquals(View.VISIBLE, radar.getVisibility());
            RadarPointView point = (RadarPointView) radar.getChildAt(0);
            assertTrue(radar.getWidth() > 0);
            assertEquals(-300 * radar.getWidth() / 2f / 1000, point.getData().y, 0.01);
            assertTrue(item(live, "path").isSelected());
            CameraMediaJobsTest.tapItem(live, "path");
            assertTrue(Launcher.waitFor(() -> !camera.radar, 5000));
            assertEquals(View.GONE, radar.getVisibility());
        }
    }
}
