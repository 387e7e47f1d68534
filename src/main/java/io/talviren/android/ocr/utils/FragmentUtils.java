package io.talviren.android.ocr.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * Where the card window stands over the camera view.
 */
public class FragmentUtils {

    /**
     * An ID-1 card is 85.60 mm by 53.98 mm.
     */
    private static final double CARD_RATIO = 85.60 / 53.98;

    /**
     * The largest card-shaped window that fits the camera view, turned for the vertical
     * orientation: {view width, view height, window width, window height}.
     */
    public static int[] calculateDimensions(View cameraView, boolean isForVertical) {
        int viewWidth = cameraView.getWidth();
        int viewHeight = cameraView.getHeight();
        int longSide = isForVertical ? viewHeight : viewWidth;
        int shortSide = isForVertical ? viewWidth : viewHeight;
        int cardLong = (int) Math.min(longSide, shortSide * CARD_RATIO);
        int cardShort = (int) (cardLong / CARD_RATIO);
        return isForVertical
                ? new int[]{viewWidth, viewHeight, cardShort, cardLong}
                : new int[]{viewWidth, viewHeight, cardLong, cardShort};
    }

    /**
     * The window narrowed by horizontalOffset on each side, with its proportions kept, centred in
     * the camera view's coordinates.
     */
    public static Rect createRect(int[] dimensions, int horizontalOffset) {
        int width = dimensions[2] - 2 * horizontalOffset;
        int height = dimensions[3] * width / Math.max(1, dimensions[2]);
        int left = (dimensions[0] - width) / 2;
        int top = (dimensions[1] - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
