package io.talviren.android.ocr.activities;

/**
 * Outcome of one detection step.
 */
public enum DetectorResult {
    ok, cardNotFound, faceNotFound
}
