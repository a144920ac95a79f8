/*
 * Turns 16-bit audio samples into a frequency spectrum with the Apache Commons Math FFT and picks
 * the strongest bin as the dominant frequency. fft cuts the input to a power-of-two length, which
 * that transformer requires. Also holds small helpers: a decibel level from summed squared
 * samples, a logarithm in any base, and random sampling without replacement from a list.
 */
package com.garnorex.utils;

import com.garnorex.bean.FftResult;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class AudioSignalUtils {

    /**
     * A null transformer is replaced by a new one with STANDARD normalization, which applies no
     * scaling on the forward transform.
     */
    private static Complex[] transformForward(double[] signal, FastFourierTransformer transformer) {
        FastFourierTransformer fftTransformer;
        if (null == transformer) {
            fftTransformer = new FastFourierTransformer(DftNormalization.STANDARD);
        } else {
            fftTransformer = transformer;
        }
        Complex[] spectrum = fftTransformer.transform(signal, TransformType.FORWARD);
        return spectrum;
    }

    public static Complex[] fft(short[] readData, FastFourierTransformer transformer) {
        if (readData.length < 1) {
            return null;
        }
        // Rounds the length down, so samples past it are dropped: 1000 samples give 512, and the
        // last 488 are never transformed.
        int bitCount = previousPowerOfTwo(readData.length);
        double[] paddedSamples = new double[bitCount];
        for (int i = 0; i < paddedSamples.length; i++) {
            paddedSamples[i] = (double) readData[i];
        }

        final Complex[] spectrum = transformForward(paddedSamples, transformer);
        return spectrum;
    }

    public static FftResult dominantFrequency(short[] readData, int samplingRate) {
        FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);
        Complex[] spectrum = fft(readData, transformer);

        // For real input the upper half of the spectrum mirrors the lower half, so only bins 0 to
        // N/2-1 are kept and scanned.
        int[] result = new int[spectrum.length / 2];

        int maxIndex = 0;
        double maxMagnitude = 0;
        for (int i = 0; i < spectrum.length / 2; i++) {
            double magnitude = spectrum[i].abs();
            result[i] = (int) magnitude;
            // The strict comparison keeps the earliest bin on ties, and an all-zero spectrum
            // leaves index 0, giving frequency 0.
            if (magnitude > maxMagnitude) {
                maxIndex = i;
                maxMagnitude = magnitude;
            }
        }
        // Bin width is samplingRate / N; with 44100 Hz, N = 1024 and maxIndex 10 this gives about
        // 430.7 Hz.
        float frequency = samplingRate * 1.0F / spectrum.length * maxIndex;
        return new FftResult(frequency, result, maxMagnitude);
    }

    public static List randomSample(double i, List pool) {
        try {
            // Sample size is i times the pool size plus one, truncated, then clamped to 1..size.
            // For example, i = 0.25 with 10 items gives 3, and an empty pool yields an empty list.
            int n = (int) (i * pool.size() + 1);
            if (n < 1) {
                n = 1;
            }
            if (n > pool.size()) {
                n = pool.size();
            }
            // Draws come from a copy, so the caller's list is left unchanged and each element is
            // picked at most once.
            List pool2 = new ArrayList();
            for (int i2 = 0; i2 < pool.size(); i2++) {
                pool2.add(pool.get(i2));
            }
            List result = new ArrayList();
            while (n >= 1) {
                Random rand = new Random();
                double rand2 = Math.random();
                int index = pool2.size() == 0 ? 0 : rand.nextInt(pool2.size());
                result.add(pool2.get(index));
                pool2.remove(index);
                n--;
            }
            return result;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    public static double rmsDecibels(short[] samples, int bitSize) {
        long sum = 0;
        for (int i = 0; i < samples.length; i++) {
            short sample = samples[i];
            sum = sum + (sample * sample);
        }
        // Divides the sum of squares by bitSize, then applies 10·log10. Samples all at 1000 with
        // bitSize equal to their count give 60, and a zero sum gives negative infinity.
        double result = Math.log10((double) sum / bitSize) * 10;
        return result;
    }

    public static double logBase(double input, double base) {
        double result = Math.log(input) / Math.log(base);
        return result;
    }

    public static int previousPowerOfTwo(int a) {
        // The floor of log2(a) is used as the shift amount: 1000 gives 9.97, so the result is 1 <<
        // 9 = 512.
        double bits = logBase(a, 2);
        return (int) 1 << (int) bits;
    }
}
