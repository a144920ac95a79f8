package com.garnorex.hummandetect;

/**
 * 人体检测推理封装（native）：create 加载模型 → detect 输出 ROI → release。
 */
public class HumanDetectSDK {

    /**
     *  加载模型 create
     */
    public native int create(String modelPath);

    /**
     * 调用模型推理  detect
     */
    public native DetectRoi detect(byte[] image, int width, int height);

    /**
     * 释放模型资源  release
     */
    public native int release();

    static {
        System.loadLibrary("hummandetect");
    }



}
