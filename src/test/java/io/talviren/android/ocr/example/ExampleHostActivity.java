/*
 * Hosts the library's card and hologram screens in one full-screen FrameLayout and records each
 * callback the library makes, in order, in events, keeping the last value each one carried in a
 * public field. The credentials are read from the intent in onCreate, and getCredentials and
 * frontSideImage depend on them. A scan goes startCardScan, then frontSideImage, which either
 * stops for a passport or swaps in the back-side screen, then backSideImage. startHologramCheck
 * runs on its own.
 */
package io.talviren.android.ocr.example;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.talviren.android.ocr.CardRecognizerCredentials;
import io.talviren.android.ocr.activities.CardFragment;
import io.talviren.android.ocr.activities.CardRecognizer;
import io.talviren.android.ocr.activities.DocumentType;
import io.talviren.android.ocr.activities.HologramFragment;
import io.talviren.android.ocr.activities.HologramStages;
import io.talviren.android.ocr.activities.Process;
import io.talviren.android.ocr.model.CardOCRMessage;
import io.talviren.android.ocr.model.HologramResponse;
import io.talviren.android.ocr.model.OCRAndDocumentLivenessResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An app's screen that uses the library: it scans the front of a card, then the back, and can run
 * the hologram check. The credentials come in the intent's "credentials" extra.
 */
public class ExampleHostActivity extends FragmentActivity implements CardRecognizer, HologramStages {

    /**
     * Generated once, when the class loads, so every instance and every fragment transaction below
     * uses the same id.
     */
    public static final int CONTAINER = View.generateViewId();

    /** What the library reported, in order, as "callback: value". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each stays null until its callback runs, so a test can wait on it.
     */
    public volatile String frontImage, backImage;
    public volatile CardOCRMessage ocrResult;
    public volatile OCRAndDocumentLivenessResponse livenessResult;
    public volatile HologramResponse hologramResponse;

    private CardRecognizerCredentials credentials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosts.host puts the credentials under this key; the intent must carry them for
        // getCredentials and frontSideImage.
        credentials = (CardRecognizerCredentials) getIntent().getSerializableExtra("credentials");
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);
    }

    public void startCardScan() {
        // Added without a back-stack entry, unlike the hologram screen, so popBackStack in
        // frontSideImage does not undo this add.
        getSupportFragmentManager().beginTransaction()
                .add(CONTAINER, CardFragment.newInstance(Process.frontSide, false, this)).commit();
    }

    public void startHologramCheck() {
        // On the back stack, so the back key or popBackStack removes the hologram screen again.
        getSupportFragmentManager().beginTransaction()
                .add(CONTAINER, HologramFragment.newInstance(false, this)).addToBackStack(null).commit();
    }

    @Override
    public void frontSideImage(String image) {
        // Logged before the passport check, so a passport scan also records this event.
        events.add("frontSideImage");
        frontImage = image;
        if (credentials.getDocType() == DocumentType.OCR_PASSPORT_UPLOAD) {
            return; // A passport has one side: the library goes on to OCR.
        }
        // The back side takes the place of the front side's screen and of its review.
        getSupportFragmentManager().popBackStack();
        // replace removes every fragment in CONTAINER, so the front-side screen goes even though
        // it has no back-stack entry.
        getSupportFragmentManager().beginTransaction()
                .replace(CONTAINER, CardFragment.newInstance(Process.backSide, false, this)).commit();
    }

    @Override
    public void backSideImage(String image) {
        events.add("backSideImage");
        backImage = image;
    }

    @Override
    public void cardScanFinished() {
        events.add("cardScanFinished");
    }

    @Override
    public void onResult(CardOCRMessage result) {
        // Stored before the event is added, so a test that sees "onResult" in events also finds
        // ocrResult set; the callbacks below keep the same order.
        ocrResult = result;
        events.add("onResult");
    }

    @Override
    public void onFailure(String errorMessage) {
        events.add("onFailure: " + errorMessage);
    }

    @Override
    public void onPhotoTaken() {
        events.add("onPhotoTaken");
    }

    @Override
    public void didFinishOcrAndDocumentLivenessCheck(OCRAndDocumentLivenessResponse response) {
        livenessResult = response;
        events.add("didFinishOcrAndDocumentLivenessCheck");
    }

    @Override
    public CardRecognizerCredentials getCredentials() {
        return credentials;
    }

    @Override
    public void hologramStarted() {
        events.add("hologramStarted");
    }

    @Override
    public void hologramFinished() {
        events.add("hologramFinished");
    }

    @Override
    public void hologramResult(HologramResponse response) {
        hologramResponse = response;
        events.add("hologramResult");
    }

    @Override
    public void hologramFail(HologramResponse response) {
        hologramResponse = response;
        // The message is read from response, so the library must not pass null here.
        events.add("hologramFail: " + response.getMessage());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
