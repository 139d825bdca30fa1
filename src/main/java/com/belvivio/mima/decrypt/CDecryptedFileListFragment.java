/*
 * Lists the decrypted cards of one folder and handles actions on them. onStart rebuilds the folder
 * data and decrypts its files on a TaskExecutor thread through LoadFilesRunnable. Results come
 * back in a Bundle to ResultHandler, which swaps in fileItems and refreshes FileListAdapter. Each
 * entry of fileItems is a three-element list: the File, the template type code, and the hint of
 * the template's next field. Tapping shows a card, a long press opens CDecryptPopMenu for edit or
 * delete, and the activity's menu button starts a new card after a license check.
 */
package com.belvivio.mima.decrypt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivio.mima.CMainActivity;
import com.belvivio.mima.CrashApplication;
import com.belvivio.mima.R;
import com.belvivio.mima.cardshow.CCardEditActivity;
import com.belvivio.mima.cardshow.CCardShowActivity;
import com.belvivio.mima.crypto.AccountCategories;
import com.belvivio.mima.crypto.CacheFolders;
import com.belvivio.mima.crypto.CardDecryptor;
import com.belvivio.mima.directory.bean.CShowMuluData;
import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.myutil.TaskExecutor;
import com.belvivio.mima.template.Template;
import com.belvivio.mima.ui.fragment.FragmentHost;
import com.belvivio.util.DialogFactory;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CDecryptedFileListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	/**
	 * Row index saved at the long press and used later in onActivityResult to index fileItems.
	 */
	private int selectedPosition;
	private ProgressBar progressBar;
	private CShowMuluData currentMulu;
	private List<List<Object>> fileItems = new ArrayList<List<Object>>();
	FileListAdapter adapter;
	private TextView titleView;
	private Activity activity;
	private AlertDialog vipDialog;
	
	private FragmentHost hostCallback;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so handleMessage runs on
	 * that thread.
	 */
	private final Handler handler = new ResultHandler(this);

	/**
	 * Holds the fragment weakly so a queued message does not keep a destroyed fragment alive; once
	 * the fragment is collected, the message is dropped.
	 */
	private static class ResultHandler extends Handler {
		private final WeakReference<CDecryptedFileListFragment> fragmentRef;
		
		public ResultHandler(CDecryptedFileListFragment fragment) {
			this.fragmentRef = new WeakReference<CDecryptedFileListFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message message) {
			CDecryptedFileListFragment fragment = fragmentRef.get();
			if (null == fragment) {
				return;
			}
			fragment.progressBar.setVisibility(View.GONE);
			Bundle data = message.getData();
			if (null != data) {
				Serializable fileDatas = data.getSerializable("data");
				// Only a List payload is accepted; anything else keeps the previous items and only
				// hides the progress bar.
				if (fileDatas instanceof List) {
					List<?> dataList = (List<?>) fileDatas;
					fragment.fileItems = (List<List<Object>>)dataList;
					fragment.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Rebuilt from the parent of the first listed file, so it returns null when the folder data
	 * yields no files.
	 */
	public CShowMuluData getCurrentFolder() {
		File[] files = currentMulu.getAllFiles();
		if (null != files && files.length > 0) {
			File parentFile = files[0].getParentFile();
			return new CShowMuluData(parentFile);
		}
		return null;
	}

	public void setCurrentFolder(CShowMuluData muluData) {
		this.currentMulu = muluData;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition = position;
		Intent menuIntent = new Intent(getActivity(), CDecryptPopMenu.class);
		startActivityForResult(menuIntent, 2);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the long-press launch; cancelled results and other requests are
		// ignored.
		if (resultCode != Activity.RESULT_OK || requestCode != 2) {
			return;
		}
		// 1 edits the selected card and 2 deletes its file. 0, the fallback when "HE" is absent,
		// falls through to default.
		int menuAction = data.getIntExtra("HE", 0);
		switch (menuAction) {
		case 1: {
			File file = (File) fileItems.get(selectedPosition).get(0);
			if (null != file) {
				Intent editIntent = new Intent(getActivity(), CCardEditActivity.class);
				// Flag 1 with a file path, unlike openEditCard, which sends flag 0 with a card
				// type.
				editIntent.putExtra(CCardEditActivity.operateFlagExtra, 1);
				editIntent.putExtra(CCardEditActivity.filePathExtra, file.getAbsolutePath());
				startActivity(editIntent);
			} else {
				Toast.makeText(activity, R.string.data_error_try_again, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 2: {
			File file = (File) fileItems.get(selectedPosition).get(0);
			// delete this file
			if (file.delete()) {
				// 删除成功提示
				Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
				// The item is dropped only after its file is removed, so the list and the folder
				// stay in step.
				fileItems.remove(selectedPosition);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(activity, R.string.failed2_delete, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement FragmentHost because onCreateView calls it. A mismatch is
			// rethrown as a ClassCastException with its own message.
			hostCallback = (FragmentHost) activity;
			this.activity = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity没有继承MuluPreferenceFragment.AddFragmentInterface，请检查代码");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.decrypt_menu: {
			onDecryptMenuClick();
			break;
		}

		default:
			break;
		}
	}

	private void onDecryptMenuClick() {
		LicenseChecker licenseChecker = new LicenseChecker(getActivity());
		// A valid buyer always passes. Otherwise the editor opens only while fewer than 3
		// encrypted files exist: with 2 it opens, with 3 vipDialog is shown.
		if (licenseChecker.isValidBuyer() || CacheFolders.countEncryptedFiles() < 3) {
			openEditCard();
		} else {
			vipDialog.show();
		}
	}

	private void openEditCard() {
		String categoryName = titleView.getText().toString();
		// The category name shown in the title selects the card type; a "0" code stops with a
		// toast and closes the activity.
		String cardType = AccountCategories.getCodeByName(categoryName);
		if ("0".equals(cardType)) {
			Toast.makeText(getActivity(), R.string.data_abnormal_reenter, Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		Intent editIntent = new Intent(getActivity(), CCardEditActivity.class);
		editIntent.putExtra(CCardEditActivity.operateFlagExtra, 0);
		editIntent.putExtra(CCardEditActivity.cardTypeExtra, cardType);
		startActivity(editIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.currentMulu = (CShowMuluData) getArguments().get(CShowMuluData.SHOW_MULU_DATA);
		// Looks the title up in the host activity's layout, so the activity's content view must
		// already be set.
		this.titleView = (TextView) activity.findViewById(R.id.decrpt_main_title);
		vipDialog = new DialogFactory().createDialog(activity, getString(R.string.pwd_count_on_standard));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers as the host's current fragment each time its view is built;
		// CDecryptActivity.createCategory depends on this.
		this.hostCallback.setCurrentFragment(this);
		View view = inflater.inflate(R.layout.decrypt_files_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.decrypt_fold_list);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The menu button belongs to the activity, not to this view, so the most recently created
		// fragment view receives its clicks.
		activity.findViewById(R.id.decrypt_menu).setOnClickListener(this);
		listView.setAdapter(adapter = new FileListAdapter());
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null != vipDialog && vipDialog.isShowing()) {
			vipDialog.dismiss();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = (File) fileItems.get(position).get(0);
		Intent intent = new Intent(getActivity(), CCardShowActivity.class);
		intent.putExtra("flag", file.getAbsolutePath());
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Replaces currentMulu with data built from its own getParentFile and titles the screen
		// with that folder's name. A fresh load starts every time the fragment starts, for example
		// after returning from the card editor.
		File parentFile = currentMulu.getParentFile();
		this.currentMulu = new CShowMuluData(parentFile);
		this.titleView.setText(currentMulu.getParentFile().getName());
		progressBar.setVisibility(View.VISIBLE);
		TaskExecutor.getInstance().execute(new LoadFilesRunnable(this));
	}

	private static class LoadFilesRunnable implements Runnable {
		private final WeakReference<CDecryptedFileListFragment> fragmentRef;
		
		public LoadFilesRunnable(CDecryptedFileListFragment fragment) {
			this.fragmentRef = new WeakReference<CDecryptedFileListFragment>(fragment);
		}
		
		@Override
		public void run() {
			CDecryptedFileListFragment fragment = fragmentRef.get();
			if (null == fragment) {
				return;
			}
			
			File[] allFiles = fragment.currentMulu.getAllFiles();
			ArrayList<ArrayList<Object>> items = fragment.loadFileItems(allFiles);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", items);
			Message message = fragment.handler.obtainMessage();
			message.setData(bundle);
			fragment.handler.sendMessage(message);
		}
	}
	
	/**
	 * Decrypts each regular file with the password in CMainActivity.confirmPwd. Directories and
	 * files for which decryptCard returns null are skipped, and a null array gives an empty list.
	 */
	private ArrayList<ArrayList<Object>> loadFileItems(File[] files) {
		ArrayList<ArrayList<Object>> items = new ArrayList<>();
		if (null == files) {
			return items;
		}
		CardDecryptor decryptor = new CardDecryptor(CMainActivity.confirmPwd);
		for (File file : files) {
			if (file.isFile()) {
				Template template = decryptor.decryptCard(file);
				if (null != template) {
					ArrayList<Object> item = new ArrayList<>();
					item.add(file);
					item.add(template.getTypeCode());
					item.add(template.nextField().getHint());
					items.add(item);
				}
			}
		}
		return items;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private class FileListAdapter extends BaseAdapter {
		/**
		 * Checked once when the adapter is created, so a later purchase takes effect only with a
		 * new adapter.
		 */
		private final boolean isProUser;
		private View hideView;

		public FileListAdapter() {
			this.isProUser = new LicenseChecker(getActivity()).isValidBuyer();
		}
		
		@Override
		public int getCount() {
			return fileItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			List<Object> list = fileItems.get(position);
			File file =(File) list.get(0);
			// For users without a valid purchase, a row is shown only if getLanguageCodes()
			// contains the path followed by lastModified. For example, "/x/a" and 123 give
			// "/x/a123". Every other row returns the shared GONE placeholder.
			if (!isProUser && !CrashApplication.getLanguageCodes().contains(file.getAbsolutePath() + file.lastModified())) {
				if (null == hideView) {
					hideView = new View(getActivity());
					hideView.setVisibility(View.GONE);
					hideView.setTag("hide_view_tag");
				}
				return hideView;
			}
			// A recycled placeholder must not be filled as a row, so its tag forces a fresh
			// inflate.
			if (view == null || "hide_view_tag".equals(view.getTag())) {
				view = LayoutInflater.from(activity).inflate(R.layout.decrypt_list_element, null);
			}
			
			int iconImage = AccountCategories.getIconByCode((String) fileItems.get(position).get(1));
			// A zero resource id means the code has no icon, so the image is left as it is.
			if (iconImage != 0) {
				ImageView imageView = (ImageView) view.findViewById(R.id.decrypt_icon);
				imageView.setImageResource(iconImage);
			}
			
			String elementLabel = (String) fileItems.get(position).get(2);
			TextView elementTextView = (TextView)view.findViewById(R.id.decrylist_element_name);
			elementTextView.setText(elementLabel);
			
			View divider = view.findViewById(R.id.decrypt_view_divider);
			// Hides the divider after the last row: with 5 items, position 4 gives 4 + 1 == 5.
			divider.setVisibility((position + 1 == fileItems.size()) ? View.GONE : View.VISIBLE);
			
			return view;
		}
	}
}
