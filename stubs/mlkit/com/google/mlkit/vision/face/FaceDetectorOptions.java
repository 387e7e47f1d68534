/*
 * Stand-in for ML Kit's face detector options. The stand-in finds no contours, so the mode
 * changes nothing.
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    public static final int CONTOUR_MODE_NONE = 1;

    public static class Builder {

        public Builder setContourMode(int contourMode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
