/*
 * Shows a bottom-sheet review of one captured card side, lets the user accept or retake it, and
 * passes every recognizer callback it receives on to the listener given in its arguments. onAttach
 * keeps the host activity, and onCreate reads the listener, the side and the cached image paths
 * and makes sure the shared log header belongs to the OCR module. onCreateView builds the
 * localized buttons and labels, and onViewCreated loads the cached bitmap for the side and
 * registers back handling. Accepting goes through ConfirmClickListener, which reads the public
 * fields directly and may call processImages to run recognition on both stored paths.
 */
package io.talviren.android.ocr.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import io.talviren.android.commons.logger.LogHeader;
import io.talviren.android.commons.logger.LogItem;
import io.talviren.android.commons.model.TalvirenSettingsProvider;
import io.talviren.android.ocr.CardRecognizerCredentials;
import io.talviren.android.ocr.R;
import io.talviren.android.ocr.model.CardOCRMessage;
import io.talviren.android.ocr.model.OCRAndDocumentLivenessResponse;
import io.talviren.android.ocr.utils.FileUtils;

import app.hologram.ContextHolder;
import app.hologram.ScanCache;

public abstract class BaseCardFragment extends BottomSheetDialogFragment implements CardRecognizer {
    /**
     * Receives every CardRecognizer call made on this fragment; back handling casts it to
     * CardBaseFragment, so there it must be of that type.
     */
    public CardRecognizer listener;

