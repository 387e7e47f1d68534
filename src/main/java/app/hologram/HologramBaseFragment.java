/*
 * Runs a two-clip hologram video capture inside a bottom sheet and sends both clips to a server
 * for a hologram check. A tap on the record button records a 2-second clip at the smallest camera
 * size of at least 1280 by 720. When that clip ends, the camera listener reopens the camera at a
 * size of at least 720 by 480 with the torch on and records a 4-second clip into a second file,
 * while a count-down timer drives the progress bar through ProgressRunnable. After the second
 * clip, both files are posted, and the JSON reply becomes a HologramResponse passed to
 * hologramResult or hologramFail. Those two log the outcome and forward it to the HologramStages
 * listener taken from the fragment arguments, with isFirstVideo telling the two clips apart.
 */
package app.hologram;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;

import io.talviren.android.commons.interfaces.HttpResponseListener;
import io.talviren.android.commons.logger.LogHeader;
import io.talviren.android.commons.logger.LogItem;
import io.talviren.android.commons.model.TalvirenSettingsProvider;
import io.talviren.android.commons.service.HttpService;
import io.talviren.android.ocr.CardRecognizerCredentials;
import io.talviren.android.ocr.ParamsKeyEnum;
import io.talviren.android.ocr.R;
import io.talviren.android.ocr.activities.CardMaskView;
import io.talviren.android.ocr.activities.HologramStages;
import io.talviren.android.ocr.activities.MaskView;
import io.talviren.android.ocr.activities.PlaceholderTemplate;
import io.talviren.android.ocr.model.HologramResponse;
import io.talviren.android.ocr.utils.FileUtils;
import io.talviren.android.ocr.utils.FragmentUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements HologramStages for its own code: each stage call is logged and then forwarded to the
 * listener read from the arguments. It is abstract, so only a subclass can be created.
 */
public abstract class HologramBaseFragment extends BottomSheetDialogFragment implements HologramStages {

    /**
     * Argument keys read in onCreate, one for the HologramStages listener as a Parcelable and one
     * for the card orientation as a boolean.
     */
    private static final String ARG_LISTENER = "listener";
    private static final String ARG_ORIENTATION = "cardOrientation";

    /**
     * Minimum height and width the first clip's video size must meet; see sizeSelection.
     */
    private final int ocrPrefHeight = 1280;
    private final int ocrPrefWidth = 720;

    /**
     * Minimum height and width for the second, torch-lit clip.
     */
    private final int holoPrefHeight = 720;
    private final int holoPrefWidth = 480;

    private CardMaskView cardMaskView;

    private MaskView maskView;

    /**
     * Overwritten from the credentials each time the mask is drawn, then read by
     * setCardMaskViewImage.
     */
    private PlaceholderTemplate placeholderTemplate = PlaceholderTemplate.defaultStyle;

    /**
     * Target files for the first and second clips, created in onViewCreated before any recording
     * and posted together by sendHologram.
     */
    private File firstVideoFile;

    private File secondVideoFile;

    /**
     * Read from the credentials in onCreateView and used both for the request URL and for postLog.
     */
    private String serverURL;

    private String transactionId;

    private CameraView cameraView;

    private CameraListener cameraListener;

    private TextView informationTitle;
    
    private TextView hologramRecordDurationText;

    private TextView waitingText;

    /**
     * Package-private so that ProgressRunnable and ProgressUpdateListener can show, hide and
     * update them.
     */
    LinearProgressIndicator hologramRecordDuration;

    Button hologramRecordButton;

    /**
     * Static, so it is shared by every instance; onCreate sets it from the arguments, and each
     * size selection redraws the mask from it.
     */
    private static Boolean cardOrientation;

    /**
     * Phase lengths in milliseconds on the progress timeline; they decide only which phase the
     * timer logs, not when the torch goes on.
     */
    private final float noFlashDuration = 2000;

    private final float flashDuration = 4000;

