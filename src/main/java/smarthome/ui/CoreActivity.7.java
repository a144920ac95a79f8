package smarthome.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import androidx.core.content.FileProvider;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.serviceimpl.business.capture.DragFloatView;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceinterface.BleC075Service;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.ThirdPartyService;
import com.garnorex.serviceinterface.event.IBluetoothEnableStatueChange;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.NeedPermissionEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import smarthome.ui.navigationbar.LDSNavigationBar;
import smarthome.utils.AssetUtils;
import smarthome.utils.DiyVideoProcessor;
import smarthome.utils.ImageCropper;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.WebViewBridgeListener;
import timber.log.Timber;

/**
 * 智能家居应用的主Activity，继承自BaseActivity，实现了相机和选择图片的逻辑<br />
 * Evenbus实现component通信<br />
 */
public class CoreActivity extends BaseActivity implements ActivityEventListener, Watcher, WebViewBridgeListener {

    private LoggerService loggerService;
    private ThirdPartyService thirdPartyService;

    private String emptyText = "";

    private String bluetoothMsg = "";
    private String bluetoothMsgBackup = "";
    private IBluetoothEnableStatueChange bluetoothOpenHandler;

    public WVJBWebView webView;
    private File captureFile;
    private File cropFile;
    private Uri cameraUri;
    private int pendingState = 0;
    private String pendingAction;
    private int portErrorCount = 0;
    private boolean isPhotoPickerShown;

    private NeedPermissionEvent needPermissionEvent;

    // 图片裁剪参数
    private float cropRatio = 1.0f;
    private String cropShape = "circle";

    private boolean isRequestingPermission;
    private boolean isDialogShowing;

    private LDSNavigationBar navigationBar;
    private DragFloatView dragFloatView;
    private String pendingUrl;
    double scale = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            int prefInt = SharePreferenceUtils.getPrefInt(this, "serverport", 0);
            if(requestCode == 11101 || requestCode == 10102){
              if(thirdPartyService!=null){
                  thirdPartyService.onActivityResultData(requestCode,resultCode,data);
              }
            }


