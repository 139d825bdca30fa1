/*
 * Feedback form. On submit, content is required and an empty contact becomes null. When a network
 * is available, a progress dialog is shown and the feedback is posted through HttpClient. Each
 * callback branch dismisses the dialog. A reply of "[OK]", after "amp:" is removed, clears both
 * fields and shows a success toast; any other reply, or an error, is shown as a toast.
 */
package com.belvivio.mima.sideslip.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.util.config.AppFlags;

import java.util.HashMap;
import java.util.Map;

import app.net.http.HttpClient;
import app.net.http.callback.HttpCallback;

public class CFeedBackActivity extends BaseActivity {


	private EditText contentEdit;
	private EditText contactEdit;
	private Button submitButton;
	private ImageView backButton;
	private ProgressDialog progressDialog = null;

	private String contact;
	private String content;

	String feedbackUrl = "https://www.feedback-server.example/feedback/send.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		// Listeners are attached after initViews because the button fields are assigned there.
		submitButton.setOnClickListener(this::onSubmitClick);
		backButton.setOnClickListener(this::onBackClick);
	}

	/**
	 * True only when an active network exists, reports itself connected and is in the CONNECTED
	 * state; a missing service or any exception yields false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnected()) {
					if (ni.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	private void onSubmitClick(View view) {
		// Contact is optional: it is trimmed when present, otherwise null, and is sent as tfEmail.
		if (!TextUtils.isEmpty(contactEdit.getText())) {
			contact = contactEdit.getText().toString().trim();
		} else {
			contact = null;
		}

		// Empty content stops the submit with a tip, before any network check or dialog.
		if (!TextUtils.isEmpty(contentEdit.getText())) {
			content = contentEdit.getText().toString().trim();
		} else {
			Toast.makeText(this, R.string.feedback_empty_tip, Toast.LENGTH_SHORT).show();
			return;
		}
        if (!TextUtils.isEmpty(contentEdit.getText())) {
            if(isNetworkAvailable(this)) {
                // The dialog must exist before sendFeedback, because every callback branch
                // dismisses it without a null check.
                progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                        getString(R.string.sending_feedback), true);
                sendFeedback("a005", content, contact, AppFlags.versionName);
            } else {
                Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }

	}
	
	private void onBackClick(View view) {
		finish();
	}

	public void initViews() {
		contentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		contactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		submitButton = findViewById(R.id.submit_button);
		backButton = findViewById(R.id.activity_feedBack_button);
	}

	/**
	 * Version and device model are appended to the content text, while the OS release goes in its
	 * own field and link is fixed at "5".
	 */
	public void sendFeedback(String soft, String content, String contact, String version) {
		String model = android.os.Build.MODEL;
		String systemVer = android.os.Build.VERSION.RELEASE;

		Map<String, String> params = new HashMap<String, String>();
		params.put("link", "5");
		params.put("soft", soft);
		params.put("tfEmail", contact);
		params.put("tfContent", content + ",软件版本号:" + version + ",手机型号:" + model);
		params.put("system", systemVer);

		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onSuccess(String res) {
				// Removing "amp:" first lets a reply that contains that prefix still equal "[OK]"
				// exactly.
				res = res.replace("amp:", "");
				if (res.equals("[OK]")) {
					progressDialog.dismiss();

					// Both fields are cleared only on success, so a failed send keeps the text for
					// another try.
					contentEdit.setText("");
					contactEdit.setText("");

					Toast.makeText(CFeedBackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.dismiss();
					Toast.makeText(CFeedBackActivity.this, res, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable t) {
				progressDialog.dismiss();
				Toast.makeText(CFeedBackActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
			}
		};

		HttpClient.getHttpClient().post(feedbackUrl, params, httpCallback);
	}
}
