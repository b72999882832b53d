/*
 * Shows one text entry at a time from Data, chosen by the category, subcategory and language
 * extras of the launching Intent, and turns pages with the prev/next buttons or a horizontal swipe
 * on the text. Every page shown, including the first, resets the scroll to the top and counts
 * toward a full-screen VideoAd. A banner Ad is started in onStart, stopped in onStop, where Data
 * also saves its position, and destroyed in onDestroy.
 */
package com.selvoro.inapp.textviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvoro.marketing.Ad;
import com.selvoro.marketing.VideoAd;
import com.selvoro.talking.talkingprincessfarmvillage.R;

public class TextViewerDetailActivity extends Activity implements OnTouchListener, OnClickListener {
	
	/**
	 * Pages shown between full-screen video ads; the counter resets to zero each time it reaches
	 * this value.
	 */
	private final int adLimit = 10;
	
	private Data data;
	private TextView textView;
	private ScrollView scrollView;
	private Ad ad;
	
	private float touchX;
	
	/**
	 * The first page shown in onCreate already counts, so the first video ad opens on the ninth
	 * turn and then every tenth turn after that.
	 */
	private int adCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textviewer_detail);
        
        findViewById(R.id.ImageViewTextViewerDetailNavPrev).setOnClickListener(this);
    	findViewById(R.id.ImageViewTextViewerDetailNavMenu).setOnClickListener(this);
    	findViewById(R.id.ImageViewTextViewerDetailNavNext).setOnClickListener(this);
    	((TextView)findViewById(R.id.TextViewTextViewerDetailMainTitle)).setText(getIntent().getStringExtra("ExtraCategoryTitle"));
    	
    	scrollView = (ScrollView)findViewById(R.id.ScrollViewTextViewerDetailContent);
    	// The listener runs only after the first layout pass, by which time onCreate has assigned
    	// textView, so the later assignment below is not a problem.
    	final ViewTreeObserver observer = scrollView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
			@Override
            public void onGlobalLayout() {
            	// removeGlobalOnLayoutListener is the older name of the same call, so the listener
            	// fires once on every API level.
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            		scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            	} else {
            		scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            	}
        		// A short text then still fills the visible area, so a swipe anywhere in it
        		// reaches the text view's touch listener.
        		textView.setMinHeight(scrollView.getHeight());
            }
        });
    	
    	textView = (TextView)findViewById(R.id.TextViewTextViewerDetailContent);
    	textView.setOnTouchListener(this);
    	
		data = new Data(this, getIntent().getStringExtra(TextViewerMenuActivity.EXTRA_CATEGORY), getIntent().getStringExtra("ExtraSubCategory"), getIntent().getStringExtra("ExtraLanguage"));
		
    	// Must run after data and textView exist; it shows the first entry and increments
    	// adCounter to 1.
    	nextContent();
    	
    	ad = new Ad(this, (LinearLayout)findViewById(R.id.LinearLayoutTextViewerDetailAd));
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	ad.start(Ad.DELAY_DEFAULT);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	data.saveCurrentPosition();
    	
    	ad.stop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	ad.destroy(false);
    }
    
    private void nextContent() {
    	// data moves its own position forward; prevContent uses the same cursor backwards.
    	textView.setText(data.getNext());
    	scrollView.scrollTo(0, 0);
    	
    	increaseAd();
    }
    
    private void prevContent() {
    	textView.setText(data.getPrev());
    	scrollView.scrollTo(0, 0);
    	
    	increaseAd();
    }
    
    /**
     * Example: the counter starts at 0, the first page makes it 1, and the ninth turn makes it 10,
     * which resets it to 0 and opens VideoAd.
     */
    private void increaseAd() {
    	adCounter++;
    	
    	if (adCounter >= adLimit) {
    		adCounter = 0;
    		startActivityForResult(new Intent(this, VideoAd.class), 0);
    	}
    }

	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates stay steady even if the scroll view moves the text while
				// the finger is down.
				touchX = motionEvent.getRawX();
		        break;
		    case MotionEvent.ACTION_UP:
		    	// A movement under 20dp is a tap and turns no page.
		    	float minimum = 20 * getResources().getDisplayMetrics().density;
		    	// Example at density 2: the threshold is 40 px, so a finger moving from x=300 to
		    	// x=350 (a 50 px drag to the right) shows the previous page.
		    	if (motionEvent.getRawX() - touchX > minimum) {
		    		prevContent();
		    	} else if (touchX - motionEvent.getRawX() > minimum) {
		    		nextContent();
		    	}
		    	break;
		}
			
		// Returning true keeps this view receiving the gesture, so the ACTION_UP after the
		// recorded ACTION_DOWN arrives here.
		return true;
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ImageViewTextViewerDetailNavPrev:
				prevContent();
				break;
			case R.id.ImageViewTextViewerDetailNavMenu:
				// The menu button closes this screen, which returns to whatever screen launched
				// it.
				finish();
				break;
			case R.id.ImageViewTextViewerDetailNavNext:
				nextContent();
				break;
		}
	}

}
