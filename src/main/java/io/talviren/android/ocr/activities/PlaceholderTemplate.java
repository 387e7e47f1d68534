package io.talviren.android.ocr.activities;

/**
 * Card mask image set. The default one, or one chosen by the credentials' country code.
 */
public enum PlaceholderTemplate {
    defaultStyle, countrySpecificStyle
}