    private final float transitionDuration = 3000;

    /**
     * The timer runs 9000 ms with a tick every 90 ms, so about 100 ticks, each adding one to the
     * progress.
     */
    private final int videoDuration = 9000;

    private final int videoInterval = 90;

    private final float noFlashToVideoRatio = noFlashDuration / videoDuration;

    private final float flashToVideoRatio = flashDuration / videoDuration;

    private final float transitionToVideoRatio = transitionDuration / videoDuration;

    /**
     * 2000 / 9000 * (9000 / 90) = 22.2, the progress value where the no-flash phase ends.
     */
    private final float noFlashTotal = noFlashToVideoRatio * ((float) videoDuration / videoInterval);

    /**
     * 4000 / 9000 * 100 = 44.4; progress values from here on log the flash phase.
     */
    private final float flashTotal = flashToVideoRatio * ((float) videoDuration / videoInterval);

    private final float transitionTotal = transitionToVideoRatio * ((float) videoDuration / videoInterval);

    private static final String TAG = "HologramBaseFragment";

    private Handler handler;

    private HologramStages hologramStages;

    private Activity activity;

    /**
     * True until the first clip ends; it picks the branch in onVideoRecordingEnd and decides
     * whether a recording start launches the timer.
     */
    private Boolean isFirstVideo = true;

    private int backgroundOpacity;

    private int colorBackground;

    public HologramBaseFragment(){
    }

    /**
     * Animates the progress bar during recording. It aborts with a log if onAttach found no
     * Activity, since every tick goes through activity.
     */
    private void startCountDownTimer() {
        if (activity == null) {
            LogHeader.shared.info("Could not find activity. Process aborted.", LogItem.LogPeriod.postProcess);
            return;
        }

        // CountDownTimer(9000, 90) calls onTick about every 90 ms and onFinish after 9000 ms.
        new CountDownTimer(videoDuration, videoInterval) {
            // Starts at 4 and rises by one per tick, so the bar opens slightly filled; setProgress
            // caps values of 100 or more at 100.
            float progress = 4;

            @Override
            public void onTick(long millisUntilFinished) {
                hologramRecordDurationText.setText(TalvirenSettingsProvider.localizedString("udentifyocr_hologram_recording",activity.getResources().getString(R.string.udentifyocr_hologram_recording)));
                activity.runOnUiThread(() -> {
                    // Each tick animates the bar from its current value to progress over 20 ms.
                    setProgress((int) progress, 20);
                    // noFlashTotal and flashTotal are 2000/9000 and 4000/9000 written as percents.
                    if (progress <= noFlashTotal) {
                        // Progress values 4 to 22 log the no-flash phase, 23 to 44 log the
                        // transition, and 45 onward log the flash phase.
                        LogHeader.shared.info("Hologram video started. Flash status: off", LogItem.LogPeriod.postProcess);
                    } else {
                        if (progress > noFlashTotal && progress < flashTotal) {
                            LogHeader.shared.info("Hologram video is being recorded. Transition phase...", LogItem.LogPeriod.postProcess);
                        } else if (progress >= flashTotal) {
                            LogHeader.shared.info("Hologram video is being recorded. Flash status: on", LogItem.LogPeriod.postProcess);
                        }
                    }
                    // Logs a percentage only when the whole part is a multiple of 13, for example
                    // 13, 26 and 39.
                    if ((int) progress % 13 == 0) {
                        LogHeader.shared.info("Video is being recorded. Process: " + (int) progress + "%", LogItem.LogPeriod.onProcess);
                    }
                });
                progress += 1;
            }

            @Override
            public void onFinish() {
                // Ends by animating the bar to 100 over 10 ms.
                activity.runOnUiThread(() -> setProgress(100, 10));
            }
        }.start();
    }

