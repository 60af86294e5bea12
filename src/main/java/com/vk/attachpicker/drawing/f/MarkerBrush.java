/*
 * Brush that draws nothing along a path; instead it stamps rounded rectangles tilted by -60
 * degrees at each point, giving a chisel-tip look. The stamps are baseWidth by baseHeight times
 * the scale, and the reported width is the long side.
 */
package com.vk.attachpicker.drawing.f;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.vk.core.util.Screen;

public class MarkerBrush extends Brush{
	/**
	 * Fixed step between stamps; it does not grow with the scale.
	 */
	private static final float spacing = 3f;
	private final float baseWidth = Screen.dp(3);
	private final float baseHeight = Screen.dp(16);

	private final Paint paint;
	private final RectF rect;

	public MarkerBrush(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(getAlpha());
		rect = new RectF();
	}

	@Override
	public float getStrokeWidth() {
		return baseHeight * getScale();
	}

	@Override
	public float getWidth() {
		// Reports the long side of the stamp, baseHeight times the scale, not the short side.
		return baseHeight * getScale();
	}

	@Override
	public float getSpacing() {
		return spacing;
	}

	@Override
	public void drawDot(Canvas canvas, float x, float y) {
		// Half-sizes center the rect on (x, y); at scale 2 the rect is 2*baseWidth wide and
		// 2*baseHeight tall.
		float width = baseWidth / 2f * getScale();
		float height = baseHeight / 2f * getScale();
		rect.left = x - width;
		rect.top = y - height;
		rect.right = x + width;
		rect.bottom = y + height;
		// Save and restore keep the rotation from leaking into later drawing on the canvas.
		canvas.save();
		canvas.rotate(-60f, x, y);
		// A corner radius of half the width makes the short ends fully rounded.
		canvas.drawRoundRect(rect, width, width, paint);
		canvas.restore();
	}

	@Override
	public void drawPath(Canvas canvas, Path path) {
	}

	@Override
	public int getColor() {
		return paint.getColor();
	}

	@Override
	public void setColor(int color) {
		paint.setColor(color);
		// Paint.setColor also replaces alpha with the colour's own, so the brush alpha is applied
		// again.
		paint.setAlpha(getAlpha());
	}

	@Override
	public Brush copy() {
		MarkerBrush b = new MarkerBrush();
		b.paint.set(this.paint);
		b.rect.set(rect);
		b.setScale(getScale());
		return b;
	}

	@Override
	public void setAlpha(int a) {
		super.setAlpha(a);
		paint.setAlpha(a);
	}

	@Override
	protected int getDefaultAlpha() {
		return 200;
	}

	@Override
	public boolean isEraser() {
		return false;
	}

	@Override
	public boolean isMarker() {
		return true;
	}

	@Override
	public int getType() {
		return 2;
	}
}
