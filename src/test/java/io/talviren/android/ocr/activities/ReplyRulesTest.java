/*
 * Pins down how CardRecognizerObject turns server replies into host callbacks; every case is a
 * body served with status 200 by replyServer. ocr runs processOCR with liveness on or off and
 * returns the host after its first event. livenessOnly runs the liveness-only request and returns
 * what its listener got: an OCRAndDocumentLivenessResponse, or a String message on failure. side
 * and combined build the JSON: numbered data keys, and a combined reply in which the front and
 * back liveness entries can be left out. serve stops any earlier server first, so one test can try
 * many replies, and @After stops the last one.
 */
package io.talviren.android.ocr.activities;

import static io.talviren.android.ocr.example.Hosts.await;
import static io.talviren.android.ocr.example.Hosts.credentials;
import static io.talviren.android.ocr.example.Hosts.documentLiveness;
import static io.talviren.android.ocr.example.Hosts.host;
import static io.talviren.android.ocr.example.Hosts.replyServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import io.talviren.android.ocr.example.ExampleHostActivity;
import io.talviren.android.ocr.model.CardOCRMessage;
import io.talviren.android.ocr.model.OCRAndDocumentLivenessResponse;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules by which CardRecognizerObject reads the server's replies, against a server of the test's
 * own that gives the reply under test.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyRulesTest {

    private HttpServer server;

    @After
    public void stopServer() {
        // Tests that never call serve leave this null.
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve(String reply) throws Exception {
        // Stopping the old server first keeps each test from leaving one server open per reply it
        // tries.
        stopServer();
        server = replyServer(200, reply);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The app's callbacks for an OCR request, with liveness on or off, to url. */
    private ExampleHostActivity ocr(String url, boolean liveness) throws Exception {
        ExampleHostActivity host = host(credentials(url).isDocumentLivenessActive(liveness).build());
        // "front" and "back" are not image data; the fixed reply does not depend on what is sent.
        new CardRecognizerObject(host, host, "front", "back").processOCR();
        await(() -> !host.events.isEmpty());
        return host;
    }

    private String ocrFailure(String reply, boolean liveness) throws Exception {
        return ocr(serve(reply), liveness).events.toString();
    }

    /** What the listener of the liveness-only request gets. */
    private Object livenessOnly(String reply) throws Exception {
        String url = serve(reply);
        // The host only supplies credentials; the same url is also passed to the request directly.
        return documentLiveness(host(credentials(url).build()), url, "front", "back");
    }

    private static String side(String data) {
        // MSG is not one of the codes the tests treat as failures, so the outcome turns on the
        // data object alone.
        return "{\"message\":\"MSG\",\"response\":{\"data\":" + data + "}}";
    }

    private static String combined(String front, String back) {
        // The OCR part is always an ID upload. A null front or back leaves that key out entirely
        // instead of writing null.
        return "{\"message\":\"MSG\",\"response\":{\"ocrResponse\":" + side("{\"65\":\"OCR_ID_UPLOAD\"}")
                + (front == null ? "" : ",\"livenessResponseFront\":" + front)
                + (back == null ? "" : ",\"livenessResponseBack\":" + back) + "}}";
    }

    @Test
    public void transactionCodesAndNullResponsesFailWithTheServersMessage() throws Exception {
        String expired = "{\"message\":\"ERR_TRANSACTION_EXPIRED\",\"response\":{\"data\":{}}}";
        assertEquals("[onFailure: ERR_TRANSACTION_EXPIRED]", ocrFailure(expired, false));
        // The liveness-only listener gets the bare message string, not a failure event.
        assertEquals("ERR_TRANSACTION_EXPIRED", livenessOnly(expired));
        String notFound = "{\"message\":\"ERR_TRANSACTION_NOT_FOUND\",\"response\":null}";
        // ERR_TRANSACTION_NOT_FOUND with a null response fails the same way with liveness on.
        assertEquals("[onFailure: ERR_TRANSACTION_NOT_FOUND]", ocrFailure(notFound, true));
        assertEquals("[onFailure: MSG_NO_DOCUMENT]", ocrFailure("{\"message\":\"MSG_NO_DOCUMENT\",\"response\":null}", false));
        // A reply with no response key at all also fails with its message.
        assertEquals("MSG_NO_DOCUMENT", livenessOnly("{\"message\":\"MSG_NO_DOCUMENT\"}"));
    }

    @Test
    public void ocrOnlyFailsOnTheErrorKeyAndParsesTheMrzAndLicenceParts() throws Exception {
        // An error under key 42 fails the request even though the name key 24 is present.
        assertEquals("[onFailure: ERR_OCR_FAILED]", ocrFailure(side("{\"42\":\"ERR_OCR_FAILED\",\"24\":\"ADA\"}"), false));
        // A response object without a data part fails with this fixed text, not with the server's
        // message.
        assertEquals("[onFailure: response is null!]", ocrFailure("{\"message\":\"MSG\",\"response\":{}}", false));

        // A null key 42 is not an error. The MRZ keys and the licence keys each build their part,
        // filled only from the keys given, so the MRZ surname stays null.
        ExampleHostActivity host = ocr(serve(side("{\"24\":\"ADA\",\"118\":\"ADA\",\"121\":\"F\",\"159\":\"B\",\"160\":\"IZMIR\",\"42\":null}")), false);
        CardOCRMessage result = host.ocrResult;
        assertEquals("ADA", result.getName());
        assertEquals("F", result.getMrzCheckResponse().getMrzSex());
        assertNull(result.getMrzCheckResponse().getMrzSurname());
        assertEquals("IZMIR", result.getDriverLicenceOCRResponse().getCity());
        assertNull(result.getIdCardOCRResponse());

        // With only the name key, neither optional part is built.
        host = ocr(serve(side("{\"24\":\"ADA\"}")), false);
        assertNull(host.ocrResult.getMrzCheckResponse());
        assertNull(host.ocrResult.getDriverLicenceOCRResponse());
    }

    @Test
    public void aFrontEntryWithoutResponseFailsTheCombinedCallButIsSkippedAlone() throws Exception {
        String reply = combined("{\"message\":\"ERR_FRONT_UNREADABLE\"}", side("{\"130\":\"0.91\"}"));
        // On the combined path the front entry's message is reported with its JSON quotes kept.
        assertEquals("[onFailure: \"ERR_FRONT_UNREADABLE\"]", ocrFailure(reply, true));

        // The liveness-only path skips the front entry that has no response and still reads the
        // back.
        OCRAndDocumentLivenessResponse alone = (OCRAndDocumentLivenessResponse) livenessOnly(reply);
        assertNull(alone.getDocumentLivenessDataFront());
        assertEquals("0.91", alone.getDocumentLivenessDataBack().getPipelines().getDocumentLivenessScore());

        // With liveness on, a response without ocrResponse fails with this text.
        assertEquals("[onFailure: ocrResponse is null!]", ocrFailure("{\"message\":\"MSG\",\"response\":{}}", true));
    }

    @Test
    public void bothLivenessSidesEmptyFail() throws Exception {
        String empty = "Document liveness response is empty for both sides!";
        // A back entry with no response part counts as empty, the same as a missing one.
        assertEquals("[onFailure: " + empty + "]", ocrFailure(combined(null, "{\"message\":\"MSG\"}"), true));
        assertEquals(empty, livenessOnly(combined(null, null)));
    }

    @Test
    public void livenessErrorCodesFrontFirstKnownOnesAsTheirResourceText() throws Exception {
        String photo = side("{\"42\":\"ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND\"}");
        String threshold = side("{\"42\":\"ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR\"}");
        String other = side("{\"42\":\"ERR_GLARE\"}");
        String fine = side("{\"42\":\"\",\"130\":\"0.8\"}");
        // The front's code wins over the back's: the photo error on the front beats glare on the
        // back.
        assertEquals("[onFailure: ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND]", ocrFailure(combined(photo, other), true));
        // A front with an empty error key and a score passes, so the back's threshold error is
        // reported.
        assertEquals("[onFailure: ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR]", ocrFailure(combined(fine, threshold), true));
        // An unknown front code such as ERR_GLARE is reported as it is, ahead of a known back
        // code.
        assertEquals("[onFailure: ERR_GLARE]", ocrFailure(combined(other, photo), true));
        assertEquals("ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR", livenessOnly(combined(threshold, other)));
        assertEquals("ERR_GLARE", livenessOnly(combined(fine, other)));
        // An error message with an empty response object is passed through as the failure.
        assertEquals("ERR_NO_LIVENESS_PROVIDED", livenessOnly("{\"message\":\"ERR_NO_LIVENESS_PROVIDED\",\"response\":{}}"));
    }

    @Test
    public void unreadableRepliesAndRefusedConnectionsGiveErrUnknown() throws Exception {
        // A body that is not JSON, or JSON without a message, gives ERR_UNKNOWN whether liveness
        // is off or on.
        assertEquals("[onFailure: ERR_UNKNOWN]", ocrFailure("<html>busy</html>", false));
        assertEquals("[onFailure: ERR_UNKNOWN]", ocrFailure("{\"response\":null}", true));
        assertEquals("ERR_UNKNOWN", livenessOnly("not json"));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // A refused connection also gives ERR_UNKNOWN, with liveness off and on.
        assertEquals("[onFailure: ERR_UNKNOWN]", ocr("http://127.0.0.1:" + closedPort, false).events.toString());
        assertEquals("[onFailure: ERR_UNKNOWN]", ocr("http://127.0.0.1:" + closedPort, true).events.toString());
    }
}
