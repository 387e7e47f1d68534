/*
 * Shares scanned front and back card images and their paths through one lazily created instance.
 */
package app.hologram;

import android.graphics.Bitmap;

public class ScanCache {

	public static ScanCache instance;
	//region Vars
	public Bitmap frontBitmap;
	public Bitmap backBitmap;
	public String frontPath;
	public String backPath;
	//endregion

	public ScanCache() {
		//nothing
	}

	/**
	 * The first call creates the instance; later calls return that same object.
	 */
	public static ScanCache getInstance() {
		if (instance == null)
			instance = new ScanCache();

		return instance;
	}

}
