package io.talviren.android.ocr.activities;

/**
 * Which card side a screen is working on; showImage once the side is captured.
 */
public enum Process {
    frontSide, backSide, showImage
}
