/*
 * Draws the progress value as plain text for an arc progress bar's centre-draw callback, in a
 * colour and text size set by the constructor (white and 50 px by default).
 */
package com.sydalix.qoocam.ui.view.customview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class OnTextCenter implements ArcProgressBar.OnCenterDraw {
	private int textColor;
	private int textSize;
	public OnTextCenter() {
		textColor = Color.WHITE;
		textSize = 50;
	}

	public OnTextCenter(int textColor, int textSize) {
		this.textColor = textColor;
		this.textSize = textSize;
	}

	@Override
	public void draw(Canvas canvas, RectF rimRect, float innerRadius,
			float relativeWidth, float relativeHeight, int percent) {
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(35);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);

		String text = String.valueOf(percent);
		// The x value centres the text on innerRadius. Subtracting half of descent plus ascent
		// (ascent is negative) puts the glyphs' vertical middle at relativeWidth: ascent -40 and
		// descent 10 give a baseline of relativeWidth + 15.
		canvas.drawText(
				text,
				innerRadius - textPaint.measureText(text) / 2,
				relativeWidth
						- (textPaint.descent() + textPaint.ascent()) / 2,
				textPaint);
	}
}
