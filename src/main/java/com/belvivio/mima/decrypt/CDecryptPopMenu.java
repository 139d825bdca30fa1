/*
 * Small activity used as a pop-up menu for a decrypted card. The edit and delete buttons return
 * RESULT_OK with int extra "HE" set to 1 or 2. Any click closes it, and when no result has been
 * set the caller gets the default RESULT_CANCELED.
 */
package com.belvivio.mima.decrypt;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;

public class CDecryptPopMenu extends BaseActivity implements View.OnClickListener {

	/**
	 * Gives the final window shape: full width, anchored to the bottom, height 20% of the screen.
	 * For example, 1920 px gives 384 px, and the int cast drops any fraction.
	 */
	public void setWindowSize() {
		WindowManager windowManager = getWindowManager();
		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		int screenHeight = point.y;
		// 解码后的操作菜单窗口大小
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.height = (int)(screenHeight * 0.2);
		getWindow().setAttributes(layoutParams);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.decrypt_menu_edit: {
			intent = new Intent();
			intent.putExtra("HE", 1);
			setResult(RESULT_OK, intent);
			break;
		}
		case R.id.decrypt_menu_delete: {
			intent = new Intent();
			intent.putExtra("HE", 2);
			setResult(RESULT_OK, intent);
			break;
		}
		}
		finish();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android requires window features to be
		// requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_decrypt_menu_decrypt);
		
		// set window size
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.TOP;
		window.setAttributes(layoutParams);
		
		findViewById(R.id.decrypt_menu_edit).setOnClickListener(this);
		findViewById(R.id.decrypt_menu_delete).setOnClickListener(this);
		
		// Runs after the TOP and WRAP_CONTENT settings above, so its BOTTOM gravity and fixed
		// height are what take effect.
		setWindowSize();
	}
}
