package com.vk.attachpicker.drawing;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * One stroke of a drawing: its path, moved along with the drawing by {@link #transform(Matrix)}.
 */
public class DrawingPath {

	private final Path path;

	public DrawingPath() {
		this(new Path());
	}

	/**
	 * Wraps the given path without copying it, so later changes to that path show here.
	 */
	public DrawingPath(Path path) {
		this.path = path;
	}

	public Path getPath() {
		return path;
	}

	public void transform(Matrix m) {
		path.transform(m);
	}

	public DrawingPath copy() {
		// A deep copy, so transforming it leaves this stroke as it is.
		return new DrawingPath(new Path(path));
	}
}
