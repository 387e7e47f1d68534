/*
 * Callback pair for a document liveness check, giving the full response on success or a message on
 * error.
 */
package io.talviren.android.ocr.activities;

import io.talviren.android.ocr.model.OCRAndDocumentLivenessResponse;

public interface DocumentLivenessListener {

    void successResponse(OCRAndDocumentLivenessResponse result);
    void errorResponse(String errorMessage);

}
