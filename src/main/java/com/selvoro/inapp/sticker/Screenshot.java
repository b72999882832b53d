/*
 * Captures the part of the scene that shows the background, rescales it to the background's own
 * width, stamps a caption along its bottom edge and writes it as a JPEG. capture works out a
 * centred rectangle from the background orientation and picks the target folder by type. It then
 * hands off to the engine capture, whose callback decodes the cached file, scales it, draws the
 * text, compresses it and reports through the OnScreenshotListener. The lock field drops further
 * capture calls until a callback path clears it.
 */
package com.selvoro.inapp.sticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.andengine.entity.util.ScreenCapture;

public class Screenshot extends ScreenCapture{

	/**
	 * Read only when a capture finishes, so whichever listener is set at that moment receives the
	 * result.
	 */
	private OnScreenshotListener onScreenshotListener;
	static final int SAVE = 0;
	static final int SHARE = 1;

	private static final String IMAGE_FILENAME = "CaptureScreen";
	/**
	 * High z index, so sorting the scene's children places this entity after the others and it
	 * captures what they drew.
	 */
	static final int Z_INDEX = 999;
	private static final float FONTSIZE_MIN = 15.0f;
	private static final float FONTSIZE_MAX = 60.0f;

	//Intern
	private Activity activity;
	/**
	 * Set on entry to capture and cleared on every callback path that returns normally; calls made
	 * while it is set do nothing.
	 */
	private boolean lock = false;

	final Handler handler = new Handler();


	Screenshot(Activity activity){
		this.activity = activity;
		this.setZIndex(Z_INDEX);
	}