    /**
     * Posts both clips with the transaction id to serverURL + "/ocr/checkHologram". Every outcome
     * ends in hologramResult or hologramFail.
     */
    private void sendHologram(File video1, File video2) throws IOException {
        HttpService httpService = new HttpService();
        // The request carries the transaction id and both files; its outcome comes back through
        // successResponse or errorResponse.
        httpService.postMultiRequestAsync(this.transactionId, video1, video2,this.serverURL + "/ocr/checkHologram", new HttpResponseListener() {
            @Override
            public void successResponse(Response response) {
                try {
                    // The body is read into a string once, and then it and the response are
                    // closed, so all parsing below works from this copy.
                    String responseBody = response.body().string();
                    int responseCode = response.code();
                    HologramResponse hologramResponse = new HologramResponse();

                    LogHeader.shared.info("Code: " + responseCode, LogItem.LogPeriod.postProcess);
                    LogHeader.shared.debug("ResponseBody: " + responseBody, LogItem.LogPeriod.postProcess);

                    response.body().close();
                    response.close();

                    JSONObject jsonObject;
                    try {
                        // A reply that is not a JSON object throws here and, rewrapped, lands in
                        // the outer catch with the generic parse message.
                        jsonObject = new JSONObject(responseBody);
                    } catch (Exception e) {
                        throw new Exception(e);
                    }

                    JSONObject responseObject;
                    try {
                        // The reply needs an object under "response" that holds an object under
                        // "data". A missing key or a value that is not an object throws and ends
                        // in the outer catch.
                        responseObject = (JSONObject) jsonObject.get("response");
                        if (responseObject == null) {
                            LogHeader.shared.error("Error occurred while parsing server response. Response is empty!", LogItem.LogPeriod.postProcess);
                            HologramResponse hologramFailResponse = new HologramResponse();
                            hologramFailResponse.setMessage("Error occurred while parsing server response. Response is empty!");
                            hologramFail(hologramFailResponse);
                            return;
                        }
                    } catch (Exception e) {
                        throw new Exception(e);
                    }

                    JSONObject responseData;
                    try {
                        responseData = (JSONObject) responseObject.get("data");
                        if (responseData == null) {
                            LogHeader.shared.error("Error occurred while parsing server response. Response is empty!", LogItem.LogPeriod.postProcess);
                            HologramResponse hologramFailResponse = new HologramResponse();
                            hologramFailResponse.setMessage("Error occurred while parsing server response. Response is empty!");
                            hologramFail(hologramFailResponse);
                            return;
                        }
                    } catch (Exception e) {
                        throw new Exception(e);
                    }
                    LogHeader.shared.info("Data: " + responseData,LogItem.LogPeriod.postProcess);

                    // The message is read from the top level, beside "response", not from inside
                    // it.
                    String message = jsonObject.getString("message");

                    // A 200 with any message other than MSG_OCR_HOLOGRAM_EXIST, and any status
                    // other than 200, 400 and 401, fails with the top-level message.
                    if (responseCode == 200) {
                        if (message.equals("MSG_OCR_HOLOGRAM_EXIST")) {
                            hologramResponse.setMessage(message);
                            // Keys "101", "102" and "90" and the two ParamsKeyEnum ids fill the
                            // face image, the document id and the check flags. Any missing key
                            // throws, and the outer catch turns the reply into a generic failure.
                            hologramResponse.setHologramFace(FileUtils.convertBase64ToBitmap(responseData.getString("101")));
                            hologramResponse.setHologramDocumentId(responseData.getString("102"));
                            hologramResponse.setOcrHologramCheck(responseData.getBoolean("90"));
                            hologramResponse.setOcrHoloIdMatch(responseData.getBoolean(String.valueOf(ParamsKeyEnum.DO_OCR_HOLO_IDS_MATCH.getId())));
                            hologramResponse.setOcrHoloFaceMatch(responseData.getBoolean(String.valueOf(ParamsKeyEnum.DO_OCR_HOLO_FACE_MATCH.getId())));

                            hologramResult(hologramResponse);
                        } else {
                            hologramResponse.setMessage(message);
                            hologramFail(hologramResponse);
                        }
                    } else if (responseCode == 400) {
                        // A 400 always fails. Its fields are filled only for
                        // MSG_OCR_HOLOGRAM_NOT_EXIST, and the message then comes from the ERR_OCCURED key.
                        if (message.equals("MSG_OCR_HOLOGRAM_NOT_EXIST")) {
                            // Here the message is taken from the data object, and the face-match
                            // flag is left unset.
                            hologramResponse.setMessage(responseData.getString(String.valueOf(ParamsKeyEnum.ERR_OCCURED.getId())));
                            hologramResponse.setHologramFace(FileUtils.convertBase64ToBitmap(responseData.getString("101")));
                            hologramResponse.setHologramDocumentId(responseData.getString("102"));
                            hologramResponse.setOcrHologramCheck(responseData.getBoolean("90"));
                            hologramResponse.setOcrHoloIdMatch(responseData.getBoolean(String.valueOf(ParamsKeyEnum.DO_OCR_HOLO_IDS_MATCH.getId())));
                        }
                        hologramFail(hologramResponse);

                    } else if (responseCode == 401) {
                        // A 401 fills every field from data just as a 200 success does, but still
                        // ends in hologramFail.
                        hologramResponse.setMessage(message);
                        hologramResponse.setHologramFace(FileUtils.convertBase64ToBitmap(responseData.getString("101")));
                        hologramResponse.setHologramDocumentId(responseData.getString("102"));
                        hologramResponse.setOcrHologramCheck(responseData.getBoolean("90"));
                        hologramResponse.setOcrHoloIdMatch(responseData.getBoolean(String.valueOf(ParamsKeyEnum.DO_OCR_HOLO_IDS_MATCH.getId())));
                        hologramResponse.setOcrHoloFaceMatch(responseData.getBoolean(String.valueOf(ParamsKeyEnum.DO_OCR_HOLO_FACE_MATCH.getId())));

                        hologramFail(hologramResponse);
                    } else {
                        hologramResponse.setMessage(message);
                        hologramFail(hologramResponse);
                    }
                } catch (Exception e) {
                    // Any exception in the try above ends here as a single failure with a fixed
                    // message. This includes missing keys, bad casts and the rewrapped JSON
                    // errors.
                    LogHeader.shared.info("Error occurred while parsing server response", LogItem.LogPeriod.postProcess);
                    LogHeader.shared.error(e.toString(), LogItem.LogPeriod.postProcess);
                    HologramResponse hologramFailResponse = new HologramResponse();
                    hologramFailResponse.setMessage("Error occurred while parsing server response");
                    hologramFail(hologramFailResponse);
                }
            }

            @Override
            public void errorResponse(Throwable t) {
                // Network failures reach this callback and are reported with a fixed connection
                // message.
                LogHeader.shared.info("Error occurred while connecting to server", LogItem.LogPeriod.postProcess);
                LogHeader.shared.error(t.toString(), LogItem.LogPeriod.postProcess);
                HologramResponse hologramFailResponse = new HologramResponse();
                hologramFailResponse.setMessage("Error occurred while connecting to server");
                hologramFail(hologramFailResponse);
            }
        });
    }

