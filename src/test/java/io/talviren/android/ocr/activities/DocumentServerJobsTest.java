/*
 * Runs CardRecognizerObject and CardFragment against a DocumentServer that is started before each
 * test and stopped after it, and checks which host callback fires and what it carries. Each test
 * builds an ExampleHostActivity from credentials that point at server.url() and starts a request.
 * It then polls with await until the host's events list fills, because the requests finish on
 * their own time. The cases are plain OCR, OCR with document liveness (turned on by a credentials
 * flag or called with explicit arguments), liveness alone, and the session log the server receives
 * after a success and after a failure.
 */
package io.talviren.android.ocr.activities;

import static io.talviren.android.ocr.example.Hosts.await;
import static io.talviren.android.ocr.example.Hosts.credentials;
import static io.talviren.android.ocr.example.Hosts.documentLiveness;
import static io.talviren.android.ocr.example.Hosts.host;
import static io.talviren.android.ocr.example.Hosts.jpegBase64;
import static io.talviren.android.ocr.example.Hosts.stripes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.talviren.android.ocr.example.ExampleHostActivity;
import io.talviren.android.ocr.model.CardOCRMessage;
import io.talviren.android.ocr.model.OCRAndDocumentLivenessResponse;

import app.hologram.ScanCache;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import documentserver.DocumentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 5 to 7: the requests of CardRecognizerObject against the stand-in document server.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentServerJobsTest {

    /**
     * A new server is made for every test, and the tests reach it only through url(), never
     * through a fixed address.
     */
    private DocumentServer server;
    /**
     * Front and back differ only in the last stripes argument, so they are two different images of
     * the same 160x100 size that the validation string reports.
     */
    private final String front = jpegBase64(stripes(160, 100, 160));
    private final String back = jpegBase64(stripes(160, 100, 120));

    @Before
    public void startServer() throws Exception {
        server = DocumentServer.start(0); 
    }

    @After
    public void stopServer() {
        // Stopping here lets the next @Before start a new server without one still running.
        server.stop();
    }

    @Test
    public void ocrGivesTheParsedResult() throws Exception {
        ExampleHostActivity host = host(credentials(server.url()).build());
        new CardRecognizerObject(host, host, front, back).processOCR();
        // await only waits until one event has arrived, so the exact-list assertion below also
        // fails if a second callback is recorded.
        await(() -> !host.events.isEmpty());

        // These credentials leave liveness off, so the plain result callback is expected rather
        // than the combined one.
        assertEquals("[onResult]", host.events.toString());
        CardOCRMessage result = host.ocrResult;
        assertFalse(result.isFailed());
        assertEquals("OCR_ID_UPLOAD", result.getDocumentType());
        assertEquals("TUR", result.getDocumentCountry());
        assertEquals("50=160x100, 51=160x100", result.getOcrValidationString());
        // Neither optional part is in this server's reply for an ID upload, so both getters stay
        // null.
        assertNull(result.getMrzCheckResponse());
        assertNull(result.getDriverLicenceOCRResponse());
    }

    @Test
    public void ocrWithLivenessFromTheCredentialsOrTheArguments() throws Exception {
        // With the liveness flag set in the credentials, the same processOCR call reports through
        // didFinishOcrAndDocumentLivenessCheck instead of onResult.
        ExampleHostActivity host = host(credentials(server.url()).isDocumentLivenessActive(true).build());
        new CardRecognizerObject(host, host, front, back).processOCR();
        await(() -> !host.events.isEmpty());

        assertEquals("[didFinishOcrAndDocumentLivenessCheck]", host.events.toString());
        OCRAndDocumentLivenessResponse result = host.livenessResult;
        assertEquals("TUR", result.getOcrData().getDocumentCountry());
        assertEquals("LIVE", result.getDocumentLivenessDataFront().getPipelines().getDocumentStatusCode());
        // The test relies on the server scoring the two striped images differently: the back's
        // score must parse lower than the front's.
        assertTrue(Double.parseDouble(result.getDocumentLivenessDataBack().getPipelines().getDocumentLivenessScore())
                < Double.parseDouble(result.getDocumentLivenessDataFront().getPipelines().getDocumentLivenessScore()));

        // Without the clear, the await below would pass at once on the event left over from the
        // first request.
        host.events.clear();
        new CardRecognizerObject(host, host, front, null)
                .performOCRAndDocumentLiveness(server.url(), "tx-7", "GBR", DocumentType.OCR_PASSPORT_UPLOAD);
        // This call takes url, transaction id, country and document type as arguments, and no back
        // image, instead of reading them from credentials.
        await(() -> !host.events.isEmpty());
        assertEquals("[didFinishOcrAndDocumentLivenessCheck]", host.events.toString());
        assertEquals("OCR_PASSPORT_UPLOAD", host.livenessResult.getOcrData().getDocumentType());
        // With no back image there is no back liveness entry.
        assertNull(host.livenessResult.getDocumentLivenessDataBack());
    }

    @Test
    public void documentLivenessAloneReachesItsListener() throws Exception {
        ExampleHostActivity host = host(credentials(server.url()).build());
        // The helper returns whatever the listener got, which can also be a String message on
        // failure, hence the cast.
        OCRAndDocumentLivenessResponse result = (OCRAndDocumentLivenessResponse) documentLiveness(host, server.url(), front, null);
        // Liveness run alone carries no OCR part.
        assertNull(result.getOcrData());
        assertEquals("grey-contrast", result.getDocumentLivenessDataFront().getPipelines().getPipelineName());
        assertNull(result.getDocumentLivenessDataBack());
    }

    @Test
    public void eachResultOrFailurePostsTheSessionLog() throws Exception {
        // ScanCache is reached through getInstance, so these paths stay set for the second
        // fragment below as well.
        ScanCache.getInstance().frontPath = front;
        ScanCache.getInstance().backPath = back;
        ExampleHostActivity host = host(credentials(server.url()).build());
        CardFragment fragment = CardFragment.newInstance(Process.frontSide, false, host);
        // commitNow attaches the fragment at once, so it is in place before processImagesForOCR is
        // called.
        host.getSupportFragmentManager().beginTransaction().add(ExampleHostActivity.CONTAINER, fragment).commitNow();
        fragment.processImagesForOCR();
        // The log is posted apart from the callback, so the wait covers both; waiting for onResult
        // alone could read a missing log.
        await(() -> host.events.contains("onResult") && server.lastLog() != null);

        JsonObject log = JsonParser.parseString(server.lastLog()).getAsJsonObject();
        // The transaction id expected here is the one the credentials builder supplies by default.
        assertEquals("tx-42", log.get("transactionId").getAsString());
        assertEquals("OCR", log.get("module").getAsString());
        assertEquals("Success", log.get("result").getAsString());
        assertFalse(log.get("failed").getAsBoolean());
        assertTrue(log.get("items").toString().contains("OCR info fetch successful"));

        // An empty transaction ID leads the server to answer ERR_TRANSACTION_NOT_FOUND, which this
        // run expects.
        ExampleHostActivity expired = host(credentials(server.url()).transactionID("").build());
        fragment = CardFragment.newInstance(Process.frontSide, false, expired);
        expired.getSupportFragmentManager().beginTransaction().add(ExampleHostActivity.CONTAINER, fragment).commitNow();
        fragment.processImagesForOCR();
        // lastLog still holds the first run's success log until the new one arrives, so the wait
        // looks for the failed flag rather than for any log.
        await(() -> server.lastLog().contains("\"failed\":true"));
        log = JsonParser.parseString(server.lastLog()).getAsJsonObject();
        assertEquals("ERR_TRANSACTION_NOT_FOUND", log.get("result").getAsString());
        // The fragment reports onPhotoTaken before the failure, so the failure is the second
        // event.
        assertEquals("[onPhotoTaken, onFailure: ERR_TRANSACTION_NOT_FOUND]", expired.events.toString());
    }
}
