/*
 * Base for the drawing brushes: each subclass supplies its geometry, colour and painting, while
 * this class keeps the scale factor and alpha that subclasses mirror into their Paint objects.
 */
package com.vk.attachpicker.drawing.f;

import android.graphics.Canvas;
import android.graphics.Path;

public abstract class Brush {
	private float scale = 1f;
	/**
	 * The initializer calls the overridable default, so a subclass starts at its own value, such
	 * as 200 for the marker.
	 */
	private int alpha = getDefaultAlpha();

	public abstract float getWidth();

	public abstract float getSpacing();

	public abstract void drawDot(Canvas canvas, float x, float y);

	public abstract void drawPath(Canvas canvas, Path path);

	public abstract int getColor();

	public abstract void setColor(int color);

	public abstract Brush copy();

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setAlpha(int a) {
		alpha = a;
	}

	public abstract boolean isEraser();
	public abstract boolean isMarker();

	protected int getDefaultAlpha(){
		return 255;
	}

	public float getScale() {
		return scale;
	}
	public abstract float getStrokeWidth();

	public int getAlpha() {
		return alpha;
	}

	public void resetAlpha() {
		setAlpha(getDefaultAlpha());
	}

	public abstract int getType();
}