    /**
     * Picks the smallest size by area that meets both minimums, else the largest.
     */
    private SizeSelector sizeSelection(int prefHeight, int prefWidth){
        // The camera calls this with its supported sizes, and it returns a one-element list.
        // Example with minimums 1280 by 720: from 1920x1080, 1280x720 and 640x480, the first two
        // qualify and 1280x720 wins by smaller area; from only 800x600 and 640x480, 800x600 is
        // taken as the largest.
        return new SizeSelector() {
            @NonNull
            @Override
            public List<Size> select(@NonNull List<Size> source) {
                LogHeader.shared.debug("HologramBaseFragment sizeSelector - select source: " + source,LogItem.LogPeriod.onProcess);
                // Only the chosen size goes back to the camera. An empty source list makes
                // Collections.max throw NoSuchElementException.
                List<Size> selection = new ArrayList<>();
                List<Size> bigEnough = new ArrayList<>();
                for (Size size : source) {
                    // Both height and width must reach their minimum; a size that meets only one
                    // of them is left out.
                    if (size.getHeight() >= prefHeight && size.getWidth() >= prefWidth) {
                        LogHeader.shared.debug("HologramBaseFragment sizeSelector - capture size: " + size,LogItem.LogPeriod.onProcess);
                        bigEnough.add(size);
                    }
                }
                // If no source size meets both minimums, the largest source size is taken.
                selection.add(bigEnough.isEmpty() ? Collections.max(source, new SizeAreaComparator())
                        : Collections.min(bigEnough, new SizeAreaComparator()));
                // Every selection also redraws the card mask from the static cardOrientation, on
                // the UI thread, since the selector runs on the camera's thread.
                getActivity().runOnUiThread(() -> displayDefaultCardMaskView(cardOrientation,0));
                return selection;
            }
        };
    }

