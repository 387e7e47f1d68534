/*
 * Image view for a card-frame image, scaled to fit centred inside a fixed padding with its aspect
 * ratio kept, plus plain fields for a rectangle and an image size that callers set and read. Each
 * constructor creates an empty Rect, so getRect is non-null until setRect replaces it.
 */
package io.talviren.android.ocr.activities;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CardMaskView extends AppCompatImageView {

    /**
     * Both start at 0 and change only through the setters or direct field access; nothing in this
     * class reads them.
     */
    public int imageWidth = 0;
    public int imageHeight = 0;

    public Rect rect;


    public CardMaskView(Context context) {
        super(context);
        rect = new Rect();
        setupImageView(context);
    }

    public CardMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rect = new Rect();
        setupImageView(context);
    }

    public CardMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rect = new Rect();

        setupImageView(context);
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * The reference is stored as given, so later changes to that Rect by the caller show through
     * getRect.
     */
    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * true puts the view back where the layout placed it, undoing any move.
     */
    public void setDefaultPosition(boolean defaultPosition){
        // false does nothing and does not restore an earlier translation.
        if (defaultPosition) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    /**
     * Called from every constructor; because it is final, no subclass override can run during
     * construction.
     */
    public final void setupImageView(Context context) {
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
        // setPadding takes raw pixels, so this is 30 px on every screen density, not 30 dp.
        int padding = 30;
        setPadding(padding, padding, padding, padding);

    }
}
