package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.selvoro.talking.talkingprincessfarmvillage.R;

/**
 * Plays the video URI from EXTRA_VIDEO full screen. A tap opens EXTRA_TARGET and closes the
 * screen, and so does the end of playback or a playback error.
 */
public class VideoListVideo extends Activity implements View.OnTouchListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public static final String EXTRA_VIDEO = "ExtraVideo";
    public static final String EXTRA_TARGET = "ExtraTarget";

    // -- member variables ----------------------------------------------------

    private VideoView videoView;
    private ProgressBar progressBar;
    private Ad ad;

    // -- Activity ------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the view layout
        setContentView(R.layout.videolistvideo);

        // set onTouch-listener
        findViewById(R.id.FrameLayoutVideoListVideo).setOnTouchListener(this);

        // get the content views
        progressBar = (ProgressBar) findViewById(R.id.ProgressBarVideoListVideo);
        videoView = (VideoView) findViewById(R.id.VideoViewVideoListVideo);

        // set onPrepared-, onError- and onCompletion-listener
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);

        // set the video uri
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO)));

        // create the Ad object
        ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutVideoListVideoAd));

        // Lautstark einstellen
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * The progress bar is shown again on every start and stays visible until onPrepared hides it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // set the visibility of the progress bar to VISIBLE
        progressBar.setVisibility(View.VISIBLE);

        // start playback
        videoView.start();

        // start the Ad object
        ad.start(Ad.DELAY_DEFAULT);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stop playback
        videoView.stopPlayback();

        // stop Ad object
        ad.stop();
    }

    @Override
    protected void onDestroy() {
        // Only the video view is cleared here. The ad is torn down with destroy(false) after
        // super.onDestroy().
        super.onDestroy();

        // set the video view to null
        videoView = null;

        // destroy the ad object
        ad.destroy(false);
    }

    // -- lifecycle -----------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // -- OnPreparedListener --------------------------------------------------

    @Override
    public void onPrepared(MediaPlayer mp) {
        // start playback
        mp.start();

        // set the visibility of the progress bar to GONE
        progressBar.setVisibility(View.GONE);

        // screen on
        mp.setScreenOnWhilePlaying(true);
    }

    // -- OnCompletionListener ------------------------------------------------

    @Override
    public void onCompletion(MediaPlayer mp) {
        // close down
        finish();
    }

    // -- OnErrorListener -----------------------------------------------------

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // close down
        finish();

        // Returning false means MediaPlayer also calls onCompletion, which calls finish() a second
        // time.
        return false;
    }

    // -- OnTouchListener -----------------------------------------------------

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // start the web browser
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // EXTRA_TARGET has to be present as a URI string. Acting only on ACTION_DOWN means a
            // single tap launches the viewer once, not again on move or up events.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(EXTRA_TARGET))));

            // close down
            finish();
        }

        // Returning false leaves the touch unconsumed, so the other views still receive it.
        return false;
    }
}
