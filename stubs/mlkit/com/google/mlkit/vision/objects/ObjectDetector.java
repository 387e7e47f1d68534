/*
 * Stand-in for ML Kit's object detector, which can't run on a JVM. Its rule: the background is the
 * mean grey value of the image's border (its outermost rows and columns); a pixel belongs to the
 * object when its grey value differs from the background by more than 40; the object is the
 * bounding box of those pixels, found when they cover at least 1 % of the image. At most one object.
 */
package com.google.mlkit.vision.objects;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class ObjectDetector implements Closeable {

    private final ObjectDetectorOptions options;
    private boolean closed;

    ObjectDetector(ObjectDetectorOptions options) {
        this.options = options;
    }

    public int getDetectorMode() {
        return options.getDetectorMode();
    }

    public Task<List<DetectedObject>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        int width = image.getWidth(), height = image.getHeight();
        long border = 0;
        for (int x = 0; x < width; x++) {
            border += image.getLuma(x, 0) + image.getLuma(x, height - 1);
        }
        for (int y = 0; y < height; y++) {
            border += image.getLuma(0, y) + image.getLuma(width - 1, y);
        }
        double background = border / (2.0 * (width + height));
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(image.getLuma(x, y) - background) > 40) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        List<DetectedObject> objects = new ArrayList<>();
        if (count >= width * height / 100) {
            objects.add(new DetectedObject(new Rect(left, top, right + 1, bottom + 1)));
        }
        return Tasks.forResult(objects);
    }

    @Override
    public void close() {
        closed = true;
    }
}
