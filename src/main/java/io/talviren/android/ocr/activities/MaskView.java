/*
 * Overlay that fills the whole view with a background colour and marks the card area as a rounded
 * rectangle. That area is either erased with a CLEAR transfer mode or filled with the card colour,
 * with an optional border on top. initPaints takes colours, stroke width and corner radius from
 * resources, and each setter calls invalidate so the next onDraw uses the new value.
 */
package io.talviren.android.ocr.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import io.talviren.android.ocr.R;

public class MaskView extends View {

    public final Paint backgroundPaint = new Paint();
    public final Paint cardPaint = new Paint();
    public final Paint clearPaint = new Paint();
    public final Paint borderPaint = new Paint();

    public RectF cardRect;

    public float strokeWidth;
    public float cornerRadius;

    /**
     * When false, the card area is erased instead of filled.
     */
    public boolean drawOverlay = false;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * The Rect is copied into a new RectF, so later changes to the argument do not move the drawn
     * area.
     */
    public void setCardRect(Rect cardRect) {
        this.cardRect = new RectF(cardRect);
        invalidate();
    }

    /**
     * The field is kept in step with the paint because onDraw draws the border only when
     * strokeWidth > 0; setting 0 hides it.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.borderPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }
    public void setStrokeColor(int color) {
        this.borderPaint.setColor(color);
        invalidate();
    }

    public void setDrawOverlay(boolean drawOverlay) {
        this.drawOverlay = drawOverlay;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn first, and the card shape then draws over it; with clearPaint it
        // erases the pixels in that area.
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        // Until setCardRect is called, only the background is drawn.
        if(this.cardRect != null){
            if(drawOverlay) {
                canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, cardPaint);
            } else {
                canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, clearPaint);
            }
            if(strokeWidth > 0){
                canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    public final void initPaints() {
        backgroundPaint.setColor(getResources().getColor(R.color.talviren_ocr_mask_layer_background_color));
        backgroundPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cardPaint.setColor(getResources().getColor(R.color.talviren_ocr_mask_card_color));
        cardPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.talviren_ocr_mask_border_stroke_color));
        // getDimension converts the resource to pixels, so strokeWidth and cornerRadius are pixel
        // values.
        strokeWidth = getResources().getDimension(R.dimen.talviren_ocr_mask_border_stroke_width);
        borderPaint.setStrokeWidth(strokeWidth);
        cornerRadius = getResources().getDimension(R.dimen.talviren_ocr_mask_border_corner_radius);
    }
}
