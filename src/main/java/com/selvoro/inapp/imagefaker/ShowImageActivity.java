/*
 * Builds a picture by warping a cropped user photo onto a quad inside a template image, then lets
 * the user page through the templates and save, share or hand the result to the sticker editor.
 * onCreate fills imagePool from sequentially numbered drawables, crops the cached photo once into
 * bitmap[0] and wires the swipe and button handlers. createImage decodes the current template,
 * maps the crop onto its COORDINATE row and draws the template over it into bitmap[2], which every
 * export copies. showImage is the shared cursor into imagePool; when Ads is on, pool index 2 is
 * the ad page, and table lookups subtract one from later indices to skip it.
 */
package com.selvoro.inapp.imagefaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.inapp.sticker.StickerActivity;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.AppSpot;
import com.selvoro.marketing.ShareContent;
import com.selvoro.marketing.UserInfos;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.Options;
import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ShowImageActivity extends Activity{

	/**
	 * The IDs step by two, and LINK holds two identical entries per character, so indices n and
	 * n+1 resolve to the same target.
	 */
	public static final int IMAGEFAKER_ID_ALAN_ALIEN = 0;
	public static final int IMAGEFAKER_ID_BABSY_BABY = 2;
	public static final int IMAGEFAKER_ID_CAT_AND_BACKGROUND_DOG = 4;
	public static final int IMAGEFAKER_ID_3_FRIENDS_CATS_AND_BUNNY = 6;
	public static final int IMAGEFAKER_ID_DIDI_THE_DODO = 8;
	public static final int IMAGEFAKER_ID_DONALD_DONKEY = 10;
	public static final int IMAGEFAKER_ID_EMILY_BABY = 12;
	public static final int IMAGEFAKER_ID_GEORGE_THE_GIRAFFE = 14;
	public static final int IMAGEFAKER_ID_JAMES_SQUIRREL = 16;
	public static final int IMAGEFAKER_ID_JOE_OSTRICH = 18;
	public static final int IMAGEFAKER_ID_JOHN_DOG_AND_SOUNDBOARD = 20;
	public static final int IMAGEFAKER_ID_MIKE_MOUSE = 22;
	public static final int IMAGEFAKER_ID_PENGU_AND_PENGA_PENGUIN = 24;
	public static final int IMAGEFAKER_ID_SMILING_SIMON = 26;
	public static final int IMAGEFAKER_ID_BIRDS_ON_A_WIRE = 28;
	
	private static final String LINK_TARGET = "https://imagefaker.vendor.example/android/ad/imagefakerredirect.pl";
	/**
	 * Indexed by template number with the ad slot excluded; its 30 entries line up with the 30
	 * rows of COORDINATE.
	 */
	private static final String[] LINK = {
		"com.selvoro.talking.baum.TalkingAlanAlien","com.selvoro.talking.baum.TalkingAlanAlien",
		"com.selvoro.talking.baum.TalkingBabsyBaby","com.selvoro.talking.baum.TalkingBabsyBaby",
		"com.selvoro.talking.baum.TalkingCatandBackgroundDog","com.selvoro.talking.baum.TalkingCatandBackgroundDog",		
		"com.selvoro.talking.baum.Talking3FriendsCatsandBunny","com.selvoro.talking.baum.Talking3FriendsCatsandBunny",
		"com.selvoro.talking.baum.TalkingDiditheDodo","com.selvoro.talking.baum.TalkingDiditheDodo",
		"com.selvoro.talking.baum.TalkingDonaldDonkey","com.selvoro.talking.baum.TalkingDonaldDonkey",
		"com.selvoro.talking.baum.TalkingEmilyBaby","com.selvoro.talking.baum.TalkingEmilyBaby",
		"com.selvoro.talking.baum.TalkingGeorgetheGiraffe","com.selvoro.talking.baum.TalkingGeorgetheGiraffe",
		"com.selvoro.talking.baum.TalkingJamesSquirrel","com.selvoro.talking.baum.TalkingJamesSquirrel",
		"com.selvoro.talking.baum.TalkingJoeOstrich","com.selvoro.talking.baum.TalkingJoeOstrich",
		"com.selvoro.talking.baum.TalkingJohnDogandSoundboard","com.selvoro.talking.baum.TalkingJohnDogandSoundboard",
		"com.selvoro.talking.baum.TalkingMikeMouse","com.selvoro.talking.baum.TalkingMikeMouse",
		"com.selvoro.talking.baum.TalkingPenguandPengaPenguin","com.selvoro.talking.baum.TalkingPenguandPengaPenguin",
		"com.selvoro.talking.baum.TalkingSmilingSimon","com.selvoro.talking.baum.TalkingSmilingSimon",
		"com.selvoro.talking.TalkingBirdsOnAWire","com.selvoro.talking.TalkingBirdsOnAWire"
	};	
	
	/**
	 * Each row holds four x,y corners (top-left, top-right, bottom-right, bottom-left) in the same
	 * order as the src points in createImage, measured in the 320x480 area the template is drawn
	 * into; values may lie outside it, such as -20 or 368.
	 */
	private static final float[][] COORDINATE = {
		{117,62,303,114,253,304,66,251},
		{106,51,318,89,281,296,70,258},
		{87,29,320,92,258,320,26,258},
		{82,23,320,71,284,272,45,223},
		{171,116,368,186,298,373,107,309},
		{82,100,221,161,154,329,1,259},
		{37,77,302,86,292,351,28,340},
		{18,46,301,54,293,315,10,306},
		{69,75,238,0,277,179,106,220},
		{239,474,91,477,88,349,236,346},
		{91,103,262,98,267,271,96,275},
		{183,163,325,186,302,325,162,304},
		{55,190,267,150,300,321,90,361},
		{53,79,262,79,262,277,53,277},
		{97,69,195,48,215,156,116,178},
		{115,113,212,121,205,224,108,216},
		{28,136,230,90,277,269,76,315},
		{95,116,274,96,293,270,114,290},
		{77,93,192,93,192,178,77,178},
		{77,93,192,93,192,178,77,178},
		{95,82,271,106,272,283,96,300},
		{-20,248,138,154,224,304,66,396},
		{76,165,248,126,287,298,114,337},
		{67,96,246,93,248,266,70,269},
		{152,170,279,193,257,302,130,277},
		{67,156,215,161,210,295,61,288},
		{9,28,330,28,330,349,8,349},
		{26,94,314,94,314,361,26,361},
		{280,69,280,274,99,305,99,38},
		{215,168,214,301,83,301,83,168},
	};
	
	/**
	 * Keys are compared with showImage, so they are pool indices with the ad slot counted; a
	 * present key turns the exported copy by -90 degrees.
	 */
	private HashMap<Integer,Boolean> imageRotate = new HashMap<Integer,Boolean>();
	private static final int[] ROTATE = { 
		
	};
	
	/**
	 * Drawable ids in display order, including the ad page when Ads is on.
	 */
	private ArrayList<Integer> imagePool = new ArrayList<Integer>();	
	private ImageView imageView;
	protected MediaScannerConnection mediaScannerConnection;
	/**
	 * Raw X recorded at ACTION_DOWN and compared at ACTION_UP to measure the swipe.
	 */
	private float startX;
	/**
	 * [0] is the 256x256 crop of the user photo, built once; [1] is the current template as
	 * decoded; [2] is the composite on screen.
	 */
	private Bitmap[] bitmap = new Bitmap[3];
	/**
	 * Cursor into imagePool; createImage wraps it at both ends.
	 */
	private int showImage = Options.IMAGEFAKER_START;
	private ImageView[] imageViewButton = new ImageView[8];
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private Ad ad;
	private AppSpot appSpot;
	private ShareContent[] shareContent = new ShareContent[2];
	/**
	 * Entry i picks the target for shareContent[i], which is bound to the view named
	 * ShareContent(i+1).
	 */
	private String[] shareContentPool = { ShareContent.WHATSAPP, ShareContent.FACEBOOK };
	private final int IMAGE_MASK_INNER_TOP_LEFT_X = 32;
	private final int IMAGE_MASK_INNER_TOP_RIGHT_X = 287;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.imagefaker_showimage);
		
		// The download button only exists in the ad-supported mode, so the Download handler is
		// reached only with Ads on.
		if(!MyApplication.Ads)
			findViewById(R.id.ImageViewImageFakerShowImageDownload).setVisibility(View.GONE);
		
		imageView = (ImageView) findViewById(R.id.ImageViewImageFakerShowImage);
		imageViewButton[0] = (ImageView) findViewById(R.id.ImageViewImageFakerShowImagePrev);	
		imageViewButton[1] = (ImageView) findViewById(R.id.ImageViewImageFakerShowImageSticker);	
		imageViewButton[2] = (ImageView) findViewById(R.id.ImageViewImageFakerShowImageShare);	
		imageViewButton[3] = (ImageView) findViewById(R.id.ImageViewImageFakerShowImageSave);		
		imageViewButton[4] = (ImageView) findViewById(R.id.ImageViewImageFakerShowImageDownload);
		imageViewButton[5] = (ImageView) findViewById(R.id.ImageViewImageFakerShowImageNext);
		imageViewButton[6] = (ImageView) findViewById(R.id.ImageViewImageFakerShowImageShareContent1);
		imageViewButton[7] = (ImageView) findViewById(R.id.ImageViewImageFakerShowImageShareContent2);
		
		// Fills displayMetrics so the touch handler can turn its 20dp threshold into pixels.
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		

		// Looks up each icon by a generated id name; these are the same views as
		// imageViewButton[6] and [7].
		for(int i=0;i<shareContent.length;i++) {
			shareContent[i] = new ShareContent(
				this, 
				(ImageView) findViewById(getResources().getIdentifier(
					"ImageViewImageFakerShowImageShareContent"+(i+1), 
					"id", 
					getPackageName()
				)), 
				shareContentPool[i]
			);
			shareContent[i].setOnShareContent(new ShareContent.OnShareContent() {
				public void onShareContentClick(ShareContent shareContent, View view) {
				}
				
				public void onAppNotInstalled(String link, ImageView imageView) {
					// INVISIBLE rather than GONE keeps the icon's slot in the layout.
					imageView.setVisibility(View.INVISIBLE);					
				}
			});
			shareContent[i].start();
		}	
		
		// Init image rotate set
		for(Integer rotate : ROTATE)
			imageRotate.put(rotate, true);
		
		// Init image pool
		for(int i=0;i<999;i++) {
			// getIdentifier returns 0 for a missing resource, so the pool ends at the first gap in
			// the numbering (imagefaker_image_00, _01, ...).
			int img = getResources().getIdentifier(
					"imagefaker_image_"+String.format("%02d", i), 
					"drawable", 
					getPackageName()
			);
			if(img == 0)
				break;
			// The ad page goes in just before the image at the start index. With a start of 3 the
			// pool reads img0, img1, img2, ad, img3, and the increment below moves showImage to 4,
			// so the first picture shown is still img3.
			if(MyApplication.Ads && i==showImage)
				imagePool.add(R.drawable.imagefaker_end_facebook);
			imagePool.add(img);
		}
		
		
		if(MyApplication.Ads)
			showImage++;
		
		imageView.setOnTouchListener(new View.OnTouchListener() {	
			public boolean onTouch(View view, MotionEvent event) {
				boolean ret = true;
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getRawX();
						break;
					case MotionEvent.ACTION_UP:
						
						float dif = startX-event.getRawX();
						
						if(MyApplication.Ads && showImage==2) {
							// A tap (no real swipe) on the ad page opens its link
							float absDif = dif;
							// Turns a negative dif into its absolute value: -15 + (-15 * -2) = 15.
							if(absDif<0)
								absDif = absDif+(absDif*(-2));							
							// At density 2 the threshold is 40 px; a shorter movement counts as a
							// tap and returns false after opening the link.
							if(absDif<20*displayMetrics.density) {
								ret = false;
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://facebook.vendor.example/android/ad/facebook/redirect.pl?"+UserInfos.UserParams(ShowImageActivity.this).toString()));
								startActivity(intent);
								break;
							}
						}
						// A positive dif means the finger moved left, which shows the next image.
						// A movement under 20dp is a tap and changes no page.
						if(dif>20*displayMetrics.density)
							createImage(+1);
						else if(dif<-20*displayMetrics.density)
							createImage(-1);
						break;
				}
				// Returning true for ACTION_DOWN is what keeps later events such as ACTION_UP
				// coming to this listener.
				return ret;
			}
		});
		

		// All eight buttons share this listener, which dispatches on the view id.
		for(ImageView imageView : imageViewButton) {
			imageView.setOnClickListener(new View.OnClickListener() {						
				public void onClick(View view) {
					if(view.getId() == R.id.ImageViewImageFakerShowImagePrev)
						createImage(-1);
					else if(
						view.getId() == R.id.ImageViewImageFakerShowImageShare ||
						view.getId() == R.id.ImageViewImageFakerShowImageSave ||
						view.getId() == R.id.ImageViewImageFakerShowImageSticker ||
						view.getId() == R.id.ImageViewImageFakerShowImageShareContent1 ||
						view.getId() == R.id.ImageViewImageFakerShowImageShareContent2
					) {
						// No composite is built for the ad page, so the export buttons do nothing
						// there.
						if(!MyApplication.Ads || showImage!=2) {
							// The Share folder holds the files sent to other apps; the empty
							// .nomedia file keeps the media scanner out of it. A failed create is
							// ignored and the export goes on.
							File share = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/Share");
							if(!share.exists())
								share.mkdirs();							
							try {
								File file = new File(share.getAbsolutePath()+"/.nomedia");
								file.createNewFile();
							} catch (IOException e) {
							}	
							
							Bitmap newBitmap;
							// Rotate image
							if(imageRotate.containsKey(showImage)) {	
								Matrix matrix = new Matrix();				
								matrix.postRotate(-90);								
								newBitmap = Bitmap.createBitmap(bitmap[2],0,0,bitmap[2].getWidth(),bitmap[2].getHeight(),matrix,true);
							}
							else 
								newBitmap = bitmap[2].copy(Bitmap.Config.RGB_565, true);			
							
							// Every export except the sticker gets the app name caption.
							if(view.getId() != R.id.ImageViewImageFakerShowImageSticker) {
						        Paint backgroundPaint = new Paint();
						        backgroundPaint.setColor(Color.WHITE);
						        // Text is 15 px high; the outline stroke is 0.15*100/7, about 2.14
						        // px.
						        backgroundPaint.setTextSize(10*1.5f);
						        backgroundPaint.setTypeface(Typeface.SANS_SERIF);
						        backgroundPaint.setAntiAlias(true);
						        
						        Paint outline = new Paint(backgroundPaint);
						        outline.setColor(Color.BLACK);
						        outline.setStyle(Paint.Style.STROKE);
						        outline.setStrokeWidth(0.15f*100/7);
						 
						        try {
						        	Canvas canvas = new Canvas(newBitmap);
									// The black stroke is drawn first and the white fill on top of
									// it, leaving a dark border around the letters; the baseline
									// sits 5 px above the bottom and 5 px from the left.
									canvas.drawText(getString(R.string.app_name)+" "+getString(R.string.sticker_image_text),5,canvas.getHeight()-5,outline);
									canvas.drawText(getString(R.string.app_name)+" "+getString(R.string.sticker_image_text),5,canvas.getHeight()-5,backgroundPaint);

								} catch (Exception e) {}	
							}
							
							
							// One Calendar supplies both the date and the time, so the parts of a
							// file name come from the same instant.
							final Calendar calendar = Calendar.getInstance();
							
							switch (view.getId()) {
								// The sticker image is written into the cache dir and its path is
								// passed as an extra; a failed write breaks out before the
								// activity is launched.
								case R.id.ImageViewImageFakerShowImageSticker:	
									File stickerImage = new File(getCacheDir()+File.separator+StickerActivity.IMAGE_STICKER);						
									try {
										FileOutputStream fileOutputStream = new FileOutputStream(stickerImage.getAbsolutePath());
										newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
										fileOutputStream.close();
									} catch (Exception e) {
										break;
									}
									
									Intent intentStickerActivity = new Intent(ShowImageActivity.this, StickerActivity.class);
									intentStickerActivity.putExtra(StickerActivity.EXTRA_LOCATION, stickerImage.toString());
									startActivity(intentStickerActivity);						
									break;
								
								case R.id.ImageViewImageFakerShowImageShare:	
									// The name is the app name without spaces, "_", the %tF date
									// (year-month-day), "_" and the %tT time with its colons
									// removed (HHMMSS), then ".jpg".
									File fileShare = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/Share/"+getString(R.string.app_name).replaceAll(" ", "")+"_"+String.format("%tF", calendar)+"_"+String.format("%tT", calendar).replaceAll(":", "")+".jpg");
									
									try {
										FileOutputStream fileOutputStream = new FileOutputStream(fileShare.getAbsolutePath());
										newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
										fileOutputStream.close();
									} catch (Exception e) {
										break;
									}								
									
									// Hands the written file to any app that accepts a JPEG
									// through ACTION_SEND.
									Intent shareIntent = new Intent(Intent.ACTION_SEND);
									shareIntent.setType(ShareContent.MIMETYPE_JPEG);
									shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileShare));							
									startActivity(shareIntent);
									break;
									
								case R.id.ImageViewImageFakerShowImageSave:	
									// Saved images go to the app folder itself, not to Share, so
									// the scan below can add them to the media store.
									File fileImage = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/"+getString(R.string.app_name).replaceAll(" ", "")+"_"+String.format("%tF", calendar)+"_"+String.format("%tT", calendar).replaceAll(":", "")+".jpg");
									
									try {								
										FileOutputStream fileOutputStream = new FileOutputStream(fileImage.getAbsolutePath());
										newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
										fileOutputStream.close();
									} catch (Exception e) {
										break;
									}					
									
									AlertDialog.Builder dialogSave = new AlertDialog.Builder(view.getContext());	
									dialogSave.setTitle(R.string.imagefaker_showimage_save_title);
									dialogSave.setMessage(R.string.imagefaker_showimage_save_text);
									dialogSave.setCancelable(true);	
									dialogSave.setNeutralButton(R.string.all_ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});						
									dialogSave.create().show();
						
									// Registers the new file with the media store so galleries can
									// list it.
									MediaScannerConnection.scanFile(
											ShowImageActivity.this, 
											new String[] { fileImage.getAbsolutePath() }, 
											new String[] { "image/jpg" }, 
											null
									);	
									break;
								// Both share-content cases write into Share like the plain share,
								// then pass the file URI to the ShareContent for that slot.
								case R.id.ImageViewImageFakerShowImageShareContent1:
									File fileShareContent1 = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/Share/"+getString(R.string.app_name).replaceAll(" ", "")+"_"+String.format("%tF", calendar)+"_"+String.format("%tT", calendar).replaceAll(":", "")+".jpg");
									try {
										FileOutputStream fileOutputStream = new FileOutputStream(fileShareContent1.getAbsolutePath());
										newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
										fileOutputStream.close();
									} catch (Exception e) {
										break;
									}	
									shareContent[0].startActivity(Uri.fromFile(fileShareContent1), ShareContent.MIMETYPE_JPEG);
									break;
								case R.id.ImageViewImageFakerShowImageShareContent2:
									File fileShareContent2 = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/Share/"+getString(R.string.app_name).replaceAll(" ", "")+"_"+String.format("%tF", calendar)+"_"+String.format("%tT", calendar).replaceAll(":", "")+".jpg");
									
									try {
										FileOutputStream fileOutputStream = new FileOutputStream(fileShareContent2.getAbsolutePath());
										newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
										fileOutputStream.close();
									} catch (Exception e) {
										break;
									}			
									shareContent[1].startActivity(Uri.fromFile(fileShareContent2), ShareContent.MIMETYPE_JPEG);
									break;
									
							}
							// Runs after any case, including a failed write, because the catch
							// blocks only leave the switch.
							newBitmap.recycle();
						}
					}
					else if(view.getId() == R.id.ImageViewImageFakerShowImageDownload) {
						if(!MyApplication.Ads || showImage!=2) {
							// Indices at or above 2 drop by one to skip the ad slot: showImage 5
							// reads LINK[4]. The current time in millis is appended as the last
							// query part, so each URL differs.
							int link = showImage<2?showImage:showImage-1;
							startActivity(
									new Intent(Intent.ACTION_VIEW,
											Uri.parse(
													LINK_TARGET+"?"+
													"market_id="+LINK[link]+"&"+
													UserInfos.UserParams(ShowImageActivity.this)+"&"+
													System.currentTimeMillis()
											)
									)
							);
						}
					}
					else if(view.getId() == R.id.ImageViewImageFakerShowImageNext)
						createImage(+1);					
				}
			});		
		}
		
		// Create initial Image
		Bitmap tmpBitmap = BitmapFactory.decodeFile(getCacheDir()+"/UserImage");
		
		// Centers a 256x256 crop: a 640x480 photo gives x=192, y=112. A photo under 256 px on
		// either side gives a negative offset, which createBitmap rejects.
		int x = tmpBitmap.getWidth()/2;
		int y = tmpBitmap.getHeight()/2;
		x = x-128;
		y = y-128;
		// The file is decoded a second time; tmpBitmap only supplies the size.
		bitmap[0] = Bitmap.createBitmap(
			BitmapFactory.decodeFile(getCacheDir()+"/UserImage"),
			x,
			y,
			256,
			256				
		);
		
		// Must follow the pool setup and the crop, since createImage reads imagePool and
		// bitmap[0]; offset 0 renders the start page without moving.
		createImage(0);

		
		// Created here and started or stopped by the lifecycle methods below.
		ad = new Ad(this,(LinearLayout) findViewById(R.id.LinearLayoutImageFakerShowImageAd));	
		appSpot = new AppSpot(this, (ImageView) findViewById(R.id.ImageViewImageFakerShowImageAppSpot), "imagefaker");	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ad.start(Ad.DELAY_DEFAULT);
		// The AppSpot only starts in the ad-supported mode, but onStop stops it either way.
		if(MyApplication.Ads)
			appSpot.start(AppSpot.DELAY_DEFAULT);		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ad.stop();
		appSpot.stop();
	}
	
    @Override
    public void onDestroy(){
        super.onDestroy();
        // onDestroy releases only the Ad; the AppSpot has no matching call.
        ad.destroy(false);
    }
    
    /**
     * Moves the cursor by offset (-1, 0 or +1) and rebuilds the screen image; stepping back from 0
     * wraps to the last index and past the end wraps to 0.
     */
    public void createImage(int offset) {
		showImage = showImage + offset;
		if(showImage<0)
			showImage = imagePool.size()-1;
		else if(showImage>=imagePool.size())
			showImage = 0;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the template at its resource pixel size, without density scaling.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		bitmap[1] = BitmapFactory.decodeResource(getResources(), imagePool.get(showImage),options);
		// The ad page is shown as decoded, with no photo and no composite.
		if(MyApplication.Ads && showImage==2)
			imageView.setImageBitmap(bitmap[1]);
		else {
			float[] src = {
				0f,0f,
				bitmap[0].getWidth(),0f,
				bitmap[0].getWidth(),bitmap[0].getHeight(),
				0f,bitmap[0].getHeight()
			};
			
			// With Ads on, pool indices above the ad slot drop by one: index 3 uses COORDINATE[2].
			int coordinate = showImage;
			if(MyApplication.Ads)
				coordinate = showImage<2?showImage:showImage-1;
			
			Matrix matrix = new Matrix();
			// src.length>>1 is 4 point pairs, so the matrix is a perspective map; with row 0 the
			// crop corner (0,0) lands at (117,62) and (256,256) at (253,304).
			matrix.setPolyToPoly(src, 0, COORDINATE[coordinate], 0, src.length>>1);
	
			// The composite takes the template's size; the warped photo is drawn first and the
			// template is painted over it into the 320x480 rect.
			bitmap[2] = Bitmap.createBitmap(bitmap[1].getWidth(), bitmap[1].getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap[2]);
			canvas.drawBitmap(bitmap[0], matrix, null);		
			canvas.drawBitmap(bitmap[1], null, new Rect(0,0,320,480), null);						
			imageView.setImageBitmap(bitmap[2]);
		}
    }
}
