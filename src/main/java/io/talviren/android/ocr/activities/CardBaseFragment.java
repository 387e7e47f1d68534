/*
 * Runs a camera bottom sheet that captures one side of an ID card and hands the images on to a
 * CardRecognizer listener. On the camera's worker thread, the frame processor turns each frame
 * into a bitmap and an ML Kit InputImage, but only while recognitionState is idle; it then marks
 * the state busy and starts object detection. A card-shaped box that stays inside a widened window
 * for enough frames leads, through an optional face check, to takePhoto. takePhoto crops the frame
 * to the on-screen mask, rejects blurry crops and fills ScanCache, then either opens a review
 * fragment or passes the Base64 images to the listener. Every asynchronous path must put
 * recognitionState back to idle, or no later frame is examined. A countdown timer and
 * success/failure counts kept in preferences switch slow devices to single-image detection with a
 * halved blur threshold.
 */
package io.talviren.android.ocr.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.objects.DetectedObject;
import com.google.mlkit.vision.objects.ObjectDetection;
import com.google.mlkit.vision.objects.ObjectDetector;
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;

import io.talviren.android.commons.logger.LogHeader;
import io.talviren.android.commons.logger.LogItem;
import io.talviren.android.commons.model.TalvirenSettingsProvider;
import io.talviren.android.commons.utils.ImageUtils;
import io.talviren.android.ocr.CardRecognizerCredentials;
import io.talviren.android.ocr.R;
import io.talviren.android.ocr.model.CardOCRMessage;
import io.talviren.android.ocr.model.OCRAndDocumentLivenessResponse;
import io.talviren.android.ocr.utils.FileUtils;
import io.talviren.android.ocr.utils.FragmentUtils;
import io.talviren.android.ocr.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.hologram.ContextHolder;
import app.hologram.OcrActivityParcel;
import app.hologram.ScanCache;

/**
 * Acts both as the capture screen and as a CardRecognizer: most callbacks log and then forward to
 * the listener taken from the arguments. The fragment also puts itself into the review fragment's
 * bundle as that fragment's listener.
 */
public abstract class CardBaseFragment extends BottomSheetDialogFragment implements CardRecognizer {

    private LinearLayout titleAndInstructionLayout;
    private TextView titleLabel;
    private TextView instructionLabel;

    /**
     * Preference keys for the failure and success counts. They are pushed and fetched through
     * ScreenUtils, so the counts carry over from one scan session to the next.
     */
    public final static String captureFailCount = "captureFailCount";
    public final static String captureSuccCount = "captureSuccCount";

    private static final String TAG = "CardBaseFragment";

    /**
     * Keys of the fragment's argument bundle; the listener key is reused for the bundle given to
     * the review fragment.
     */
    private static final String ARG_PROCESS = "process";
    private static final String ARG_LISTENER = "listener";
    private static final String ARG_FRONTSIDE= "frontSideImg";
    private static final String ARG_ORIENTATION = "cardOrientation";

    /**
     * Static, so it is shared by every instance; it is set from the arguments in onCreate and read
     * by the size selector to choose the vertical or horizontal mask layout.
     */
    private static Boolean cardOrientation;
    private ContextHolder localizationHelper;

    /**
     * Counts how many detections in a row fell inside the tolerance window. Being static, it is
     * shared across instances until it is reset through setSimilarBoundaryCount or a box falls
     * outside the window.
     */
    private static int similarBoundaryCount = 0;
    private static int hardwareSupportTimerInSeconds;

    /**
     * When true, checkIfImageIsBlurry uses the alternate threshold, which is half the normal one,
     * so more frames pass on devices in hardware support mode.
     */
    private boolean hardwareStatus = false;
    private Boolean isManual                = false;
    private Boolean isFooterViewHidden      = false;
    private Boolean isReviewScreenEnabled   = true;
    private boolean faceDetectionEnabled             = false;
    /**
     * Loaded from preferences in onViewCreated. A value of 2 makes the timer switch straight to
     * single-image detection on its first tick.
     */
    private int captureFailureCount              = 0;
    private int captureSuccessCount              = 0;
    /**
     * The back side sets this to Detected in onCreateView, so detectFace never runs for it.
     */
    private Status faceImgStatus = Status.Started;
    /**
     * Tolerance window for the card's bounding box. It starts empty, and an empty Rect contains
     * nothing, so the first detection always sets the window and the counter starts at zero.
     */
    private Rect rect = new Rect();
    /**
     * Timestamps in milliseconds that changeStateAndNotify uses to time streaks of ok and of
     * failing results; null means no streak is running.
     */
    private Long firstErrorDate, firstNoErrorDate;
    private DetectorResult lastResult;
    private Button btnScanIdCard, btnManual;

    private Process process           = Process.frontSide;
    private FragmentActivity activity = null;
    private CameraView cameraView     = null;
    private TextView textView, progressText, laplacianInfo, informationTitle;
    private Bitmap currentFrameAsBitmap;
    private ObjectDetector objectDetector;
    private FaceDetector faceDetector;
    private CountDownTimer hardwareSupportTimer;
    private CardRecognizer cardRecognizer;
    private boolean logController;
    private double laplacianBlurry;
    private CardMaskView cardMaskView;
    private MaskView maskView;
    private BaseCardFragment cardImageBaseFragment;

    private PlaceholderTemplate placeholderTemplate = PlaceholderTemplate.defaultStyle;

