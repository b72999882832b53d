/*
 * Lets the user load a photo from a picker, turn it in quarter steps and pass it on as a JPEG file
 * in the cache folder. A picked image is decoded twice, first only for its size and then
 * downsampled. The result goes into the bitmap field through setBitmap, which also shows it.
 * Rotate and Next read that field; Next writes it, enlarged if too small, and starts
 * ShowImageActivity only if the write worked.
 */
package com.selvoro.inapp.imagefaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The start of the image faker: the user picks a photo and may turn it; Next hands it on to
 * ShowImageActivity as cacheDir/UserImage, at least IMAGE_MIN pixels each side.
 */
public class PickImageActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that ties the picker's result to onActivityResult.
	 */
	private static final int MEDIA = 1;
	private static final int IMAGE_MIN = 256;
	/**
	 * Shorter side above which the picked photo is decoded at a reduced sample size.
	 */
	private static final int IMAGE_MAX = 1024;

	private ImageView imageView;
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagefaker_pickimage);
		imageView = (ImageView) findViewById(R.id.ImageViewImageFakerPickImageNavCenter);
		findViewById(R.id.ImageViewImageFakerPickImageNavOpen).setOnClickListener(this);
		findViewById(R.id.ImageViewImageFakerPickImageNavRotate).setOnClickListener(this);
		findViewById(R.id.ImageViewImageFakerPickImageNavNext).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ImageViewImageFakerPickImageNavOpen:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, MEDIA);
			break;
		case R.id.ImageViewImageFakerPickImageNavRotate:
			// Without a picked photo there is nothing to turn, so the press is ignored.
			if (bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// Each press adds 90 degrees, and the new bitmap swaps width and height, so 800 x
				// 600 becomes 600 x 800.
				setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
			}
			break;
		case R.id.ImageViewImageFakerPickImageNavNext:
			// Next with no photo only shows a dialog saying that one is needed.
			if (bitmap == null) {
				new AlertDialog.Builder(this).setTitle(R.string.imagefaker_pickimage_next_title).setMessage(R.string.imagefaker_pickimage_next_text).setNeutralButton(R.string.all_ok, null).show();
			} else if (writeUserImage()) {
				startActivity(new Intent(this, ShowImageActivity.class));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or an empty result leaves the current photo unchanged.
		if (requestCode == MEDIA && resultCode == RESULT_OK && data != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first pass fills only outWidth and outHeight and decodes no pixels.
				options.inJustDecodeBounds = true;
				decode(data, options);
				options.inJustDecodeBounds = false;
				// Integer sample factor from the shorter side: 3000 x 4000 gives 3000 / 1024 = 2,
				// so 1500 x 2000 is decoded. Any shorter side under 2048 gives 1, the full size.
				options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / IMAGE_MAX);
				Bitmap picked = decode(data, options);
				if (picked != null) {
					setBitmap(picked);
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Opens a new stream from the picked content on each call, because the stream read by the
	 * first pass cannot be read again.
	 */
	private Bitmap decode(Intent data, BitmapFactory.Options options) throws IOException {
		InputStream inputStream = getContentResolver().openInputStream(data.getData());
		try {
			return BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Keeps the field and the shown image in step, so Rotate and Next always work on what the user
	 * sees.
	 */
	private void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
	}

	/** ShowImageActivity cuts IMAGE_MIN x IMAGE_MIN at the centre, so a smaller photo is enlarged. */
	private boolean writeUserImage() {
		Bitmap userImage = bitmap;
		// The shorter side decides whether the image is enlarged.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (side < IMAGE_MIN) {
			float scale = (float) IMAGE_MIN / side;
			// For 200 x 300 the scale is 1.28, which gives 256 x 384. Math.max keeps both sides at
			// 256 or more after rounding.
			userImage = Bitmap.createScaledBitmap(bitmap, Math.max(IMAGE_MIN, Math.round(bitmap.getWidth() * scale)), Math.max(IMAGE_MIN, Math.round(bitmap.getHeight() * scale)), true);
		}
		try {
			// Overwrites any earlier UserImage in the cache folder, at JPEG quality 90.
			FileOutputStream out = new FileOutputStream(new File(getCacheDir(), "UserImage"));
			userImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
