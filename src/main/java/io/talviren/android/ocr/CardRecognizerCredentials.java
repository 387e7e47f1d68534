/*
 * Holds the settings for a card recognition session as an immutable, serializable value that can
 * only be made through the nested Builder. A caller creates a Builder, which starts from fixed
 * defaults, chains setters that clamp some numeric inputs into ranges, then calls build. build
 * copies every builder field into the final fields of a new instance. Consumers read the settings
 * through getters and can call isFieldsEmpty to check that the three required connection strings
 * were supplied. Later changes to the Builder do not affect an instance already built.
 */
package io.talviren.android.ocr;

import io.talviren.android.ocr.activities.DocumentType;
import io.talviren.android.ocr.activities.PlaceholderTemplate;

import java.io.Serializable;

/**
 * Serializing an instance succeeds only if the DocumentType and PlaceholderTemplate values it
 * holds are serializable too, since both are stored in non-transient fields.
 */
public class CardRecognizerCredentials implements Serializable {

    private final String serverURL;
    private final String userID;
    private final String transactionID;
    private final DocumentType docType;
    private final String countryCode;
    private final int requestTimeout;
    private final boolean showFaceMaskView;
    private final boolean apiCallEnabled;
    private final int accuracy;
    private final float deviation;
    private final int hardwareSupport;
    private final float successDelay;
    private final boolean faceDetection;
    private final float blurCoefficient;
    private final boolean manualCapture;
    private final boolean isDocumentLivenessActive;
    private final boolean isLandScape;
    private final boolean debug;
    private final boolean reviewScreenEnabled;
    private final boolean footerViewHidden;
    private final PlaceholderTemplate placeholderTemplate;

    /**
     * Private, so Builder.build is the only way to create an instance; it copies each builder
     * field once, so the builder's defaults and clamped values become this object's fixed state.
     */
    private CardRecognizerCredentials(Builder builder) {
        this.serverURL = builder.serverURL;
        this.userID = builder.userID;
        this.transactionID = builder.transactionID;
        this.requestTimeout = builder.requestTimeout;
        this.countryCode = builder.countryCode;
        this.docType = builder.docType;
        this.successDelay = builder.successDelay;
        this.showFaceMaskView = builder.showFaceMaskView;
        this.apiCallEnabled = builder.apiCallEnabled;
        this.deviation = builder.deviation;
        this.accuracy = builder.accuracy;
        this.hardwareSupport = builder.hardwareSupport;
        this.faceDetection = builder.faceDetection;
        this.blurCoefficient = builder.blurCoefficient;
        this.manualCapture = builder.manualCapture;
        isDocumentLivenessActive = builder.isDocumentLivenessActive;
        isLandScape = builder.isLandScape;
        debug = builder.debug;
        reviewScreenEnabled = builder.reviewScreenEnabled;
        footerViewHidden = builder.footerViewHidden;
        placeholderTemplate = builder.placeholderTemplate;
    }

    /**
     * Checks the server URL, then the user ID, then the transaction ID, and returns true at the
     * first one that is null or has length zero; it returns false only when all three hold text,
     * and a string of spaces counts as filled. Each test checks for null first, so isEmpty is
     * never called on null.
     */
    public boolean isFieldsEmpty() {
        if (this.serverURL == null || this.serverURL.isEmpty())
            return true;
        else if (this.userID == null || this.userID.isEmpty())
            return true;
        else if (this.getTransactionID() == null || this.getTransactionID().isEmpty())
            return true;
        else
            return false;
    }

    public String getServerURL() {
        return serverURL;
    }

