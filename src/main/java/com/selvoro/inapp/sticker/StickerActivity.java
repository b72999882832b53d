/*
 * Hosts a scene in which the user places image and text stickers over a chosen background photo,
 * then saves or shares the result. The background comes from a location extra, a shared stream or
 * an image picker; a shared or picked image first goes through a background toolbar (rotate,
 * continue) before the sticker toolbar and navigation appear. Sticker assets and text come back
 * through onActivityResult, become texture regions and sprites, and are attached to the scene
 * under the engine lock. Touches drag a sprite and a pinch scales the one last pressed. The save
 * and share buttons set a listener on the Screenshot entity and start a capture that reports to
 * it.
 */
package com.selvoro.inapp.sticker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.Ad;
import com.selvoro.marketing.ShareContent;
import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.io.File;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.ui.activity.SimpleBaseGameActivity;

public class StickerActivity extends SimpleBaseGameActivity implements Screenshot.OnScreenshotListener, ShareContent.OnShareContent, Navigation.OnNavigationListener{

	public static final String EXTRA_LOCATION = "ExtraLocation";
	public static final String IMAGE_STICKER = "StickerImage";

	//Intern
	private static final int MEDIA = 1;
	static final int RESPOSITORY = 0;
	private static final int TEXT = 2;
	private Navigation navigation;
	/**
	 * Share targets shown as tiles; entry i is bound to the view with id
	 * ImageViewStickerNavigationShareContent(i+1).
	 */
	private String[] shareContentPool = new String[]{ShareContent.WHATSAPP,ShareContent.FACEBOOK}; 
	private ShareContent[] shareContent = new ShareContent[shareContentPool.length];
	private Screenshot screenshot;
	private Handler handler = new Handler();
	private ToolbarSprite toolbarSprite;



