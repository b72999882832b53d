/*
 * Lists the subcategories of the category named in the Intent as tappable rows, in the current
 * language, and rebuilds the list whenever a language is picked from a dialog. The language choice
 * goes through Language's static setter, and setCategory reads it back with the static getter.
 * Tapping a row starts VideoAd. It passes the detail activity's class name as the target, along
 * with the language, the category, the row's subcategory value and its title, which
 * TextViewerDetailActivity reads back.
 */
package com.selvoro.inapp.textviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.marketing.VideoAd;
import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.util.ArrayList;

public class TextViewerMenuActivity extends Activity implements OnClickListener, OnTouchListener {
	
	/**
	 * The same key is read by TextViewerDetailActivity to get the category back.
	 */
	public static final String EXTRA_CATEGORY = "ExtraCategory"; 
	
	private Category category;
	
	private Language language;
	private LinearLayout linearLayoutContainer;
	/**
	 * The builder is kept so that show() can open the language dialog again on each tap.
	 */
	private AlertDialog.Builder alertDialogLanguages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textviewer_menu);
        
        linearLayoutContainer = (LinearLayout)findViewById(R.id.LinearLayoutTextViewerMenuContainer);
        
        category = new Category(this, getIntent().getStringExtra(EXTRA_CATEGORY));
        
        ((TextView)findViewById(R.id.TextViewTextViewerMenuMainTitle)).setText(category.getTitle());
        
        language = new Language(this, category.getCategory());
        final TextView textViewLanguages = (TextView)findViewById(R.id.TextViewTextViewerMenuLanguages);
        textViewLanguages.setOnClickListener(this);
        alertDialogLanguages = new AlertDialog.Builder(this);
        alertDialogLanguages.setTitle(R.string.inapp_textviewer_languages);
        ArrayList<String> items = new ArrayList<String>();
        // Readable names are added in the order of getAvailableLanguages, so a dialog index maps
        // straight back to its language at selection time.
        for (String item : language.getAvailableLanguages()) {
        	items.add(language.getLanguagesReadable(item));
        }
        alertDialogLanguages.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// which is the position of the tapped item, so it indexes the same array the item
		    	// list was built from.
		    	Language.setLanguage(language.getAvailableLanguages()[which]);
		    	setCategory();
		    }
		});
        alertDialogLanguages.create();
        
        // With fewer than two languages there is nothing to choose from; INVISIBLE hides the
        // button but keeps its space in the layout.
        if (items.size() < 2) {
        	textViewLanguages.setVisibility(View.INVISIBLE);
        }
        
        setCategory();
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    private void setCategory() {
    	// Cleared first so that rebuilding after a language change does not append a second set of
    	// rows.
    	linearLayoutContainer.removeAllViews();
    	
    	// The category must be reloaded for the current language before its titles and values are
    	// read below.
    	category.readCategory(Language.getLanguage());
    	for (int i = 0; i < category.getCategoryTitle().length; i++) {
    		TextView textView = new TextView(this);
    		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		textView.setOnClickListener(this);
    		textView.setBackgroundResource(R.drawable.textviewer_bg_bar_blue_transp);
    		// The row index is stored here; onClick parses it back to look up both the subcategory
    		// value and the title.
    		textView.setTag(Integer.valueOf(i));
    		textView.setTextAppearance(this, android.R.style.TextAppearance_Large);
    		textView.setGravity(Gravity.CENTER);
    		textView.setText(category.getCategoryTitle()[i]);
    		textView.setTextColor(Color.BLACK);
    		textView.setShadowLayer(1, 2, 2, Color.parseColor("#aba6a6"));
    		linearLayoutContainer.addView(textView);
    	}
    }

	/**
	 * Any clicked view that is not the language button is treated as a subcategory row and must
	 * carry the Integer tag set in setCategory.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.TextViewTextViewerMenuLanguages) {
			alertDialogLanguages.show();
		} else {
			Intent intent = new Intent(this, VideoAd.class);
			intent.putExtra(VideoAd.EXTRA_ACTIVITY_TARGET, TextViewerDetailActivity.class.getName());
			intent.putExtra("ExtraLanguage", Language.getLanguage());
			intent.putExtra(EXTRA_CATEGORY, category.getCategory());
			intent.putExtra("ExtraSubCategory", category.getCategoryValue(Integer.valueOf(view.getTag().toString())));
			intent.putExtra("ExtraCategoryTitle", category.getCategoryTitle()[Integer.valueOf(view.getTag().toString())]);
			startActivity(intent);
		}
	}

	/**
	 * On finger lift, uses the touched view's tag string as the new language and rebuilds the
	 * rows.
	 */
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		    case MotionEvent.ACTION_UP:
		    	Language.setLanguage(view.getTag().toString());
		    	setCategory();
		    	break;
		}
		
		return true;
	}

}
