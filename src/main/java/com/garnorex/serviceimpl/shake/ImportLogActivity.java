/*
 * Lets a user export, upload, back up and clear the app's runtime logs from one screen, and
 * reports each step in a scrolling text view. The upload button runs the packaging job through the
 * shared RxJava schedulers. The resulting path goes to onLogExported, which starts a thread that
 * posts the file as multipart form data to a server read from preferences. Background work reports
 * only through logMessage and updateLastResultLine, which post to the UI thread before touching
 * views. Backup is handed to a routed SystemService, and clearing goes through a two-choice
 * dialog.
 */
package com.garnorex.serviceimpl.shake;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.ui.BaseFragmentActivity;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.serviceimpl.business.utils.PackageLocalLogFileUtil;
import com.garnorex.serviceinterface.SystemService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ImportLogActivity extends BaseFragmentActivity implements View.OnClickListener{
    private Button uploadLogButton;//打包，上传
    private Button backupLogButton;//备份
    private Button clearLogButton;//清除日志
    private ScrollView scrollView;
    private TextView resultTextView;

    /**
     * Subscription to the export job. onClick disposes it before handling any button, so a new
     * click drops an export whose result has not yet arrived.
     */
    Disposable disposable;

    /**
     * A new dialog is created on each upload click. It is closed only by dismissProgressDialog,
     * after the upload finishes or the export fails.
     */
    private ProgressDialog progressDialog;//打包进度条


    @Override
    protected int getLayoutId() {
        return R.layout.activity_import_log;
    }

    @Override
    protected void initData() {

    }

    /**
     * Also called from the upload thread: printLog runs on the caller's thread, while the view
     * update is posted to the UI thread.
     */
    public void logMessage(String message) {
        printLog(message);
        runOnUiThread(() -> appendResultText(message));
    }

    @Override
    protected void init() {
        uploadLogButton = findViewById(R.id.btnUploadLogToServer);
        uploadLogButton.setOnClickListener(this);

        scrollView = findViewById(R.id.scrollview);

        backupLogButton = findViewById(R.id.btnBackupLog);
        backupLogButton.setOnClickListener(this);
        resultTextView = findViewById(R.id.resultTv);
        clearLogButton = findViewById(R.id.clearLog);
        clearLogButton.setOnClickListener(this);
    }



    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Any exception from a button handler is written to the result view instead of escaping,
        // and the click tracking below runs in either case.
        try{
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }

            if(v == uploadLogButton){//打包，上传
                logMessage("\n导出日志中...");
                // The dialog cannot be cancelled and is shown before subscribing, so it stays on
                // screen while packaging and uploading run.
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.show();
                PackageLocalLogFileUtil packageLocalLogFileUtil = new PackageLocalLogFileUtil();
                disposable = packageLocalLogFileUtil.createPackageLogJob()
                        .compose(RequestScheduler.applySchedulers())
                        .subscribe(filePath ->
                        {
                            onLogExported(filePath);
                        }
                        , throwable -> {
                            onLogExportError(throwable);
                        });
            }else if(v== backupLogButton){//日志备份
                // Backup is delegated to the SystemService that ARouter finds; when the lookup
                // returns null, the click does nothing.
                SystemService service = (SystemService)
                        ARouter.getInstance().navigation(SystemService.class);
                if (service != null) {
                    service.startBackUpLog(this);
                }
            }else if(v== clearLogButton){//日志清除
                showClearLogDialog();
            }
        }catch (Exception e){
            logMessage("exception:"+e.getMessage());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The upload loop uses this to rewrite its progress line in place instead of adding a new line
     * for each percentage.
     */
    public void updateLastResultLine(final String oldValue, final String newValue) {
        runOnUiThread(() -> replaceResultLine(oldValue, newValue));
    }
    private void replaceResultLine(final String oldValue, final String newValue) {
        // 获取整个文本内容
        String text = resultTextView.getText().toString();

        // 替换旧值最后出现的位置
        text = replaceLastOccurrence(text, oldValue, newValue);

        // 设置新的文本到 TextView
        resultTextView.setText(text);
    }

    /**
     * Splices newValue over the last match of oldValue. Example: replacing "上传进度: 40%" with "上传进度:
     * 81%" changes only the final such line. With no match, newValue goes on a new line, which is
     * how the first progress line (searched as "-1%") gets created.
     */
    private String replaceLastOccurrence(String text, String oldValue, String newValue) {
        int lastIndex = text.lastIndexOf(oldValue);

        // 如果没有找到旧值，在末尾另起一行追加新值
        if (lastIndex == -1) {
            return resultTextView.getText().toString() + "\n" + newValue;
        }
        // 使用 substring 拆分字符串并插入新值
        return text.substring(0, lastIndex) + newValue + text.substring(lastIndex + oldValue.length());
    }

    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void appendResultText(String text) {
        resultTextView.setText(resultTextView.getText().toString() + "\n" + text);
        // The scroll is posted so it runs after the pending text update rather than before it.
        scrollView.post(this::scrollToBottom);
    }

    private void showClearLogDialog() {
        // 创建 AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("请选择清除日志选项");
        // Item order sets the index passed to onClearLogDialogClick: 0 removes all logs, 1 keeps
        // the last 24 hours.
        builder.setItems(new String[]{"移除所有日志", "只保留最近24小时日志"}, this::onClearLogDialogClick);
        builder.show();
    }

    private void onClearLogDialogClick(DialogInterface dialog, int which) {
        // Indices other than 0 and 1 do nothing, and the dialog event is tracked either way.
        switch (which) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                cleanAllLogs();
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                }
                cleanLogsKeepLast24Hours();
                break;
        }
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    private void cleanAllLogs() {
        PackageLocalLogFileUtil packageLocalLogFileUtil = new PackageLocalLogFileUtil();
        packageLocalLogFileUtil.cleanAllRunTimeLogs();
        ToastUtils.s(this, "移除所有日志成功");
    }

    private void cleanLogsKeepLast24Hours() {
        PackageLocalLogFileUtil packageLocalLogFileUtil = new PackageLocalLogFileUtil();
        packageLocalLogFileUtil.cleanRunTimeLogsKeep24Hours();
        ToastUtils.s(this, "只保留最近24小时日志成功");
    }

    private void dismissProgressDialog() {
        // Exceptions from isShowing or dismiss are swallowed, so closing the dialog never cuts
        // short the upload's cleanup or the export error path.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void dismissProgressOnUiThread() {
        runOnUiThread(this::dismissProgressDialog);
    }

    private void onLogExported(String filePath) {
        logMessage("\n*************************");
        logMessage("\n导出日志完成:" + filePath);
        logMessage("\n开始上传服务器");
        startUploadLog(filePath);
    }

    private void startUploadLog(String filePath) {
        // The upload does blocking file and network I/O on its own thread; everything it shows
        // goes through runOnUiThread.
        new Thread(()->{
            uploadLogFile(filePath);
        }).start();
    }

    /**
     * Sends the file as a single multipart part named file, then expects a JSON body whose code is
     * 200. Whatever the outcome, the finally block closes the streams, disconnects, deletes the
     * exported file, dismisses the progress dialog and writes a closing separator line.
     */
    private void uploadLogFile(String filePath) {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        FileInputStream fileInputStream = null;
        try {
            // the log server's address is a setting (pref logServer)
            String server = SharePreferenceUtils.getPrefString(this, "logServer", "http://203.0.113.42:8088");
            // upload.php is appended to the configured base, and the same base is reused for the
            // download hint on success.
            String url = server + "/upload.php";
            URL serverUrl = new URL(url);
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            // The same boundary must appear in the Content-Type header, in the part's opening
            // delimiter and in the closing delimiter that ends with two dashes.
            String BOUNDARY = "*****";
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            outputStream = new DataOutputStream(connection.getOutputStream());
            File file = new File(filePath);
            // The length is read once before streaming and is the divisor for the percentage. With
            // an empty file the read loop never runs, so no progress is computed.
            long totalBytes = file.length();
            long uploadedBytes = 0;
            // -1 makes the first computed value count as a change. The first replace then finds no
            // "-1%" line and appends a new progress line.
            int lastProgress = -1;
            // Part layout: delimiter line, disposition and content-type headers, a blank line,
            // then the raw file bytes.
            outputStream.writeBytes("--" + BOUNDARY + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            outputStream.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                // uploadedBytes is a long, so multiplying it by 100 below cannot overflow.
                // Example: a 10000-byte file read in 4096-byte chunks gives 40, 81, then 100. The
                // cap covers reading more bytes than the length recorded earlier.
                uploadedBytes += bytesRead;

                // 计算进度并格式化为完整的百分数
                int progress = (int) ((uploadedBytes * 100) / totalBytes);
                // 进度最大为100
                progress = Math.min(progress, 100);
                // 只有当进度有变化时才更新显示
                if (lastProgress != progress) {
                    // 更新进度显示
                    updateLastResultLine("上传进度: " + lastProgress + "%", "上传进度: " + progress + "%");
                    lastProgress = progress;
                }
            }

            // The CRLF ends the file part, and the closing delimiter that follows marks the end of
            // the multipart body.
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + BOUNDARY + "--\r\n");

            fileInputStream.close();
            outputStream.flush();
            outputStream.close();
            int responseCode = connection.getResponseCode();
            // The body is read only for HTTP 200. Its JSON code must also be 200 for success, and
            // a missing code makes getInt throw, which lands in the catch below.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                inputStream.close();

                String jsonResponse = response.toString();
                JSONObject jsonObject = new JSONObject(jsonResponse);
                int code = jsonObject.getInt("code");

                if (code == 200) {
                    String filename = jsonObject.optString("filename");
                    logMessage("\n文件上传成功: " + filename);
                    logMessage("\n公司内网访问: " + server + "/logs.php 下载日志");
                } else {
                    logMessage("文件上传失败,响应:" + jsonResponse);
                }

            } else {
                logMessage("文件上传失败，响应码: " + responseCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            logMessage("文件上传异常: " + e.getMessage());
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(outputStream);
            if (connection != null) {
                connection.disconnect();
            }
            // The exported package is deleted on every path, success or failure, so a retry
            // exports a new one.
            AppInfoUtils.deleteFile(filePath);
            dismissProgressOnUiThread();
            logMessage("\n*************************");
        }
    }

    /**
     * Null stands for a stream that was never opened because an earlier step threw. Close errors
     * are ignored so the rest of the finally block still runs.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * No upload thread starts after an export error, so the progress dialog has to be dismissed
     * here.
     */
    private void onLogExportError(Throwable throwable) {
        logMessage("日志导出异常:" + throwable.toString());
        dismissProgressOnUiThread();
    }
}
