/*
 * Paints a single drawable inset by two pixels on each side, and first darkens the whole canvas
 * when the view is selected; with no drawable set it paints nothing. setSelected and setDrawable
 * only store state and invalidate, so the new state is picked up by the next draw pass.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public final class FeatureIconView extends View {

    /**
     * Kept apart from the View's own selection flag; setSelected only invalidates when the value
     * changes, so repeated calls with the same value cause no redraw.
     */
    boolean _selected;
    Drawable _drawable;

    public FeatureIconView(final Context context) {
        super(context);
    }

    public FeatureIconView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureIconView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(final boolean selected) {
        if (_selected != selected) {
            _selected = selected;
            invalidate();
        }
    }

    public void setDrawable(final Drawable drawable) {
        _drawable = drawable;
        invalidate();
    }

    @Override
    public void draw(final Canvas canvas) {
        if (_drawable == null) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();

        if (_selected) {
            // Alpha 200 of 255 black over the full canvas, drawn before the icon so the icon stays
            // on top of the dark backdrop.
            canvas.drawARGB(200, 0, 0, 0);
        }

        // Bounds are recomputed on every draw so they follow size changes; for a 48x48 view they
        // are (2, 2, 46, 46), a 44-pixel square.
        _drawable.setBounds(new Rect(2, 2, width - 2, height - 2));
        _drawable.draw(canvas);
        
        final Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL );
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20);
    }

}