	/**
	 * Filled in onCreateEngineOptions and read later by setSprite for centring and by every
	 * capture call.
	 */
	static DisplayMetrics displayMetrics;
	static int cameraWidth;
	static int cameraHeight;
	private Scene scene;
	private Background background;
	private Ad ad;
	private ScaleGestureDetector scaleGestureDetector;
	/**
	 * Sprite under the current touch: set on ACTION_DOWN, cleared on ACTION_UP, and the only
	 * sprite the pinch listener scales.
	 */
	private Sprite spriteFlag;
	static final String EXTRA_SPRITE = "ExtraSprite";
	static final String EXTRA_TEXT_TEXT = "ExtraTextText";
	static final String EXTRA_TEXT_SIZE = "ExtraTextSize";
	static final String EXTRA_TEXT_COLOR = "ExtraTextColor";
	static final String EXTRA_TEXT_FONTTYPE = "ExtraTextFonttype";

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {

		super.onCreate(pSavedInstanceState);



		screenshot = new Screenshot(this);

		navigation = new Navigation(this);
		navigation.setOnNavigationListener(this);

		for(int i=0; i<shareContent.length; i++){
			shareContent[i] = new ShareContent(this, (ImageView) findViewById(getResources().getIdentifier("ImageViewStickerNavigationShareContent"+(i+1), "id", getPackageName())), shareContentPool[i]);
			shareContent[i].setOnShareContent(this);
			shareContent[i].start();
		}

		//ToolbarSprite
		toolbarSprite = new ToolbarSprite(this);
		toolbarSprite.setOnToolbarSpriteListener(new ToolbarSprite.OnToolbarSpriteListener() {

			@Override
			public void onToolbarSpriteClick(View view) {
				switch(view.getId()){
				case R.id.ImageViewStickerToolbarSpriteText:
					startActivityForResult(new Intent(StickerActivity.this, TextActivity.class), TEXT);
					break;
				}
			}
		}
				);

		//Background
		background = new Background(this);

		//get Extras
		String location = getIntent().getStringExtra(EXTRA_LOCATION);
		// Without a location the background comes from a shared stream if present, otherwise from
		// the image picker.
		if(location==null){

			//Send Background-Image by share
			if(getIntent().getExtras()!=null && getIntent().getExtras().get(Intent.EXTRA_STREAM)!=null){

				Uri uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
				background.setBackground(uri, false);
				setToolbarBackground(uri);

			}else{
				//Send Background-Image by pick
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(intent, MEDIA);
			}
		}else{
			// A location extra is applied directly, skipping the background toolbar and showing
			// the sticker tools at once.
			background.setBackground(location);
			toolbarSprite.setVisible();
			navigation.setVisibility(true);
		}

		//ScaleGestureDetector
		scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

		//Ad
		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutStickerAd));


	}

	@Override
	protected void onStart() {
		super.onStart();
		ad.start(Ad.DELAY_DEFAULT);
	}

	@Override
	protected void onStop() {
		super.onStop();
		toolbarSprite.stop();
		ad.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ad.destroy(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==RESPOSITORY){

			if(resultCode==RESULT_OK){

				// The sticker chooser returns an asset name, which addSprite parses for its pixel
				// size.
				String name = data.getStringExtra(EXTRA_SPRITE);
				addSprite(name);
			}

			//Media
		}else if(requestCode==MEDIA){

			if(resultCode==RESULT_OK){
				setToolbarBackground(data.getData());
				background.setBackground(data.getData(), false);
			}else{
				// Cancelling the picker leaves no background, so the activity closes.
				finish();
			}
			//Text
		}else if(requestCode==TEXT){

			if(resultCode==RESULT_OK){
				String text = data.getStringExtra(EXTRA_TEXT_TEXT);
				// Text size defaults to 50 when the extra is missing.
				int size = data.getIntExtra(EXTRA_TEXT_SIZE, 50);
				String color = data.getStringExtra(EXTRA_TEXT_COLOR);
				String fonttype = data.getStringExtra(EXTRA_TEXT_FONTTYPE);
				addTextSprite(text, size, color, fonttype);
			}
		}
	}

	private void addSprite(String name) {

		//get Size of stickerPNG
		String[] sizeS = name.substring(name.lastIndexOf("_")+1, name.lastIndexOf(".")).split("x");
		// The name must end in _WxH before its extension, e.g. stickers/star_128x96.png gives an
		// atlas of 128 by 96.
		int[] size = new int[]{Integer.valueOf(sizeS[0]),Integer.valueOf(sizeS[1])};


		//Textures; Fonts
		BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), size[0], size[1], TextureOptions.BILINEAR);
		TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlas, this, name, 0, 0);
		bitmapTextureAtlas.load();

		setSprite(textureRegion);
	}

	/**
	 * @param text
	 * @param size
	 * @param color - #RRGGBB
	 * @param fonttype - font asset path
	 */
	private void addTextSprite(String text, float size, String color, String fonttype) {

		// Half the font size is left free above and below the text, e.g. size 50 gives a bitmap
		// 100 high with the baseline at 75.
		float spaceFree=size/2.0f;

		Paint textPaint = new Paint();
		textPaint.setTextSize(size);
		textPaint.setTypeface(Typeface.createFromAsset(getAssets(), fonttype));

		// Bitmap width is the measured text width plus 20 pixels, so the outline is not clipped on
		// the right.
		int width  = (int) (textPaint.measureText(text)+ 20.0f);
		int height = (int) (size+2.0f*spaceFree);
		Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);

		textPaint.setColor(Color.parseColor(color));
		textPaint.setAntiAlias(true);

		Paint strokePaint = new Paint(textPaint);
		// A black fill gets a gray outline so it stays visible, and any other colour gets black;
		// the width is a twentieth of the size, e.g. 2.5 for size 50.
		strokePaint.setColor(color.equals("#000000") ? Color.GRAY : Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(size/20.0f);

		try{
			Canvas c = new Canvas(bitmap);
			c.drawText(text, 0, c.getHeight()-spaceFree, strokePaint);
			c.drawText(text, 0, c.getHeight()-spaceFree, textPaint);
		}catch(Exception e){}

		BitmapTextureAtlasSource source = new BitmapTextureAtlasSource(bitmap);
		// The atlas matches the bitmap size exactly, and the bitmap is added as its only source at
		// the origin.
		BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), width, height);
		bitmapTextureAtlas.addTextureAtlasSource(source, 0, 0);
		bitmapTextureAtlas.load();
		TextureRegion textureRegion = TextureRegionFactory.createFromSource(bitmapTextureAtlas, source, 0, 0);


		setSprite(textureRegion);
	}

	private void setSprite(TextureRegion textureRegion) {
		// New sprites start centred in the camera, whose coordinates equal screen pixels.
		Sprite sprite = new Sprite((cameraWidth-textureRegion.getWidth())/2.0f, (cameraHeight-textureRegion.getHeight())/2.0f, textureRegion, this.getVertexBufferObjectManager()){

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				switch(pSceneTouchEvent.getAction()){


				// Pressing a sprite marks it for pinch scaling and makes it the target of the
				// sprite toolbar.
				case TouchEvent.ACTION_DOWN: spriteFlag = this; toolbarSprite.setSprite(this);
				break;
				case TouchEvent.ACTION_UP: spriteFlag = null;
				break;
				case TouchEvent.ACTION_MOVE: 
					// Dragging is suspended during a pinch so the sprite does not jump; otherwise
					// the sprite is centred under the finger.
					if(!scaleGestureDetector.isInProgress()){
						this.setPosition((pSceneTouchEvent.getX()-this.getWidth()/2.0f), (pSceneTouchEvent.getY()-this.getHeight()/2.0f));
					}
					break;
				}

				// Every event goes to the gesture detector so it can track both pointers of a
				// pinch.
				scaleGestureDetector.onTouchEvent(pSceneTouchEvent.getMotionEvent());
				return true;
			}
		};

		// Initial scale equals screen density, so a sticker keeps roughly the same physical size
		// across screens.
		sprite.setScale(displayMetrics.density);
		toolbarSprite.setSprite(sprite);
		// The scene is changed while holding the engine lock, so the update thread never sees it
		// half-changed.
		Engine.EngineLock engineLock = this.getEngine().getEngineLock();
		engineLock.lock();
		scene.attachChild(sprite);
		scene.registerTouchArea(sprite);
		// Re-sorting by z index keeps the screenshot entity, at z 999, after newly added sprites
		// so they appear in captures.
		scene.sortChildren();
		engineLock.unlock();
	}

	private void setToolbarBackground(final Uri uri) {
		final ToolbarBackground toolbarBackground = new ToolbarBackground(StickerActivity.this);
		toolbarBackground.setOnToolbarBackgroundListener(new ToolbarBackground.OnToolbarBackgroundListener() {
			@Override
			public void onToolbarBackgroundClick(View view) {
				switch(view.getId()){
				// Rotate re-applies the same image with the flag set to true.
				case R.id.ButtonStickerToolbarBackgroundRotate: background.setBackground(uri, true); break;
				// Continue hides the background toolbar and reveals the sticker toolbar and
				// navigation.
				case R.id.ButtonStickerToolbarBackgroundContinue: toolbarBackground.setVisibility(false);toolbarSprite.setVisible();navigation.setVisibility(true); break;
				}
			}
		}
				);
		toolbarBackground.setVisibility(true);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The camera spans the display in pixels, so touch and sprite coordinates map one to one
		// onto the screen.
		cameraWidth = displayMetrics.widthPixels;
		cameraHeight = displayMetrics.heightPixels;
		Camera camera = new Camera(0, 0, cameraWidth , cameraHeight);
		return new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(cameraWidth, cameraHeight), camera);  
	}

	@Override
	public void onCreateResources() {}

	@Override
	public Scene onCreateScene() {
		mEngine.registerUpdateHandler(new FPSLogger());

		scene = new Scene();
		scene.setBackgroundEnabled(true);
		// A sprite that receives ACTION_DOWN keeps receiving the move and up events even when a
		// fast drag leaves its bounds.
		scene.setTouchAreaBindingOnActionDownEnabled(true);

		//BackgroundView Touch
		scene.attachChild(background.getSprite());
		// The front sprite is tested first, and because onAreaTouched returns true only it handles
		// the touch.
		scene.setOnAreaTouchTraversalFrontToBack();

		// The screenshot entity must be in the scene so it runs during rendering.
		scene.attachChild(screenshot);

		return scene;
	}

	@Override
	public void onNavigationClick(View view) {
		switch(view.getId()){
		case R.id.ImageViewStickerNavigationSave: 
			screenshot.setOnScreenshotListener(new Screenshot.OnScreenshotListener() {
				@Override
				public void onFinish(boolean screenshotOk, int type, File file) {
					if(screenshotOk){
						// The dialog is posted through the handler created with the activity, so
						// it is built on that thread whichever thread reports the result.
						handler.post(new Runnable(){
							@Override
							public void run() {
								final AlertDialog.Builder builder = new AlertDialog.Builder(StickerActivity.this);
								builder.setTitle(R.string.imagefaker_showimage_save_title);
								builder.setMessage(R.string.imagefaker_showimage_save_text);
								builder.setCancelable(true);
								builder.setNeutralButton(R.string.all_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								AlertDialog alert = builder.create();
								alert.show();
							}
						});

					}
				}
			});
			screenshot.capture(displayMetrics, Screenshot.SAVE);
			break;
		case R.id.ImageViewStickerNavigationShare: 
			screenshot.setOnScreenshotListener(new Screenshot.OnScreenshotListener() {
				@Override
				public void onFinish(boolean screenshotOk, int type, File file) {
					// A successful share capture opens the system chooser with the JPEG file as
					// the stream.
					if(screenshotOk){
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType(ShareContent.MIMETYPE_JPEG);
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						startActivity(share);
					}
				}
			});
			screenshot.capture(displayMetrics, Screenshot.SHARE);
			break;
		}

	}

	/**
	 * Multiplies the pressed sprite's current scale by the gesture factor and clamps it to the
	 * ToolbarSprite limits.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if(spriteFlag!=null){
				float scale = detector.getScaleFactor()*spriteFlag.getScaleX();
				scale = Math.max(ToolbarSprite.SCALE_MIN, Math.min(scale, ToolbarSprite.SCALE_MAX));
				spriteFlag.setScale(scale);
			}
			return true;
		}
	}

	@Override
	public void onShareContentClick(ShareContent shareContent, View view) {
		// The listener set here forwards the file to the tapped app's share target via that
		// ShareContent.
		screenshot.capture(displayMetrics, Screenshot.SHARE);
		screenshot.setOnScreenshotListener(new Screenshot.OnScreenshotListener() {
			@Override
			public void onFinish(boolean screenshotOk, int type, File file) {
				if(screenshotOk){
					shareContent.startActivity(Uri.fromFile(file), ShareContent.MIMETYPE_JPEG);
				}
			}
		});

	}

	/**
	 * Left empty; results are handled by the listeners set in onNavigationClick and
	 * onShareContentClick.
	 */
	@Override public void onFinish(boolean screenshotOk, int type, File file) {}

	/**
	 * Nothing happens when a share target's app is missing.
	 */
	@Override public void onAppNotInstalled(String packageName, ImageView imageViewAppIcon) {}
}
