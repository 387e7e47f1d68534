package io.talviren.android.ocr.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Hologram check outcome. The three checks are Boolean wrappers, so each is true, false or null
 * when never set. Unboxing an unset one into a boolean throws NullPointerException. A Bitmap is not
 * serializable, so the face is left out when the response is serialized.
 */
public class HologramResponse implements Serializable {

    private String message;

    private transient Bitmap hologramFace;

    private String hologramDocumentId;

    private Boolean ocrHologramCheck;

    private Boolean ocrHoloIdMatch;

    private Boolean ocrHoloFaceMatch;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Bitmap getHologramFace() {
        return hologramFace;
    }

    public void setHologramFace(Bitmap hologramFace) {
        this.hologramFace = hologramFace;
    }

    public String getHologramDocumentId() {
        return hologramDocumentId;
    }

    public void setHologramDocumentId(String hologramDocumentId) {
        this.hologramDocumentId = hologramDocumentId;
    }

    public Boolean getOcrHologramCheck() {
        return ocrHologramCheck;
    }

    public void setOcrHologramCheck(Boolean ocrHologramCheck) {
        this.ocrHologramCheck = ocrHologramCheck;
    }

    public Boolean getOcrHoloIdMatch() {
        return ocrHoloIdMatch;
    }

    public void setOcrHoloIdMatch(Boolean ocrHoloIdMatch) {
        this.ocrHoloIdMatch = ocrHoloIdMatch;
    }

    public Boolean getOcrHoloFaceMatch() {
        return ocrHoloFaceMatch;
    }

    public void setOcrHoloFaceMatch(Boolean ocrHoloFaceMatch) {
        this.ocrHoloFaceMatch = ocrHoloFaceMatch;
    }

    @Override
    public String toString() {
        // The face bitmap is left out of this string. The Boolean checks are quoted, so an unset
        // check prints as 'null' and a passed one as 'true'.
        return "HologramResponse{" +
                "message= " + message +
                ", hologramDocumentId='" + hologramDocumentId + '\'' +
                ", ocrHologramCheck='" + ocrHologramCheck + '\'' +
                ", ocrHoloIdMatch='" + ocrHoloIdMatch + '\'' +
                ", ocrHoloFaceMatch='" + ocrHoloFaceMatch + '\'' +
                '}';
    }
}
