/*
 * Fragment subclass that also fulfils the Parcelable contract, but its parcel form carries no
 * state.
 */
package app.hologram;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import io.talviren.android.ocr.activities.BaseCardFragment;

public class OcrActivityParcel
	extends BaseCardFragment
{
	//region Creator
	public static final Parcelable.Creator<OcrActivityParcel> CREATOR = new Parcelable.Creator<OcrActivityParcel>()
	{
		@Override
		public OcrActivityParcel[] newArray(int size)
		{
			return new OcrActivityParcel[size];
		}

		@Override
		public OcrActivityParcel createFromParcel(Parcel source)
		{
			// Restoring ignores the parcel contents, so the result matches a freshly constructed
			// instance.
			return new OcrActivityParcel( source );
		}
	};
	//endregion

	//region Constructors
	public OcrActivityParcel()
	{
		//nothing
	}

	public OcrActivityParcel(Parcel parcel)
	{
	}

	//endregion

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate( bundle );
	}

	//region Parcelable methods
	@Override
	public int describeContents()
	{
		// Zero means the contents include no file descriptors.
		return 0;
	}

	/**
	 * Nothing is written, matching the constructor that reads nothing; any added field must be
	 * written here and read there in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		//nothing
	}
	//endregion
}
