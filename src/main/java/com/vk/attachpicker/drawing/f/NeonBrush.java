/*
 * Brush that paints each path twice: first a wider blurred glow stroke, then a narrower core
 * stroke on top, giving a glowing line. setScale keeps both stroke widths and the blur radius in
 * step with the scale. setColor chooses the core and glow colours, and getColor maps them back.
 */
package com.vk.attachpicker.drawing.f;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.vk.core.util.Screen;

public class NeonBrush extends Brush{
	private final float baseWidth = Screen.dp(8);

	private final Paint corePaint;
	private final Paint glowPaint;

	public NeonBrush(){
		corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		corePaint.setStyle(Paint.Style.STROKE);
		corePaint.setStrokeJoin(Paint.Join.ROUND);
		corePaint.setStrokeCap(Paint.Cap.ROUND);

		glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glowPaint.setStyle(Paint.Style.STROKE);
		glowPaint.setStrokeJoin(Paint.Join.ROUND);
		glowPaint.setStrokeCap(Paint.Cap.ROUND);

		setScale(1f);
	}

	@Override
	public float getWidth() {
		// Glow stroke width plus 13*scale of blur on each side. At scale 1 this is 1.4*baseWidth +
		// 6 + 26.
		return baseWidth * 1.4f * getScale() + 6 + getScale() * 26;
	}

	@Override
	public float getSpacing() {
		return 0;
	}

	@Override
	public void drawDot(Canvas canvas, float x, float y) {}

	@Override
	public void drawPath(Canvas canvas, Path path) {
		// The glow goes first so the core is painted over it.
		canvas.drawPath(path, glowPaint);
		canvas.drawPath(path, corePaint);
	}

	@Override
	public int getColor() {
		// Reports the glow colour for non-black colours, since the core is white then; black
		// reports the black core, matching setColor. The core's alpha is left out of the test.
		if((corePaint.getColor() & 0xffffff)!=0) return glowPaint.getColor();
		return corePaint.getColor();
	}

	@Override
	public void setColor(int color) {
		// black gets a black core with a tinted glow, any other color a white core
		if(color==Color.BLACK){
			corePaint.setColor(Color.BLACK);
			glowPaint.setColor(0xffcc74e1);
		} else {
			corePaint.setColor(Color.WHITE);
			glowPaint.setColor(color);
		}
	}

	@Override
	public Brush copy() {
		NeonBrush b = new NeonBrush();
		b.corePaint.set(corePaint);
		b.glowPaint.set(glowPaint);
		b.setScale(getScale());
		return b;
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		corePaint.setStrokeWidth(baseWidth * scale);
		// The glow is 1.4 times the core plus a fixed 6 pixels, so it shows around the core even
		// at small scales.
		glowPaint.setStrokeWidth(baseWidth * 1.4f * scale + 6);
		// Builds a new blur filter on each call, because the radius depends on the scale.
		glowPaint.setMaskFilter(new BlurMaskFilter(13 * scale, BlurMaskFilter.Blur.NORMAL));
	}

	@Override
	public void setAlpha(int a) {
		super.setAlpha(a);
		// Both paints get the same alpha, so the glow fades together with the core.
		corePaint.setAlpha(a);
		glowPaint.setAlpha(a);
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
		return corePaint.getStrokeWidth();
	}

	@Override
	public int getType() {
		return 3;
	}
}
