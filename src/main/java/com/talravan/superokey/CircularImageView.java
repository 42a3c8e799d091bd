/*
 * Draws the view's image as a circle inside a ring that has a white fill by default and a black
 * drop shadow. onMeasure stores the inner content width, and onDraw reads that width to place and
 * size both circles, so a measure pass must come before a draw for the circle to fit. Each draw
 * takes the current drawable's bitmap, scales it to the whole view and paints it through a clamped
 * shader, so the circle shows the middle of the image.
 */
package com.talravan.superokey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CircularImageView extends AppCompatImageView {

	private Bitmap bitmap;
	private Paint bitmapPaint;
	private Paint borderPaint;
	private int contentWidth;
	private int contentHeight;
	private int borderWidth = 5;

	public CircularImageView(Context context) {
		super(context);
		initPaints();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void loadBitmap() {
		// The drawable must be a BitmapDrawable or null, since any other kind fails this cast;
		// with a null drawable the bitmap from an earlier call stays in place.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
		if (bitmapDrawable != null)
			bitmap = bitmapDrawable.getBitmap();
	}

	/**
	 * Uses the exact size when the spec gives one, else the drawable's intrinsic height limited by
	 * the spec (0 with no drawable), then adds 2 pixels, so an exact spec of 200 yields 202.
	 */
	private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpecHeight);
		int specSize = MeasureSpec.getSize(measureSpecHeight);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = resolveSize(getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight(), measureSpecHeight);
		}
		result += 2;
		return result;
	}

	private int measureWidth(int measureSpecWidth) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpecWidth);
		int specSize = MeasureSpec.getSize(measureSpecWidth);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = resolveSize(getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth(), measureSpecWidth);
		}
		return result;
	}

	private void initPaints() {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		borderPaint = new Paint();
		setBorderColor(Color.WHITE);
		borderPaint.setAntiAlias(true);

		// Shadow layers on shapes are drawn only with software rendering, so the layer type is set
		// before the shadow is applied to the paint.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
		borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		loadBitmap();
		if (bitmap != null) {
			// Scaling to the full view size lines the shader's image up with view coordinates, and
			// CLAMP repeats the edge pixels outside it.
			Bitmap bMapScaled = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), false);

			BitmapShader shader = new BitmapShader(bMapScaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bitmapPaint.setShader(shader);
			// Both centre coordinates use contentWidth; with a measured width of 110 and a border
			// of 5, contentWidth is 100, the centre is (55,55), the ring radius is 51 and the
			// image radius is 46.
			canvas.drawCircle((contentWidth / 2) + borderWidth, (contentWidth / 2) + borderWidth, ((contentWidth / 2) + borderWidth - 4.0f), borderPaint);
			canvas.drawCircle((contentWidth / 2) + borderWidth, (contentWidth / 2) + borderWidth, ((contentWidth / 2) - 4.0f), bitmapPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureWidth(widthMeasureSpec);
		int measuredHeight = measureHeight(heightMeasureSpec, widthMeasureSpec);

		// Takes the border off each side, so a 110-pixel width with a border of 5 leaves 100.
		contentWidth = measuredWidth - (borderWidth * 2);
		contentHeight = measuredHeight - (borderWidth * 2);

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Asks for a new measure, since contentWidth, which onDraw uses, is computed there.
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		this.requestLayout();
		this.invalidate();
	}

	public void setBorderColor(int borderColor) {
		if (borderPaint != null)
			borderPaint.setColor(borderColor);

		this.invalidate();
	}
}
