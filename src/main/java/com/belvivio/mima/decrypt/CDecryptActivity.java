/*
 * Hosts the decrypted-card list. onCreate reads a folder path from the intent's action string,
 * builds the first fragment through FragmentFactory without a back-stack entry, and prepares three
 * dialogs. The fragment registers itself through setCurrentFragment, and createCategory relies on
 * that when it casts the fragment to CDecryptedFileListFragment. The back control pops fragments
 * until the stack is empty and then finishes. onDestroy empties the decrypt cache folder and
 * dismisses any dialog still showing.
 */
package com.belvivio.mima.decrypt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvivio.mima.R;
import com.belvivio.mima.crypto.CacheFolders;
import com.belvivio.mima.directory.bean.CShowMuluData;
import com.belvivio.mima.ui.fragment.FragmentFactory;
import com.belvivio.mima.ui.fragment.FragmentHost;
import com.belvivio.util.DialogFactory;
import com.belvivio.util.TouchHelper;

import java.io.File;

public class CDecryptActivity extends Activity implements View.OnClickListener, FragmentHost {

	private final FragmentFactory fragmentFactory = new FragmentFactory();
	private ProgressDialog progressDialog;
	private Fragment currentFragment;

	private AlertDialog addCategoryDialog;
	private AlertDialog vipHintDialog;

	@Override
	public void setCurrentFragment(Fragment fragment) {
		this.currentFragment = fragment;
	}
	
	/**
	 * Only replacements added to the back stack can be undone by the back control in onClick.
	 */
	private void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.decrypt_fragment, fragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
	}

	private void initDialogs() {
		// One EditText is reused each time the dialog opens; createCategory clears it after
		// reading.
		final EditText categoryEdit = new EditText(this);
		categoryEdit.setSingleLine();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.add_custom_cate_title);
		builder.setMessage("  ");
		builder.setView(categoryEdit);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.sure, (dialog, which) -> {
			createCategory(categoryEdit, dialog, which);
		});
		addCategoryDialog = builder.create();

		vipHintDialog = new DialogFactory().createDialog(this, "抱歉，全选功能只对专业版用户开放");

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(getString(R.string.opening));
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Dismisses first so the dialog closes whatever the outcome; an empty name only shows a toast.
	 * The new folder is created under the getParentFile of the fragment's current folder, and an
	 * existing name is refused. When mkdir succeeds, the fragment's folder data is reset to that
	 * parent folder.
	 */
	private void createCategory(EditText categoryEdit, DialogInterface dialog, int which) {
		dialog.dismiss();
		String categoryName = categoryEdit.getText().toString();
		categoryEdit.setText("");
		if (null == categoryName || "".equals(categoryName)) {
			Toast.makeText(CDecryptActivity.this, R.string.category_name_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		CDecryptedFileListFragment fragment = (CDecryptedFileListFragment) currentFragment;
		File currentFolder = fragment.getCurrentFolder().getParentFile();
		File category = new File(currentFolder, categoryName);
		if (category.exists()) {
			Toast.makeText(CDecryptActivity.this, R.string.cate_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		if (category.mkdir()) {
			Toast.makeText(CDecryptActivity.this, R.string.cate_add_success, Toast.LENGTH_SHORT).show();
			fragment.setCurrentFolder(new CShowMuluData(currentFolder));
		} else {
			Toast.makeText(CDecryptActivity.this, R.string.failed2add, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Public static field, overwritten with the x coordinate of every touch event this activity
	 * dispatches, moves included.
	 */
	public static int lastTouchX;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		lastTouchX = (int) event.getX();
		// A fresh VelocityTracker is obtained for each event and passed along with the event to
		// TouchHelper. The event then continues through normal dispatch whatever the helper does.
		VelocityTracker velocityTracker = VelocityTracker.obtain();
		TouchHelper helper = TouchHelper.getInstance();
		helper.handleTouch(event, velocityTracker, this);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.decrypt_back_parent: {
			// An empty back stack means the first fragment is showing, so back closes the
			// activity.
			int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
			if (backStackEntryCount != 0) {
				getFragmentManager().popBackStackImmediate();
			} else {
				finish();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decrypt);
		
		findViewById(R.id.decrypt_back_parent).setOnClickListener(this);
		String curFolderPath = getIntent().getAction();
		File startFolder = new File(curFolderPath);
		CShowMuluData folderData = new CShowMuluData(startFolder);
		Fragment fragment = fragmentFactory.createFragment(folderData);
		// Tagged with the absolute path of folderData.getParentFile(). It is not added to the back
		// stack, so a back press with no further fragments finishes the activity.
		replaceFragment(fragment, folderData.getParentFile().getAbsolutePath(), false);

		initDialogs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/* delete cache */
		File cacheFolder = new CacheFolders().getDecryptCacheFolder();
		File[] files = null == cacheFolder ? null : cacheFolder.listFiles();
		if (null != files) {
			for (File file : files) {
				file.delete();
			}
		}
		
		// Dialogs still showing are dismissed so none outlives the activity's window.
		if (null != addCategoryDialog && addCategoryDialog.isShowing()) {
			addCategoryDialog.dismiss();
		}
		
		if (null != vipHintDialog && vipHintDialog.isShowing()) {
			vipHintDialog.dismiss();
		}
		
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
