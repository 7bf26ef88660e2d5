/*
 * Shows a video ad screen built entirely in code from the launching Intent: the appId, udid and
 * carrier strings, and a serialized HashMap of ad fields. onCreate plays the video from the map's
 * movie URL above a scrolling panel with icon, title, client name, description and buttons, whose
 * touch listeners and tasks each receive this activity. The two tracking methods format event URLs
 * from the same map and pass them to TrackingEventTask. The Back key either leaves the fullScreen
 * state or closes the screen, and leaving through onUserLeaveHint also closes it.
 */
package com.nordelin.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The video ad full screen view
 * 
 */
public class AdActivity extends Activity {

	/**
	 * Set to this activity in onCreate.
	 */
	Context context;

	/**
	 * Read from Intent extras in onCreate; each of the two tracking URLs puts appId in s and udid
	 * in ty, and carrier must be non-null because URLEncoder.encode throws NullPointerException on
	 * null.
	 */
	String appId;
	String udid;
	String carrier;
	/**
	 * Raw map from the extra named "arrayList"; every value is cast to String on read, so a
	 * non-String value throws ClassCastException, and a missing key needed by URLDecoder.decode
	 * throws NullPointerException.
	 */
	HashMap adData;
	VideoView videoView;
	private LinearLayout rootLayout;
	private RelativeLayout videoContainer;
	private FrameLayout videoFrame;
	ImageView playButton;
	/**
	 * onKeyDown reads and clears this flag; while it is true, Back restores the portrait layout
	 * instead of closing the screen.
	 */
	boolean fullScreen = false;
	boolean completed = false;
	private ImageView iconView;
	ProgressBar progressBar;
	/**
	 * The no-argument Handler binds to the Looper of the thread creating the activity, the main
	 * thread, so posted tasks run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Posted once from onCreate with a 1000 ms delay, after the video URI is already set.
	 */
	private final Runnable delayedStartTask = new DelayedVideoStart(this);
	/**
	 * Kept as single instances so the same Runnable object can be posted to, and matched by, the
	 * handler.
	 */
	final Runnable showControlsTask = new ShowControlsRunnable(this);
	final Runnable hideControlsTask = new HideControlsRunnable(this);

