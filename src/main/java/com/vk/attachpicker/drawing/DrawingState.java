/*
 * Holds a drawing as two parallel lists, where the path at index i is painted with the brush at
 * index i, plus a deep-copied snapshot of both lists that save takes and restore brings back.
 * Every geometric change goes through transformPaths, and resize and scale also go through
 * scaleBrushes. These helpers update the snapshot as well, so a later restore lines up with the
 * current view.
 */
package com.vk.attachpicker.drawing;

import android.graphics.Matrix;
import android.graphics.Path;

import com.vk.attachpicker.drawing.f.Brush;

import java.util.ArrayList;

public class DrawingState {

	private final Matrix scaleMatrix = new Matrix();
	private final Matrix tempMatrix = new Matrix();

	private final ArrayList<DrawingPath> savedPaths = new ArrayList<>();
	private final ArrayList<Brush> savedBrushes = new ArrayList<>();

	private final ArrayList<DrawingPath> paths = new ArrayList<>();
	private final ArrayList<Brush> brushes = new ArrayList<>();

	/**
	 * Size from the previous resize; zero means unknown, so the next resize only records the new
	 * size.
	 */
	private float lastWidth;
	private float lastHeight;

	/**
	 * One shared instance for the whole process; copy makes independent ones.
	 */
	public static DrawingState INSTANCE = new DrawingState();

	/**
	 * Matches exactly against SIZES; an unmatched value yields 0, the index of 1f. For example,
	 * 2.5f gives 2.
	 */
	public static int indexOfSize(float size){
		for (int i = 0; i < SIZES.length; i++){
			if (SIZES[i]==size)return i;
		}
		return 0;
	}

	public static final float[] SIZES = new float[] {
			1f, 2f, 2.5f, 3f, 4f
	};

	public Brush getBrush(int position) {
		if (brushes.size() > position) return brushes.get(position);
		return null;
	}

	public void clear() {
		paths.clear();
		brushes.clear();
	}

	public void resize(float width, float height) {
		// Example: going from 1000x500 to 500x500 gives a scale of min(0.5, 1) = 0.5, applied
		// about the origin to paths and brush widths alike, so strokes keep their proportions.
		if (lastWidth != 0 && lastHeight != 0 && width != 0 && height != 0) {
			scaleMatrix.reset();
			float scale = Math.min(width / lastWidth, height / lastHeight);
			scaleMatrix.postScale(scale, scale, 0, 0);
			transformPaths(scaleMatrix);
			scaleBrushes(scale);
		}

		lastWidth = width;
		lastHeight = height;
	}

	public void scale(float scale, float px, float py) {
		tempMatrix.reset();
		tempMatrix.postScale(scale, scale, px, py);
		transformPaths(tempMatrix);
		scaleBrushes(scale);
	}

	/**
	 * Maps paths from the old matrix space into the new one via inverse(old) then newMatrix; brush
	 * widths are left unchanged.
	 */
	public void transform(Matrix old, Matrix newMatrix) {
		old.invert(tempMatrix);
		tempMatrix.postConcat(newMatrix);
		transformPaths(tempMatrix);
		// Zeroing the last size makes the next resize only record its size, instead of rescaling
		// paths that were just remapped.
		lastWidth=0;
		lastHeight=0;
	}

	public void add(DrawingPath path, Brush brush) {
		paths.add(path);
		brushes.add(brush);
	}

	public DrawingPath getPath(int position) {
		if (paths.size() > position) return paths.get(position);
		return null;
	}

	/**
	 * Deep-copies the live paths, brushes and last size; the saved snapshot is not carried over.
	 */
	public DrawingState copy() {
		DrawingState res = new DrawingState();

		for (DrawingPath path : paths) res.paths.add(path.copy());
		for (Brush brush : brushes) res.brushes.add(brush.copy());

		res.lastWidth = lastWidth;
		res.lastHeight = lastHeight;

		return res;
	}

	public void translate(float dx, float dy) {
		tempMatrix.reset();
		tempMatrix.postTranslate(dx, dy);
		transformPaths(tempMatrix);
	}

	public DrawingPath getLastPath() {
		if (paths.size() > 0) return paths.get(paths.size() - 1);
		return null;
	}

	/**
	 * Also updates the saved brushes, so a restore keeps the current alpha.
	 */
	public void setAlpha(int a) {
		for (int i = 0; i != savedBrushes.size(); i++) {
			savedBrushes.get(i).setAlpha(a);
		}
		for (int i = 0; i != brushes.size(); i++) {
			brushes.get(i).setAlpha(a);
		}
	}

	/**
	 * Uses getWidth, which for the neon brush includes its glow; returns 0 when there are no
	 * brushes.
	 */
	public float getMaxSize() {
		float max = 0;
		for(Brush b : brushes){
			if(b.getWidth()>max) max=b.getWidth();
		}
		return max;
	}

	public Path toPath() {
		Path path = new Path();
		for (int i = 0; i < paths.size(); i++) {
			path.addPath(paths.get(i).getPath());
		}
		return path;
	}

	/**
	 * Pops each list independently; the saved snapshot is untouched, so restore can bring the
	 * stroke back.
	 */
	public void removeLast() {
		if (paths.size() > 0) paths.remove(paths.size() - 1);
		if (brushes.size() > 0) brushes.remove(brushes.size() - 1);
	}

	/**
	 * Copies again rather than sharing, so the snapshot survives later edits and can be restored
	 * more than once.
	 */
	public void restore() {
		paths.clear();
		for (DrawingPath p : savedPaths) paths.add(p.copy());
		brushes.clear();
		for (Brush b : savedBrushes) brushes.add(b.copy());
	}

	public void save() {
		savedPaths.clear();
		for (DrawingPath p : paths) savedPaths.add(p.copy());
		savedBrushes.clear();
		for (Brush b : brushes) savedBrushes.add(b.copy());
	}

	public void resetAlpha() {
		for (int i = 0; i != savedBrushes.size(); i++) {
			savedBrushes.get(i).resetAlpha();
		}
		for (int i = 0; i != brushes.size(); i++) {
			brushes.get(i).resetAlpha();
		}
	}

	private void transformPaths(Matrix m) {
		for (DrawingPath p : paths) p.transform(m);
		for (DrawingPath p : savedPaths) p.transform(m);
	}

	private void scaleBrushes(float scale) {
		for (Brush b : brushes) b.setScale(b.getScale() * scale);
		for (Brush b : savedBrushes) b.setScale(b.getScale() * scale);
	}

	public int size() {
		return paths.size();
	}

}
