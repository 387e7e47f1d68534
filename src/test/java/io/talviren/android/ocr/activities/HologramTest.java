/*
 * Drives the hologram check that ExampleHostActivity opens in a HologramFragment. One test records
 * with the camera shadowed by CameraStandIn and feeds it frames while Robolectric's main looper
 * advances in 33 ms steps. It then checks the torch, the progress bar, the order of events and the
 * reply from DocumentServer. Another test sends a connection error through the CameraView's engine
 * callbacks and also checks how the private sizeSelection falls back. The rest call the private
 * sendHologram by reflection against servers that give a fixed status and body, or against a
 * closed port, to pin down when a reply becomes hologramResult and what message each hologramFail
 * carries.
 */
package io.talviren.android.ocr.activities;

import static io.talviren.android.ocr.example.Hosts.await;
import static io.talviren.android.ocr.example.Hosts.credentials;
import static io.talviren.android.ocr.example.Hosts.host;
import static io.talviren.android.ocr.example.Hosts.replyServer;
import static io.talviren.android.ocr.example.Hosts.stripes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.sun.net.httpserver.HttpServer;

import io.talviren.android.ocr.R;
import io.talviren.android.ocr.example.ExampleHostActivity;

import devicecamera.CameraStandIn;
import documentserver.DocumentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Job 8: the hologram check from the example host, and the rules by which its reply is read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class, qualifiers = "w360dp-h640dp")
public class HologramTest {

    /**
     * This is null before the fragment has been added and again after it is removed; the last
     * await of the recording test depends on the second case.
     */
    private static HologramFragment screen(ExampleHostActivity host) {
        return (HologramFragment) host.getSupportFragmentManager().findFragmentById(ExampleHostActivity.CONTAINER);
    }

    @Test
    public void recordsTwoClipsPostsThemAndReportsTheResult() throws Exception {
        // Installed before the host starts, so the camera the fragment opens is the shadowed one.
        CameraStandIn.install();
        DocumentServer server = DocumentServer.start(0);
        ExampleHostActivity host = host(credentials(server.url()).build());
        host.startHologramCheck();
        // The fragment is added later and not inside startHologramCheck, so the view must be
        // awaited before it can be looked up.
        await(() -> screen(host) != null && screen(host).getView() != null);
        View view = screen(host).getView();
        CameraView camera = view.findViewById(R.id.camera);
        CameraStandIn.open(camera);
        view.findViewById(R.id.hologram_record_button).performClick();

        // The frame is 360x640, the same size as the w360dp-h640dp screen set in @Config.
        Bitmap card = stripes(360, 640, 120);
        boolean torchLit = false;
        String progressText = null;
        int progress = 0;
        // The loop stops as soon as a response is stored, with 2000 frames as a cap (about 66
        // simulated seconds at 33 ms a frame).
        for (int frame = 0; frame < 2000 && host.hologramResponse == null; frame++) {
            Camera device = CameraStandIn.previewing(camera);
            // The flash mode is sampled on every frame and kept with |=, so a torch that is lit
            // only while recording is still seen.
            torchLit |= device != null && "torch".equals(device.getParameters().getFlashMode());
            CameraStandIn.feed(camera, card);
            // Each step moves the main looper's clock forward by one frame period, about 30 frames
            // a second, so timed steps of the recording run in order.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            // The highest value seen is kept, because the bar may be reset once recording ends.
            progress = Math.max(progress, ((LinearProgressIndicator) view.findViewById(R.id.hologram_progress_bar)).getProgress());
            progressText = ((TextView) view.findViewById(R.id.hologram_progress_bar_text)).getText().toString();
            // The looper only moves simulated time, so this short real sleep gives work on other
            // threads time to go on between frames.
            Thread.sleep(2);
        }
        // The stored response can come before the hologramResult event, so the event is awaited on
        // its own.
        await(() -> host.events.contains("hologramResult"));
        server.stop();

        assertTrue(torchLit);
        assertEquals("Recording…", progressText);
        // More than 50 shows the bar got past halfway during recording.
        assertTrue(progress > 50);
        assertEquals("hologramStarted", host.events.get(0));
        assertTrue(host.events.indexOf("hologramFinished") < host.events.indexOf("hologramResult"));
        CRC32 crc = new CRC32();
        crc.update("tx-42".getBytes(StandardCharsets.UTF_8));
        // The expected document id is the CRC32 of "tx-42" written as upper-case hex, so the
        // server must have derived it from that transaction id.
        assertEquals(Long.toHexString(crc.getValue()).toUpperCase(), host.hologramResponse.getHologramDocumentId());
        assertTrue(host.hologramResponse.getOcrHologramCheck());
        assertEquals(2, host.hologramResponse.getHologramFace().getWidth());
        // The fragment removes itself after the result, leaving the container empty.
        await(() -> screen(host) == null);
    }

