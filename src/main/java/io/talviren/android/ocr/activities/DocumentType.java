package io.talviren.android.ocr.activities;

/**
 * Document kinds the server reads; each sends its own image keys.
 */
public enum DocumentType {
    OCR_ID_UPLOAD, OCR_PASSPORT_UPLOAD, OCR_DRIVER_LICENCE_UPLOAD
}