	/** Captures the background area, writes the caption on it and stores it as JPEG;
	 * the result is reported to the OnScreenshotListener. */
	public void capture(DisplayMetrics metrics, final int type) {

		if(!lock){
			lock = true;

			//ScreenCapture
			int x = 0;
			int y = 0;
			int width = 0;
			int height = 0;

			//fit capture area to the background
			switch(Background.getOrientation()){

			case Background.PORTRAIT:
				// Portrait backgrounds use the full screen height and a horizontally centred
				// strip, e.g. screen 1080 wide, background 800 at scale 1.2 gives width 960 and x
				// = (1080-960)/2 = 60.
				width = (int) (Background.width*Background.getScale());
				x = (metrics.widthPixels-width)/2;
				y=0;
				height = metrics.heightPixels;
				break;

			// Landscape mirrors the portrait case: full screen width and a vertically centred band
			// of the scaled background height.
			case Background.LANDSCAPE:
				x=0;
				width = metrics.widthPixels;
				height = (int) (Background.height*Background.getScale());
				y = (metrics.heightPixels-height)/2;
				break;
			}

			//Screencapture
			final File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getName("") + File.separator +"Share");
			// The Share folder gets a .nomedia marker so media scanners skip share copies; SAVE
			// writes to its parent folder, which has no marker.
			if(!dir.exists()){
				dir.mkdirs();
				try {new File(dir.getAbsolutePath() + File.separator + ".nomedia").createNewFile();} catch (IOException e) {}
			}
			final File folder;
			if(type==SAVE){
				folder = new File(dir.getParent());
			}else{
				folder = dir;
			}

			// The raw capture goes to a fixed cache file, overwritten on each capture, and is read
			// back in the callback.
			capture(x, y, width, height, activity.getCacheDir() + File.separator + IMAGE_FILENAME, new IScreenCaptureCallback(){
				@Override
				public void onScreenCaptured(String pFilePath) {

					//Load cached Image and scale;
					BitmapFactory.Options options = new BitmapFactory.Options();

					// RGB_565 uses half the memory of ARGB_8888, and a screen capture needs no
					// alpha.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bitmap;
					try {
						FileInputStream in = new FileInputStream(new File(activity.getCacheDir() + File.separator + IMAGE_FILENAME));
						bitmap = BitmapFactory.decodeStream(in, null, options);
						in.close();
						// A null decode is handled like a read failure: the listener gets false
						// and the lock is released.
						if(bitmap == null) throw new IOException("Capture not decodable");
					} catch (IOException e1) {
						if(onScreenshotListener!=null){
							onScreenshotListener.onFinish(false, type, null);
						}
						lock=false;
						return;
					}
					// Scales the capture back to the background's native width, e.g. a 960-pixel
					// capture of an 800-wide background gives scale 0.833.
					float scale = Background.width / (float) bitmap.getWidth();
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					bitmap.recycle();
					System.gc();

					//Calculate Fontsize;
					float fontsize = Math.max(FONTSIZE_MIN, Math.min(Background.width*0.046875f, FONTSIZE_MAX));

					//Create Paints for Text;
					Paint textPaint = new Paint();
					textPaint.setColor(Color.WHITE); 
					// Font size is 4.6875% of the background width clamped to 15..60, e.g. width
					// 800 gives 37.5, width 2000 gives 60.
					textPaint.setTextSize(fontsize);            
					textPaint.setTypeface(Typeface.SANS_SERIF);

					textPaint.setAntiAlias(true);

					// The stroke paint copies size, typeface and antialiasing; it is drawn first
					// so the white fill sits on a black outline a seventh of the font size wide.
					Paint strokePaint = new Paint(textPaint);
					strokePaint.setColor(Color.BLACK);
					strokePaint.setStyle(Paint.Style.STROKE);
					strokePaint.setStrokeWidth(fontsize / 7.0f);

					//Write Text on Bitmap;
					try{
						Canvas c = new Canvas(scaledBitmap);
						// Baseline and left inset are both a third of the font size from the
						// edges.
						float y = c.getHeight()-fontsize/3.0f;
						c.drawText(activity.getString(R.string.app_name) +" "+activity.getString(R.string.sticker_image_text), fontsize/3.0f, y, strokePaint);
						c.drawText(activity.getString(R.string.app_name) +" "+activity.getString(R.string.sticker_image_text), fontsize/3.0f, y, textPaint);
					}catch(Exception e){}

					//save image;
					FileOutputStream out;
					boolean saved = false;
					Calendar calendar = Calendar.getInstance();
					// The name is the app name with punctuation and spaces removed, the date as
					// yyyy-MM-dd and the time as HHmmss with the colons stripped.
					File file = new File(folder+File.separator + getName(" ") + "_" + String.format("%tF", calendar) + "_" + String.format("%tT", calendar).replaceAll(":", "") + ".jpg");
					try {    
						out = new FileOutputStream(file);
						// saved becomes true only if compress reports success; any exception
						// leaves it false.
						saved = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.close();
					} catch (Exception e) {} 

					scaledBitmap.recycle();
					System.gc();

					// Only saved images are handed to the media scanner so they show up in
					// galleries.
					if(type==SAVE && saved){
						//ScreenScan
						MediaScannerConnection.scanFile(activity,
								new String[]{file.getAbsolutePath()},
								new String[]{"image/jpg"}, null);
					}
					if(onScreenshotListener!=null){
						onScreenshotListener.onFinish(saved, type, saved ? file : null);
					}
					lock = false;
				}

				@Override
				public void onScreenCaptureFailed(String pFilePath,
						Exception pException) {
					if(onScreenshotListener!=null){
						onScreenshotListener.onFinish(false, type, null);
					}
					lock = false;
				}
			}
					);
		}
	}

	void setOnScreenshotListener(OnScreenshotListener onScreenshotListener){
		this.onScreenshotListener = onScreenshotListener;
	}

	interface OnScreenshotListener{
		public void onFinish(boolean screenshotOk, int type, File file);
	}

	/**
	 * Removes ! ; : , . ? and any extra characters passed in; the folder name keeps spaces, while
	 * the file name passes a space to drop them too.
	 */
	private String getName(String replaceAdditional) {
		return activity.getString(R.string.app_name).replaceAll("[!;:,.\\?"+replaceAdditional+"]", "");
	}
}
