/*
 * Decodes each layer's bitmap once in the constructor and reuses it on every draw. Two paints
 * carry state between calls: the plain one takes outside alpha and filters, and the tint one takes
 * alpha over its fixed colour multiply. The intrinsic size follows the base bitmap.
 */
package com.belvarel.medical.tracker.medication;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.belvarel.medical.tracker.medication.enums.PillColor;
import com.belvarel.medical.tracker.medication.enums.PillShape;

/**
 * A medication's picture: the shape's shadow, its base tinted in the pill colour, its overlay
 * and its score lines, each stretched over the bounds. A layer the shape lacks is left out.
 */
public class MedPillView extends Drawable {

    private final Bitmap mShadow;
    private final Bitmap mBase;
    private final Bitmap mOverlay;
    private final Bitmap mScore;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mTintPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MedPillView(Context context, PillShape shape, PillColor color, int score) {
        Resources resources = context.getResources();
        mShadow = decode(resources, shape.lookUpShadow(context));
        mBase = decode(resources, shape.lookUpBase(context));
        mOverlay = decode(resources, shape.lookUpOverlay(context));
        mScore = decode(resources, shape.lookUpScore(context, score));
        // MULTIPLY keeps a white base pixel at the pill colour and darkens shaded pixels in
        // proportion, so the drawing's shading survives the tint.
        mTintPaint.setColorFilter(new PorterDuffColorFilter(color.getColor(), PorterDuff.Mode.MULTIPLY));
    }

    private static Bitmap decode(Resources resources, int id) {
        // Resource id 0 means the shape has no such layer; the null result then makes drawLayer
        // skip it.
        return id == 0 ? null : BitmapFactory.decodeResource(resources, id);
    }

    @Override
    public void draw(Canvas canvas) {
        drawLayer(canvas, mShadow, mPaint);
        drawLayer(canvas, mBase, mTintPaint);
        drawLayer(canvas, mOverlay, mPaint);
        drawLayer(canvas, mScore, mPaint);
    }

    private void drawLayer(Canvas canvas, Bitmap layer, Paint paint) {
        // A null source rectangle takes the whole bitmap, scaled to the bounds.
        if (layer != null) canvas.drawBitmap(layer, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells Android there is no intrinsic size when the base is missing.
        return mBase == null ? -1 : mBase.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBase == null ? -1 : mBase.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        mTintPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The outside filter goes only on the plain paint; the tint paint keeps its own colour
        // filter, so the base stays coloured.
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
