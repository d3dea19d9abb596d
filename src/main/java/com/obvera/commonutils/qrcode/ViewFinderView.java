/*
 * Draws the scanner overlay. onSizeChanged fixes a centred square frame whose side is three fifths
 * of the view's shorter side, and onDraw paints four dim strips around that frame and then its
 * outline.
 */
package com.obvera.commonutils.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The scanner's overlay: a square frame in the middle of the preview, the rest dimmed.
 */
public class ViewFinderView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Rect frame = new Rect();

    public ViewFinderView(Context context) {
        super(context);
        maskPaint.setColor(Color.parseColor("#60000000"));
        borderPaint.setColor(Color.parseColor("#FF00A870"));
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp converted to pixels, so the border looks the same on any screen
        // density.
        borderPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 1080x1920 view, side is 648, left 216 and top 636, which gives the frame (216,
        // 636, 864, 1284).
        int side = Math.min(w, h) * 3 / 5;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        frame.set(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The top and bottom strips span the full width, while the side strips cover only the
        // frame's height, so no area is dimmed twice.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }
}
