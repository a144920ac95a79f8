/*
 * Configuration screen for a home-screen app widget. It reads the widget id from the launching
 * intent, fetches the house's scenes, lets the user pick up to four, then saves the choice,
 * renders the widget and returns `RESULT_OK`. The result is preset to cancelled in `onCreate`, so
 * leaving any way other than `saveAndFinish` reports a cancelled configuration. Both adapters hold
 * the same `Scene2` objects. Checking a row in the list adds the scene to the selected grid
 * through `OnItemCheckListener`, and closing a grid tile clears the matching list row by id.
 * `sceneRequestSeq` makes callbacks from an older `loadScenes` call do nothing once a newer one
 * has started.
 */
package com.garnorex.widget.scene.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.serviceinterface.SystemService;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.Scene2;
import com.garnorex.widget.http.SceneApi;
import com.garnorex.widget.scene.widget.SceneWidget_4_1;
import com.garnorex.widget.sp.AppWidgetPreferences;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import timber.log.Timber;

public class SceneConfigureActivity extends BaseActivity implements View.OnClickListener {
    private Bundle extras;
    private int appWidgetId;
    private SceneConfigurationMultiAdapter sceneAdapter;
    private RecyclerView recyclerView;
    private ImageView emptyView;
    private ImageView backButton;
    private GridView gridView;
    private SceneSelectedGridAdapter selectedAdapter;
    /**
     * Becomes true only when a scene list has arrived. `saveAndFinish` uses it so that leaving
     * before a successful load does not overwrite the stored scenes with an empty selection.
     */
    private boolean loaded = false;
    /**
     * Counter bumped by each `loadScenes` call; each callback keeps its own copy and ignores the
     * response if the two no longer match.
     */
    private int sceneRequestSeq = 0;

    private void log(String msg){
        Timber.tag("SceneConfigureActivity").i("pid:"+Process.myPid()+",log:"+msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.configuration_4_1_activity;
    }

    @Override
    protected void validateParams() {
        // `AppWidgetManager.INVALID_APPWIDGET_ID` is 0, which is also the field's default, so a
        // launch without an id extra ends here.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * Includes the widget id so the host knows which widget's configuration was cancelled.
     */
    public void setCancelledResult() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);
    }

