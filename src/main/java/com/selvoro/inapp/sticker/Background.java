/*
 * Decodes a background image from a file path or a content Uri and turns it into an AndEngine
 * sprite centered on the StickerActivity camera. Uri images are downsampled during decoding, then
 * scaled to fit 1600x1200 (800x600 when the memory class is 32 MB or less). They are optionally
 * rotated by the next step of a fixed cycle. The last image's size, its fit orientation and its
 * camera-fit scale are kept in static fields and read through static getters. A rotated load
 * replaces the old sprite in the scene under the engine lock; otherwise the caller attaches the
 * sprite from getSprite.
 */
package com.selvoro.inapp.sticker;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.Engine;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.ui.activity.SimpleBaseGameActivity;

public class Background {

	static final int PORTRAIT = 0;
	static final int LANDSCAPE = 1;
	
	/**
	 * Very low z-index keeps the background behind every other scene child once sortChildren runs.
	 */
	static final int Z_INDEX = -999;
	/**
	 * Pixel size of the last decoded bitmap, shared by all instances because the fields are
	 * static.
	 */
	static int width;
	static int height;
	
	private BitmapFactory.Options bitmapFactoryOptions;
	private SimpleBaseGameActivity activity;
	private int maxWidth = 1600;
	private int maxHeight = 1200;
	private int maxHeapSize;
	private Sprite sprite;
	private static int orientation;
	private static float scale;
	
	/**
	 * Each entry is an absolute angle applied to a freshly decoded image, so successive rotated
	 * loads show the original turned 90, 180, 270, then 0 degrees.
	 */
	private static final float[] ROTATION = new float[]{90, 180, 270, 0f};
	private int rotation;
	
	Background(SimpleBaseGameActivity activity) {
		this.activity = activity;
		this.rotation = 0;
		
		ActivityManager activityManager = ((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE));
        this.maxHeapSize = activityManager .getMemoryClass();
		// getMemoryClass returns megabytes; low-memory devices get limits of half the size on each
		// side.
		if(maxHeapSize <= 32){
			maxWidth = 800;
			maxHeight = 600;
		}
		
		bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inScaled = false;
		// inScaled=false prevents density rescaling; RGB_565 uses 2 bytes per pixel instead of 4.
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}
	
	void setBackground(String path){
		// Reset because a Uri load may have left a larger sample size; path images are decoded at
		// full size with no fit, no rotation and no scene attach.
		bitmapFactoryOptions.inSampleSize = 1;
		setBackground(BitmapFactory.decodeFile(path, bitmapFactoryOptions), false);
	}
	
	void setBackground(Uri imagePath, boolean rotation){
		InputStream inputStream;
		try {
			inputStream = activity.getContentResolver().openInputStream(imagePath);
		} catch (FileNotFoundException e) {
			return;
		}
		
		// Sampling needs the image bounds, so getInSampleSize opens a second stream for a
		// bounds-only pass.
		bitmapFactoryOptions.inSampleSize = getInSampleSize(imagePath);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapFactoryOptions);
		try {inputStream.close();} catch (IOException e) {}
		// Content that is no image leaves no background, so the editor closes as on a cancelled pick.
		if(bitmap == null){
			activity.finish();
			return;
		}

        Matrix matrix = null;
		// Example: a 4000x3000 image decodes at sample size 2 as 2000x1500, then scale1=0.8 and
		// scale2=0.8 give 1600x1200; the smaller factor keeps both sides within the limits.
		if(bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight){
			float scale1 = (float) maxWidth / (float) bitmap.getWidth();
			float scale2 = (float) maxHeight / (float) bitmap.getHeight();
			float scale = (scale1 < scale2) ? scale1 : scale2;
			matrix = new Matrix();
			matrix.postScale(scale, scale);
		}
		
		if(rotation){
			if(matrix == null){
				matrix = new Matrix();
			}
			// Rotation is applied after the scale, and the index wraps to 0 after 270.
			matrix.postRotate(ROTATION[this.rotation++]);
			if(this.rotation >= ROTATION.length){
				this.rotation = 0;
			}
		}
		
		if(matrix != null){
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		}
		
		// The rotation flag doubles as the attach flag, so only rotated loads swap the sprite in
		// the scene here.
		setBackground(bitmap, rotation);
	}
	
	private void setBackground(Bitmap bitmap, boolean attach){
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		
		BitmapTextureAtlasSource bitmapTextureAtlasSource = new BitmapTextureAtlasSource(bitmap);
        final BitmapTextureAtlas textureBackground = new BitmapTextureAtlas(activity.getTextureManager(), width, height);
        textureBackground.addTextureAtlasSource(bitmapTextureAtlasSource, 0, 0);
        textureBackground.load();
        TextureRegion textureRegion = TextureRegionFactory.createFromSource(textureBackground, bitmapTextureAtlasSource, 0, 0);
        // Offsets by half the leftover camera space on each axis, which centers the unscaled
        // region.
        Sprite sprite = new Sprite((StickerActivity.cameraWidth - textureRegion.getWidth()) /2, (StickerActivity.cameraHeight  - textureRegion.getHeight()) /  2, textureRegion, activity.getVertexBufferObjectManager());
        
        float scaleWidth = (float) StickerActivity.cameraWidth / (float) textureBackground.getWidth();
        float scaleHeight = (float) StickerActivity.cameraHeight / (float) textureBackground.getHeight();
        
        // The smaller factor fits the whole image inside the camera. Example: camera 800x480 and
        // image 1600x1200 give 0.5 and 0.4, so PORTRAIT with scale 0.4.
        if(scaleWidth > scaleHeight){
        	orientation = PORTRAIT;
        	scale = scaleHeight;
        }else{
        	orientation = LANDSCAPE;
        	scale = scaleWidth;
        }
        
        bitmap.recycle();
        System.gc();
        
        if(attach){
	        // The lock keeps the update thread from walking the scene while the children change;
	        // this.sprite still refers to the previous sprite, which is detached before the new
	        // one is added and sorted by z-index.
	        Engine.EngineLock engineLock = activity.getEngine().getEngineLock();
	        engineLock.lock();
	        activity.getEngine().getScene().detachChild(this.sprite);
	        activity.getEngine().getScene().attachChild(sprite);
	        activity.getEngine().getScene().sortChildren();
	        engineLock.unlock();
        }
        
        sprite.setZIndex(Z_INDEX);
        sprite.setScale(scale);
        
        this.sprite = sprite;
	}

	Sprite getSprite(){
		return sprite;
	}
	
	static int getOrientation(){
		return orientation;
	}
	
	static float getScale() {
		return scale;
	}
	
	private int getInSampleSize(Uri imageUri){
		int inSampleSize = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream inputStream;
		try {
			inputStream = activity.getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {
			// An unreadable Uri falls back to no sampling.
			return inSampleSize;
		}
		BitmapFactory.decodeStream(inputStream, null, options);
		try {inputStream.close();} catch (IOException e) {}
	
		// Integer division: 4000/1600 gives 2, and any side under twice the limit gives 1, leaving
		// the rest to the scaling matrix.
		int widthScale = options.outWidth / maxWidth;
		int heightScale = options.outHeight / maxHeight;
	
		if (widthScale > 1 || heightScale > 1) {
			if (widthScale > heightScale) {
				inSampleSize = widthScale;
			} else {
				inSampleSize = heightScale;
			}
		}
		return inSampleSize;
	}
}
