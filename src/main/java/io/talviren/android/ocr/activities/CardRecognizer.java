/*
 * Callback contract between the card review and recognition code and its host. It covers side
 * images passed as strings, scan-finished and photo-taken signals, an OCR result or failure
 * message, the combined OCR and liveness response, and a source of credentials. It extends
 * Parcelable so an implementation can travel in a Bundle through putParcelable.
 */
package io.talviren.android.ocr.activities;

import android.os.Parcelable;

import io.talviren.android.ocr.CardRecognizerCredentials;
import io.talviren.android.ocr.model.CardOCRMessage;
import io.talviren.android.ocr.model.OCRAndDocumentLivenessResponse;

public interface CardRecognizer extends Parcelable {
    void frontSideImage(String image);
    void backSideImage(String image);
    void cardScanFinished();
    void onResult(CardOCRMessage result);
    void onFailure(String errorMessage);

    void onPhotoTaken();

    CardRecognizerCredentials getCredentials();

    void didFinishOcrAndDocumentLivenessCheck(OCRAndDocumentLivenessResponse response);
}
