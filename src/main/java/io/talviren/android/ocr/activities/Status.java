package io.talviren.android.ocr.activities;

/**
 * Face check on the front side. Started until a face is detected.
 */
public enum Status {
    Started, Detected
}
