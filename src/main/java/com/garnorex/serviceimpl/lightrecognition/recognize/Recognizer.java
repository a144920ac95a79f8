package com.garnorex.serviceimpl.lightrecognition.recognize;

import android.graphics.Bitmap;
import com.garnorex.serviceimpl.lightrecognition.model.DetectionResult;
import java.util.List;

/***
 * 识别器的基类
 */
public interface Recognizer {

    /**
     * 需要传入照片Bitmap
     * @param bitmaps 照片或者采集数据bitmap
     * @param captureSuccess 拍摄张数
     * @param callback 根据类型实现
     **/
    void recognize(List<Bitmap> bitmaps, int captureSuccess, RecognizeCallback callback);

    /**
     * Stops a recognition in progress.
     */
    void cancel();

    /**
     * Receives the outcome of one recognize call: a DetectionResult on success, progress as an
     * int, or an error message as text.
     */
    interface RecognizeCallback {
        /**
         * 识别成功
         * @param result 识别结果
         */
        void onSuccess(DetectionResult result);

        /**
         * 识别过程进度
         * @param per 进度
         */
        void onProgress(int per);

        /**
         * 识别的错误
         */
        void onError(String errorMsg);
    }
}
