/*
 * Groups one pipeline result with two aggregate values kept as strings, all set and read through
 * accessors with no checks. Its toString nests the pipeline's own toString, so a full response
 * prints as one line.
 */
package io.talviren.android.ocr.model;

import java.io.Serializable;

public class DocumentLivenessResponse implements Serializable {

    /**
     * A single result object, not a collection; it stays null until setPipelines is called.
     */
    private DocumentLivenessPipelineResult pipelines;

    private String aggregateDocumentLivenessProbability;

    private String aggregateDocumentImageQualityWarnings;

    public DocumentLivenessPipelineResult getPipelines() {
        return pipelines;
    }

    public void setPipelines(DocumentLivenessPipelineResult pipelines) {
        this.pipelines = pipelines;
    }

    public String getAggregateDocumentLivenessProbability() {
        return aggregateDocumentLivenessProbability;
    }

    public void setAggregateDocumentLivenessProbability(String aggregateDocumentLivenessProbability) {
        this.aggregateDocumentLivenessProbability = aggregateDocumentLivenessProbability;
    }

    public String getAggregateDocumentImageQualityWarnings() {
        return aggregateDocumentImageQualityWarnings;
    }

    public void setAggregateDocumentImageQualityWarnings(String aggregateDocumentImageQualityWarnings) {
        this.aggregateDocumentImageQualityWarnings = aggregateDocumentImageQualityWarnings;
    }

    @Override
    public String toString() {
        // Set aggregate values appear in single quotes and unset ones as a bare null. A null
        // pipelines prints as pipelines=null rather than throwing, because string concatenation
        // turns a null reference into "null".
        return "DocumentLivenessResponse{" +
                "pipelines=" + pipelines +
                ", aggregateDocumentLivenessProbability=" + (aggregateDocumentLivenessProbability == null ? "null" : "'" + aggregateDocumentLivenessProbability + "'") +
                ", aggregateDocumentImageQualityWarnings=" + (aggregateDocumentImageQualityWarnings == null ? "null" : "'" + aggregateDocumentImageQualityWarnings + "'") +
                '}';
    }
}
