/*
 * Stand-in for ML Kit's face detector, which is not served and can't run on a JVM. Its rule: the
 * dark pixels of the image (grey value under 50) make a face when they fill at least 90 % of their
 * bounding box, a solid block, and that box covers at least 0.5 % of the image. At most one face.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class FaceDetector implements Closeable {

    private boolean closed;

    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        int left = image.getWidth(), top = image.getHeight(), right = -1, bottom = -1, count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getLuma(x, y) < 50) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        List<Face> faces = new ArrayList<>();
        long box = (long) (right - left + 1) * (bottom - top + 1);
        if (count > 0 && count >= 0.9 * box && box >= 0.005 * image.getWidth() * image.getHeight()) {
            faces.add(new Face(new Rect(left, top, right + 1, bottom + 1)));
        }
        return Tasks.forResult(faces);
    }

    @Override
    public void close() {
        closed = true;
    }
}
