/*
 * Stand-in for ML Kit's default object detector options: the detector mode.
 */
package com.google.mlkit.vision.objects.defaults;

/**
 * Only the detector mode is kept; ML Kit's builder also enables classification and multiple
 * objects.
 */
public class ObjectDetectorOptions {

    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    private final int detectorMode;

    private ObjectDetectorOptions(int detectorMode) {
        this.detectorMode = detectorMode;
    }

    public int getDetectorMode() {
        return detectorMode;
    }

    public static class Builder {

        private int detectorMode = STREAM_MODE;

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public ObjectDetectorOptions build() {
            return new ObjectDetectorOptions(detectorMode);
        }
    }
}
