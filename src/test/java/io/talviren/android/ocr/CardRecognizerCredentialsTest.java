/*
 * Unit tests of the CardRecognizerCredentials builder: the values it starts with, how build clamps
 * values given out of range, and when isFieldsEmpty reports the required fields as missing.
 */
package io.talviren.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.talviren.android.ocr.activities.PlaceholderTemplate;

import org.junit.Test;

public class CardRecognizerCredentialsTest {

    @Test
    public void builderDefaults() {
        CardRecognizerCredentials credentials = new CardRecognizerCredentials.Builder().build();
        assertEquals(5, credentials.getAccuracy());
        assertEquals(0.25f, credentials.getDeviation(), 0);
        assertEquals(10, credentials.getHardwareSupport());
        assertEquals(0f, credentials.getBlurCoefficient(), 0);
        assertTrue(credentials.getReviewScreenEnabled());
        assertTrue(credentials.getApiCallEnabled());
        assertFalse(credentials.getManualCapture());
        assertFalse(credentials.getDocumentLivenessActive());
        assertEquals(PlaceholderTemplate.defaultStyle, credentials.getPlaceholderTemplate());
        assertNull(credentials.getDocType());
    }

    @Test
    public void builderKeepsValuesInRange() {
        // Values below range: accuracy, deviation, hardwareSupport and successDelay stop at zero,
        // while blurCoefficient stops at -1.
        CardRecognizerCredentials low = new CardRecognizerCredentials.Builder()
                .accuracy(-3).deviation(-0.2f).hardwareSupport(-3).blurCoefficient(-4).successDelay(-2.5f).build();
        assertEquals(0, low.getAccuracy());
        assertEquals(0f, low.getDeviation(), 0);
        assertEquals(0, low.getHardwareSupport());
        assertEquals(-1f, low.getBlurCoefficient(), 0);
        assertEquals(0f, low.getSuccessDelay(), 0);

        // Values above range: deviation stops at 1, hardwareSupport at 20 and blurCoefficient at
        // 1. Accuracy 50 passes unchanged, so this test sets no upper bound for accuracy.
        CardRecognizerCredentials high = new CardRecognizerCredentials.Builder()
                .accuracy(50).deviation(1.5f).hardwareSupport(25).blurCoefficient(3).build();
        assertEquals(50, high.getAccuracy());
        assertEquals(1f, high.getDeviation(), 0);
        assertEquals(20, high.getHardwareSupport());
        assertEquals(1f, high.getBlurCoefficient(), 0);

        // Values inside the range come back as given.
        CardRecognizerCredentials inside = new CardRecognizerCredentials.Builder()
                .deviation(0.4f).hardwareSupport(7).blurCoefficient(0.3f).build();
        assertEquals(0.4f, inside.getDeviation(), 0);
        assertEquals(7, inside.getHardwareSupport());
        assertEquals(0.3f, inside.getBlurCoefficient(), 0);
    }

    @Test
    public void fieldsEmptyUntilServerUserAndTransactionAreSet() {
        // One builder is reused, so each setter call stays in force for the later build calls.
        CardRecognizerCredentials.Builder builder = new CardRecognizerCredentials.Builder();
        assertTrue(builder.build().isFieldsEmpty());
        assertTrue(builder.serverURL("http://127.0.0.1:1").userID("user").build().isFieldsEmpty());
        // An empty transaction id still counts as missing.
        assertTrue(builder.transactionID("").build().isFieldsEmpty());
        assertFalse(builder.transactionID("tx").build().isFieldsEmpty());
        // A single space counts as set, so the check does not trim. The empty user id on the next
        // line makes the fields empty again.
        assertFalse(builder.userID(" ").build().isFieldsEmpty());
        assertTrue(builder.userID("").build().isFieldsEmpty());
    }
}
