/*
 * Shows the About screen: the app version, links that open pages in an in-app web view, the
 * privacy policy and user agreement, and the purchase order ID for licensed buyers. onCreate looks
 * up each clickable view and registers this activity as its listener, then builds the two dialogs.
 * onClick picks the action from the clicked view's ID. The order-ID row stays hidden for users who
 * are not valid buyers, so its click branch only runs for them. onDestroy dismisses whichever
 * dialog is still showing.
 */
package com.belvivio.mima;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.login.activity.CAnnounceActivity;
import com.belvivio.mima.sideslip.activity.CWebViewActivityForHomeUrl;
import com.belvivio.util.AppInfo;
import com.belvivio.util.TouchHelper;

/** 关于页面
 *
 */
public class CAboutActivity extends BaseActivity implements View.OnClickListener {
	private ProgressDialog progressDialog;
	private AlertDialog productInfoDialog;
	
	/**
	 * Hands the URL to the web view activity under the "targetURL" extra; a null or empty URL
	 * starts nothing.
	 */
	private void goToOtherPage(String url) {
		Intent intent = new Intent(this, CWebViewActivityForHomeUrl.class);
		if (url == null || url.isEmpty()) {
			return;
		}
		intent.putExtra("targetURL", url);
		startActivity(intent);
	}

	/**
	 * Each touch event gets a fresh VelocityTracker, which is passed to TouchHelper with the
	 * event. The event is then dispatched as usual, so the screen's views still get every touch.
	 */
	@Override
	@SuppressLint("Recycle")
	public boolean dispatchTouchEvent(MotionEvent ev) {
		VelocityTracker tracker = VelocityTracker.obtain();
		TouchHelper.getInstance().handleTouch(ev, tracker, this);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reads the order ID synchronously from a new LicenseChecker each time it is called.
	 */
	public String getOrderId() {
		LicenseChecker licenseChecker = new LicenseChecker(this);

		return licenseChecker.getOrderId();

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.view_us:
				goToOtherPage("http://www.vendor.example/app/");
				break;
			case R.id.about_get:
				String orderId = getOrderId();
				progressDialog.dismiss();
				// The order ID fills the placeholder in the order_id_is_templet string, and the
				// result becomes the info dialog's message.
				productInfoDialog.setMessage(getString(R.string.order_id_is_templet, orderId));
				productInfoDialog.show();
				break;

			case R.id.contact_us:
				goToOtherPage("http://www.vendor.example/contactus.html");
				break;

			case R.id.join_us:
				goToOtherPage("http://www.vendor.example/jobs.html");
				break;
			case R.id.about_back:
				finish();
				break;
			case R.id.private_policy:
				CAnnounceActivity.startPrivacyPolicy(this);
				break;

			case R.id.user_agreement:
				CAnnounceActivity.startUserAgreement(this);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView viewUs = (TextView) findViewById(R.id.view_us);
		viewUs.setOnClickListener(this);
		TextView contactUs = (TextView) findViewById(R.id.contact_us);
		contactUs.setOnClickListener(this);
		TextView joinUs = (TextView) findViewById(R.id.join_us);
		joinUs.setOnClickListener(this);
		TextView showPrivatePolicy = findViewById(R.id.private_policy);
		TextView showUserAgreement = findViewById(R.id.user_agreement);

		showUserAgreement.setOnClickListener(this);
		showPrivatePolicy.setOnClickListener(this);
		// 获取版本名,显示在TextView
		TextView orderId = (TextView) findViewById(R.id.about_get);
		ImageView back = (ImageView) findViewById(R.id.about_back);
		back.setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.about_version_tv);
		version.setText("V" + AppInfo.getVersionName(this));
		// The order-ID row is clickable only for valid buyers; for everyone else it is removed
		// from the layout with GONE.
		LicenseChecker checker = new LicenseChecker(this);
		if (checker.isValidBuyer()) {
			orderId.setOnClickListener(this);
		} else {
			orderId.setVisibility(View.GONE);
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.tip_title);
		progressDialog.setMessage(getString(R.string.get_info_wait));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.product_info);
		builder.setPositiveButton(R.string.sure, null);
		// The product-info dialog is built once and reused, with a new message set before each
		// show in onClick.
		productInfoDialog = builder.create();
	}

	@Override
	protected void onDestroy() {
		// Dismissing dialogs that are still showing keeps their windows from outliving the
		// activity.
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (productInfoDialog != null && productInfoDialog.isShowing()) {
			productInfoDialog.dismiss();
		}
	}

}