            Timber.tag("CoreActivity").i("onActivityResult: " + resultCode + "---" + requestCode + "=====" + data);
            if (requestCode == 1) {
                // 拍照或录像返回
                if (resultCode == RESULT_OK) {
                    String mimeType = getMimeType(captureFile.getAbsolutePath());
                    boolean isVideo = mimeType != null && mimeType.startsWith("video");
                    if (isDialogShowing && isVideo) {
                        List<LocalMedia> selectList = new ArrayList<>();
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setRealPath(captureFile.getAbsolutePath());
                        File capFile = new File(captureFile.getAbsolutePath());
                        localMedia.setSize(capFile.length());
                        localMedia.setMimeType(mimeType);
                        selectList.add(localMedia);

                        // 处理视频
                        DiyVideoProcessor processor = new DiyVideoProcessor();
                        processor.processVideos(this, selectList, json -> {
                            sendJsonResponse(json);
                        });
                        return;
                    } else {
                        if (pendingState == 1) {
                            cameraUri = Uri.fromFile(cropFile);
                            SharePreferenceUtils.setPrefBoolean(this, "needLocate", true);
                            isRequestingPermission = true;
                            ImageCropper.crop(this, Uri.fromFile(captureFile), cameraUri, 150, 150, 3, cropRatio, cropShape, scale);
                        } else {
                            String fname;
                            if (TextUtils.isEmpty(pendingAction)) {
                                fname = captureFile.getName();
                            } else {
                                fname = pendingAction;
                            }
                            logMessage("fname:" + fname + "," + "fileUri:" + captureFile.getName());
                            String fileResourceDir = getFilesDir().getPath() + "/web/static/media/";
                            String copyFilePath = fileResourceDir + fname;

                            AppInfoUtils.copyFile(this, captureFile.getPath(), copyFilePath, false);
                            JSONObject obj = new JSONObject();
                            JSONObject result = new JSONObject();
                            result.put("code", 200);
                            obj.put("name", fname);
                            obj.put("path", captureFile.getPath());
                            if (isVideo) {
                                obj.put("type", "video");
                            } else {
                                obj.put("type", "image");
                            }
                            obj.put("url", "https://127.0.0.1:" + prefInt + "/static/media/" + fname);
                            result.put("data", obj);
                            getBridge().sendResponse(result.toString());
                        }
                    }
                }
            } else if (requestCode == 2) {
                // 选择图片返回
                if (resultCode == RESULT_OK && data != null) {
                    logMessage("选择图片返回,isCut=" + pendingState);
                    if (AppInfoUtils.hasSdCard()) {
                        Uri pickUri = Uri.parse(ImageCropper.getRealPathFromUri(this, data.getData()));
                        logMessage("图片data:" + data.getData() + ",uri:" + pickUri.getPath());
                        File pickFile = new File(pickUri.getPath());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(this, this.getPackageName() + ".fileProvider", pickFile);
                        }
                        if (pendingState == 1) {
                            cameraUri = Uri.fromFile(cropFile);
                            isRequestingPermission = false;
                            ImageCropper.crop(this, data.getData(), cameraUri, 150, 150,3, 1, "circle", scale);
                        } else {
                            String name;
                            if (TextUtils.isEmpty(pendingAction)) {
                                name = pickFile.getName();
                            } else {
                                name = pendingAction;
                            }
                            String fileResourceDir = getFilesDir().getPath() + "/web/static/media/";
                            String copyFilePath = fileResourceDir + name;
                            String fileUrl = "/android/image" + copyFilePath;
                            AppInfoUtils.copyFile(this, pickFile.getPath(), copyFilePath, false);
                            String data2 = "{\"code\":200,\"desc\":\"\",\"data\":{\"uri\":\"" + name + "\",\"filePath\":\"" + fileUrl + "\",\"absolutePath\":\"" + copyFilePath + "\"}}";
                            getBridge().sendResponse(data2);
                        }
                    }
                }
            } else if (requestCode == 3) {
                // 裁剪返回
                new StringBuilder().append("data=").append(data);
                if (resultCode == RESULT_OK) {
                    Uri cropUri = data.getData();
                    Bitmap bitmap = ImageCropper.decodeUriAsBitmap(cropUri, this);
                    File file = new File(cropUri.getPath());
                    if (bitmap != null) {
                        AppInfoUtils.saveBitmap(bitmap);
                        String copyFilePath = getFilesDir().getPath() + "/web/static/media/" + file.getName();
                        AppInfoUtils.copyFile(this, cropUri.getPath(), copyFilePath, false);
                    }
                    JSONObject result = new JSONObject();
                    JSONArray array = new JSONArray();
                    String name = file.getName();
                    String path = cropUri.getPath();
                    JSONObject obj = new JSONObject();
                    obj.put("name", name);
                    obj.put("path", path);
                    obj.put("type", "image");
                    obj.put("url", "https://127.0.0.1:" + prefInt + "/static/media/" + file.getName());
                    array.put(obj);
                    if (isRequestingPermission) {
                        result.put("data", obj);
                    } else {
                        result.put("data", array);
                    }
                    result.put("code", 200);
                    getBridge().sendResponse(result.toString());
                } else {
                    if (needPermissionEvent != null) {
                        onNeedPermissionEvent(needPermissionEvent);
                    }
                }
            } else if (requestCode == 5) {
                if (resultCode == RESULT_OK && data != null) {
                    int result = data.getIntExtra("payResult", 2);
                    getBridge().callNativeMethod(webView, "Paypal", "pay", "{\"result\":" + result + "}");
                }
            } else if (requestCode == 111) {
                webView.handleFileChooserResult(resultCode, data);
            } else if (requestCode == 188) {
                //  相册或者拍照回来
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: selectList.size=" + (selectList != null ? selectList.size() : "null"));
                
                //  打印每个图片/视频的详细信息
                if (selectList != null && !selectList.isEmpty()) {
                    for (int i = 0; i < selectList.size(); i++) {
                        LocalMedia media = selectList.get(i);
                        Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: [" + i + "] path=" + media.getPath() 
                            + ", realPath=" + media.getRealPath() 
                            + ", fileName=" + media.getFileName() 
                            + ", uri=" + media.getUri()
                            + ", mimeType=" + media.getMimeType()
                            + ", size=" + media.getSize());
                    }
                }
                
                boolean isVideo = false;
                if (isDialogShowing) {
                    for (LocalMedia media : selectList) {
                        if (media != null && PictureMimeType.isHasVideo(media.getMimeType())) {
                            isVideo = true;
                            break;
                        }
                    }
                }
                if (isDialogShowing && isVideo) {
                    handleImageAndVideoSelection(selectList);
                } else {
                    if (!selectList.isEmpty()) {
                        if (isPhotoPickerShown) {
                            // 处理选中的图片
                            isRequestingPermission = false;
                            LocalMedia localMedia = selectList.get(0);
                            Uri cacheUri = Uri.fromFile(new File(getCacheDir() + "/" + baseName(localMedia.getFileName())));
                            Uri mediaUri = Uri.parse(localMedia.getUri());
                            if (mediaUri == null && !TextUtils.isEmpty(localMedia.getRealPath())) {
                                String realPath = localMedia.getRealPath();
                                if (realPath.startsWith("content://") || realPath.startsWith("file://")) {
                                    mediaUri = Uri.parse(realPath);
                                } else {
                                    mediaUri = Uri.fromFile(new File(realPath));
                                }
                            }
                            logMessage("cacheUri:" + cacheUri + ", sourceUri:" + mediaUri);
                            
                            if (mediaUri != null) {
                                ImageCropper.crop(this, mediaUri, cacheUri, 150, 150,3, cropRatio, cropShape, scale);
                            }
                        } else {
                            //  拼装返回数据
                            JSONObject resultObj = new JSONObject();
                            JSONArray dataArray = new JSONArray();
                            
                            //  遍历选中的媒体文件
                            for (LocalMedia media : selectList) {
                                String fName = baseName(media.getFileName());
                                String realPath = media.getRealPath();
                                Uri mediaUri = Uri.parse(media.getUri());
                                String finalPath = realPath; // 保存实际使用的路径

                                //  判断是否为 content:// 形式的路径
                                boolean isContentUri = realPath != null && realPath.startsWith("content://");
                                //  检查文件是否存在，本地文件不存在时也通过 ContentResolver 读取
                                if (!isContentUri && !TextUtils.isEmpty(realPath)) {
                                    File realFile = new File(realPath);
                                    if (!(realFile.exists() && realFile.isFile())) {
                                        isContentUri = true;
                                    }
                                }
                                
                                Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: fName=" + fName + ", realPath=" + realPath + ", mediaUri=" + mediaUri + ", needContentResolver=" + isContentUri);
                                
                                if (TextUtils.isEmpty(fName)) {
                                    fName = "media_" + System.currentTimeMillis();
                                }
                                
                                if (!TextUtils.isEmpty(fName)) {
                                    int lastDotIndex = fName.lastIndexOf(".");
                                    if (lastDotIndex != -1 && lastDotIndex != fName.length() - 1) {
                                        String fileExt = fName.substring(lastDotIndex + 1).toLowerCase();
                                        String fileNameWithoutExt = fName.substring(0, lastDotIndex);
                                        
                                        String finalFName = fName;
                                        String newFNamePath = getFilesDir().getPath() + "/web/static/media/" + finalFName;
                                        String fUrl = "https://127.0.0.1:" + prefInt + "/static/media/" + finalFName;
                                        
                                        //  判断是否需要使用 ContentResolver
                                        if (isContentUri && mediaUri != null) {
                                            Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 通过 ContentResolver 复制文件到 " + newFNamePath);
                                            try {
                                                InputStream inputStream = getContentResolver().openInputStream(mediaUri);
                                                if (inputStream != null) {
                                                    File outputFile = new File(newFNamePath);
                                                    File parentDir = outputFile.getParentFile();
                                                    if (parentDir != null && !parentDir.exists()) {
                                                        boolean created = parentDir.mkdirs();
                                                        Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 创建目录 " + parentDir + ", result=" + created);
                                                    }
                                                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                                                    
                                                    byte[] buffer = new byte[4096];
                                                    int bytesRead;
                                                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                                                        outputStream.write(buffer, 0, bytesRead);
                                                    }
                                                    outputStream.close();
                                                    inputStream.close();
                                                    finalPath = newFNamePath;
                                                    Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 复制成功，filePath=" + finalPath);
                                                }
                                            } catch (Exception e) {
                                                Timber.tag("CoreActivity").e(e, "onActivityResult CHOOSE_REQUEST: 复制 content Uri 失败");
                                            }

                                            if (fileExt.equals("mp4") || fileExt.equals("3gp") ||
                                                    fileExt.equals("rmvb") || fileExt.equals("avi") ||
                                                    fileExt.equals("mov") || fileExt.equals("wmv") ||
                                                    fileExt.equals("mkv")) {
                                                Bitmap thumbBitmap = !TextUtils.isEmpty(finalPath) ?
                                                    ThumbnailUtils.createVideoThumbnail(finalPath, MediaStore.Images.Thumbnails.MICRO_KIND) : null;
                                                
                                                if (thumbBitmap != null) {
                                                    String savePath = getFilesDir().getPath() +
                                                            "/web/static/media/show_" + fileNameWithoutExt + ".png";
                                                    AppInfoUtils.saveBitmapToFile(thumbBitmap, savePath);
                                                    //  更新预览 URL
                                                    fUrl = "https://127.0.0.1:" + prefInt + "/static/media/show_" + fileNameWithoutExt + ".png";
                                                } else {
                                                    //  视频文件无法生成缩略图，跳过此文件
                                                    Timber.tag("CoreActivity").w("onActivityResult CHOOSE_REQUEST: 视频缩略图生成失败，跳过: " + media.getRealPath());
                                                    continue;
                                                }
                                            }
                                        } else {
                                            //  直接复制文件
                                            Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 直接复制文件 " + realPath + " 到 " + newFNamePath);
                                            AppInfoUtils.copyFile(this, realPath, newFNamePath, false);
                                            finalPath = realPath;
                                        }
                                        
                                        JSONObject obj = new JSONObject();
                                        obj.put("name", finalFName);
                                        obj.put("path", finalPath);
                                        String mimetype = media.getMimeType();
                                        if (!TextUtils.isEmpty(mimetype) && mimetype.contains("image")) {
                                            obj.put("type", "image");
                                        } else {
                                            obj.put("type", "video");
                                        }
                                        obj.put("size", media.getSize());
                                        obj.put("url", fUrl);
                                        dataArray.put(obj);
                                        
                                        Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 添加结果 - " + obj.toString());
                                    } else {
                                        Timber.tag("CoreActivity").w("onActivityResult CHOOSE_REQUEST: 文件名无效或无扩展名，跳过: " + fName);
                                    }
                                }
                            }
                            
                            //  返回结果给 H5
                            resultObj.put("code", 200);
                            resultObj.put("data", dataArray);
                            Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 最终返回 - " + resultObj.toString());
                            getBridge().sendResponse(resultObj.toString());
                        }
                    }
                }
            } else if (requestCode == 688) {
                if (resultCode == RESULT_OK && data != null) {
                    getBridge().handleScanResult(data);
                } else {
                    getBridge().handleScanResult(null);
                }
            } else if (requestCode == 1000) {
                // 处理选择结果
                if (data != null) {
                    processIntent(data);
                }
            } else if (requestCode == 22) {
                if (resultCode == RESULT_OK && data != null) {
                    getBridge().handleQrResult(data);
                }else{
                    getBridge().handleQrResult(null);
                }
            } else if (requestCode == 23) {
                // 选择图片或视频返回
                if (resultCode == RESULT_OK && data != null) {
                    Uri pickUri = Uri.parse(ImageCropper.getRealPathFromUri(this, data.getData()));
                    File pickFile = new File(pickUri.getPath());
                    String fileExt = pickFile.getName().substring(pickFile.getName().lastIndexOf(".") + 1, pickFile.getName().length()).toLowerCase();
                    Timber.tag("CoreActivity").i("select pic video: " + pickFile.getPath() + "--" + pickFile.length() + "--" + fileExt);
                    if (fileExt.equals("mp4") || fileExt.equals("3gp") ||
                            fileExt.equals("rmvb") || fileExt.equals("avi") ||
                            fileExt.equals("mov") || fileExt.equals("wmv") ||
                            fileExt.equals("mkv")) {
                        // 视频：生成缩略图后返回，临时缩略图文件随后删除
                        Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(pickFile.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                        String thumbPath = getFilesDir().getPath() + "/web/" + pendingAction;
                        AppInfoUtils.saveBitmapToFile(thumbBitmap, thumbPath);
                        String fileUrl = AssetUtils.getFileUrl(thumbPath);
                        getBridge().sendResponse("{\"code\":200,\"desc\":\"\",\"data\":{\"uri\":\"" + pendingAction + "\",\"absolutePath\":\"" + pickFile.getPath() + "\",\"fileUrl\":\"" + fileUrl + "\",\"size\":" + pickFile.length() + ",\"type\":\"video\"}}");
                        File thumbFile = new File(thumbPath);
                        if (thumbFile.exists()) {
                            thumbFile.delete();
                        }
                    } else if (fileExt.equals("jpg") || fileExt.equals("png") || fileExt.equals("jpeg")) {
                        String copyFilePath = getFilesDir().getPath() + "/web/static/media/" + pendingAction;
                        String fileUrl = "android/image" + pickFile.getPath();
                        AppInfoUtils.copyFile(this, pickFile.getPath(), copyFilePath, false);
                        getBridge().sendResponse("{\"code\":200,\"desc\":\"\",\"data\":{\"uri\":\"" + pendingAction + "\",\"fileUrl\":\"" + fileUrl + "\",\"absolutePath\":\"" + pickFile.getPath() + "\",\"size\":" + pickFile.length() + ",\"type\":\"image\"}}");
                    } else {
                        getBridge().sendResponse("{\"code\":-1,\"desc\":\"The selected file is not a supported file format\"}");
                    }
                }
            } else if (requestCode == 24) {
                // 请求打开蓝牙返回
                JSONObject result = new JSONObject();
                JSONObject statusObj = new JSONObject();
                try {
                    result.put("code", 200);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Timber.tag("CoreActivity").i("onActivityResult: ble " + requestCode + " data" + resultCode + " bleCallbackey=" + bluetoothMsg);
                if (resultCode == RESULT_OK) {
                    if (bluetoothOpenHandler != null) {
                        bluetoothOpenHandler.onOpenSuccess();
                    }
                    statusObj.put("status", 1);
                    result.put("data", statusObj);
                    getBridge().callbackJs(bluetoothMsgBackup, result.toString());
                    getBridge().callbackJs(bluetoothMsg, "{\"code\":200}");
                } else {
                    if (bluetoothOpenHandler != null) {
                        bluetoothOpenHandler.onOpenFail();
                    }
                    statusObj.put("status", -1);
                    result.put("data", statusObj);
                    getBridge().callbackJs(bluetoothMsgBackup, result.toString());
                    SharePreferenceUtils.setPrefBoolean(this, "ble_open_denied", true);
                    getBridge().callbackJs(bluetoothMsg, "{\"code\":405}");
                }
                bluetoothOpenHandler = null;
            } else if (requestCode == 133) {
                if (isPermissionGranted()){
                    BleC075Service bleService = ARouter.getInstance().navigation(BleC075Service.class);
                    if (bleService!=null){
                        bleService.scan(false);
                    }
                }
            } else if (requestCode == 134) {
                if (isPermissionGranted()) {
                    String ssid = AppInfoUtils.getCurrentSsid(this);
                    boolean firstUseNewProtocol = SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false);
                    if (!firstUseNewProtocol) {
                        EventBus.getDefault().post(new JsBridgeCallbackEvent(emptyText, "{\"ssid\":\"" + ssid + "\"}"));
                    } else {
                        EventBus.getDefault().post(new JsBridgeCallbackEvent(emptyText, "{\"name\":\"" + ssid + "\"}"));
                    }
                }
            } else if (requestCode == 135) {
                if (isPermissionGranted()) {
                    getBridge().notifyLocationReady();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

}
