/*
 * Stand-in for ML Kit's InputImage: on-device ML Kit can't run on a JVM, so this stand-in keeps
 * the frame's grey (luma) plane, turned upright by the rotation, for the stand-in detectors in
 * com.google.mlkit.vision.objects and com.google.mlkit.vision.face, whose rules stand at their tops.
 */
package com.google.mlkit.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

public class InputImage {

    private final int width;
    private final int height;
    private final int[] luma;

    private InputImage(int[] luma, int width, int height, int rotation) {
        for (int turn = 0; turn < (rotation / 90) % 4; turn++) {
            int[] turned = new int[luma.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + (height - 1 - y)] = luma[y * width + x];
                }
            }
            luma = turned;
            int swap = width;
            width = height;
            height = swap;
        }
        this.luma = luma;
        this.width = width;
        this.height = height;
    }

    /**
     * NV21 and YV12 both start with the full luma plane.
     */
    public static InputImage fromByteArray(byte[] data, int width, int height, int rotationDegrees, int format) {
        int[] luma = new int[width * height];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = data[i] & 0xff;
        }
        return new InputImage(luma, width, height, rotationDegrees);
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int[] luma = new int[image.getWidth() * image.getHeight()];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                luma[y * image.getWidth() + x] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xff;
            }
        }
        return new InputImage(luma, image.getWidth(), image.getHeight(), rotationDegrees);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Grey value 0 to 255 of the upright pixel.
     */
    public int getLuma(int x, int y) {
        return luma[y * width + x];
    }
}
