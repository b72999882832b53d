/*
 * Collects a star rating and optional text in two steps and sends each step as a GET request on a
 * background thread. The first press sends type 1. A rating of 4 or more then offers the store
 * page, while a lower rating turns the screen into a comment-only form. A second press sends type
 * 2 and closes. Network results are never checked and failures are silent.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvoro.talking.talkingprincessfarmvillage.R;
import com.selvoro.util.Store;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;

public class Rating extends Activity {

    public final static String PREFERENCES_RATING_SHOW = "ShowRating";
	
    private StringBuilder paramUrl;
    private Button button;
    private Button buttonClose;
    private EditText editText;
    private RatingBar ratingBar;
    private TextView textViewComment;
    private TextView textViewIntro;
    /**
     * 1 while the stars are shown, 2 after switching to the comment-only step.
     */
    private int ratingType = 1;
    private String appNameUrl;
    private Context context = this;
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.rating);
	textViewIntro = (TextView) findViewById(R.id.TextViewRatingIntro);
	ratingBar = (RatingBar) findViewById(R.id.RatingBarRating);
	editText = (EditText) findViewById(R.id.EditTextRating);
	button = (Button) findViewById(R.id.ButtonRatingSend);
	buttonClose = (Button) findViewById(R.id.ButtonRatingClose);
	textViewComment = (TextView) findViewById(R.id.TextViewRatingComment);
	paramUrl = UserInfos.UserParams(this);
	// Non-alphanumerics are stripped after lowercasing, so "Talk Farm!" becomes "talkfarm" for the
	// host name.
	appNameUrl = getString(R.string.app_name).toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
	button.setOnClickListener(new View.OnClickListener() {
	    public void onClick(final View view) {
		// The current step is sent before branching, so each press of the send button records one
		// request.
		sendRating(ratingType);
		if (ratingType == 1) {
		    // Ratings of 4.0 and up get the store prompt; 3.5 falls through to the comment step.
		    if (ratingBar.getRating() >= 4) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setMessage(getString(R.string.rating_text_market));
			builder.setCancelable(true);
			builder.setPositiveButton(getString(R.string.all_yes), new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int id) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Store.getProductLink(context.getPackageName(), "Rating"))));
				finish();
			    }
			});
			builder.setNegativeButton(getString(R.string.all_no), new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				finish();
			    }
			});
			final AlertDialog alert = builder.create();
			alert.show();
		    } else {
			// Hiding the bar does not reset its value, so the type 2 request still carries the
			// earlier star count.
			ratingType = 2;
			ratingBar.setVisibility(View.GONE);
			textViewComment.setVisibility(View.GONE);
			textViewIntro.setText(R.string.rating_text_intro2);
			editText.setText("");
		    }
		} else {
		    // In the comment step, the request has already been sent above, so the press only
		    // closes.
		    finish();
		}
	    }
	});
	buttonClose.setOnClickListener(new View.OnClickListener() {
	    public void onClick(final View view) {
		finish();
	    }
	});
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
	
    protected void sendRating(final int type) {
	// The comment is read here, before the caller clears the field for the next step.
	final String text = editText.getText().toString();
	final Thread thread = new Thread() {
			
	    @Override
	    public void run() {
		try {
		    // The rating is truncated to an int, so 4.5 is sent as 4. The text is encoded with the
		    // platform default charset, and paramUrl is appended as built.
		    final URL url = new URL("https://"+ appNameUrl +".android.adnetwork.example/android/rating/talking.pl?type="+ type +"&text="+ URLEncoder.encode(text, Charset.defaultCharset().name()) +"&rating="+ (int) ratingBar.getRating() +"&"+ paramUrl);
		    final URLConnection conn = url.openConnection();
		    conn.setConnectTimeout(3000);
		    conn.setUseCaches(false);
		    conn.connect();
		    // Read stream
		    final InputStream inputStream = conn.getInputStream();
		    inputStream.close();
		} catch (final MalformedURLException e) {
		} catch (final IOException e) {
		} catch (final Exception e) {
		}
	    }
	};
	thread.start();
    }
}
