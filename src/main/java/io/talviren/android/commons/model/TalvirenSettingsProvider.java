package io.talviren.android.commons.model;

/**
 * Texts shown on the screens. Nothing sets other texts, so each key gives its bundled default.
 */
public class TalvirenSettingsProvider {

    public static String localizedString(String key, String defaultValue) {
        return defaultValue;
    }
}