    @Test
    public void cameraTroubleEndsInAFailureNotACrash() throws Exception {
        // Port 1 on loopback is not expected to answer; this test's failure must come from the
        // camera before any upload.
        ExampleHostActivity host = host(credentials("http://127.0.0.1:1").build());
        host.startHologramCheck();
        await(() -> screen(host) != null && screen(host).getView() != null);

        // A device with no video size that meets the minimums: the largest it has is taken.
        SizeSelector firstClip = ReflectionHelpers.callInstanceMethod(screen(host), "sizeSelection",
                ClassParameter.from(int.class, 1280), ClassParameter.from(int.class, 720));
        // None of the three sizes reaches 1280x720, so the one with the largest area wins: 720x480
        // = 345600 beats 640x480 = 307200 and 320x240 = 76800.
        assertEquals(Arrays.asList(new Size(720, 480)),
                firstClip.select(Arrays.asList(new Size(640, 480), new Size(720, 480), new Size(320, 240))));

        CameraView camera = screen(host).getView().findViewById(R.id.camera);
        // The camera's engine reports that it could not connect.
        CameraEngine.Callback engineCallbacks = ReflectionHelpers.getField(camera, "mCameraCallbacks");
        // mCameraCallbacks is a private field of CameraView and is read by reflection.
        // REASON_FAILED_TO_CONNECT stands for a device that could not be opened.
        engineCallbacks.dispatchError(new CameraException(new RuntimeException("in use"), CameraException.REASON_FAILED_TO_CONNECT));
        // The host stores a response on failure too, so this waits for the failure and not only
        // for success.
        await(() -> host.hologramResponse != null);
        assertEquals("[hologramFail: Camera failed with an exception]", host.events.toString());
    }

    /** What the app gets when the hologram upload is answered with that status and body. */
    private static ExampleHostActivity answer(int status, String body) throws Exception {
        HttpServer server = replyServer(status, body);
        try {
            // The port comes from the server's bound address, so any free port will do.
            return upload("http://127.0.0.1:" + server.getAddress().getPort());
        } finally {
            // upload has already awaited the first event, so the reply has been read before the
            // server is stopped; finally stops it even if upload throws.
            server.stop(0);
        }
    }

    private static ExampleHostActivity upload(String url) throws Exception {
        ExampleHostActivity host = host(credentials(url).build());
        host.startHologramCheck();
        await(() -> screen(host) != null && screen(host).getView() != null);
        // Any bytes will do here, since each outcome is fixed by the server's set reply.
        File clip = File.createTempFile("clip", ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The same file is passed as both clips.
        ReflectionHelpers.callInstanceMethod(screen(host), "sendHologram",
                ClassParameter.from(File.class, clip), ClassParameter.from(File.class, clip));
        // The first event is the outcome under test, either hologramResult or hologramFail.
        await(() -> !host.events.isEmpty());
        return host;
    }

    /**
     * An image sent back under key 101; the tests only check that it becomes a non-null
     * hologramFace.
     */
    private static final String FACE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";

    /**
     * The data part always carries keys 101, 102, 90, 107 and 108. Extra entries are appended raw,
     * so the data argument must begin with a comma or be empty.
     */
    private static String reply(String message, String data) {
        return "{\"message\":\"" + message + "\",\"response\":{\"data\":{\"101\":\"" + FACE + "\",\"102\":\"DOC-9\","
                + "\"90\":true,\"107\":true,\"108\":false" + data + "}}}";
    }

    @Test
    public void replyRules() throws Exception {
        // Status 200 with MSG_OCR_HOLOGRAM_EXIST gives a result.
        ExampleHostActivity host = answer(200, reply("MSG_OCR_HOLOGRAM_EXIST", ""));
        assertEquals("[hologramResult]", host.events.toString());
        assertEquals("DOC-9", host.hologramResponse.getHologramDocumentId());
        assertFalse(host.hologramResponse.getOcrHoloFaceMatch());
        assertNotNull(host.hologramResponse.getHologramFace());
        // writeObject throws if any field of the response, face included, cannot be serialised, so
        // this line checks that the response serialises.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(host.hologramResponse);

        // On a 400 with NOT_EXIST the failure text comes from key 42. The document id is still
        // read, but the face-match value is left null rather than false.
        host = answer(400, reply("MSG_OCR_HOLOGRAM_NOT_EXIST", ",\"42\":\"No hologram seen\""));
        assertEquals("[hologramFail: No hologram seen]", host.events.toString());
        assertEquals("DOC-9", host.hologramResponse.getHologramDocumentId());
        assertNull(host.hologramResponse.getOcrHoloFaceMatch());

        // On a 401 the failure carries the message code itself.
        host = answer(401, reply("ERR_TRANSACTION_EXPIRED", ""));
        assertEquals("[hologramFail: ERR_TRANSACTION_EXPIRED]", host.events.toString());

        // A 200 status is not enough on its own: a SKIPPED message still ends in hologramFail.
        assertEquals("[hologramFail: MSG_OCR_HOLOGRAM_CHECK_SKIPPED]",
                answer(200, reply("MSG_OCR_HOLOGRAM_CHECK_SKIPPED", "")).events.toString());
        assertEquals("[hologramFail: ERR_SERVER]", answer(500, reply("ERR_SERVER", "")).events.toString());

        String parseError = "[hologramFail: Error occurred while parsing server response]";
        // A reply that has a message but no response part is reported as a parse error, not as a
        // message.
        assertEquals(parseError, answer(200, "{\"message\":\"MSG_OCR_HOLOGRAM_EXIST\"}").events.toString());

        // Binding port 0 on loopback and closing the socket at once yields a port where nothing
        // listens, so the upload meets a refused connection.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("[hologramFail: Error occurred while connecting to server]",
                upload("http://127.0.0.1:" + closedPort).events.toString());
    }
}
