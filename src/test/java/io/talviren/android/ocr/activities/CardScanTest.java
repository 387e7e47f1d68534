package io.talviren.android.ocr.activities;

import static io.talviren.android.ocr.example.Hosts.await;
import static io.talviren.android.ocr.example.Hosts.credentials;
import static io.talviren.android.ocr.example.Hosts.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;

import io.talviren.android.ocr.CardRecognizerCredentials;
import io.talviren.android.ocr.R;
import io.talviren.android.ocr.example.ExampleHostActivity;

import app.hologram.OcrActivityParcel;

import devicecamera.CameraStandIn;
import documentserver.DocumentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 1 to 4, 9 and 12: card scanning in the example host, on frames made here and shown to the
 * camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class, qualifiers = "w360dp-h640dp")
public class CardScanTest {

    private DocumentServer server;

    @Before
    public void setUp() throws Exception {
        server = DocumentServer.start(0);
        CameraStandIn.install();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ExampleHostActivity start(CardRecognizerCredentials credentials) throws Exception {
        ExampleHostActivity host = host(credentials);
        host.startCardScan();
        open(host, Process.frontSide);
        return host;
    }

    private static CardFragment screen(ExampleHostActivity host) {
        return (CardFragment) host.getSupportFragmentManager().findFragmentById(ExampleHostActivity.CONTAINER);
    }

    /** Opens the camera of the screen for that side, once the host shows it. */
    private static CameraView open(ExampleHostActivity host, Process side) throws Exception {
        await(() -> screen(host) != null && screen(host).getView() != null
                && screen(host).getArguments().getSerializable("process") == side);
        CameraView camera = screen(host).getView().findViewById(R.id.camera);
        CameraStandIn.open(camera);
        await(() -> !screen(host).getCardMaskView().getRect().isEmpty());
        return camera;
    }

    /**
     * A scene as the user sees it: a grey ground with a card over the card window, striped with the
     * given contrast, and with a dark photo block when face is true.
     */
    private static Bitmap scene(CardFragment screen, int contrast, boolean face) {
        CameraView camera = screen.getView().findViewById(R.id.camera);
        int width = 720, height = 1280;
        float scaleX = (float) width / camera.getWidth(), scaleY = (float) height / camera.getHeight();
        Rect window = screen.getCardMaskView().getRect();
        Rect card = new Rect((int) ((window.left - 10) * scaleX), (int) ((window.top - 10) * scaleY),
                (int) ((window.right + 10) * scaleX), (int) ((window.bottom + 10) * scaleY));
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int grey = 128;
                if (card.contains(x, y)) {
                    grey = (x / 3) % 2 == 0 ? 250 : 250 - contrast;
                    if (face && x < card.left + card.width() / 4 && y > card.top + card.height() / 4 && y < card.bottom - card.height() / 4) {
                        grey = 10;
                    }
                }
                pixels[y * width + x] = 0xff000000 | grey * 0x010101;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static OcrActivityParcel review(ExampleHostActivity host) {
        return host.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OcrActivityParcel)
                .map(f -> (OcrActivityParcel) f).filter(f -> f.getView() != null).findFirst().orElse(null);
    }

    /** Shows the scene until the review screen opens, or the frames run out. */
    private static OcrActivityParcel scanUntilReview(ExampleHostActivity host, Bitmap scene, int frames) throws Exception {
        CameraView camera = screen(host).getView().findViewById(R.id.camera);
        for (int i = 0; i < frames && review(host) == null; i++) {
            CameraStandIn.feed(camera, scene);
            await(() -> screen(host).getRecognitionState() != State.busy || review(host) != null);
        }
        return review(host);
    }

    @Test
    public void automaticCaptureOfBothSidesThenOcr() throws Exception {
        ExampleHostActivity host = start(credentials(server.url()).accuracy(2).build());

        OcrActivityParcel front = scanUntilReview(host, scene(screen(host), 150, false), 10);
        assertNotNull(front);
        assertEquals(Process.frontSide, front.process);
        assertNotNull(((android.graphics.drawable.BitmapDrawable) front.resultImage.getDrawable()).getBitmap());
        front.useButton.performClick();
        await(() -> host.frontImage != null);

        open(host, Process.backSide);
        OcrActivityParcel back = scanUntilReview(host, scene(screen(host), 150, false), 10);
        assertEquals(Process.backSide, back.process);
        back.useButton.performClick();
        await(() -> host.ocrResult != null);

        assertEquals("[frontSideImage, backSideImage, cardScanFinished, onPhotoTaken, onResult]", host.events.toString());
        assertTrue(host.ocrResult.getOcrValidationString().matches("50=\\d+x\\d+, 51=\\d+x\\d+"));
    }
}
