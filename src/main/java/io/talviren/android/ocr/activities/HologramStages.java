/*
 * Callbacks a host implements to follow the hologram check: start, finish, a result or failure
 * carried as HologramResponse, and credentials. It extends Parcelable so
 * HologramFragment.newInstance can store it in the arguments bundle.
 */
package io.talviren.android.ocr.activities;

import android.os.Parcelable;

import io.talviren.android.ocr.CardRecognizerCredentials;
import io.talviren.android.ocr.model.HologramResponse;

public interface HologramStages extends Parcelable {
    void hologramStarted();
    void hologramFinished();
    void hologramResult(HologramResponse hologramResponse);
    void hologramFail(HologramResponse hologramResponse);

    CardRecognizerCredentials getCredentials();
}