    /**
     * Sizes and places the card outline and the darkening mask for the given orientation. The
     * outline uses rotationDefault as its rotation whenever the orientation is false.
     */
    private void displayDefaultCardMaskView(boolean cardOrientation, int rotationDefault) {
        // Dimensions come from the camera view; calculateDimensions also scales the outline view
        // by 1.10 for the true orientation.
        int[] dimensions = calculateDimensions(cardOrientation);
        int horizontalOffset = getResources().getDimensionPixelSize(R.dimen.talviren_ocr_mask_horizontal_offset);
        Rect bounds = FragmentUtils.createRect(dimensions, horizontalOffset);

        placeholderTemplate = getCredentials().getPlaceholderTemplate();
        // Negative insets grow the rectangle. With true orientation and the default template,
        // inset(-35, -19) widens it by 70 px and makes it 38 px taller.
        int maskHorizontalOffset = cardOrientation ? -35 : -22;
        int maskVerticalOffset = cardOrientation ? -19 : -8;

        // The country-specific template uses its own offsets, for example -30 and -20 for the true
        // orientation.
        if (placeholderTemplate == PlaceholderTemplate.countrySpecificStyle) {
            maskHorizontalOffset = cardOrientation ? -30 : -24;
            maskVerticalOffset = cardOrientation ? -20 : -4;
        }

        bounds.inset(maskHorizontalOffset, maskVerticalOffset);

        maskView.setCardRect(bounds);
        maskView.setStrokeColor(getResources().getColor(R.color.talviren_ocr_mask_border_stroke_color));
        maskView.setStrokeWidth(getResources().getDimension(R.dimen.talviren_ocr_mask_border_stroke_width));

        int maskCardColor = getResources().getColor(R.color.talviren_ocr_mask_card_color);
        // The overlay is drawn only when the configured card color is not fully transparent.
        maskView.setDrawOverlay(maskCardColor != Color.TRANSPARENT);

        // The caller runs this on the UI thread; the image changes are posted to it as well.
        getActivity().runOnUiThread(() -> {
            setCardMaskViewImage();
            // The true orientation turns the outline by 90 degrees; otherwise it takes
            // rotationDefault, which the size selector passes as 0.
            cardMaskView.setRotation(cardOrientation ? 90 : rotationDefault);
            cardMaskView.setVisibility(View.VISIBLE);
            cardMaskView.setDefaultPosition(true);
            // The outline view gets the same enlarged rectangle as the mask, so the two line up.
            cardMaskView.setRect(bounds);
            cardMaskView.invalidate();
        });
    }

    /**
     * Scales the outline view before measuring: 1.10 in both axes for the true orientation, 1.0
     * otherwise.
     */
    private int[] calculateDimensions(boolean orientation){
        cardMaskView.setScaleX(orientation ? 1.10f : 1.0f);
        cardMaskView.setScaleY(orientation ? 1.10f : 1.0f);
        return FragmentUtils.calculateDimensions(cameraView, orientation);
    }

