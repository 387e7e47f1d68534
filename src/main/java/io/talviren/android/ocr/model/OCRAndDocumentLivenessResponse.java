/*
 * Combines a failure flag, a card OCR message, liveness responses for the front and back of a
 * document, and an error code into one result. It is built either through the five-argument
 * constructor or empty and then filled by setters. No method links the flag to the error code, so
 * callers set both.
 */
package io.talviren.android.ocr.model;

public class OCRAndDocumentLivenessResponse {
	/**
	 * A primitive, so with the no-argument constructor it stays false until setFailed is called.
	 */
	private boolean isFailed;
	private CardOCRMessage ocrData;
	private DocumentLivenessResponse documentLivenessDataFront;
	private DocumentLivenessResponse documentLivenessDataBack;
	private String errorCode;

	public OCRAndDocumentLivenessResponse() {
	}

	/**
	 * isFailed is taken as a Boolean and unboxed on assignment, so passing null throws
	 * NullPointerException. The other four arguments may be null.
	 */
	public OCRAndDocumentLivenessResponse(Boolean isFailed, CardOCRMessage ocrData, DocumentLivenessResponse documentLivenessDataFront,
	                                      DocumentLivenessResponse documentLivenessDataBack, String errorCode) {
		this.isFailed = isFailed;
		this.ocrData = ocrData;
		this.documentLivenessDataFront = documentLivenessDataFront;
		this.documentLivenessDataBack = documentLivenessDataBack;
		this.errorCode = errorCode;
	}

	public boolean isFailed() {
		return isFailed;
	}

	public void setFailed(boolean failed) {
		isFailed = failed;
	}

	public CardOCRMessage getOcrData() {
		return ocrData;
	}

	public void setOcrData(CardOCRMessage ocrData) {
		this.ocrData = ocrData;
	}

	public DocumentLivenessResponse getDocumentLivenessDataFront() {
		return documentLivenessDataFront;
	}

	public void setDocumentLivenessDataFront(DocumentLivenessResponse documentLivenessDataFront) {
		this.documentLivenessDataFront = documentLivenessDataFront;
	}

	public DocumentLivenessResponse getDocumentLivenessDataBack() {
		return documentLivenessDataBack;
	}

	public void setDocumentLivenessDataBack(DocumentLivenessResponse documentLivenessDataBack) {
		this.documentLivenessDataBack = documentLivenessDataBack;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		// Nested objects print through their own toString methods, so ocrData's text depends on
		// CardOCRMessage. A null back side prints as a bare null, and the error code is quoted
		// only when set, for example errorCode='X' versus errorCode=null.
		return "OCRAndDocumentLivenessResponse{" +
				"isFailed=" + isFailed +
				", ocrData=" + ocrData +
				", documentLivenessDataFront=" + documentLivenessDataFront +
				", documentLivenessDataBack=" + (documentLivenessDataBack == null ? "null" : documentLivenessDataBack) +
				", errorCode=" + (errorCode == null ? "null" : "'" + errorCode + "'") +
				'}';
	}
}
