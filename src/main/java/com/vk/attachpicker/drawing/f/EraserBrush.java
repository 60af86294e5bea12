/*
 * Brush whose round stroke uses the CLEAR transfer mode, so it wipes pixels under the path to
 * transparency instead of adding colour. It ignores colour and dots, and it keeps the stroke width
 * at baseWidth times the scale through setScale.
 */
package com.vk.attachpicker.drawing.f;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.vk.core.util.Screen;

public class EraserBrush extends Brush{
	private final float baseWidth = Screen.dp(8);

	private final Paint paint;

	public EraserBrush(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// With CLEAR the source colour has no effect; the zero ARGB keeps getColor's 0 and the
		// paint consistent.
		paint.setARGB(0,0,0,0);
		// Sets the Paint stroke width, which the bare Paint does not have yet.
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
		canvas.drawPath(path, paint);
	}

	@Override
	public int getColor() {
		return 0;
	}

	@Override
	public void setColor(int color) {}

	@Override
	public Brush copy() {
		EraserBrush b = new EraserBrush();
		b.paint.set(this.paint);
		// Paint.set copies the stroke, but the scale field lives in Brush, so it is set here too.
		b.setScale(getScale());
		return b;
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		paint.setStrokeWidth(baseWidth * scale);
	}

	@Override
	public void setAlpha(int a) {
		super.setAlpha(a);
		paint.setAlpha(a);
	}

	@Override
	public boolean isEraser() {
		return true;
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
		return 0;
	}
}