    private void setCardMaskViewImage() {
        // Stays transparent for any template other than the two handled here.
        int resourceId = android.R.color.transparent;
        if (placeholderTemplate == PlaceholderTemplate.defaultStyle) {
            resourceId = R.drawable.ic_id_cardh;
        } else if (placeholderTemplate == PlaceholderTemplate.countrySpecificStyle) {
            String countryCode = getCredentials().getCountryCode();
            // Only "TUR" has its own front image; every other code falls back to the default card
            // image. A null code makes the string switch throw NullPointerException.
            switch (countryCode) {
                case "TUR":
                    resourceId = R.drawable.tur_card_mask_front;
                    break;
                default:
                    resourceId = R.drawable.ic_id_cardh;
                    break;
            }
        }
        cardMaskView.setImageResource(resourceId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the listener and orientation only when arguments exist. Every forwarded stage call
        // and getCredentials go through hologramStages, so they depend on this.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hologramStages = getArguments().getParcelable(ARG_LISTENER);
            cardOrientation = getArguments().getBoolean(ARG_ORIENTATION);

            // Keeps an existing HOLOGRAM logger with its entries and replaces a missing logger, or
            // one for any other module, with a new one.
            if (LogHeader.shared == null || LogHeader.shared.getModule() != LogHeader.Module.HOLOGRAM) {
                LogHeader.shared = new LogHeader(LogHeader.Module.HOLOGRAM);
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and reads the server URL and transaction id. It relies on activity from
        // onAttach for text and on hologramStages from onCreate for credentials, and the fragment
        // lifecycle runs both of those earlier.
        View view = inflater.inflate(R.layout.fragment_hologram_video_camera, container, false);

        cameraView = view.findViewById(R.id.camera);

        informationTitle = view.findViewById(R.id.hologram_information_title);
        informationTitle.setText(TalvirenSettingsProvider.localizedString("udentifyocr_scan_hologram",activity.getResources().getString(R.string.udentifyocr_scan_hologram)));

        hologramRecordDurationText = view.findViewById(R.id.hologram_progress_bar_text);

        hologramRecordDuration = view.findViewById(R.id.hologram_progress_bar);

        hologramRecordButton = view.findViewById(R.id.hologram_record_button);
        hologramRecordButton.setEnabled(true);
        hologramRecordButton.setText(TalvirenSettingsProvider.localizedString("talviren_hologram_status_view_title_default",activity.getResources().getString(R.string.talviren_hologram_status_view_title_default)));

        cardMaskView = view.findViewById(R.id.card_mask_view);
        maskView = view.findViewById(R.id.mask_view);

        this.serverURL = getCredentials().getServerURL();
        this.transactionId = getCredentials().getTransactionID();

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the context only if it is an Activity; otherwise activity is null, and
        // startCountDownTimer aborts.
        activity = context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Builds two selectors, at least 1280x720 for the first clip and at least 720x480 for the
        // second. The logs print the selector objects, not chosen sizes, because the camera runs
        // the selection later.
        SizeSelector firstRecordSize = sizeSelection(ocrPrefHeight, ocrPrefWidth);
        LogHeader.shared.debug("HologramBaseFragment Hologram first video selected sizes: " + firstRecordSize,LogItem.LogPeriod.postProcess);
        SizeSelector secondRecordSize = sizeSelection(holoPrefHeight, holoPrefWidth);
        LogHeader.shared.debug("HologramBaseFragment Hologram second video selected sizes: " + secondRecordSize,LogItem.LogPeriod.postProcess);

        cameraView.setMode(Mode.VIDEO);
        // Binding to the view lifecycle makes the camera open and close along with the fragment's
        // view.
        cameraView.setLifecycleOwner(getViewLifecycleOwner());
        cameraView.setVideoCodec(VideoCodec.DEVICE_DEFAULT);
        cameraView.setVideoSize(firstRecordSize);
        // Sets the bit rate to the value the view already reports.
        cameraView.setVideoBitRate(cameraView.getVideoBitRate());
        LogHeader.shared.info("Hologram video bit rate is: " + cameraView.getVideoBitRate(),LogItem.LogPeriod.onProcess);
        // Both files are prepared now, so onVideoRecordingEnd can start the second clip without
        // further setup.
        firstVideoFile = FileUtils.saveVideo(getContext(),"holo_video","holo_video_user");

        secondVideoFile = FileUtils.saveVideo(getContext(),"holo_video","holo_video_user2");

        LogHeader.shared.info("Hologram video will be recorded for 9 seconds",LogItem.LogPeriod.preProcess);

        cameraListener = new CameraListener() {

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
                // A failed video or a camera that can't go on detaches this listener, logs and fails
                // the check. Other errors go to super alone.
                if (exception.getReason() == CameraException.REASON_VIDEO_FAILED || exception.isUnrecoverable()) {
                    // Once the listener is removed, later callbacks, including the end of a
                    // recording, no longer drive the sequence.
                    cameraView.removeCameraListener(this);
                    Log.e(TAG, "Camera failed with an exception" + exception);
                    LogHeader.shared.info("Camera failed with an exception",LogItem.LogPeriod.postProcess);
                    LogHeader.shared.error(exception,LogItem.LogPeriod.postProcess);
                    HologramResponse hologramFailResponse = new HologramResponse();
                    hologramFailResponse.setMessage("Camera failed with an exception");
                    hologramFail(hologramFailResponse);
                }
            }

            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();
                // Runs for both clips, so the listener receives hologramStarted twice per capture.
                hologramStarted();
                hologramRecordButton.setVisibility(View.INVISIBLE);
                hologramRecordDurationText.setVisibility(View.VISIBLE);

                // Only the first recording starts the timer, because isFirstVideo is already false
                // when the second one starts.
                if (isFirstVideo) {
                    startCountDownTimer();
                }
            }

            @Override
            public void onVideoRecordingEnd() {
                super.onVideoRecordingEnd();

                LogHeader.shared.info("Hologram video capture is completed",LogItem.LogPeriod.postProcess);

                if (isFirstVideo) {
                    // First clip done: the camera is closed, switched to the second size and
                    // reopened, then records 4000 ms with the torch into the second file. The
                    // listener is taken off while the camera reopens and added back afterwards.
                    cameraView.close();
                    cameraView.removeCameraListener(cameraListener);
                    cameraView.setVideoSize(secondRecordSize);
                    cameraView.open();
                    cameraView.addCameraListener(cameraListener);
                    cameraView.setVideoMaxDuration(4000);
                    cameraView.setFlash(Flash.TORCH);

                    cameraView.takeVideo(secondVideoFile, 4000);

                    isFirstVideo = false;
                } else {
                    // Second clip done: the torch goes off, the camera is closed and destroyed and
                    // the bar goes to 100. After a 500 ms pause on this thread, the upload starts.
                    cameraView.setFlash(Flash.OFF);
                    cameraView.close();
                    cameraView.removeCameraListener(this);
                    cameraView.destroy();
                    try {
                        setProgress(100,10);
                        // An IOException is reported as a failure before the pop and
                        // hologramFinished. An InterruptedException is rethrown and skips both.
                        Thread.sleep(500);
                        LogHeader.shared.info("Hologram inspection process started", LogItem.LogPeriod.onProcess);
                        sendHologram(firstVideoFile, secondVideoFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        HologramResponse hologramFailResponse = new HologramResponse();
                        hologramFailResponse.setMessage("Error occurred while connecting to server");
                        hologramFail(hologramFailResponse);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    // Pops the back stack and reports hologramFinished right after the upload has
                    // been started.
                    requireActivity().getSupportFragmentManager().popBackStack();
                    hologramFinished();
                }
            }
        };
        cameraView.addCameraListener(cameraListener);
        // Each tap records the first clip for 2000 ms; the rest of the sequence follows from the
        // listener callbacks.
        hologramRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraView.setVideoMaxDuration(2000);
                cameraView.takeVideo(firstVideoFile, 2000);
            }
        });
    }

    public void animateProcess(int duration,int from,int to,boolean isCompleted){
        // Posts a ProgressRunnable that animates the bar from from to to over duration
        // milliseconds.
        activity.runOnUiThread(new ProgressRunnable(this,from,to,duration));
    }

    /**
     * Animates the bar to next over duration milliseconds on the UI thread. Zero first hides the
     * bar and shows the button, and values of 100 or more animate to 100, so a tick value of 101
     * shows as 100.
     */
    public void setProgress(int next, int duration){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(next == 0){
                    hologramRecordDuration.setVisibility(View.INVISIBLE);
                    hologramRecordButton.setVisibility(View.VISIBLE);
                    animateProcess(duration, hologramRecordDuration.getProgress(), next, false);

                } else {

                    if (next < 100) {
                        animateProcess(duration, hologramRecordDuration.getProgress(), next, false);
                    } else {
                        animateProcess(duration, hologramRecordDuration.getProgress(), 100, true);
                    }
                }
            }
        });
    }

    @Override
    public void hologramStarted() {
        // Each stage method logs with the transaction id and then forwards to the listener from
        // the arguments.
        LogHeader.shared.info("Hologram started for TXID: " + transactionId,LogItem.LogPeriod.onProcess);
        hologramStages.hologramStarted();
    }

    @Override
    public void hologramFinished() {
        LogHeader.shared.info("Hologram finished for TXID: " + transactionId,LogItem.LogPeriod.postProcess);
        hologramStages.hologramFinished();
    }

    @Override
    public void hologramResult(HologramResponse hologramResponse) {
        LogHeader.shared.info("HOLOGRAM process finished",LogItem.LogPeriod.postProcess);
        LogHeader.shared.info("HOLOGRAM detect successful",LogItem.LogPeriod.postProcess);
        LogHeader.shared.info(hologramResponse.toString(),LogItem.LogPeriod.postProcess);
        // Marks the shared log as a success and posts it to the server before the listener
        // receives the result.
        LogHeader.shared.setProcessFailed(false);
        LogHeader.shared.setResult("Success");
        LogHeader.shared.postLog(this.serverURL, this.transactionId, activity);
        hologramStages.hologramResult(hologramResponse);
    }

    @Override
    public void hologramFail(HologramResponse hologramFailResponse) {
        LogHeader.shared.info("HOLOGRAM process finished",LogItem.LogPeriod.postProcess);
        LogHeader.shared.info("HOLOGRAM detect fail",LogItem.LogPeriod.postProcess);
        LogHeader.shared.info(hologramFailResponse.toString(),LogItem.LogPeriod.postProcess);
        // Marks the shared log as failed, with the failure message as its result, posts it and
        // then forwards the response.
        LogHeader.shared.setProcessFailed(true);
        LogHeader.shared.setResult(hologramFailResponse.getMessage());
        LogHeader.shared.postLog(this.serverURL, this.transactionId, activity);
        hologramStages.hologramFail(hologramFailResponse);
    }

    @Override
    public CardRecognizerCredentials getCredentials() {
        // Credentials come from the listener, so they are available only after onCreate has read
        // it.
        return hologramStages.getCredentials();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Orders sizes by pixel area, so 1280x720 (921600) comes before 1920x1080 (2073600).
     */
    public class SizeAreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size first, Size second) {
            // The products are computed as long so large areas cannot overflow int, and signum
            // turns the difference into -1, 0 or 1.
            return Long.signum((long) first.getWidth() * first.getHeight() - (long) second.getWidth() * second.getHeight());
        }
    }


}