    /**
     * Starts as frontSide and is replaced in onCreate by the "imgProcess" argument.
     */
    public Process process = Process.frontSide;
    public String frontSidePath;
    public String backSidePath;
    public ImageView resultImage;
    public Button useButton;
    public Button retakeButton;
    public TextView titleLabel;
    public TextView instructionLabel;
    /**
     * Set true in onCreateView when the credentials' document type is OCR_PASSPORT_UPLOAD; it lets
     * the front side alone start processing.
     */
    public Boolean passportUpload = false;
    /**
     * Set in onAttach, and null when the context is not a FragmentActivity.
     */
    public FragmentActivity activity;
    public ContextHolder resourceHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, listener, the paths and resourceHelper stay null, yet onCreateView
        // dereferences resourceHelper and getCredentials goes through listener.
        if (getArguments() != null) {
            listener = getArguments().getParcelable("listener");
            process = (Process)getArguments().getSerializable("imgProcess");

            frontSidePath = ScanCache.getInstance().frontPath;
            backSidePath = ScanCache.getInstance().backPath;
            // activity is already set here, because onAttach runs before onCreate.
            resourceHelper = new ContextHolder(activity);

            LogHeader header = LogHeader.shared;

            // The shared header is replaced when it is absent or belongs to another module, so
            // entries such as the one in processImages are logged under OCR.
            if(header == null || header.getModule() != LogHeader.Module.OCR) {
                LogHeader.shared = new LogHeader(LogHeader.Module.OCR);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.id_card_image_layout, container, false);

        // getCredentials delegates to listener, so the document type comes from the host.
        if(getCredentials().getDocType() == DocumentType.OCR_PASSPORT_UPLOAD){
            this.passportUpload = true;
        }

        final RelativeLayout progressBarContainer = v.findViewById(R.id.image_progress_bar_layout);
        final LinearProgressIndicator progressBar = v.findViewById(R.id.image_progress_bar);
        final TextView progressText = v.findViewById(R.id.image_progress_bar_text);

        // Each text is looked up by key in TalvirenSettingsProvider, with the bundled string
        // resource passed alongside it.
        progressText.setText(TalvirenSettingsProvider.localizedString("udentifyocr_footer_button_text_scanning",
                resourceHelper.context.getResources().getString(R.string.udentifyocr_footer_button_text_scanning)));

        final TextView infoTitle = v.findViewById(R.id.ocrInformationTitlePreview);

        resultImage = v.findViewById(R.id.img_result);
        useButton = v.findViewById(R.id.talviren_ocr_button_use);

        useButton.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_button_use_title",
                resourceHelper.context.getResources().getString(R.string.talviren_ocr_button_use_title)));

        retakeButton = v.findViewById(R.id.talviren_ocr_button_retake);

        retakeButton.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_button_retake_title",
                resourceHelper.context.getResources().getString(R.string.talviren_ocr_button_retake_title)));

        // Retake behaves like a back press, which runs the callback registered in onViewCreated.
        retakeButton.setOnClickListener(v1 -> {
            this.activity.onBackPressed();
        });
        titleLabel = v.findViewById(R.id.review_title_label);

        titleLabel.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_review_title_front_side",
                resourceHelper.context.getResources().getString(R.string.talviren_ocr_review_title_front_side)));

        instructionLabel = v.findViewById(R.id.review_instruction_label);

        instructionLabel.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_review_instruction_text_front_side",
                resourceHelper.context.getResources().getString(R.string.talviren_ocr_review_instruction_text_front_side)));

        // The listener reads process, the paths and passportUpload from this fragment at click
        // time, so it sees passportUpload as set above.
        ConfirmClickListener confirmClickListener = new ConfirmClickListener(this);
        useButton.setOnClickListener(confirmClickListener);

        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if(context instanceof FragmentActivity){
            this.activity = (FragmentActivity)context;
        } else {
            this.activity = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bitmap photo=null;

        // A process other than the two sides leaves photo null, and the image view is then
        // cleared.
        if (process == Process.frontSide) {
            photo = ScanCache.getInstance().frontBitmap;
        }
        else if (process == Process.backSide) {
            // The labels set in onCreateView default to the front side and are overwritten here
            // for the back side.
            titleLabel.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_review_title_back_side",
                    resourceHelper.context.getResources().getString(R.string.talviren_ocr_review_title_back_side)));
            instructionLabel.setText(TalvirenSettingsProvider.localizedString("talviren_ocr_review_instruction_text_back_side",
                    resourceHelper.context.getResources().getString(R.string.talviren_ocr_review_instruction_text_back_side)));
            photo = ScanCache.getInstance().backBitmap;
        }
        resultImage.setImageBitmap(photo);
        // Resets the scanning fragment to scan the same side again. For the front side the face
        // status becomes Started and the face detector restarts. For the back side the face status
        // becomes Detected and the face detector is not restarted. Both reset the similar-boundary
        // count to 0, show the mask, return to idle and restore the side, then pop the support
        // back stack to leave the review.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                if(process == Process.frontSide ) {
                    ((CardBaseFragment) listener).startObjectDetector();
                    ((CardBaseFragment) listener).setFaceImgStatus(Status.Started);
                    ((CardBaseFragment) listener).startFaceDetector();
                    ((CardBaseFragment) listener).setSimilarBoundaryCount(0);
                    ((CardBaseFragment) listener).getCardMaskView().setVisibility(View.VISIBLE);
                    ((CardBaseFragment) listener).setRecognitionState(State.idle);
                    ((CardBaseFragment) listener).setProcess(Process.frontSide);
                } else if (process == Process.backSide) {
                    ((CardBaseFragment) listener).startObjectDetector();
                    ((CardBaseFragment) listener).setFaceImgStatus(Status.Detected);
                    ((CardBaseFragment) listener).setSimilarBoundaryCount(0);
                    ((CardBaseFragment) listener).getCardMaskView().setVisibility(View.VISIBLE);
                    ((CardBaseFragment) listener).setRecognitionState(State.idle);
                    ((CardBaseFragment) listener).setProcess(Process.backSide);
                }
                activity.getSupportFragmentManager().popBackStack();
            }
        };
        // Registering with this fragment as lifecycle owner keeps the callback active only while
        // the fragment is started, and removes it when the fragment is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Signals onPhotoTaken, then runs OCR on both paths with this fragment as recognizer, so
     * results return through the overrides below to listener. The user folder is deleted once
     * processOCR returns.
     */
    public void processImages() {

        LogHeader.shared.info("OCR images will be processed.", LogItem.LogPeriod.preProcess);

        this.onPhotoTaken();

        CardRecognizerObject objectRecognizer = new CardRecognizerObject(this, this.activity, frontSidePath, backSidePath);
        objectRecognizer.processOCR();

        FileUtils.deleteUserFolder(this.activity);
    }

    /**
     * This and the overrides after it forward their call unchanged to listener, so each needs
     * listener to have been set in onCreate.
     */
    @Override
    public void onResult(CardOCRMessage result) {
        this.listener.onResult(result);
    }

    @Override
    public void frontSideImage(String image) {
        this.listener.frontSideImage(image);
    }

    @Override
    public void backSideImage(String image) {
        this.listener.backSideImage(image);
    }

    @Override
    public void cardScanFinished() {
        this.listener.cardScanFinished();
    }

    @Override
    public void onFailure(String errorMessage) {
        this.listener.onFailure(errorMessage);
    }

    @Override
    public void onPhotoTaken() {
        this.listener.onPhotoTaken();
    }

    @Override
    public CardRecognizerCredentials getCredentials() {
       return this.listener.getCredentials();
    }

    @Override
    public void didFinishOcrAndDocumentLivenessCheck(OCRAndDocumentLivenessResponse response) {
        this.listener.didFinishOcrAndDocumentLivenessCheck(response);
    }

    /**
     * The user folder is deleted here as well. Then the top entry of the android.app
     * FragmentManager back stack, which is separate from the support manager popped in back
     * handling, is popped inclusively. Any exception, including one from a null activity, is
     * printed and swallowed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FileUtils.deleteUserFolder(this.activity);

        try{

            FragmentManager fm = this.activity.getFragmentManager();
            if(fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
