/*
 * Holds the outcome of one document liveness pipeline as six text values. They are filled through
 * setters and read back through getters, with no checks or conversion between them. Score and
 * probability stay as strings, so any numeric use means parsing them at the caller. A
 * DocumentLivenessResponse carries one of these, and its toString embeds this object's text.
 */
package io.talviren.android.ocr.model;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class shape.
 * Adding, removing or retyping a field makes earlier serialized copies fail to load.
 */
public class DocumentLivenessPipelineResult implements Serializable {

    private String pipelineName;

    private String calibration;

    /**
     * Stored as given, with no parsing; an empty string and null are kept apart exactly as set.
     */
    private String documentLivenessScore;

    private String documentLivenessProbability;

    private String documentStatusCode;

    private String errorCode;

    public String getPipelineName() {
        return pipelineName;
    }

    public void setPipelineName(String pipelineName) {
        this.pipelineName = pipelineName;
    }

    public String getCalibration() {
        return calibration;
    }

    public void setCalibration(String calibration) {
        this.calibration = calibration;
    }

    public String getDocumentLivenessScore() {
        return documentLivenessScore;
    }

    public void setDocumentLivenessScore(String documentLivenessScore) {
        this.documentLivenessScore = documentLivenessScore;
    }

    public String getDocumentLivenessProbability() {
        return documentLivenessProbability;
    }

    public void setDocumentLivenessProbability(String documentLivenessProbability) {
        this.documentLivenessProbability = documentLivenessProbability;
    }

    public String getDocumentStatusCode() {
        return documentStatusCode;
    }

    public void setDocumentStatusCode(String documentStatusCode) {
        this.documentStatusCode = documentStatusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // The pipelineName field prints under the label "name". Name and calibration are quoted
        // even when null, so they give name='null'. The other four print a bare null when unset.
        // For example, calibration "v2" with a null errorCode renders as calibration='v2' and
        // errorCode=null.
        return "DocumentLivenessPipelineResult{" +
                "name='" + pipelineName + '\'' +
                ", calibration='" + calibration + '\'' +
                ", documentLivenessScore=" + (documentLivenessScore == null ? "null" : "'" + documentLivenessScore + "'") +
                ", documentLivenessProbability=" + (documentLivenessProbability == null ? "null" : "'" + documentLivenessProbability + "'") +
                ", documentStatusCode=" + (documentStatusCode == null ? "null" : "'" + documentStatusCode + "'") +
                ", errorCode=" + (errorCode == null ? "null" : "'" + errorCode + "'") +
                '}';
    }
}