    public void loadScenes() {
        final int requestSeq = ++sceneRequestSeq;
        // Without an access token there is nothing to fetch. The activity saves and leaves at
        // once; since `loaded` is still false, the stored scenes are kept.
        if(TextUtils.isEmpty(SharePreferenceUtils.getPrefString(this, "accessToken", ""))){
            log("accessToken empty");
            saveAndFinish();
            return;
        }
        SceneApi sceneApi = new SceneApi();
        String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");
        // The previously saved scenes and the first-configuration flag are read before the request
        // and captured by the callback. `saveAndFinish` marks configuration done, so reading the
        // flag later could give a different answer.
        List<Scene2> scenes = AppWidgetPreferences.loadWidgetScenes(this, appWidgetId);
        boolean configure = AppWidgetPreferences.isSceneFirstConfig(this, appWidgetId);
        log("appwidgetId:"+appWidgetId+",isFirstConfiguration:"+configure);
        sceneApi.getScenes(houseId, new OnHttpCallback() {
            @Override
            public void onResult(Object result) {
                if (requestSeq != sceneRequestSeq) {
                    return;
                }
                handleScenes((List<Scene2>) result);
            }

            private void handleScenes(List<Scene2> result) {
                // Set even when the result is empty, so leaving afterwards stores an empty
                // selection.
                loaded = true;
                findViewById(R.id.progressLoadingBar).setVisibility(View.GONE);
                if (result != null && result.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    sceneAdapter.addItems(result);
                    // On the first configuration, the first four scenes in server order are
                    // preselected. With six scenes, indices 0 to 3 become enabled and go to the
                    // grid; 4 and 5 stay unchecked.
                    if (configure) {
                        for (int i = 0; i < sceneAdapter.getItems().size(); i++) {
                            Scene2 scene = sceneAdapter.getItems().get(i);
                            if (i < 4) {
                                scene.enabled = true;
                                selectedAdapter.addScene(scene);
                            }
                        }
                    }
                    // Restores an earlier selection by matching scene ids against the freshly
                    // fetched objects. Each match adds the fetched instance, not the stored one,
                    // to the grid, so both adapters keep sharing objects.
                    if (scenes != null && scenes.size() > 0) {
                        for (Scene2 scene : sceneAdapter.getItems()) {
                            for (Scene2 scene2 : scenes) {
                                if (scene.id == scene2.id) {
                                    scene.enabled = true;
                                    selectedAdapter.addScene(scene);
                                }
                            }
                        }
                    }
                    // Both refreshes are needed because `addItems` and `addScene` do not notify
                    // their views.
                    sceneAdapter.notifyDataSetChanged();
                    selectedAdapter.notifyDataSetChanged();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A failure from a superseded request is ignored too, so it cannot hide the
                // loading bar or show the empty view for the current request.
                if (requestSeq != sceneRequestSeq) {
                    return;
                }
                super.onFail(code, msg);
                findViewById(R.id.progressLoadingBar).setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                ToastUtils2.showToastOnce(SceneConfigureActivity.this, getResources().getString(R.string.widget_configuration_load_fail_tip));
            }
        });
    }

    public void saveAndFinish() {
        // Marked done even when nothing was loaded, so a later opening for this widget no longer
        // preselects the first four scenes.
        AppWidgetPreferences.setSceneFirstConfigDone(this, appWidgetId);
        if(loaded){
            List<Scene2> checkedScenes = null;
            if(sceneAdapter!=null){
                checkedScenes = sceneAdapter.getCheckedItems();
            }
            // The saved selection is whatever rows have `enabled` set at this moment.
            AppWidgetPreferences.saveWidgetScenes(this, appWidgetId, checkedScenes);
        }

        // 主动刷新一次widget
        SceneWidget_4_1.renderWidget(this, AppWidgetManager.getInstance(this), appWidgetId);
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void init() {
        TextView title = findViewById(R.id.widget_configuration_title_tv);
        title.setText(R.string.widget_select_scenes);

        gridView = findViewById(R.id.gridView);
        selectedAdapter = new SceneSelectedGridAdapter(this);
        gridView.setAdapter(selectedAdapter);
        // Closing a tile in the grid clears the flag of the list row with the same id, then
        // redraws the list so its checkbox unticks.
        selectedAdapter.setOnSceneCheckedChangedListener(new SceneSelectedGridAdapter.SceneCheckedChangedListener() {
            @Override
            public void onSceneCheckedChanged(Scene2 scene, boolean checked) {
                for (Scene2 scene2 : sceneAdapter.getItems()){
                    if(scene2.id == scene.id){
                        scene2.enabled = checked;
                    }
                }
                sceneAdapter.notifyDataSetChanged();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        // A row accepted by the list's limit check is mirrored into the grid: added when checked,
        // removed when unchecked.
        sceneAdapter = new SceneConfigurationMultiAdapter(this, new SceneConfigurationMultiAdapter.OnItemCheckListener() {
            @Override
            public void onItemChecked(Scene2 scene, boolean enabled) {
                if(enabled){
                    selectedAdapter.addScene(scene);
                }else {
                    selectedAdapter.removeScene(scene);
                }
                selectedAdapter.notifyDataSetChanged();
            }
        });
        emptyView = findViewById(R.id.configuration_empty_tv);
        // The cap matches the four scenes preselected on first configuration.
        sceneAdapter.setMaxSelectCount(4);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sceneAdapter);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        SystemService systemService = ((SystemService) ARouter.getInstance().navigation(SystemService.class));
        int statusBarHeight = systemService.getStatusBarHeight(this);
        View titleLayout = findViewById(R.id.configuration_title_layout);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        // Pushes the title bar below the status bar, plus 10 dp of spacing.
        titleParams.topMargin = statusBarHeight + DensityUtils.dp2px(this,10.0F);
        titleLayout.setLayoutParams(titleParams);

        loadScenes();
    }

    @Override
    public void onBackPressed() {
        // Saving first sets `RESULT_OK` and calls `finish`, so the default back handling that
        // follows cannot replace the result with the cancelled one.
        saveAndFinish();
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back){
            saveAndFinish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log("onCreate");
        // The id is read and the cancelled result set before `super.onCreate`, so `appWidgetId` is
        // already set when the base class starts its setup.
        extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            setCancelledResult();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log("onNewIntent");
        // When the running instance is reused for another widget, it clears `loaded`, rechecks the
        // id and runs `init` again. That builds new adapters and starts a new request, whose
        // sequence number makes any response still pending for the old widget be ignored.
        if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)){
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            loaded = false;
            validateParams();
            init();
        }
    }
}
