/*
 * Lets the user pick a sticker from the app assets. Each subfolder of "sticker" becomes a tab
 * showing its icon.png, except "fonttype" and folders without an icon. The grid lists the selected
 * folder's other files. The selected category is static, so a later instance reopens on it.
 * Tapping a grid cell returns that file's asset path to StickerActivity as EXTRA_SPRITE with
 * RESULT_OK and finishes.
 */
package com.selvoro.inapp.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RespositoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	static final String PATH_FOLDER = "sticker";
	/**
	 * ARGB colors: the active tab is fully transparent, inactive tabs are opaque black.
	 */
	static final int ITEM_ACTIVE = 0x00000000;
	static final int ITEM_INACTIVE = 0xFF000000;
	
	/**
	 * Static, so the choice outlives this activity instance within the same process.
	 */
	private static String category;
	private LinearLayout linearLayout;
	private GridView gridView;
	private DisplayMetrics displayMetrics;
	private BitmapFactory.Options bitmapFactoryOptions;
	private int columns;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_respository);
		linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutStickerRespositoryCategory);
		gridView = (GridView) findViewById(R.id.GridViewStickerRespository);
		
		bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inScaled = false;
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		gridView.setOnItemClickListener(this);
		gridView.setBackgroundColor(ITEM_ACTIVE);
		// Must run before setLayoutCategory, because the adapter created there reads columns to
		// size its cells.
		gridView.setNumColumns(getNumColumns());
		setLayoutCategory();
	}
	
	private void setLayoutCategory(){
		String [] list;
		try {
			list =  getAssets().list(PATH_FOLDER);
		}catch (IOException e){
			return;
		}
		for(String str : list){
			if(str.equals("fonttype"))
				continue;
				
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1));
			imageView.setTag(str);
			imageView.setOnClickListener(this);
			try{
				InputStream in = getAssets().open(PATH_FOLDER + File.separator + str + File.separator + "icon.png");
				imageView.setImageBitmap(BitmapFactory.decodeStream(in, null, bitmapFactoryOptions));
				in.close();
			}catch (IOException ex) {
				// A folder whose icon cannot be opened gets no tab and cannot become the default
				// category.
				continue;
			}
			
			linearLayout.addView(imageView);
			
			// The first usable folder becomes the category only when none was chosen earlier.
			if(category == null){
				category = str;
			}
		}
		
		setCategory(category);
	}
	
	private void setCategory(String category){
		RespositoryActivity.category = category;
		for(int i = 0, c = linearLayout.getChildCount(); i < c; i++){
			View view = linearLayout.getChildAt(i);
			// Tabs are matched by their tag, which holds the folder name.
			if(view.getTag().toString().equals(category)){
				view.setBackgroundColor(ITEM_ACTIVE);
			}else{
				view.setBackgroundColor(ITEM_INACTIVE);
			}
		}
		// A new adapter rebuilds the file list from the selected folder.
		gridView.setAdapter(new ImageAdapter());
	}
	
	private int getNumColumns(){
		int map = 80;
		int min_colum = 2;
		int max_colum = 6;
		int x = displayMetrics.widthPixels;
		// Example: 1080 px wide at density 3.0 gives 1080/240 = 4 columns, then clamped to the
		// range 2..6.
		int num = (int)(x/(map * displayMetrics.density));
		columns = Math.max(min_colum, Math.min(num, max_colum));
		return columns;
	}

	public class ImageAdapter extends BaseAdapter{

		private ArrayList<String> imagePool = new ArrayList<String>();
		/**
		 * Five density-independent pixels rounded to whole pixels, e.g. 15 at density 3.0.
		 */
		private final int padding = (int) (5.0f * displayMetrics.density + 0.5f);
		private final int height;
		
		public ImageAdapter() {
			// Cells are square: with 1080 px and 4 columns, each is 270 px high.
			height = displayMetrics.widthPixels / columns;
			imagePool.clear();
			String [] list;
			try {
				list =  getAssets().list(PATH_FOLDER + File.separator + category);
			}catch (IOException e) {
				// If the folder cannot be listed, the grid stays empty.
				return;
			}
			
			for(String str : list){
				// icon.png is the tab image, not a sticker.
				if(str.equals("icon.png"))
					continue;
					
				imagePool.add(str);
			}
		}
		
		@Override
		public int getCount() {
			return imagePool.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(RespositoryActivity.this);
				imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, height));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setPadding(padding, padding, padding, padding);
			} else {
				imageView = (ImageView) convertView;
			}
			String path = PATH_FOLDER + File.separator + category + File.separator + imagePool.get(position);
			imageView.setTag(path);
			try {
				InputStream in = getAssets().open(path);
				imageView.setImageBitmap(BitmapFactory.decodeStream(in, null, bitmapFactoryOptions));
				in.close();
			} catch (IOException e) {}
			return imageView;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The tab tag is the category folder name.
		setCategory(v.getTag().toString());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, StickerActivity.class);
		intent.putExtra(StickerActivity.EXTRA_SPRITE, view.getTag().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
