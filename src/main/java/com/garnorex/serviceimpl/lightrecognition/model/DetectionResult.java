/*
 * Carries the output of one recognition run: LED points as [x, y] pairs, the LED count from the
 * native detector, the aligned frames and an aspect ratio.
 */
package com.garnorex.serviceimpl.lightrecognition.model;

import android.graphics.Bitmap;

import java.util.List;

public class DetectionResult {
    private List<float[]> points;
    private int ledCount;
    private List<Bitmap> frames;
    private String aspectRatio;

    public void setPoints(List<float[]> points) { this.points = points; }
    public List<float[]> getPoints() { return points; }

    public void setLedCount(int count) { this.ledCount = count; }
    public int getLedCount() { return ledCount; }

    public void setFrames(List<Bitmap> frames) { this.frames = frames; }

    public String getAspectRatio() { return aspectRatio; }
    public void setAspectRatio(String aspectRatio) { this.aspectRatio = aspectRatio; }

    public float[][] getPointsArray() {
        // Null and empty both give an empty array, so callers never receive null.
        if (points == null || points.isEmpty()) return new float[0][];
        return points.toArray(new float[0][]);
    }
}
