/*
 * Factory and Parcelable shell for the hologram check fragment, whose behaviour lives in
 * HologramBaseFragment. newInstance stores the HologramStages listener and an orientation flag in
 * the arguments. Parcel writing and reading are empty, so CREATOR yields fragments without
 * arguments.
 */
package io.talviren.android.ocr.activities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.hologram.HologramBaseFragment;

public class HologramFragment extends HologramBaseFragment implements Parcelable {

    private static final String ARG_LISTENER = "listener";
    private static final String ARG_ORIENTATION= "cardOrientation";

    public static final Creator<HologramFragment> CREATOR = new Creator<HologramFragment>() {
        @Override
        public HologramFragment createFromParcel(Parcel source) {
            return new HologramFragment(source);
        }

        @Override
        public HologramFragment[] newArray(int size) {
            return new HologramFragment[size];
        }
    };

    public HologramFragment() {
    }

    /**
     * putBoolean unboxes cardOrientation, so null throws NullPointerException.
     */
    public static HologramFragment newInstance(Boolean cardOrientation, HologramStages listener) {
        HologramFragment fragment = new HologramFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LISTENER, listener);
        args.putBoolean(ARG_ORIENTATION,cardOrientation);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The parcel is ignored, as in the other parcel methods here.
     */
    public HologramFragment(Parcel in) {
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
