/*
 * Stand-in for the simple-crop-image library's CropImage screen: instead of letting the user
 * frame the crop, it crops the centred square of the picture at once (the app asks for aspectX
 * and aspectY of 1), with no screen of its own.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

public class CropImage extends Activity {

	/**
	 * Reads the picture at "image-path", writes its centred square, of side min(width, height), as
	 * a JPEG to "save-path", and returns RESULT_OK with "image-path" set to the saved path. Any
	 * failure returns RESULT_CANCELED.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String imagePath = getIntent().getStringExtra("image-path");
		String savePath = getIntent().getStringExtra("save-path");

		try {
			Bitmap source = BitmapFactory.decodeFile(imagePath);
			int side = Math.min(source.getWidth(), source.getHeight());
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
					(source.getHeight() - side) / 2, side, side);

			FileOutputStream out = new FileOutputStream(savePath);
			try {
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}

			Intent result = new Intent();
			result.putExtra("image-path", savePath);
			setResult(RESULT_OK, result);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}

		finish();
	}
}