	// send video starting ad tracking event
	void sendStartTracking() {

		// Both locals stay null if the UTF-8 lookup fails, and String.format then prints them as
		// the text "null".
		String endUrl = null;
		String encodedCarrier = null;
		try {
			endUrl = URLDecoder.decode((String) adData.get("endUrl"), "UTF-8");
			// The carrier is encoded into a local, so the field keeps its plain value and each
			// event sends it encoded once.
			encodedCarrier = URLEncoder.encode(carrier, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// Each %s is filled in order, so for example transactionId 42 and appId A give
		// "...?t=42&s=A&ty=" followed by udid; a missing map value is printed as "null", and the a
		// parameter carries fullId here.
		String startUrl = String.format(
				"%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s", endUrl,
				adData.get("startPath"), adData.get("transactionId"), appId,
				udid, adData.get("campaignId"), adData.get("fullId"),
				"Android", Build.VERSION.RELEASE, encodedCarrier);
		// The second argument labels the event for TrackingEventTask.
		new TrackingEventTask(this).execute(startUrl, "start");

	}

	// send video ending ad tracking event
	void sendEndTracking() {

		String endUrl = null;
		String encodedCarrier = null;
		try {
			// Same decoding and carrier encoding as the start event.
			endUrl = URLDecoder.decode((String) adData.get("endUrl"), "UTF-8");
			encodedCarrier = URLEncoder.encode(carrier, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// Same layout as the start URL except that the path comes from endPath and the a parameter
		// carries bannerId instead of fullId.
		String completedUrl = String.format(
				"%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s", endUrl,
				adData.get("endPath"), adData.get("transactionId"), appId,
				udid, adData.get("campaignId"), adData.get("bannerId"),
				"Android", Build.VERSION.RELEASE, encodedCarrier);
		new TrackingEventTask(this).execute(completedUrl, "end");

	}

	// determine network status
	static boolean isNetworkConnected(Context context) {

		// Returns false when no default network exists (getActiveNetworkInfo returns null),
		// otherwise whether that network is connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isConnected();

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onUserLeaveHint() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView at the content step below, or
		// Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		Intent intent = getIntent();

		appId = intent.getStringExtra("appId");
		udid = intent.getStringExtra("udid");
		carrier = intent.getStringExtra("carrier");
		// The extra is named "arrayList" but is cast to HashMap; any other Serializable type
		// throws ClassCastException here.
		adData = (HashMap) intent.getSerializableExtra("arrayList");

		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
		// The root is installed first; every later addView still shows because the views are
		// attached to it afterwards.
		setContentView(rootLayout);

		// Video container
		videoContainer = new RelativeLayout(this);
		videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		videoView = new VideoView(this);
		// A fully transparent background, not opaque black.
		videoView.setBackgroundColor(Color.TRANSPARENT);

		// Completion, prepared, error and touch callbacks all get this activity so they can reach
		// its package-private fields.
		videoView.setOnCompletionListener(new VideoCompletionListener(this));

		videoView.setOnPreparedListener(new VideoPreparedListener(this));

		videoView.setOnErrorListener(new VideoErrorListener(this));

		videoView.setOnTouchListener(new VideoTouchListener(this));

		// Source Name
		videoView.setVideoURI(Uri.parse((String) adData.get("fullMovieUrl")));

		handler.postDelayed(delayedStartTask, 1000);

		RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		videoView.setLayoutParams(videoLayoutParams);
		videoContainer.addView(videoView);

		// FrameLayout stacks its children in add order: video container at the bottom, then the
		// progress bar, then the play button on top.
		videoFrame = new FrameLayout(this);
		videoFrame.addView(videoContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setIndeterminate(true);
		LinearLayout.LayoutParams loadLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loadLayout.gravity = Gravity.CENTER;
		videoFrame.addView(progressBar, loadLayout);

		playButton = new ImageView(this);
		// Loads the play button image from a fixed address into playButton.
		new ImageLoadTask(this, playButton, this)
				.execute("http://assets.example/playbutton.png");

		playButton.setOnTouchListener(new PlayButtonTouchListener(this));

		// The button still takes up layout space but is not drawn until playback controls show
		// it.
		playButton.setVisibility(View.INVISIBLE);
		videoFrame.addView(playButton);
		rootLayout.addView(videoFrame);

		// Everything below the video frame scrolls inside this view.
		final ScrollView scrollView = new ScrollView(this);

		// rootLayout 1 child
		LinearLayout rootLayout1 = new LinearLayout(this);
		rootLayout1.setOrientation(LinearLayout.VERTICAL);

		// icon layout
		LinearLayout iconLayout = new LinearLayout(this);
		iconLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconLayout.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// This params object is shared with textLayout, but textLayout's is replaced by the
		// weighted params passed to addView below.
		lp.setMargins(15, 20, 15, 0);
		iconLayout.setLayoutParams(lp);
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(2, Color.parseColor("#cccccc"));
		gd.setColor(Color.WHITE);
		iconLayout.setBackgroundDrawable(gd);

		// icon layout 2 children
		if (adData.get("iconUrl") != null) {
			iconView = new ImageView(this);
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// Converts 60 dp to pixels, rounding by adding 0.5 before truncation: density 2.0
			// gives 120.5, stored as 120; density 1.5 gives 90.
			int dp = (int) (60 * metrics.density + 0.5f);
			iconLayout.addView(iconView, new LinearLayout.LayoutParams(dp, dp));

			ImageLoadTask iconLoader = new ImageLoadTask(this, iconView, this);
			String decodedIconUrl = null;
			try {
				decodedIconUrl = URLDecoder.decode(
						(String) adData.get("iconUrl"), "utf-8");
			} catch (UnsupportedEncodingException e2) {
			}

			// A failed decode leaves decodedIconUrl null and the loader is still started with it.
			iconLoader.execute(decodedIconUrl);

		}

		// text layout
		LinearLayout textLayout = new LinearLayout(this);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setPadding(10, 0, 0, 0);
		textLayout.setLayoutParams(lp);
		textLayout.setBackgroundColor(Color.WHITE);

		// title text
		final TextView appName = new TextView(this);
		appName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		appName.setTypeface(null, Typeface.BOLD);
		String decodedTitle = null;
		try {
			decodedTitle = URLDecoder.decode((String) adData.get("title"),
					"utf-8");
		} catch (UnsupportedEncodingException e1) {
		}
		// The title, clientname, buttonText and description keys must be present, since
		// URLDecoder.decode throws NullPointerException on a null value before this text is set.
		appName.setText(decodedTitle);
		appName.setTextColor(Color.BLACK);
		textLayout.addView(appName);

		// subtitle text
		final TextView appSubname = new TextView(this);
		String decodedClientName = null;

		try {
			decodedClientName = URLDecoder.decode(
					(String) adData.get("clientname"), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		appSubname.setText(decodedClientName);
		appSubname.setTextColor(Color.GRAY);
		textLayout.addView(appSubname);

		// iconLayout add textLayout
		iconLayout.addView(textLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		// button
		final Button thanksButton = new Button(this);
		thanksButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		thanksButton.setTextColor(Color.parseColor("#007aff"));
		GradientDrawable gdDrawable = new GradientDrawable();
		gdDrawable.setStroke(2, Color.parseColor("#007aff"));
		gdDrawable.setCornerRadius(8);
		gdDrawable.setColor(Color.WHITE);
		thanksButton.setBackgroundDrawable(gdDrawable);
		String decodedButtonText = null;
		try {
			decodedButtonText = URLDecoder.decode(
					(String) adData.get("buttonText"), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		thanksButton.setText(decodedButtonText);
		thanksButton.setOnTouchListener(new ClickThroughTouchListener(this));

		LinearLayout.LayoutParams thanksLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// In the vertical textLayout only the horizontal part of this gravity applies, placing the
		// button at the right edge.
		thanksLayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		textLayout.addView(thanksButton, thanksLayout);
		iconLayout.setGravity(Gravity.CENTER);

		// rootLayout 2 child
		LinearLayout rootLayout2 = new LinearLayout(this);
		rootLayout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams rootLayout2LP = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
		rootLayout2.setLayoutParams(rootLayout2LP);

		final Button afterCloseButton = new Button(this);
		afterCloseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		afterCloseButton.setTypeface(null, Typeface.BOLD);
		afterCloseButton.setTextColor(Color.parseColor("#007aff"));
		afterCloseButton.setBackgroundColor(Color.TRANSPARENT);
		afterCloseButton.setText("< \u30a2\u30d7\u30ea\u306b\u623b\u308b");
		afterCloseButton.setOnTouchListener(new BackButtonTouchListener(this));

		// This button and the full-screen button each have weight 1.0, so they share the leftover
		// row width equally.
		rootLayout2.addView(afterCloseButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		final Button fullScreenButton = new Button(this);
		fullScreenButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		fullScreenButton.setTypeface(null, Typeface.BOLD);
		fullScreenButton.setTextColor(Color.parseColor("#007aff"));
		fullScreenButton.setBackgroundColor(Color.TRANSPARENT);
		fullScreenButton.setText("\u5168\u753b\u9762\u8868\u793a");
		fullScreenButton
				.setOnTouchListener(new FullScreenButtonTouchListener(this));
		rootLayout2.addView(fullScreenButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		// rootLayout 3 child
		LinearLayout rootLayout3 = new LinearLayout(this);
		rootLayout3.setOrientation(LinearLayout.VERTICAL);
		rootLayout3.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);
		lp0.setMargins(15, 0, 15, 0);
		rootLayout3.setLayoutParams(lp0);
		rootLayout3.setBackgroundColor(Color.WHITE);
		GradientDrawable gDrawable = new GradientDrawable();
		gDrawable.setStroke(2, Color.parseColor("#cccccc"));
		gDrawable.setColor(Color.WHITE);
		rootLayout3.setBackgroundDrawable(gDrawable);

		// app description layout
		final TextView appDescription = new TextView(this);
		appDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		String decodedDescription = null;
		try {
			decodedDescription = URLDecoder.decode(
					(String) adData.get("description"), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		appDescription.setText(decodedDescription);
		appDescription.setTextColor(Color.BLACK);
		rootLayout3.addView(appDescription,
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		// Shows the same decoded buttonText as the first action button but uses
		// AdButtonTouchListener instead of ClickThroughTouchListener.
		final Button thanksButton2 = new Button(this);
		thanksButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		thanksButton2.setTextColor(Color.parseColor("#007aff"));
		GradientDrawable gdDrawable2 = new GradientDrawable();
		gdDrawable2.setStroke(2, Color.parseColor("#007aff"));
		gdDrawable2.setCornerRadius(8);
		gdDrawable2.setColor(Color.WHITE);
		thanksButton2.setBackgroundDrawable(gdDrawable2);

		String decodedButtonText2 = null;
		try {
			decodedButtonText2 = URLDecoder.decode(
					(String) adData.get("buttonText"), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		thanksButton2.setText(decodedButtonText2);
		thanksButton2.setOnTouchListener(new AdButtonTouchListener(this));

		LinearLayout.LayoutParams thanksLayout2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		thanksLayout2.setMargins(0, 40, 0, 0);
		thanksButton2.setLayoutParams(thanksLayout2);

		rootLayout3.addView(thanksButton2);

		// rootLayout add child
		final TextView thanks = new TextView(this);
		thanks.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		thanks.setTextColor(Color.GRAY);
		thanks.setText("Ads by Sample Network");
		thanks.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams thanksLayout1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		thanksLayout1.setMargins(0, 0, 0, 20);

		// add in order
		rootLayout1.addView(iconLayout);
		rootLayout1.addView(rootLayout2);
		rootLayout1.addView(rootLayout3);
		rootLayout1.addView(thanks, thanksLayout1);

		scrollView.addView(rootLayout1);
		rootLayout.addView(scrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	// on back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the Back key is handled; the full-screen branch forces portrait orientation and
		// gives the video a wrap-content height.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && fullScreen) {
			fullScreen = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			vp.addRule(RelativeLayout.ALIGN_BASELINE);
			vp.addRule(RelativeLayout.ALIGN_BOTTOM);
			vp.addRule(RelativeLayout.ALIGN_LEFT);
			vp.addRule(RelativeLayout.ALIGN_LEFT);

			videoView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

		} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// intercept the normal back key and finish the activity
			super.finish();
			// Zero resource ids turn off the exit animation; this has to follow finish immediately
			// to take effect.
			overridePendingTransition(0, 0);
		}
		// Every key, Back included, returns false without calling super.onKeyDown.
		return false;
	}

}
