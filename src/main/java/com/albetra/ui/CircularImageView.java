package com.albetra.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap cropped to the largest circle that fits the view, for
 * profile pictures. A drawable that is not a bitmap is drawn as a plain ImageView would.
 */
public class CircularImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = getWidth();
		int height = getHeight();
		if (bitmap == null || width == 0 || height == 0) {
			return;
		}

		// Scale the bitmap to cover the view and centre it, then paint it through a circle.
		float scale = Math.max((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f,
				(height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
	}
}
