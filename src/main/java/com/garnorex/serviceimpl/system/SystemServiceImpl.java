/*
 * Implements the system service with two working calls: getStatusBarHeight reads the platform's
 * dimension resource, and startBackUpLog zips the local logs, moves the zip into the app's
 * external "logbackup" folder and shows the result in a toast. The other calls only write a
 * warning under TAG.
 */
package com.garnorex.serviceimpl.system;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.serviceimpl.business.utils.PackageLocalLogFileUtil;
import com.garnorex.serviceinterface.SystemService;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

import timber.log.Timber;

/**
 * The system provider: the status-bar height the widget configuration screens ask for, and the debug
 * tools' log backup (the logs zipped into the app's external files, "logbackup"). Nothing in the app
 * calls its page calls, logout or H5 pages: they are logged only.
 */
@Route(path = "/systemService/system")
public class SystemServiceImpl implements SystemService {

    /**
     * The tag for the warnings written by the calls that are not served.
     */
    private static final String TAG = "SystemServiceImpl";

    @Override
    public void init(Context context) {
    }

    @Override
    public int getStatusBarHeight(Context context) {
        // getIdentifier looks the platform's "status_bar_height" dimen up by name and returns 0 if
        // it is absent, so the method answers 0 instead of throwing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    public void logOutApp(String reason) {
        Timber.tag(TAG).w("logOutApp not served: %s", reason);
    }

    @Override
    public void goH5Page(String gotoPage, JSONObject pagesParams, long requestId) {
        Timber.tag(TAG).w("goH5Page not served: %s", gotoPage);
    }

    @Override
    public void handleData(WVJBWebView bjWebView, String type, Activity activity, String data, String callbackid) {
        Timber.tag(TAG).w("handleData not served: %s", type);
    }

    @Override
    public void startBackUpLog(Activity activity) {
        // The job emits the path of the created zip; map moves that file under the same name, so
        // the success toast shows the new path.
        new PackageLocalLogFileUtil().createPackageLogJob()
                .map(path -> {
                    File zip = new File(path);
                    File backup = new File(activity.getExternalFilesDir("logbackup"), zip.getName());
                    // Files.move without REPLACE_EXISTING fails if a file of that name is already
                    // in logbackup; that error, like any other in the chain, reaches the second
                    // subscriber and shows "backup failed".
                    return Files.move(zip.toPath(), backup.toPath()).toString();
                })
                .compose(RequestScheduler.applySchedulers())
                .subscribe(path -> Toast.makeText(activity, path, Toast.LENGTH_LONG).show(),
                        e -> Toast.makeText(activity, "backup failed: " + e.getMessage(), Toast.LENGTH_LONG).show());
    }
}
