/*
 * Plain brush that strokes the path with one round-capped, round-joined paint in the chosen
 * colour, with a stroke width of baseWidth times the scale.
 */
package com.vk.attachpicker.drawing.f;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.vk.core.util.Screen;

public class PenBrush extends Brush{
	private final Paint paint;
	private final float baseWidth = Screen.dp(8);

	public PenBrush(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		setScale(1f);
	}

	@Override
	public float getWidth() {
		return baseWidth * getScale();
	}

	@Override
	public float getSpacing() {
		return 0;
	}

	@Override
	public void drawDot(Canvas canvas, float x, float y) {}

	@Override
	public void drawPath(Canvas canvas, Path path) {
		// A null canvas is skipped rather than drawn on.
		if(canvas!=null) canvas.drawPath(path, paint);
	}

	@Override
	public int getColor() {
		return paint.getColor();
	}

	@Override
	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public Brush copy() {
		PenBrush b = new PenBrush();
		b.paint.set(this.paint);
		// Paint.set copies the colour and stroke, but the scale field belongs to Brush and is
		// restored here.
		b.setScale(getScale());
		return b;
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		// Keeps the Paint stroke width in step with the scale, so getStrokeWidth and getWidth
		// agree.
		paint.setStrokeWidth(baseWidth * scale);
	}

	@Override
	public void setAlpha(int a) {
		super.setAlpha(a);
		paint.setAlpha(a);
	}

	@Override
	public boolean isEraser() {
		return false;
	}

	@Override
	public boolean isMarker() {
		return false;
	}

	@Override
	public float getStrokeWidth() {
		return paint.getStrokeWidth();
	}

	@Override
	public int getType() {
		return 1;
	}

}
