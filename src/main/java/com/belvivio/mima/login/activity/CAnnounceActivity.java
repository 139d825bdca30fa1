/*
 * Shows one of two web pages in a WebView built in code and added to a container. The page is
 * picked by the "show type" extra, which startUserAgreement sets to 2 and startPrivacyPolicy sets
 * to 1. Any other value closes the screen at once. The back button finishes the activity, and
 * onDestroy detaches and tears down the WebView.
 */
package com.belvivio.mima.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.util.LayoutUtil;
import com.belvivio.util.ScreenUtil;

public class CAnnounceActivity extends BaseActivity
{
	private RelativeLayout topLayout;
	private WebView webView;

	private void onBackClick(View v)
	{
		finish();
	}

	private void adjustTopLayout(RelativeLayout topLayout)
	{
		int screenWidth = ScreenUtil.getScreenWidth(this);
		// Bar height is 8% of screen width; a 1080-pixel-wide screen gives (int)(1080 * 0.8 /
		// 10.0) = 86 pixels.
		int topLayoutHeight = (int) (screenWidth * 0.8 / 10.0);
		LayoutUtil.setRelativeLayoutSize(this.topLayout, ViewGroup.LayoutParams.MATCH_PARENT, topLayoutHeight);
	}

	public static void startUserAgreement(Context context)
	{
		Intent intent = new Intent(context, CAnnounceActivity.class);
		intent.putExtra("show type", 2);
		context.startActivity(intent);
	}

	public static void startPrivacyPolicy(Context context)
	{
		Intent intent = new Intent(context, CAnnounceActivity.class);
		intent.putExtra("show type", 1);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announce);
		this.topLayout = (RelativeLayout) findViewById(R.id.ann_top_layout);
		TextView titleView = (TextView) findViewById(R.id.ann_tv_title);

		adjustTopLayout(topLayout);

		Intent intent = getIntent();
		// A missing extra defaults to 1, so the privacy policy page is shown.
		int pageType = intent.getIntExtra("show type", 1);
		String addr = null;
		switch(pageType)
		{
			case 2:
				addr = "https://www.app-vendor.example/app/policy.html";
				titleView.setText(R.string.user_agreement);
				break;
			case 1:
				addr = "https://www.app-vendor.example/private_policy.html";
				titleView.setText(R.string.private_policy);
				break;
			default:
				addr = null;
				break;
		}
		if (addr == null)
		{
			finish();
			return;
		}

		ImageView backBtn = (ImageView) findViewById(R.id.ann_back_btn);
		FrameLayout containerLayout = (FrameLayout) findViewById(R.id.ann_container);

		// Built with the application context rather than the activity, then sized to fill the
		// container.
		webView = new WebView(getApplicationContext());
		webView.loadUrl(addr);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
		);
		containerLayout.addView(webView, lp);

		backBtn.setOnClickListener((v) -> onBackClick(v));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Still null when onCreate returned early on an unknown page type, since the WebView is
		// only built after that check.
		if (webView != null) {
			// The WebView is taken out of its container before destroy, as a destroyed WebView
			// must not stay attached to the view tree.
			ViewParent parent = webView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(webView);
			}

			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
}
