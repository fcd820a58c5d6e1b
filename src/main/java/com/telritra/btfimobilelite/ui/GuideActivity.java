/*
 * Shows a swipeable set of guide images with a dot that slides to follow the current page.
 * onCreate builds one ImageView per drawable in guideImages and hands the list to a
 * ViewPagerAdapter. It also attaches a pre-draw listener and a page-change listener, both given
 * this activity. When the first_started extra is true, back press leads on to HomeAct and the open
 * button gets a click listener; otherwise back behaves normally.
 */
package com.telritra.btfimobilelite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import analytics.Analytics;
import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.ui.ext.ViewPagerAdapter;
import com.telritra.btfimobilelite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;
	private ImageView openButton;
	/**
	 * Four drawable ids whose order is the page order, since onCreate adds one view per entry in
	 * sequence.
	 */
	int[] guideImages = new int[] { R.drawable.guide_1,
			R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
	private List guideViews = new ArrayList();
	/**
	 * Page the dot currently rests under. moveDot animates from here, so this must still hold the
	 * old page when moveDot is called.
	 */
	int currentPage = 0;
	private boolean isFirstStarted = false;	
	ImageView curDot;	
	/**
	 * Pixels the dot moves per page. While it is 0, moveDot animates from 0 to 0 and the dot stays
	 * put.
	 */
	int pageWidth;

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The open button is shown only on a first start, which is also the only case where it has
		// a click listener. The hide branch applies in either case.
		if (msg.what == 269488144
				&& isFirstStarted) {
			openButton.setVisibility(View.VISIBLE);
		} else if (msg.what == 269488145) {
			openButton.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onClick(View view) {		
	}

	@Override
	public void onBackPressed() {
		// InitAct finishes itself after opening this guide, so on a first start back opens HomeAct
		// and closes the guide rather than returning.
		if (isFirstStarted) {
			startActivity(new Intent(this, HomeAct.class));
			finish();
			overridePendingTransition(R.anim.start_activity_enter,
					R.anim.start_activity_exit);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		// Defaults to false when the extra is absent. InitAct sets it only when its start message
		// has arg1 == 1.
		isFirstStarted = getIntent().getBooleanExtra("first_started", false);
		Logger.info("GuideActivity", "<func: onCreate> enter, isFirstStarted:"
				+ isFirstStarted);

		ImageView guideImageView;
		for (int i = 0; i < guideImages.length; i++) {
			guideImageView = new ImageView(this);
			guideImageView.setImageResource(guideImages[i]);
			LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			guideImageView.setLayoutParams(lp);
			// FIT_XY stretches each image to whatever bounds the pager gives its page, ignoring
			// the image's aspect ratio.
			guideImageView.setScaleType(ScaleType.FIT_XY);
			guideViews.add(guideImageView);
		}

		curDot = (ImageView) findViewById(R.id.cur_dot);

		ViewTreeObserver vto = curDot.getViewTreeObserver();
		// Registered on the dot's view tree, so the listener runs before the dot is drawn.
		vto.addOnPreDrawListener(new GuideLayoutListener(this));

		openButton = (ImageView) findViewById(R.id.open);
		if (isFirstStarted) {
			openButton.setOnClickListener(new GuideStartListener(this));
		}

		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(guideViews);

		viewPager = (ViewPager) findViewById(R.id.contentPager);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
	}

	void moveDot(int newPosition) {
		// Example: pageWidth 40, currentPage 1 and newPosition 2 slide the dot from x 40 to x 80
		// over 300 ms. setFillAfter keeps it drawn at 80 afterwards, because the animation alone
		// does not move the view.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				pageWidth * currentPage, pageWidth * newPosition, 0, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		curDot.startAnimation(translateAnimation);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}

}
