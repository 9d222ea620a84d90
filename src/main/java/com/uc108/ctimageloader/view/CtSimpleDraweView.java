/*
 * An ImageView that, while it holds no drawable, paints a translucent white rounded rectangle
 * inside its padding instead of an image; once a drawable is set it draws as an ordinary
 * fit-centred ImageView.
 */
package com.uc108.ctimageloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that draws a plain rounded placeholder while it has no image.
 */
public class CtSimpleDraweView extends ImageView {
    /**
     * Paint and rect are kept as fields and reused, so onDraw allocates nothing.
     */
    private final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CtSimpleDraweView(Context context) {
        this(context, null);
    }

    public CtSimpleDraweView(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholderPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            // The corner radius is a fifth of the shorter side: a 100 by 60 content area gets
            // 12-pixel corners.
            float radius = Math.min(rect.width(), rect.height()) / 5;
            canvas.drawRoundRect(rect, radius, radius, placeholderPaint);
            // Returning here skips ImageView's own drawing, which has nothing to show without a
            // drawable.
            return;
        }
        super.onDraw(canvas);
    }
}