    public String getUserID() {
        return userID;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public DocumentType getDocType() {
        return docType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public float getSuccessDelay() {
        return successDelay;
    }

    public boolean getApiCallEnabled() {
        return apiCallEnabled;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public float getDeviation() {
        return deviation;
    }

    public int getHardwareSupport() {
        return hardwareSupport;
    }

    public boolean getFaceDetection() {
        return faceDetection;
    }

    public float getBlurCoefficient() {
        return blurCoefficient;
    }

    public boolean getManualCapture() {
        return manualCapture;
    }

    public boolean getDocumentLivenessActive() {
        return isDocumentLivenessActive;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isLandScape() {
        return isLandScape;
    }

    public boolean getReviewScreenEnabled() {
        return reviewScreenEnabled;
    }

    public boolean getFooterViewHidden() {
        return footerViewHidden;
    }

    public PlaceholderTemplate getPlaceholderTemplate() {
        return placeholderTemplate;
    }

    public static class Builder {

        private String serverURL;
        private String userID;
        private String transactionID;
        /**
         * Default of 10 used when requestTimeout is never called; the setter keeps the value at 1
         * or above.
         */
        private int requestTimeout = 10;
        private DocumentType docType;
        private String countryCode;
        /**
         * Left at the float default of 0 unless successDelay is called, which matches the setter's
         * lower bound.
         */
        private float successDelay;
        /**
         * Both this flag and apiCallEnabled start true, so they stay on unless a caller turns them
         * off.
         */
        private boolean showFaceMaskView = true;
        private boolean apiCallEnabled = true;
        private int accuracy;
        private float deviation;
        private int hardwareSupport;
        private boolean faceDetection;
        private float blurCoefficient;
        private boolean manualCapture;
        private boolean isDocumentLivenessActive;
        private boolean isLandScape;
        private boolean debug;
        private boolean footerViewHidden;
        private boolean reviewScreenEnabled;
        private PlaceholderTemplate placeholderTemplate;


        /**
         * Sets the remaining defaults. Fields set neither here nor in their declarations keep
         * Java's null, so serverURL, userID, transactionID, docType and countryCode start null,
         * and isFieldsEmpty reports true until the first three are set.
         */
        public Builder() {
            accuracy = 5;
            deviation = 0.25f;
            hardwareSupport = 10;
            faceDetection = false;
            blurCoefficient = 0;
            manualCapture = false;
            isDocumentLivenessActive = false;
            isLandScape = false;
            debug = false;
            reviewScreenEnabled = true;
            footerViewHidden = false;
            placeholderTemplate = PlaceholderTemplate.defaultStyle;
        }

        public Builder serverURL(String serverURL) {
            this.serverURL = serverURL;
            return this;
        }

        public Builder userID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder transactionID(String transactionID) {
            this.transactionID = transactionID;
            return this;
        }

        public Builder docType(DocumentType docType) {
            this.docType = docType;
            return this;
        }

        /**
         * Stored as given, with no check on its format.
         */
        public Builder countryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * Negative delays become 0, so -2.5 stores 0 and 1.5 stores 1.5; there is no upper limit.
         */
        public Builder successDelay(float successDelay) {
            if (successDelay < 0)
                this.successDelay = 0;
            else
                this.successDelay = successDelay;
            return this;
        }

        /**
         * Values below 1 become 1, so 0 or -5 store 1 while 30 stores 30; there is no upper limit.
         */
        public Builder requestTimeout(int requestTimeout) {
            if (requestTimeout < 1)
                this.requestTimeout = 1;
            else
                this.requestTimeout = requestTimeout;
            return this;
        }

        public Builder showFaceMaskView(boolean showFaceMaskView) {
            this.showFaceMaskView = showFaceMaskView;
            return this;
        }

        public Builder apiCallEnabled(boolean apiCallEnabled) {
            this.apiCallEnabled = apiCallEnabled;
            return this;
        }

        /**
         * Negative values become 0; there is no upper bound, so 100 is kept as 100.
         */
        public Builder accuracy(int accuracy) {
            if (accuracy < 0)
                this.accuracy = 0;
            else
                this.accuracy = accuracy;
            return this;
        }

        /**
         * Clamps into the range 0 to 1 inclusive: -0.3 stores 0, 1.4 stores 1, and 0.25 is kept.
         * NaN fails both comparisons and is stored unchanged.
         */
        public Builder deviation(float deviation) {
            if (deviation < 0)
                this.deviation = 0;
            else if (deviation > 1)
                this.deviation = 1;
            else
                this.deviation = deviation;
            return this;
        }

        /**
         * Clamps into the range 0 to 20 inclusive, so 35 stores 20, -1 stores 0, and 10 is kept.
         */
        public Builder hardwareSupport(int hardwareSupport) {
            if (hardwareSupport < 0)
                this.hardwareSupport = 0;
            else if (hardwareSupport > 20)
                this.hardwareSupport = 20;
            else
                this.hardwareSupport = hardwareSupport;
            return this;
        }

        public Builder faceDetection(boolean faceDetection) {
            this.faceDetection = faceDetection;
            return this;
        }

        /**
         * Clamps into the range -1 to 1 inclusive, so unlike deviation the floor is -1: -3 stores
         * -1, 0.5 is kept, and 2 stores 1.
         */
        public Builder blurCoefficient(float blurCoefficient) {
            if (blurCoefficient < -1)
                this.blurCoefficient = -1;
            else if (blurCoefficient > 1)
                this.blurCoefficient = 1;
            else
                this.blurCoefficient = blurCoefficient;
            return this;
        }

        public Builder manualCapture(boolean manualCapture) {
            this.manualCapture = manualCapture;
            return this;
        }

        public Builder isDocumentLivenessActive(boolean isDocumentLivenessActive) {
            this.isDocumentLivenessActive = isDocumentLivenessActive;
            return this;
        }

        public Builder isLandScape(boolean isLandScape) {
            this.isLandScape = isLandScape;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder reviewScreenEnabled(boolean reviewScreenEnabled) {
            this.reviewScreenEnabled = reviewScreenEnabled;
            return this;
        }

        public Builder footerViewHidden(boolean footerViewHidden) {
            this.footerViewHidden = footerViewHidden;
            return this;
        }

        /**
         * Stores the argument without a check, so passing null replaces the defaultStyle default
         * with null.
         */
        public Builder placeholderTemplate(PlaceholderTemplate placeholderTemplate) {
            this.placeholderTemplate = placeholderTemplate;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several instances, each matching the settings at the moment of its own build
         * call.
         */
        public CardRecognizerCredentials build() {
            return new CardRecognizerCredentials(this);
        }

    }
}