    /**
     * Upper limits for frame processing and for the size selector; the selector compares them
     * against swapped axes, so they describe a portrait 1080x1920 frame.
     */
    private final int prefWidth  = 1920;
    private final int prefHeight = 1080;

    /**
     * Base blur threshold, scaled by (blurCoefficient + 1) in the two threshold getters.
     */
    private final float blurThreshold            = 450;
    /**
     * Gate shared by the UI thread, the camera worker thread and the ML Kit callbacks: frames are
     * processed only while it is idle. busy covers an analysis or capture in progress, and result
     * stops processing after OCR ends.
     */
    private State recognitionState               = State.idle;

    /**
     * In manual mode the detector still runs on each frame, but its results are ignored and the
     * gate is only reopened. Capturing then depends on the manual button alone.
     */
    private void startDetection(InputImage image) {
        if (isManual) {
            objectDetector.process(image)
                .addOnSuccessListener(detectedObjects -> {
                    LogHeader.shared.info("Object detection in manual mode is started...", LogItem.LogPeriod.onProcess);
                    recognitionState = State.idle;
                })
                .addOnFailureListener(e -> recognitionState = State.idle);
        }   else {
            detectObject(image);
        }
    }

    /**
     * Asynchronous, so the frame processor has already returned when the listeners run, and the
     * listeners alone reopen the gate. Boxes are examined in the detector's order, and each
     * card-shaped box updates the shared similarity counter, so several boxes in one frame can
     * advance or reset it more than once.
     */
    private void detectObject (InputImage image) {
        objectDetector.process(image)
            .addOnSuccessListener(detectedObjects -> {
                LogHeader.shared.info("Object detection is started...", LogItem.LogPeriod.onProcess);

                if (detectedObjects.size() == 0) {
                    LogHeader.shared.info("No detected card found!", LogItem.LogPeriod.postProcess);
                    recognitionState = State.idle;
                    return;
                } else {
                    for (DetectedObject detectedObject : detectedObjects) {
                        Rect boundingBox = detectedObject.getBoundingBox();

                        // The long side is divided by the short side, so the ratio is the same
                        // whatever the orientation: 300x200 and 200x300 both give 1.5.
                        double aspectRatio =
                                boundingBox.width() < boundingBox.height() ?
                                        (double) boundingBox.height() / boundingBox.width() :
                                        (double) boundingBox.width() / boundingBox.height();

                        // Rejects near-square boxes: 210x200 gives 1.05 and is skipped, while a
                        // card-like 1.5 is checked for stability.
                        if (aspectRatio > 1.1) {
                            DetectorResult res = checkBoundarySimilarity(boundingBox);

                            if (res == DetectorResult.ok) {
                                // The face check runs once per session, before the first capture,
                                // and only when credentials enable it; after a face is found, or
                                // on the back side, the photo is taken directly.
                                if (faceImgStatus != Status.Detected && faceDetectionEnabled) {
                                    detectFace(image);
                                } else {
                                    takePhoto();
                                }
                                // Returns without reopening the gate, so the state stays busy
                                // while the face check or the capture continues.
                                return;
                            }
                        }
                    }
                }
                LogHeader.shared.info("Object detection is finished!", LogItem.LogPeriod.postProcess);
                // No card-shaped box was stable enough, so the gate reopens and the next frame is
                // examined.
                recognitionState = State.idle;
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "OBJECT DETECT onFailure: ", e);
                    LogHeader.shared.info("Object detect failed.", LogItem.LogPeriod.postProcess);
                    LogHeader.shared.error(e, LogItem.LogPeriod.postProcess);
                    // A detection error also reopens the gate, so a single failed frame does not
                    // stop scanning.
                    recognitionState = State.idle;
                }
            });
    }

    /**
     * Looks for a face on the card before the photo is taken.
     */
    private void detectFace(InputImage image) {
        // No face sends faceNotFound through changeStateAndNotify, which reopens the gate on the
        // UI thread. When a face is found, the detector is closed and faceImgStatus becomes
        // Detected, so detectObject goes straight to takePhoto from then on.
        faceDetector.process(image)
            .addOnSuccessListener(faces -> {
                if (faces.size() == 0) {
                    changeStateAndNotify(DetectorResult.faceNotFound);
                    return;
                }

                faceImgStatus = Status.Detected;
                faceDetector.close();

                takePhoto();
            })
            .addOnFailureListener(e -> {
                Log.e(TAG, "onFailure: ", e);
                faceDetector.close();
                recognitionState = State.idle;
            });
    }

    /**
     * set the default card mask, draw a preview according to given front and back sides
     */
    private void displayDefaultCardMaskView(boolean isForVertical, int degree) {
        // The dimensions come from the camera view, which is why this runs only after the size
        // selector has fixed the camera sizes.
        int[] calculatedDimensions = calculateDimensions(isForVertical);
        int horizontalOffset = getResources().getDimensionPixelSize(R.dimen.talviren_ocr_mask_horizontal_offset);
        Rect cardRect = FragmentUtils.createRect(calculatedDimensions, horizontalOffset);

        placeholderTemplate = getCredentials().getPlaceholderTemplate();
        // Negative values passed to Rect.inset enlarge the rectangle: in the landscape default
        // style, (-22, -8) makes it 44 px wider and 16 px taller around the same centre.
        int horizontalOffsetCorrection = isForVertical ? -35 : -22;
        int verticalOffsetCorrection = isForVertical ? -19 : -8;
        if (placeholderTemplate == PlaceholderTemplate.countrySpecificStyle) {
            horizontalOffsetCorrection = isForVertical ? -30 : -24;
            verticalOffsetCorrection = isForVertical ? -20 : -4;
        }

        cardRect.inset(horizontalOffsetCorrection, verticalOffsetCorrection);
        maskView.setCardRect(cardRect);
        maskView.setStrokeColor(getResources().getColor(R.color.talviren_ocr_mask_border_stroke_color));
        maskView.setStrokeWidth(getResources().getDimension(R.dimen.talviren_ocr_mask_border_stroke_width));
        // The overlay is drawn only when the configured mask colour is not the integer 0, the
        // fully transparent colour.
        maskView.setDrawOverlay(getResources().getColor(R.color.talviren_ocr_mask_card_color) != 0);

        // View changes are posted to the UI thread. Vertical cards are rotated 90 degrees;
        // otherwise the given degree is used, which is 0 from the size selector.
        activity.runOnUiThread(() -> {
            setCardMaskViewImage();
            cardMaskView.setRotation(isForVertical ? 90 : degree);
            cardMaskView.setVisibility(View.VISIBLE);
            cardMaskView.setDefaultPosition(true);
            cardMaskView.setRect(cardRect);
            cardMaskView.invalidate();
        });
    }

    /**
     *
     * @param isForVertical: initial camera sensor orientation
     * @return [card image dimensions]
     */
    private int[] calculateDimensions(boolean isForVertical) {

        // The 1.1 scale for vertical cards is set before the dimensions are computed.
        cardMaskView.setScaleX(isForVertical ? 1.1f : 1f);
        cardMaskView.setScaleY(isForVertical ? 1.1f : 1f);

        return FragmentUtils.calculateDimensions(cameraView, isForVertical);
    }

    /**
     * Picks the front or back drawable by template and side. A template outside the two handled
     * ones leaves the mask transparent, and an unlisted country code falls back to the default
     * card drawables.
     */
    private void setCardMaskViewImage() {
        int resourceId = android.R.color.transparent;
        if (placeholderTemplate == PlaceholderTemplate.defaultStyle) {
            if (process == Process.frontSide) {
                resourceId = R.drawable.ic_id_cardh;
            } else resourceId = R.drawable.ic_id_cardhback;

        } else if (placeholderTemplate == PlaceholderTemplate.countrySpecificStyle) {
            switch (getCredentials().getCountryCode()) {
                case "TUR":
                    if (process == Process.frontSide) {
                        resourceId = R.drawable.tur_card_mask_front;
                    } else resourceId = R.drawable.tur_card_mask_back;

                    break;

                // or any other country specific templates can be added here.

                default:
                    if (process == Process.frontSide) {
                        resourceId = R.drawable.ic_id_cardh;
                    } else resourceId = R.drawable.ic_id_cardhback;

                    break;
            }
        }

        cardMaskView.setImageResource(resourceId);
    }

    /**
     * Saves as JPEG at quality 90, then reads the file back as Base64. On failure it reports the
     * error, dismisses and returns null, on which the caller stops.
     */
    private String convertBitmapToJpegInBase64Format(Bitmap inputBitmap) {
        String base64Str = null;
        File saveDir = FileUtils.saveBitmapAsJPG(activity, inputBitmap, "card", 90);
        try {
            // An IOException leaves the string null, and the check below turns that into a failure
            // report.
            base64Str = FileUtils.convertFileToBase64(saveDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (base64Str == null) {
            onFailure(activity.getResources().getString(R.string.ERR_FAILED_TO_TAKE_PHOTO));
            dismiss();
        }

        return base64Str;
    }

    /**
     * With deviation 0.2, a 400x250 box centred at (500,300) sets a window of 480x300, from
     * (260,150) to (740,450). Each later box wholly inside it adds one. With accuracy 5, ok
     * therefore needs the box that set the window plus five contained boxes. The counter is not
     * cleared when ok is returned.
     */
    private DetectorResult checkBoundarySimilarity(Rect boundingBox) {
        if (rect.contains(boundingBox)) {
            ++similarBoundaryCount;
        } else {
            rect = scaleRect(boundingBox, getCredentials().getDeviation() + 1f);
            similarBoundaryCount = 0;
        }

        // Progress text such as "3 / 5"; the view is made invisible outside debug mode.
        setTextViewText(similarBoundaryCount + " / " + getCredentials().getAccuracy());

        if(similarBoundaryCount >= getCredentials().getAccuracy()) {
            return DetectorResult.ok;
        }

        return DetectorResult.cardNotFound;
    }

    /**
     * Scales about the centre and truncates to int: a 401-wide box scaled by 1.2 becomes 481 wide,
     * and its left edge moves by 481 / 2 = 240 from the centre.
     */
    private Rect scaleRect(Rect rect, float scale) {
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        int newWidth = (int) (rect.width() * scale);
        int newHeight = (int) (rect.height() * scale);
        int newLeft = centerX - newWidth / 2;
        int newTop = centerY - newHeight / 2;
        int newRight = newLeft + newWidth;
        int newBottom = newTop + newHeight;
        return new Rect(newLeft, newTop, newRight, newBottom);
    }

    private void setTextViewText(String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    /**
     * Runs on the UI thread. For ok, a photo is taken only after ok has held for successDelay
     * seconds. For example, with a delay of 1.5, a first ok at 10.0 s and a later one at 11.6 s
     * give 1.6, which triggers takePhoto. Any other result ends the ok streak, restamps
     * firstErrorDate and keeps the latest result. Every path except the capture reopens the gate.
     */
    private void changeStateAndNotify(DetectorResult detectorResult) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long currentTime = new Date().getTime();
                if (detectorResult == DetectorResult.ok) {
                    if (firstNoErrorDate == null) {
                        firstNoErrorDate = currentTime;
                    }

                    float calc = (currentTime - firstNoErrorDate) / (float) 1000;

                    if (calc >= getCredentials().getSuccessDelay()) {
                        lastResult = detectorResult;
                        firstErrorDate = null;

                        LogHeader.shared.info("Card Status: Accepted.", LogItem.LogPeriod.postProcess);
                        takePhoto();

                        return;
                    }
                } else {
                    firstNoErrorDate = null;
                    if (firstErrorDate == null) {
                        firstErrorDate = currentTime;
                        lastResult = detectorResult;
                    } else if (firstErrorDate != null && lastResult == detectorResult) {
                        firstErrorDate = currentTime;
                    } else if (firstErrorDate != null && lastResult != detectorResult) {
                        lastResult = detectorResult;
                        firstErrorDate = currentTime;
                    }
                }
                recognitionState = State.idle;
            }
        });
    }


    private void takePhoto() {
        LogHeader.shared.info("Picture will be taken", LogItem.LogPeriod.preProcess);

        // Setting the state to busy to avoid multiple api call
        recognitionState = State.busy;

        // Crops to the mask area; a blurry crop returns here, and checkIfImageIsBlurry has already
        // reopened the gate for the next frame.
        Bitmap inputBitmap = captureBitmap();
        if(checkIfImageIsBlurry(inputBitmap)) return;

        // The ScanCache bitmap fields hold the cropped and rotated image.
        Bitmap rotatedImage = rotateBitmapIfNeeded(inputBitmap);
        ScanCache scanCache = ScanCache.getInstance();

        if(process == Process.frontSide) {
            scanCache.frontBitmap = rotatedImage;
        } else if (process == Process.backSide) {
            scanCache.backBitmap = rotatedImage;
        }

        // The Base64 string is encoded from currentFrameAsBitmap, the whole last frame; a null
        // result means failure has already been reported and the fragment dismissed.
        String capturedImage = convertBitmapToJpegInBase64Format(currentFrameAsBitmap);
        if (capturedImage == null) return;
        if (process == Process.frontSide) {
            scanCache.frontPath = capturedImage;
        } else if (process == Process.backSide) {
            scanCache.backPath = capturedImage;
        }

        // Hands the capture to the review screen or the listener before the timer is cancelled and
        // the counts are updated.
        handleCapturedImage();

        hardwareSupportTimer.cancel();
        updateCaptureCounts();

        laplacianInfo.setText("Laplacian score: " + laplacianBlurry);
        // Leaves the state busy and closes the detector, so the frame processor ignores every
        // later frame of this session.
        process = Process.showImage;
        objectDetector.close();
    }

    /**
     * Maps the mask rectangle from view coordinates to bitmap pixels. For example, a 1080x1920
     * frame over a 540x960 mask view gives a scale of 2, so a rect at (50,100) of size 440x280
     * crops (100,200) with size 880x560.
     */
    private Bitmap captureBitmap() {
        float scaleWidth = ((float) currentFrameAsBitmap.getWidth()) / cardMaskView.getWidth();
        float scaleHeight = ((float) currentFrameAsBitmap.getHeight()) / cardMaskView.getHeight();

        int x = (int) (cardMaskView.getRect().left * scaleWidth);
        int y = (int) (cardMaskView.getRect().top * scaleHeight);
        int width = (int) (cardMaskView.getRect().width() * scaleWidth);
        int height = (int) (cardMaskView.getRect().height() * scaleHeight);

        return Bitmap.createBitmap(currentFrameAsBitmap, x, y, width, height);
    }

    /**
     * A crop taller than it is wide is turned 270 degrees so the stored card is landscape; a
     * square or wide crop is kept as it is.
     */
    private Bitmap rotateBitmapIfNeeded(Bitmap inputBitmap) {
        if (inputBitmap.getWidth() < inputBitmap.getHeight()) {
            inputBitmap = FileUtils.rotateImage(inputBitmap, 270);
        }
        return inputBitmap;
    }

    private void handleCapturedImage() {
        if (process == Process.frontSide) {
            LogHeader.shared.info("OCR front side captured", LogItem.LogPeriod.postProcess);

        } else if (process == Process.backSide) {
            LogHeader.shared.info("OCR back side captured", LogItem.LogPeriod.postProcess);
        }

        handleReviewScreen();

    }

    /**
     * With review enabled, an OcrActivityParcel is added on the back stack, with this fragment as
     * its listener and the current side. Without review, the front side's Base64 goes to the
     * listener. For the back side, the listener gets the back image and cardScanFinished, and then
     * OCR runs on both cached images. The fragment is dismissed in both cases.
     */
    private void handleReviewScreen() {
        isReviewScreenEnabled = getCredentials().getReviewScreenEnabled();
        if (isReviewScreenEnabled) {
            OcrActivityParcel fragment = new OcrActivityParcel();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ARG_LISTENER, this);
            bundle.putSerializable("imgProcess", process);

            fragment.setArguments(bundle);

            cardImageBaseFragment = fragment;
            addFragment(fragment);

        } else {
            if (process == Process.frontSide) {
                cardRecognizer.frontSideImage(ScanCache.getInstance().frontPath);

            } else {
                cardRecognizer.backSideImage(ScanCache.getInstance().backPath);
                cardRecognizer.cardScanFinished();
                processImagesForOCR();
            }
            dismiss();
        }
    }

    /**
     * Every three successful captures clear the success count, and clear the failure count if it
     * had reached 2. A device that failed twice therefore loses forced hardware mode once it has
     * captured three more times. hardwareStatus is cleared after every capture.
     */
    private void updateCaptureCounts() {
        captureSuccessCount++;
        LogHeader.shared.info("Capture success increased. Capture success count is: " + captureSuccessCount, LogItem.LogPeriod.onProcess);
        ScreenUtils.sharedPreferenceIntPush(activity, captureSuccCount, captureSuccessCount);
        LogHeader.shared.info("Capture failure count is: " + captureFailureCount, LogItem.LogPeriod.onProcess);

        if (captureSuccessCount == 3) {
            LogHeader.shared.info("Capture success count is 3. Resetting hardware status.", LogItem.LogPeriod.onProcess);
            hardwareStatus = false;
            captureSuccessCount = 0;
            ScreenUtils.sharedPreferenceIntPush(activity, captureSuccCount, 0);

            if (captureFailureCount == 2) {
                captureFailureCount = 0;
            }
            ScreenUtils.sharedPreferenceIntPush(activity, captureFailCount, captureFailureCount);
        }
        hardwareStatus = false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onAttach runs before onCreate, so activity is already set when ContextHolder is built
        // from it.
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            cardRecognizer = getArguments().getParcelable(ARG_LISTENER);
            process = (Process) getArguments().getSerializable(ARG_PROCESS);
            cardOrientation = getArguments().getBoolean(ARG_ORIENTATION);
            localizationHelper = new ContextHolder(activity);

            // Reuse the shared LogHeader unless it belongs to another module.
            if (LogHeader.shared == null || LogHeader.shared.getModule() != LogHeader.Module.OCR) {
                LogHeader.shared = new LogHeader(LogHeader.Module.OCR);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each visible text is looked up through TalvirenSettingsProvider with the string resource
        // as its fallback; front-side texts are set first and replaced below for the back side.
        View view = inflater.inflate(R.layout.fragment_id_card_camera, container, false);


        progressText    = view.findViewById(R.id.progress_bar_text);
        cameraView      = view.findViewById(R.id.camera);
        textView        = view.findViewById(R.id.text_debug_info);
        laplacianInfo   = view.findViewById(R.id.text_laplacian_info);
        informationTitle   = view.findViewById(R.id.ocr_information_title);

        // Debug progress and blur score are hidden, not removed, so setTextViewText and takePhoto
        // can still write to them.
        if (!getCredentials().isDebug()) {
            textView.setVisibility(View.INVISIBLE);
            laplacianInfo.setVisibility(View.INVISIBLE);
        }

        setTextViewText("0 / " + getCredentials().getAccuracy());

        progressText.setTextColor(getResources().getColor(R.color.talviren_ocr_btn_text_color));
        progressText.setText(TalvirenSettingsProvider.localizedString("udentifyocr_footer_button_text_scanning", localizationHelper.context.getResources().getString(R.string.udentifyocr_footer_button_text_scanning)));

        recognitionState = State.idle;
        cardMaskView        = view.findViewById(R.id.card_mask_view);
        maskView            = view.findViewById(R.id.mask_view);

        btnScanIdCard           = view.findViewById(R.id.button_scan_id_card);
        btnScanIdCard.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_status_view_title_front_side", localizationHelper.context.getResources().getString(R.string.talviren_ocr_status_view_title_front_side)));
        btnScanIdCard.setEnabled(false);

        btnManual               = view.findViewById(R.id.button_scan_manual);
        btnManual.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_button_capture_title", localizationHelper.context.getResources().getString(R.string.talviren_ocr_button_capture_title)));

        titleAndInstructionLayout   = view.findViewById(R.id.title_and_instruction_labels_layout);
        titleLabel    = view.findViewById(R.id.title_label);
        titleLabel.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_status_view_title_front_side", localizationHelper.context.getResources().getString(R.string.talviren_ocr_status_view_title_front_side)));
        instructionLabel = view.findViewById(R.id.instruction_label);
        instructionLabel.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_instruction_text_front_side", localizationHelper.context.getResources().getString(R.string.talviren_ocr_instruction_text_front_side)));

        // Hiding the footer hides both buttons and the progress text and shows the title and
        // instruction labels in their place.
        isFooterViewHidden = getCredentials().getFooterViewHidden();
        if (isFooterViewHidden) {
            btnScanIdCard.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            btnManual.setVisibility(View.GONE);
            titleAndInstructionLayout.setVisibility(View.VISIBLE);
        }

        isManual = getCredentials().getManualCapture();

        // Manual mode replaces the automatic scan button with a capture button; takePhoto is then
        // called on the UI thread.
        if (isManual) {
            btnScanIdCard.setVisibility(View.GONE);
            btnManual.setVisibility(View.VISIBLE);
            btnManual.setOnClickListener(onClick -> {
                // Nothing to take until the first frame has arrived.
                if (currentFrameAsBitmap != null) takePhoto();
            });
        }

        // Marking the face as Detected means the back side never runs face detection.
        if (process == Process.backSide) {
            faceImgStatus = Status.Detected;

            btnScanIdCard.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_status_view_title_back_side", localizationHelper.context.getResources().getString(R.string.talviren_ocr_status_view_title_back_side)));
            titleLabel.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_status_view_title_back_side", localizationHelper.context.getResources().getString(R.string.talviren_ocr_status_view_title_back_side)));
            instructionLabel.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_instruction_text_back_side", localizationHelper.context.getResources().getString(R.string.talviren_ocr_instruction_text_back_side)));
        }
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the host only when it is a FragmentActivity, because fragment transactions and the
        // shared-preference helpers use it.
        if(context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            activity = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tying the camera to the view lifecycle opens and closes it with the view; JPEG picture
        // mode applies to pictures, while frames are analysed separately.
        cameraView.setMode(Mode.PICTURE);

        cameraView.setLifecycleOwner(getViewLifecycleOwner());
        cameraView.setPictureFormat(PictureFormat.JPEG);

        // Caps the size of processed frames so that detection and bitmap conversion work on at
        // most 1920x1080.
        cameraView.setFrameProcessingMaxWidth(prefWidth);
        cameraView.setFrameProcessingMaxHeight(prefHeight);

        // The counts must be loaded before startObjectDetector starts the timer, whose ticks read
        // captureFailureCount.
        captureFailureCount = ScreenUtils.sharedPreferenceIntFetch(activity, captureFailCount, 0);
        captureSuccessCount = ScreenUtils.sharedPreferenceIntFetch(activity, captureSuccCount, 0);

        LogHeader.shared.debug("CardBaseFragment sizeSelector - run: ", LogItem.LogPeriod.onProcess);

        SizeSelector sizeSelector = new SizeSelector() {
            @Override
            public List<Size> select(List<Size> sizes) {
                LogHeader.shared.debug("CardBaseFragment sizeSelector - select source: " + sizes, LogItem.LogPeriod.onProcess);

                ArrayList<Size> selection = new ArrayList<>();
                ArrayList<Size> nativeSizes = new ArrayList<>();

                for (Size size : sizes) {
                    // Height is compared with the preferred width and width with the preferred
                    // height, so only sizes that fit a 1080x1920 portrait frame are kept. If no
                    // size qualifies, the largest of all is taken.
                    if(size.getHeight() <= prefWidth && size.getWidth() <= prefHeight) {
                        LogHeader.shared.debug("CardBaseFragment sizeSelector - capture size: " + size, LogItem.LogPeriod.onProcess);
                        nativeSizes.add(size);
                    }
                }

                // SizeAreaComparator picks the size with the largest area: among 1080x1920 and
                // 720x1280, it picks 1080x1920.
                Size maxSize = Collections.max(nativeSizes.isEmpty() ? sizes : nativeSizes, new SizeAreaComparator());
                selection.add(maxSize);
                // The mask is laid out only once camera sizes are known, because its dimensions
                // come from the camera view. The selector runs on the camera's thread, so the mask's
                // views are laid out on the UI thread.
                activity.runOnUiThread(() -> displayDefaultCardMaskView(cardOrientation, 0));
                // The same selector serves preview and picture sizes and may run more than once,
                // so the flag limits the size log to the first run.
                if(!logController) {
                    if (process != Process.backSide) {
                        LogHeader.shared.info("OCR front side will be captured with sizes: " + maxSize,  LogItem.LogPeriod.preProcess);
                    } else {
                        LogHeader.shared.info("OCR back side will be captured with sizes: " + maxSize,  LogItem.LogPeriod.preProcess);
                    }
                }
                logController = true;

                return selection;
            }
        };

        cameraView.setPreviewStreamSize(sizeSelector);
        cameraView.setPictureSize(sizeSelector);

        // Creates the stream-mode detector and starts the hardware timer, which also sets up face
        // detection, before any frame arrives.
        startObjectDetector();

        cameraView.addFrameProcessor(new FrameProcessor() {
            @WorkerThread
            @Override
            public void process(@NonNull Frame frame) {
                // Drops frames while a previous one is still being analysed or captured, or after
                // the result arrives.
                if (recognitionState != State.idle) {
                    return;
                }
                recognitionState = State.busy;

                // Kept in a field because takePhoto crops and encodes this last frame, and the
                // manual button checks it for null.
                currentFrameAsBitmap = FileUtils.convertFrameToBitmap(frame);

                Size size = frame.getSize();
                LogHeader.shared.debug("frame size is: ", LogItem.LogPeriod.onProcess);
                int format = frame.getFormat();

                int rotation = frame.getRotationToUser();

                InputImage image = null;

                // Byte-array frames need explicit size, rotation and format; Image frames carry
                // their own, so only the rotation is passed.
                if (frame.getDataClass() == byte[].class) {
                    image = InputImage.fromByteArray((byte[])frame.getData(), size.getWidth(), size.getHeight(), rotation, format);

                } else if (frame.getDataClass() == Image.class) {
                    image = InputImage.fromMediaImage((Image)frame.getData(), rotation);

                }
                startDetection(image);

            }
        });
    }

    /**
     * Added to the back stack, so onDestroyView can pop it again by the topmost entry's id.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.cameraContainerLayout, fragment).addToBackStack(null).commit();
    }

    public void startObjectDetector(int detectorMode) {
        ObjectDetectorOptions options = new ObjectDetectorOptions.Builder()
                .setDetectorMode(detectorMode)
                .build();

        // The previous client is closed before it is replaced, so switching to single-image mode
        // does not leave the stream detector open.
        if (objectDetector != null) objectDetector.close();
        objectDetector = ObjectDetection.getClient(options);
    }

    public void startObjectDetector() {
        // Stream mode is the normal start; the timer may later replace it with single-image mode.
        startObjectDetector(ObjectDetectorOptions.STREAM_MODE);
        hardwareSupportCountDown();
    }

    public void startFaceDetector() {
        // Contours are turned off because only the presence of a face is checked. A new client is
        // created on each call.
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .build();

        faceDetector = FaceDetection.getClient(options);
    }

    //Extended protocol functions
    @Override
    public void frontSideImage(String base64ImageString) {
        cardRecognizer.frontSideImage(base64ImageString);
    }

    @Override
    public void backSideImage(String base64ImageString) {
        // Both branches forward the image; only when API calls are disabled does the fragment also
        // dismiss itself.
        if(getCredentials().getApiCallEnabled()) {
            cardRecognizer.backSideImage(base64ImageString);
        } else {
            cardRecognizer.backSideImage(base64ImageString);
            dismiss();
        }

    }

    @Override
    public void cardScanFinished() {
        LogHeader.shared.info("OCR process started", LogItem.LogPeriod.onProcess);
        cardRecognizer.cardScanFinished();
    }

    @Override
    public void onResult(CardOCRMessage info) {
        LogHeader.shared.info("OCR process finished", LogItem.LogPeriod.postProcess);
        LogHeader.shared.info("OCR info fetch successful", LogItem.LogPeriod.postProcess);
        LogHeader.shared.setProcessFailed(false);
        LogHeader.shared.setResult("Success");
        LogHeader.shared.postLog(cardRecognizer.getCredentials().getServerURL(),
                cardRecognizer.getCredentials().getTransactionID(), activity);

        recognitionState = State.result;
        cardRecognizer.onResult(info);

    }

    @Override
    public void onFailure(String errorMessage) {
        LogHeader.shared.info("OCR process finished", LogItem.LogPeriod.postProcess);
        LogHeader.shared.info("OCR info fetch fail", LogItem.LogPeriod.postProcess);
        LogHeader.shared.error(errorMessage, LogItem.LogPeriod.postProcess);
        LogHeader.shared.setProcessFailed(true);
        LogHeader.shared.setResult(errorMessage);
        LogHeader.shared.postLog(cardRecognizer.getCredentials().getServerURL(),
                cardRecognizer.getCredentials().getTransactionID(), activity);
        recognitionState = State.result;
        cardRecognizer.onFailure(errorMessage);

    }

    @Override
    public void onPhotoTaken() {
        cardRecognizer.onPhotoTaken();
    }

    @Override
    public CardRecognizerCredentials getCredentials() {
        return cardRecognizer.getCredentials();
    }

    @Override
    public void didFinishOcrAndDocumentLivenessCheck(OCRAndDocumentLivenessResponse info) {
        LogHeader.shared.info("OCR and Document Liveness check finished", LogItem.LogPeriod.postProcess);
        // Success or failure is taken from info.isFailed(), and its error code becomes the logged
        // result.
        if (info.isFailed()) {
            LogHeader.shared.info("OCR and Document Liveness info fetch failed", LogItem.LogPeriod.postProcess);
            LogHeader.shared.setResult(info.getErrorCode());
            LogHeader.shared.setProcessFailed(true);
        } else {
            LogHeader.shared.info("OCR and Document Liveness info fetch successful", LogItem.LogPeriod.postProcess);
            LogHeader.shared.setResult("Success");
            LogHeader.shared.setProcessFailed(false);
        }
        LogHeader.shared.postLog(cardRecognizer.getCredentials().getServerURL(),
                cardRecognizer.getCredentials().getTransactionID(), activity);

        recognitionState = State.result;
        cardRecognizer.didFinishOcrAndDocumentLivenessCheck(info);
    }

    /**
     * Each release sits in its own try block, so one failure does not skip the rest. For example,
     * faceDetector is still null when face detection was never enabled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FileUtils.deleteUserFolder(activity);

        try {
            objectDetector.close();
        } catch (Exception exception) {
            // unused exception
        }

        try {
            faceDetector.close();
        } catch (Exception exception) {
            // unused exception
        }

        try {
            hardwareSupportTimer.cancel();
        } catch (Exception exception) {
            // unused exception
        }

        try {
            cameraView.close();
        } catch (Exception exception) {
            // unused exception
        }

        // Pops the topmost back-stack entry inclusively, which removes the review fragment added
        // by addFragment.
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(
                        fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception exception) {
            // unused exception
        }

    }

    // setters
    public void setSimilarBoundaryCount(int count) {
        // Writes the static counter, so the reset applies to every instance.
        similarBoundaryCount = count;
    }

    public void setFaceImgStatus(Status status) {
        faceImgStatus = status;
    }

    /**
     * Notifies the listener before the OCR object is built from both Base64 strings in ScanCache;
     * the user folder is deleted after processOCR returns.
     */
    public void processImagesForOCR() {
        LogHeader.shared.info("OCR images will be processed.", LogItem.LogPeriod.preProcess);
        onPhotoTaken();
        new CardRecognizerObject(this, activity, ScanCache.getInstance().frontPath, ScanCache.getInstance().backPath).processOCR();
        FileUtils.deleteUserFolder(activity);
    }

    public boolean checkIfImageIsBlurry(Bitmap inputBitmap) {
        LogHeader.shared.info("Checking whether the image is blurry...", LogItem.LogPeriod.onProcess);
        // Hardware support mode halves the threshold. The Laplacian score below is computed for
        // logging and the debug label, while ImageUtils.isImageBlurry makes the decision.
        float blurThresholdValue = getHardwareSupportStatus() ? getAlternateBlurrinessThreshold() : getBlurrinessThreshold();

        LogHeader.shared.info("Blur threshold is: "+blurThresholdValue, LogItem.LogPeriod.onProcess);
        laplacianBlurry = ImageUtils.calculateImageGradientVariance(inputBitmap);
        LogHeader.shared.info("Laplacian blurriness of the image is: "+laplacianBlurry, LogItem.LogPeriod.onProcess);
        if(ImageUtils.isImageBlurry(inputBitmap, blurThresholdValue)) {
            LogHeader.shared.info("Image is blurry! Object detection will continue", LogItem.LogPeriod.onProcess);
            recognitionState = State.idle;
            return true;
        }

        return false;
    }

    public float getBlurrinessThreshold() {
        // With coefficient 0.2 this gives 450 * 1.2 = 540; a coefficient of 0 leaves 450.
        return (blurThreshold * (getCredentials().getBlurCoefficient() + 1f));
    }

    public float getAlternateBlurrinessThreshold() {
        // The same coefficient of 0.2 gives 0.5 * 450 * 1.2 = 270.
        return (0.5f * blurThreshold * (getCredentials().getBlurCoefficient() + 1f));
    }

    /**
     * Runs when the countdown ends without a capture. Below two failures, one more failure is
     * recorded and persisted. At two, the timer is cancelled. Both branches switch to single-image
     * detection and turn on hardware mode for this session. After two such timeouts, the next
     * session's first tick enables the mode at once.
     */
    public void hardwareSupportChecker() {
        if(captureFailureCount < 2) {
            ++captureFailureCount;
            hardwareStatus = true;
            LogHeader.shared.info("OCR HardwareStatus changed: "+hardwareStatus, LogItem.LogPeriod.onProcess);
            ScreenUtils.sharedPreferenceIntPush(activity, captureFailCount, captureFailureCount);
            startObjectDetector(ObjectDetectorOptions.SINGLE_IMAGE_MODE);
        } else {
            hardwareStatus = true;
            LogHeader.shared.info("OCR HardwareStatus changed: "+hardwareStatus, LogItem.LogPeriod.onProcess);
            LogHeader.shared.info("OCR Hardware support mode is active for device", LogItem.LogPeriod.onProcess);
            startObjectDetector(ObjectDetectorOptions.SINGLE_IMAGE_MODE);
            hardwareSupportTimer.cancel();
        }
    }

    public boolean getHardwareSupportStatus() {
        LogHeader.shared.info("HardwareSupportStatus is: "+hardwareStatus, LogItem.LogPeriod.preProcess);
        return hardwareStatus;
    }

    public void hardwareSupportCountDown() {
        // The timer length comes from credentials in seconds: 10 gives 10000 ms, checked every 500
        // ms.
        hardwareSupportTimerInSeconds = getCredentials().getHardwareSupport();

        int milliseconds = hardwareSupportTimerInSeconds*1000;

        faceDetectionEnabled = getCredentials().getFaceDetection();

        // Face detection is prepared here rather than in startObjectDetector(int), so it exists
        // only after the no-argument start and only for the front side.
        if(process != Process.backSide && faceDetectionEnabled) {
            LogHeader.shared.info("OCR Face Detection is enabled", LogItem.LogPeriod.preProcess);
            faceImgStatus = Status.Started;
            startFaceDetector();
        }

        hardwareSupportTimer = new CountDownTimer(milliseconds, 500) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A failure count of 2 carried over from earlier sessions turns on hardware mode
                // at the first tick, about 500 ms in, instead of waiting for the countdown to end.
                if(captureFailureCount == 2) {
                    hardwareStatus = true;
                    LogHeader.shared.info("OCR HardwareStatus changed: "+hardwareStatus, LogItem.LogPeriod.onProcess);
                    LogHeader.shared.info("OCR Hardware support mode is active for device", LogItem.LogPeriod.onProcess);
                    startObjectDetector(ObjectDetectorOptions.SINGLE_IMAGE_MODE);
                    hardwareSupportTimer.cancel();
                }

            }

            @Override
            public void onFinish() {
                LogHeader.shared.info("Given hardware support countdown timer finished.", LogItem.LogPeriod.postProcess);
                hardwareSupportChecker();
            }
        };

        hardwareSupportTimer.start();
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public CardMaskView getCardMaskView() {
        return cardMaskView;
    }

    public State getRecognitionState() {
        return recognitionState;
    }

    /**
     * Lets callers such as the review fragment reopen or hold the frame gate.
     */
    public void setRecognitionState(State state) {
        recognitionState = state;
    }

    /**
     * Orders sizes by area; the widths and heights are multiplied as longs so large sizes cannot
     * overflow int, and Long.signum reduces the difference to -1, 0 or 1.
     */
    public class SizeAreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }
}
