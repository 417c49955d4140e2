// Stand-in for com.dalong.francyconverflow.FancyCoverFlow (FancyCoverFlow library).
package com.dalong.francyconverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A horizontal cover flow on top of Gallery: the cover in the middle is drawn as is; the others
 * are scaled down (toward the scale-down gravity: 0 = top, 1 = bottom), faded, desaturated and
 * turned about the vertical axis, in proportion to their distance from the centre up to the
 * action distance.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	private float unselectedAlpha = 0.3f;
	private float unselectedSaturation;
	private float unselectedScale = 0.75f;
	private int maxRotation = 75;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = Integer.MAX_VALUE;

	private final Camera camera = new Camera();
	private final Paint layerPaint = new Paint();
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private boolean selecting;

	public FancyCoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	/**
	 * Selects a cover. A selection listener that selects again (as a listener keeping the selection
	 * in step does) is not re-entered: the selection is already being made.
	 */
	@Override
	public void setSelection(int position) {
		if (selecting) {
			return;
		}
		selecting = true;
		try {
			super.setSelection(position);
		} finally {
			selecting = false;
		}
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	/** How far (0..1) the child's centre is from this view's centre, signed, relative to the action distance. */
	private float effect(View child) {
		float centre = getWidth() / 2f;
		float childCentre = child.getLeft() + child.getWidth() / 2f;
		float distance = actionDistance == Integer.MAX_VALUE
				? (getWidth() / 2f + child.getWidth() / 2f)
				: actionDistance;
		if (distance <= 0) {
			return 0;
		}
		return Math.max(-1f, Math.min(1f, (childCentre - centre) / distance));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = effect(child);
		float amount = Math.abs(effect);
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - (1f - unselectedAlpha) * amount);

		Matrix matrix = t.getMatrix();
		int width = child.getWidth();
		int height = child.getHeight();
		if (maxRotation != 0) {
			camera.save();
			camera.rotateY(-maxRotation * effect);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-width / 2f, -height / 2f);
			matrix.postTranslate(width / 2f, height / 2f);
		}
		float scale = 1f - (1f - unselectedScale) * amount;
		if (scale != 1f) {
			matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float amount = Math.abs(effect(child));
		float saturation = 1f - (1f - unselectedSaturation) * amount;
		if (saturation >= 1f || amount == 0f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		colorMatrix.setSaturation(saturation);
		layerPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		int save = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), layerPaint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(save);
		return result;
	}
}
