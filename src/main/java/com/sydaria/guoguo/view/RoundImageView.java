/*
 * Draws the view's drawable itself instead of leaving it to ImageView: the drawable becomes a
 * bitmap, and a BitmapShader scaled and centred to cover the view fills either a circle or a
 * rounded rectangle. When there is no bitmap or the view has no size, ImageView's own drawing is
 * used.
 */
package com.sydaria.guoguo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView that draws its picture centre-cropped into a circle (type 0, the default) or into a
 * rectangle with rounded corners (type 1, corner radius set by setBorderRadius in dp).
 */
public class RoundImageView extends ImageView {

	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_ROUND = 1;

	/**
	 * Any value other than 1 is drawn as a circle, since onDraw checks only for TYPE_ROUND.
	 */
	private int type = TYPE_CIRCLE;
	/**
	 * Held in pixels, 10dp by default; setBorderRadius converts from dp.
	 */
	private int borderRadius;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private final RectF drawRect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		borderRadius = dp2px(10);
	}

	/**
	 * 0 draws a circle, 1 a rounded rectangle.
	 */
	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			invalidate();
		}
	}

	/**
	 * Corner radius of the rounded rectangle, in dp.
	 */
	public void setBorderRadius(int borderRadius) {
		// Compared after conversion, so two dp values that give the same pixels do not redraw.
		int px = dp2px(borderRadius);
		if (this.borderRadius != px) {
			this.borderRadius = px;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Centre crop: scale so the picture covers the view, then centre it.
		float scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
		// E.g. a 200x100 bitmap in a 100x100 view: scale is max(0.5, 1) = 1, shifted by -50 in x
		// and 0 in y, so its middle 100x100 shows.
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
				(getHeight() - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		if (type == TYPE_ROUND) {
			drawRect.set(0, 0, getWidth(), getHeight());
			canvas.drawRoundRect(drawRect, borderRadius, borderRadius, bitmapPaint);
		} else {
			// The circle's diameter is the shorter side, centred; in a 100x60 view the radius is
			// 30.
			float radius = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, bitmapPaint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are rendered into a new bitmap at their intrinsic size on every draw;
		// one with no intrinsic size gives null and falls back to ImageView's drawing.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// This changes the drawable's own bounds to its intrinsic size.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
