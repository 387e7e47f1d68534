package io.talviren.android.ocr.activities;

/**
 * Frame processing gate. idle takes the next frame, busy skips frames, result ends the scan.
 */
public enum State {
    idle, busy, result
}
