package io.talviren.android.ocr.activities;

import static io.talviren.android.ocr.example.Hosts.await;
import static io.talviren.android.ocr.example.Hosts.credentials;
import static io.talviren.android.ocr.example.Hosts.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.objects.ObjectDetector;
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions;

import com.otaliastudios.cameraview.CameraView;

import io.talviren.android.ocr.CardRecognizerCredentials;
import io.talviren.android.ocr.R;
import io.talviren.android.ocr.example.ExampleHostActivity;
import io.talviren.android.ocr.utils.ScreenUtils;

import app.hologram.OcrActivityParcel;

import devicecamera.CameraStandIn;
import documentserver.DocumentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 1 to 4, 9 and 12: card scanning in the example host, on frames made here and shown to the
 * camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class, qualifiers = "w360dp-h640dp")
public class CardScanTest {

    /**
     * A new server for each test, stopped after it, so no state carries over between tests.
     */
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
        // The scan is started first, then the helper waits for the front-side screen before any
        // frame is fed.
        host.startCardScan();
        open(host, Process.frontSide);
        return host;
    }

    private static CardFragment screen(ExampleHostActivity host) {
        return (CardFragment) host.getSupportFragmentManager().findFragmentById(ExampleHostActivity.CONTAINER);
    }

    /** Opens the camera of the screen for that side, once the host shows it. */
    private static CameraView open(ExampleHostActivity host, Process side) throws Exception {
        // The process argument is checked because the same container shows both sides, and a
        // screen for the other side must not count.
        await(() -> screen(host) != null && screen(host).getView() != null
                && screen(host).getArguments().getSerializable("process") == side);
        CameraView camera = screen(host).getView().findViewById(R.id.camera);
        CameraStandIn.open(camera);
        // An empty rect means the layout has not placed the card window yet, and scene needs that
        // window to put the card in the right spot.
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
        // Frames are 720 x 1280 while the view is measured in its own pixels, so the window is
        // scaled into frame pixels.
        float scaleX = (float) width / camera.getWidth(), scaleY = (float) height / camera.getHeight();
        Rect window = screen.getCardMaskView().getRect();
        // The card reaches 10 view pixels past the window on each side, so the whole window lies
        // on the card.
        Rect card = new Rect((int) ((window.left - 10) * scaleX), (int) ((window.top - 10) * scaleY),
                (int) ((window.right + 10) * scaleX), (int) ((window.bottom + 10) * scaleY));
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int grey = 128;
                if (card.contains(x, y)) {
                    // Stripes 3 pixels wide alternate between 250 and 250 - contrast. Contrast 0
                    // gives a flat card with no edges inside it.
                    grey = (x / 3) % 2 == 0 ? 250 : 250 - contrast;
                    // The face block fills the left quarter of the card across its middle half in
                    // height.
                    if (face && x < card.left + card.width() / 4 && y > card.top + card.height() / 4 && y < card.bottom - card.height() / 4) {
                        grey = 10;
                    }
                }
                // Multiplying by 0x010101 copies grey into red, green and blue: 128 gives
                // 0xff808080.
                pixels[y * width + x] = 0xff000000 | grey * 0x010101;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static OcrActivityParcel review(ExampleHostActivity host) {
        // Only a review fragment that has a view counts, so one that is created but not yet shown
        // gives null.
        return host.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OcrActivityParcel)
                .map(f -> (OcrActivityParcel) f).filter(f -> f.getView() != null).findFirst().orElse(null);
    }

    /** Shows the scene until the review screen opens, or the frames run out. */
    private static OcrActivityParcel scanUntilReview(ExampleHostActivity host, Bitmap scene, int frames) throws Exception {
        CameraView camera = screen(host).getView().findViewById(R.id.camera);
        for (int i = 0; i < frames && review(host) == null; i++) {
            CameraStandIn.feed(camera, scene);
            // Waits until the screen has finished the frame, so the next feed is not skipped as
            // busy.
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
        // Using the front image passes it to the host, and the scan moves on to the back side.
        front.useButton.performClick();
        await(() -> host.frontImage != null);

        open(host, Process.backSide);
        OcrActivityParcel back = scanUntilReview(host, scene(screen(host), 150, false), 10);
        assertEquals(Process.backSide, back.process);
        back.useButton.performClick();
        await(() -> host.events.contains("onResult"));

        // The host records its callbacks in order: both side images, then the end of the scan,
        // then the photo and the OCR result.
        assertEquals("[frontSideImage, backSideImage, cardScanFinished, onPhotoTaken, onResult]", host.events.toString());
        // The expected validation text has two entries, keys 50 and 51, each followed by two
        // numbers joined by x. The passport test expects only key 54.
        assertTrue(host.ocrResult.getOcrValidationString().matches("50=\\d+x\\d+, 51=\\d+x\\d+"));
    }

    @Test
    public void aPassportFinishesOnItsFrontSide() throws Exception {
        ExampleHostActivity host = start(credentials(server.url()).accuracy(2).docType(DocumentType.OCR_PASSPORT_UPLOAD).build());
        scanUntilReview(host, scene(screen(host), 150, false), 10).useButton.performClick();
        await(() -> host.events.contains("onResult"));
        // There is no backSideImage event: the passport's use button leads straight to the end of
        // the scan.
        assertEquals("[frontSideImage, cardScanFinished, onPhotoTaken, onResult]", host.events.toString());
        assertTrue(host.ocrResult.getOcrValidationString().matches("54=\\d+x\\d+"));

        // Closing the scanner takes its review with it.
        screen(host).dismiss();
        await(() -> host.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void theFrontIsTakenOnlyWhenItHoldsAFace() throws Exception {
        ExampleHostActivity host = start(credentials(server.url()).accuracy(2).faceDetection(true).build());
        // With face detection on, a card without the dark block is never taken, and the scan waits
        // idle.
        assertNull(scanUntilReview(host, scene(screen(host), 150, false), 6));
        assertEquals(State.idle, screen(host).getRecognitionState());

        // A face check that fails leaves the scan running, and it goes on once the check works.
        ((FaceDetector) ReflectionHelpers.getField(screen(host), "faceDetector")).close();
        // The detector was closed through reflection, so the face check on these frames fails even
        // though the block is present.
        assertNull(scanUntilReview(host, scene(screen(host), 150, true), 6));
        assertEquals(State.idle, screen(host).getRecognitionState());
        // Rebuilding the detector lets the same face scene be taken.
        screen(host).startFaceDetector();
        assertNotNull(scanUntilReview(host, scene(screen(host), 150, true), 6));
    }

    @Test
    public void manualCaptureIgnoresDetectionsAndTakesThePhotoOnTheButton() throws Exception {
        ExampleHostActivity host = start(credentials(server.url()).accuracy(1).manualCapture(true).build());
        View capture = screen(host).getView().findViewById(R.id.button_scan_manual);
        assertEquals(View.VISIBLE, capture.getVisibility());
        // Manual capture shows its own button and hides the automatic scan button.
        assertEquals(View.GONE, screen(host).getView().findViewById(R.id.button_scan_id_card).getVisibility());
        capture.performClick(); // before the first frame: nothing to take yet
        assertNull(review(host));

        // In manual mode frames alone never open the review. They only give the button a frame to
        // take.
        assertNull(scanUntilReview(host, scene(screen(host), 150, false), 5));
        capture.performClick();
        await(() -> review(host) != null);
        assertEquals(Process.frontSide, review(host).process);
    }

    @Test
    public void retakeReturnsToTheSameSideWithTheCountReset() throws Exception {
        // debug(true) makes the screen show the match count and the Laplacian score that are
        // checked below.
        ExampleHostActivity host = start(credentials(server.url()).accuracy(2).debug(true).build());
        Bitmap card = scene(screen(host), 150, false);
        scanUntilReview(host, card, 10).retakeButton.performClick();
        await(() -> review(host) == null);
        assertEquals(State.idle, screen(host).getRecognitionState());
        assertEquals(View.VISIBLE, screen(host).getCardMaskView().getVisibility());

        TextView count = screen(host).getView().findViewById(R.id.text_debug_info);
        CameraStandIn.feed(screen(host).getView().findViewById(R.id.camera), card);
        // After a retake the count starts again: one matching frame shows 1 / 2 with accuracy 2.
        await(() -> count.getText().toString().equals("1 / 2"));
        assertEquals(Process.frontSide, scanUntilReview(host, card, 10).process);
        assertTrue(((TextView) screen(host).getView().findViewById(R.id.text_laplacian_info)).getText().toString()
                .startsWith("Laplacian score: "));
        // No event reaches the host, because no image was ever taken for use.
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void withoutReviewBothImagesGoStraightToTheAppAndToOcr() throws Exception {
        ExampleHostActivity host = start(credentials(server.url()).accuracy(2).reviewScreenEnabled(false).build());
        CameraView camera = screen(host).getView().findViewById(R.id.camera);
        Bitmap card = scene(screen(host), 150, false);
        // Without a review screen the front image reaches the host straight away, so frames are
        // fed until it does.
        while (host.frontImage == null) {
            CameraStandIn.feed(camera, card);
            await(() -> host.frontImage != null || screen(host).getRecognitionState() != State.busy);
        }
        CameraView back = open(host, Process.backSide);
        while (!host.events.contains("onResult")) {
            CameraStandIn.feed(back, card);
            // The null check keeps the wait from failing if the scanner screen is gone.
            await(() -> host.events.contains("onResult") || screen(host) == null || screen(host).getRecognitionState() != State.busy);
        }

        assertEquals("[frontSideImage, backSideImage, cardScanFinished, onPhotoTaken, onResult]", host.events.toString());
        assertNotNull(host.backImage);
        assertTrue(host.ocrResult.getOcrValidationString().matches("50=\\d+x\\d+, 51=\\d+x\\d+"));
    }

    @Test
    public void aFlatBlurryCardIsNotTaken() throws Exception {
        ExampleHostActivity host = start(credentials(server.url()).accuracy(1).build());
        // Contrast 0 leaves no stripes, so the card is too flat to pass the blur check, and
        // nothing is taken.
        assertNull(scanUntilReview(host, scene(screen(host), 0, false), 6));
        assertEquals(State.idle, screen(host).getRecognitionState());
    }

    @Test
    public void hardwareSupportModeAfterTheCountdownHalvesTheBlurThreshold() throws Exception {
        // Seeds the saved counts before the screen starts: one failed capture and two successful
        // ones.
        ScreenUtils.sharedPreferenceIntPush(RuntimeEnvironment.getApplication(), CardBaseFragment.captureFailCount, 1);
        ScreenUtils.sharedPreferenceIntPush(RuntimeEnvironment.getApplication(), CardBaseFragment.captureSuccCount, 2);
        ExampleHostActivity host = start(credentials(server.url()).accuracy(1).hardwareSupport(1).build());
        // Stripes of contrast 21 give a Laplacian variance near 294: under 450, over 225.
        Bitmap softCard = scene(screen(host), 21, false);
        // At the normal threshold the soft card is not taken.
        assertNull(scanUntilReview(host, softCard, 4));

        // Advances the main looper by 1.5 s with no capture, so the hardware-support countdown
        // runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(screen(host).getHardwareSupportStatus());
        // The countdown ending without a capture counts as a failure, so the count goes from 1 to
        // 2.
        assertEquals(2, ScreenUtils.sharedPreferenceIntFetch(host, CardBaseFragment.captureFailCount, 0));
        ObjectDetector detector = ReflectionHelpers.getField(screen(host), "objectDetector");
        // In support mode the object detector works on single images.
        assertEquals(ObjectDetectorOptions.SINGLE_IMAGE_MODE, detector.getDetectorMode());

        // With the threshold halved, the same soft card is taken.
        assertNotNull(scanUntilReview(host, softCard, 4));
        // The third capture in a row takes the device out of support mode.
        assertEquals(0, ScreenUtils.sharedPreferenceIntFetch(host, CardBaseFragment.captureSuccCount, -1));
        assertEquals(0, ScreenUtils.sharedPreferenceIntFetch(host, CardBaseFragment.captureFailCount, -1));
        assertFalse(screen(host).getHardwareSupportStatus());
    }

    @Test
    public void closingTheScreenBeforeACaptureStopsTheCountdown() throws Exception {
        ExampleHostActivity host = start(credentials(server.url()).hardwareSupport(1).build());
        screen(host).dismiss();
        await(() -> screen(host) == null);
        // Running the looper past the countdown after the dismiss must leave the failure count at
        // its default of 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, ScreenUtils.sharedPreferenceIntFetch(host, CardBaseFragment.captureFailCount, 0));
    }

    @Test
    public void theMaskFollowsTheTemplateTheCountryAndTheOrientation() throws Exception {
        ExampleHostActivity plain = start(credentials(server.url()).build());
        // The default template's window is copied as a reference for the country-specific one.
        Rect plainWindow = new Rect(screen(plain).getCardMaskView().getRect());
        assertEquals(R.drawable.ic_id_cardh, shadowOf(screen(plain).getCardMaskView().getDrawable()).getCreatedFromResId());
        MaskView mask = screen(plain).getView().findViewById(R.id.mask_view);
        // The dimmed mask's card rect is centred where the card window is.
        assertEquals(plainWindow.centerX(), (int) mask.cardRect.centerX());
        assertFalse(mask.drawOverlay);

        ExampleHostActivity turkish = start(credentials(server.url()).footerViewHidden(true)
                .placeholderTemplate(PlaceholderTemplate.countrySpecificStyle).build());
        CardMaskView cardMask = screen(turkish).getCardMaskView();
        assertEquals(R.drawable.tur_card_mask_front, shadowOf(cardMask.getDrawable()).getCreatedFromResId());
        Rect expected = new Rect(plainWindow);
        // The country-specific window is 2 pixels wider on each side and 4 pixels shorter at the
        // top and at the bottom than the plain one.
        expected.inset(-2, 4);
        assertEquals(expected, cardMask.getRect());
        // With the footer hidden, the title labels stay visible while the scan button is gone.
        assertEquals(View.VISIBLE, screen(turkish).getView().findViewById(R.id.title_and_instruction_labels_layout).getVisibility());
        assertEquals(View.GONE, screen(turkish).getView().findViewById(R.id.button_scan_id_card).getVisibility());

        ExampleHostActivity vertical = host(credentials(server.url()).build());
        // This host skips startCardScan, and the back-side screen is added directly with the
        // second argument set to true.
        vertical.getSupportFragmentManager().beginTransaction()
                .add(ExampleHostActivity.CONTAINER, CardFragment.newInstance(Process.backSide, true, vertical)).commit();
        open(vertical, Process.backSide);
        cardMask = screen(vertical).getCardMaskView();
        assertEquals(R.drawable.ic_id_cardhback, shadowOf(cardMask.getDrawable()).getCreatedFromResId());
        // The back mask is turned 90 degrees, and its window is taller than it is wide.
        assertEquals(90f, cardMask.getRotation(), 0);
        assertTrue(cardMask.getRect().height() > cardMask.getRect().width());
    }
}
