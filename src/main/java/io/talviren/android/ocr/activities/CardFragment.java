/*
 * Factory and Parcelable shell for the card scanning fragment. newInstance packs the listener, the
 * side and an orientation flag into the arguments bundle, and CREATOR builds instances from a
 * Parcel. Parceling writes and reads nothing, so a fragment rebuilt from a Parcel carries no
 * state.
 */
package io.talviren.android.ocr.activities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CardFragment extends CardBaseFragment implements Parcelable {

    private static final String ARG_PROCESS = "process";
    private static final String ARG_LISTENER = "listener";
    private static final String ARG_FRONTSIDE = "frontSideImg";
    private static final String ARG_ORIENTATION= "cardOrientation";

    public static final Creator<CardFragment> CREATOR = new Creator<CardFragment>() {
        @Override
        public CardFragment createFromParcel(Parcel source) {
            return new CardFragment(source);
        }

        @Override
        public CardFragment[] newArray(int size) {
            return new CardFragment[size];
        }
    };

    public CardFragment() {
    }

    /**
     * frontSideImg is ignored, and the call goes to the three-argument factory.
     */
    @Deprecated
    public static CardFragment newInstance(Process process, String frontSideImg, Boolean cardOrientation, CardRecognizer listener) {
        return newInstance(process,cardOrientation,listener);
    }

    /**
     * putBoolean unboxes cardOrientation, so passing null throws NullPointerException.
     */
    public static CardFragment newInstance(Process process, Boolean cardOrientation, CardRecognizer listener) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LISTENER, listener);
        args.putSerializable(ARG_PROCESS, process);
        args.putBoolean(ARG_ORIENTATION,cardOrientation);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parcel is not read, and the instance starts with default fields and no arguments.
     */
    public CardFragment(Parcel in) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public void readFromParcel(Parcel source) {
    }
}
