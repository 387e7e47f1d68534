package io.talviren.android.ocr.model;

import java.io.Serializable;

/**
 * ID-card part of an OCR result. The server's reply carries no ID-card fields yet, so it holds none.
 */
public class IDCardOCRResponse implements Serializable {
}
