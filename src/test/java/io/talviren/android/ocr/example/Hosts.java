/*
 * Gives the tests their shared steps: credentials for a fixed user and transaction, an
 * ExampleHostActivity started with them, striped test pictures as Base64 JPEG, and a local server
 * with a fixed reply. await idles the main looper until a condition holds. documentLiveness uses
 * it to wait until the listener of a liveness-only request has answered.
 */
package io.talviren.android.ocr.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import io.talviren.android.ocr.CardRecognizerCredentials;
import io.talviren.android.ocr.activities.CardRecognizerObject;
import io.talviren.android.ocr.activities.DocumentLivenessListener;
import io.talviren.android.ocr.activities.DocumentType;
import io.talviren.android.ocr.model.OCRAndDocumentLivenessResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the example host, started with credentials, images made in the test, and
 * waiting for the library's callbacks while the main looper runs.
 */
public final class Hosts {

    /**
     * Returns the Builder, not the built credentials, so a test can change any field before
     * build().
     */
    public static CardRecognizerCredentials.Builder credentials(String serverURL) {
        return new CardRecognizerCredentials.Builder().serverURL(serverURL).userID("user-1").transactionID("tx-42")
                .docType(DocumentType.OCR_ID_UPLOAD).countryCode("TUR");
    }

    public static ExampleHostActivity host(CardRecognizerCredentials credentials) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class)
                .putExtra("credentials", credentials);
        // setup() takes the activity through onCreate, so the credentials are read before the host
        // is returned.
        return Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
    }

    /** A card-like picture: grey stripes of the given contrast on a white ground. */
    public static Bitmap stripes(int width, int height, int contrast) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Columns alternate in pairs: x = 0 and 1 are white, 2 and 3 are 255 − contrast,
                // so with contrast 100 the stripes are 255 and 155, four pixels per period;
                // contrast 0 gives plain white.
                int grey = (x / 2) % 2 == 0 ? 255 : 255 - contrast;
                // Multiplying by 0x010101 copies grey into red, green and blue, and the 0xff alpha
                // keeps the pixel opaque: 155 gives 0xff9b9b9b.
                bitmap.setPixel(x, y, 0xff000000 | grey * 0x010101);
            }
        }
        return bitmap;
    }

    public static String jpegBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Runs the main looper until the condition holds, for 20 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The 20000 ms deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks posted to the main looper, so callbacks posted there arrive; the
            // sleep gives other threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A server of the test's own on 127.0.0.1 that answers every request with that status and body. */
    public static HttpServer replyServer(int status, String body) throws IOException {
        // Port 0 lets the system choose a free port; callers read it from getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body gives length 0, which HttpServer takes as a chunked reply with no
            // bytes written.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** What the listener of a liveness-only request gets: the response, or the error message. */
    public static Object documentLiveness(ExampleHostActivity host, String url, String front, String back)
            throws InterruptedException {
        // This stays null until either listener method runs; await polls it.
        AtomicReference<Object> answer = new AtomicReference<>();
        // The transaction id "tx-9" is fixed here, separate from the one in the host's
        // credentials.
        new CardRecognizerObject(host).performDocumentLiveness(url, "tx-9", front, back, new DocumentLivenessListener() {
            @Override
            public void successResponse(OCRAndDocumentLivenessResponse result) {
                answer.set(result);
            }

            @Override
            public void errorResponse(String errorMessage) {
                answer.set(errorMessage);
            }
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    private Hosts() {
    }
}
