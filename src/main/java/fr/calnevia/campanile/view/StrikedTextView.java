/*
 * Draws the normal text, then strokes one diagonal line across the whole view in the text's
 * default colour, from bottom-left to top-right.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikedTextView extends TextView {
	final Paint _paint = new Paint();

	public StrikedTextView(final Context context) {
		super(context);
	}

	public StrikedTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public StrikedTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		this._paint.setColor(this.getTextColors().getDefaultColor());
		final float w = this.getWidth();
		// The line runs from (0, height) to (width, 0) and is drawn after super.onDraw, so it sits
		// over the text.
		canvas.drawLine(0, this.getHeight(), w, 0, this._paint);
	}
}
