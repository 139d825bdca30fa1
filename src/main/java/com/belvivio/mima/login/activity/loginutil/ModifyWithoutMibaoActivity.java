/*
 * Screen for changing the login password after proving knowledge of the current one, without going
 * through security questions. On submit, the old password is checked against whichever stored
 * password file exists. The new and confirm fields are then validated, the old files are deleted,
 * and the new file bytes are built on the UI thread. A worker thread writes those bytes and
 * re-encrypts saved data from the old password to the new one, then reports back through a
 * weak-referenced Handler with code 1, 0 or 333. Success shows a reminder dialog whose OK button
 * closes the screen.
 */
package com.belvivio.mima.login.activity.loginutil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivio.mima.CMainActivity;
import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.decrypt.DecryptTask;
import com.belvivio.util.CClearEditText;
import com.belvivio.util.ConfigFileWriter;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.DialogHelper;
import com.belvivio.util.FilePaths;
import com.belvivio.util.LoginDataReader;
import com.belvivio.util.ParamStore;
import com.belvivio.util.PasswordIniData;
import com.belvivio.util.ToastUtil;
import com.belvivio.util.TouchHelper;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 修改登录密码(不走密保).
 */
public class ModifyWithoutMibaoActivity extends BaseActivity implements
		View.OnClickListener {

	// 新密码强度及错误信息显示
	private TextView newPwdStrengthText, oldPwdWrongText, newPwdWrongText;
	// 提交按钮
	private Button submitButton;
	// 原密码，新密码，确认密码
	private CClearEditText oldPwdEdit, newPwdEdit, confirmPwdEdit;

	/**
	 * Trimmed old password from the latest submit; checkOriginalPwd reads this field rather than a
	 * parameter, and the worker thread later passes it to DecryptTask as the password to
	 * re-encrypt from.
	 */
	private String originPwd = "";
	private String confirmPwd;
	private String newPwd;
	private ProgressDialog progressDialog;

	/**
	 * Created during construction on the UI thread, so messages sent from the worker thread are
	 * handled on the main looper.
	 */
	private final Handler handler = new ResultHandler(this);

	/**
	 * 显示信息
	 * 
	 * @param tv
	 *            错误信息显示
	 * @param msg
	 *            错误信息
	 */
	private void showError(TextView tv, String msg) {
		ToastUtil.showTip(tv, submitButton, msg);
	}

	/**
	 * 校验原密码
	 * 
	 * @return 密码是否正确,true 密码正确
	 */
	private boolean checkOriginalPwd() {
		// Returns false when no password file exists, so a missing file is reported as a wrong old
		// password; otherwise the whole file is read and PasswordIniData decides whether originPwd
		// matches.
		boolean check = false;
		File encryptFile = this.findPwdFile();
		if (encryptFile != null) {
			LoginDataReader dataReader = new LoginDataReader(encryptFile);
			byte[] buf = dataReader.readBytes();
			PasswordIniData data = new PasswordIniData(buf);
			check = data.verifyPassword(this.originPwd);
		}
		return check;
	}

	/**
	 * 关闭软键盘
	 */
	private void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 找到密码文件
	 * 
	 * @return 密码文件
	 */
	private File findPwdFile() {
		// The primary file wins when it exists and the backup is the fallback; a null primary is
		// treated like a missing one, and a null result means neither file exists.
		File encryptFile = null;
		File backup = null;
		File primaryFile = FilePaths.getPrimaryFile();
		backup = FilePaths.getBackupFile(this);
		if (primaryFile != null && primaryFile.exists()) {
			encryptFile = primaryFile;
		} else if (backup.exists()) {
			encryptFile = backup;
		}
		return encryptFile;
	}

	/**
	 * 校验密码
	 * 
	 * @param oldPwd
	 *            原密码
	 * @param pwd
	 *            新密码
	 * @param confirm
	 *            确认密码
	 * @return true 密码合法；false 密码不合法
	 */
	private boolean validatePwd(String oldPwd, String pwd, String confirm) {
		// Checks run in order and only the first failure is shown: empty new, empty confirm,
		// mismatch, under 6 characters, same as old, over 16 characters. By the same-as-old branch
		// the earlier checks already guarantee both are non-empty and equal, so only
		// pwd.equals(oldPwd) decides it. Example: old "abc123" with new and confirm "abc123"
		// passes the length check at 6 and is rejected as the same as the original.
		boolean verify = true;
		if (TextUtils.isEmpty(pwd)) {
			verify = false;
			this.showError(this.newPwdWrongText,
					this.getString(R.string.new_pwd_is_empty));
		} else if (TextUtils.isEmpty(confirm)) {
			verify = false;
			this.showError(this.newPwdWrongText,
					this.getString(R.string.confirm_pwd_is_empty));
		} else if (!pwd.equals(confirm)) {
			verify = false;
			this.showError(this.newPwdWrongText,
					this.getString(R.string.pwd_not_same));
		} else if (pwd.length() < 6) {
			verify = false;
			this.showError(this.newPwdWrongText,
					this.getString(R.string.pwd_length_too_short));
		} else if ((!TextUtils.isEmpty(confirm)) && (!TextUtils.isEmpty(pwd))
				&& (pwd.equals(oldPwd)) && pwd.equals(confirm)) {
			verify = false;
			this.showError(this.newPwdWrongText,
					this.getString(R.string.pwd_same_with_origin));
		} else if ((!TextUtils.isEmpty(pwd)) && pwd.length() > 16) {
			verify = false;
			this.showError(this.newPwdWrongText,
					this.getString(R.string.pwd_length_too_long));
		}
		return verify;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		ImageView backImageView = (ImageView) this
				.findViewById(R.id.soft_center_back_button);
		this.submitButton = (Button) this
				.findViewById(R.id.pwd_modify_submit);
		backImageView.setOnClickListener(this);
		this.submitButton.setOnClickListener(this);

		this.oldPwdEdit = (CClearEditText) this
				.findViewById(R.id.old_pwd_et);
		this.newPwdEdit = (CClearEditText) this
				.findViewById(R.id.new_pwd_et);
		this.confirmPwdEdit = (CClearEditText) this
				.findViewById(R.id.confirm_pwd_et);
		// Finishing input in the confirm field submits just as the submit button does.
		this.confirmPwdEdit.setOnEditorActionListener(new ConfirmPwdActionListener());

		this.oldPwdWrongText = (TextView) this
				.findViewById(R.id.modify_old_pwd_show_wrong);
		this.newPwdStrengthText = (TextView) this
				.findViewById(R.id.modify_new_pwd_show_wrong_2_1);
		this.newPwdWrongText = (TextView) this
				.findViewById(R.id.modify_new_pwd_show_wrong);
		// One dialog is built here and reused for every submit; it cannot be dismissed by an
		// outside touch, so it stays up until the handler or onDestroy closes it.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setTitle(this
				.getString(R.string.waiting_for_modify_encrypt_file)); // 设置加载图标的文字
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.addPwdWatcher();
	}

	/**
	 * 处理修改密码线程的返回结果
	 * 
	 */
	private static class ResultHandler extends Handler {
		/**
		 * A weak reference lets a finished activity be collected even while a result message is
		 * still queued; when it is gone, the message is dropped.
		 */
		private final WeakReference<ModifyWithoutMibaoActivity> activityRef;

		public ResultHandler(ModifyWithoutMibaoActivity activity) {
			this.activityRef = new WeakReference<ModifyWithoutMibaoActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ModifyWithoutMibaoActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}
			// The dialog is closed before the switch, so it closes for every code, including any
			// code not listed below.
			if (activity.progressDialog != null
					&& activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:// 成功
				// Set by saveAndVerify to the new password so the reminder dialog can display it.
				String newPwd = (String) msg.obj;
				activity.showRememberDialog(newPwd);
				break;
			// Sent when re-encryption succeeded but the secondary or backup write did not.
			case 0:// 创建新密码失败
				activity.showError(activity.newPwdWrongText,
						activity.getString(R.string.create_new_pwd_failed));
				break;
			// Sent whenever re-encryption failed, whatever the file writes returned.
			case 333:// 修改加密文件失败
				activity.showError(activity.newPwdWrongText,
						activity.getString(R.string.modify_encrypt_file_failed));
				break;
			}
		}
	}

	// ==================== View.OnClickListener implementation ====================

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.soft_center_back_button) { // 返回
			this.finish();
		} else if (id == R.id.pwd_modify_submit) { // 提交
			this.submitModify();
		}
	}

	// ==================== Override ====================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_modify_without_mibao);
		// 禁止截屏
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SECURE);
		// Must follow setContentView, because initViews looks up views from that layout.
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing when the activity is destroyed mid-operation, so its
		// window does not outlive the activity.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * 按下返回键时关闭当前页面.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Returns false for every key, so no key is reported as consumed, including back after it
		// finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch event obtains a tracker and passes it to TouchHelper before normal dispatch.
		VelocityTracker tracker = VelocityTracker.obtain();
		TouchHelper.getInstance().handleTouch(event, tracker, this);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 确认密码输入框完成动作时提交修改.
	 */
	private class ConfirmPwdActionListener implements
			TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView textView, int imeActionId,
				KeyEvent event) {

			// Any editor action triggers a submit; returning false leaves the input method's
			// default handling in place.
			ModifyWithoutMibaoActivity.this.submitModify();

			return false;
		}

	}

	// ==================== 业务方法 ====================

	/**
	 * 提交按钮事件处理
	 */
	public void submitModify() {
		// The old password is stored in the field before checking because checkOriginalPwd reads
		// it from there. The new fields are read only after the old password verifies, and each
		// step stops at the first failure.
		this.originPwd = this.oldPwdEdit.getText().toString().trim();
		if (this.originPwd.length() == 0) {
			this.showError(this.oldPwdWrongText,
					this.getString(R.string.input_original_pwd));
		} else if (!this.checkOriginalPwd()) {
			this.showError(this.oldPwdWrongText,
					this.getString(R.string.original_pwd_wrong));
		} else {
			this.newPwd = this.newPwdEdit.getText().toString().trim();
			this.confirmPwd = this.confirmPwdEdit.getText().toString().trim();
			boolean verifyResult = this.validatePwd(this.originPwd,
					this.newPwd, this.confirmPwd);
			if (verifyResult) {
				// The keyboard is hidden only after a valid submit has started the change.
				this.modifyPwd(this.newPwd);
				this.hideKeyboard();
			}

		}
	}

	/**
	 * 输入框监听事件：当输入内容改变时，密码强度进行实时显示
	 */
	private void addPwdWatcher() {
		this.newPwdEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Thresholds: below 20 is low (red), 20 to 29 is medium (yellow), 30 or more is
				// strong (green). For example, "abcdefgh" scores 15 (low) and "Abcdef12" scores 28
				// (medium). The score is computed up to twice per keystroke.
				if (s.length() == 0) {
					ModifyWithoutMibaoActivity.this.newPwdStrengthText.setText("");
				} else if (PwdStrengthChecker.getInstance().score(s.toString()) < 20) {
					ModifyWithoutMibaoActivity.this.newPwdStrengthText
							.setText(R.string.low_pwd_strength);
					ModifyWithoutMibaoActivity.this.newPwdStrengthText
							.setTextColor(Color.RED);
				} else if (PwdStrengthChecker.getInstance().score(s.toString()) < 30) {
					ModifyWithoutMibaoActivity.this.newPwdStrengthText
							.setText(R.string.medium_pwd_strength);
					ModifyWithoutMibaoActivity.this.newPwdStrengthText
							.setTextColor(Color.rgb(0xE1, 0xD1, 0));
				} else {
					ModifyWithoutMibaoActivity.this.newPwdStrengthText
							.setText(R.string.strong_pwd_strength);
					ModifyWithoutMibaoActivity.this.newPwdStrengthText
							.setTextColor(Color.rgb(0x4F, 0xBA, 0x22));
				}
			}
		});
	}

	/**
	 * 修改密码
	 * 
	 * @param newPwd
	 *            新密码
	 * @return 总是返回 false，结果由 handler 通知
	 */
	public boolean modifyPwd(String newPwd) {
		// An empty new password only logs and changes nothing; the return value is false on both
		// paths.
		if (!TextUtils.isEmpty(newPwd)) {
			this.progressDialog.show();// 显示进度框
			File primaryFile = FilePaths.getPrimaryFile();
			File backup = FilePaths.getBackupFile(this);
			// 删除原有的主文件
			if (primaryFile != null && primaryFile.exists()) {
				// Both existing files are deleted on the UI thread before the new bytes are built.
				primaryFile.delete();
			}
			// 删除原有的备用文件
			if (backup.exists()) {
				backup.delete();
			}
			DeviceIdentifier dh = new DeviceIdentifier();
			String imei = dh.getImei(this);
			String mac = dh.getMacAddress2(this);
			String androidId = dh.getAndroidId(this);
			// All three answers are the same fixed string, and each question is the first entry of
			// its preset list, so the file still carries a full question and answer set on this
			// path.
			String answer1 = "dogoodjiamisofta";
			String answer2 = "dogoodjiamisofta";
			String answer3 = "dogoodjiamisofta";
			String question1 = ParamStore.getQuestions1().get(0);
			String question2 = ParamStore.getQuestions2().get(0);
			String question3 = ParamStore.getQuestions3().get(0);
			PasswordIniData data = new PasswordIniData("1",
					newPwd, answer1, answer2, answer3, question1,
					question2, question3, imei, mac, androidId);
			// The file bytes are built on the UI thread; only writing and re-encryption run on the
			// new thread.
			final byte[] fileData = data.getIniFileBytes();
			new Thread(() -> {
				ModifyWithoutMibaoActivity.this.saveAndVerify(fileData,
						newPwd);
			}).start();
		} else {
			Log.e("", "修改密码时传入的新密码为空");
		}
		return false;
	}

	private void saveAndVerify(final byte[] data, final String newPwd) {
		// Runs on the worker thread. The secondary file is written only when its path is non-null,
		// so a null path alone makes suc false. Result priority: both writes and re-encryption
		// succeed gives 1, re-encryption alone succeeds gives 0, and otherwise 333. Example: a
		// null secondary path with successful re-encryption sends 0.
		final File sec = FilePaths.getSecondaryFile();
		boolean suc = false;
		boolean suc2 = false;
		// 存储新密码
		if (sec != null) {
			suc = this.writeFile(sec, data);
		}
		final File backup = FilePaths.getBackupFile(this);
		suc2 = this.writeFile(backup, data);// 备用文件存储
		// 解密所有密码，并重新加密
		boolean decryptSuccess = new DecryptTask().decryptAll(
				this.originPwd, newPwd);
		Message message = null;
		if (suc && suc2 && decryptSuccess) {
			message = this.handler.obtainMessage();
			message.obj = newPwd;
			message.what = 1;
			this.handler.sendMessage(message);
		} else if (decryptSuccess) {
			this.handler.sendEmptyMessage(0);// 修改密码文件失败
		} else {
			this.handler.sendEmptyMessage(333);// 重新加密失败
		}
	}

	/**
	 * 提示牢记新密码
	 * 
	 * @param newPwd
	 *            新密码
	 */
	private void showRememberDialog(String newPwd) {
		AlertDialog.Builder builder = DialogHelper.createBuilder(this);
		// The new password is published to CMainActivity's static confirmPwd before the reminder
		// appears.
		CMainActivity.confirmPwd = newPwd;
		builder.setTitle(this.getString(R.string.tip_title));
		builder.setIcon(android.R.drawable.ic_menu_info_details);
		// The reminder text is the template formatted with the new password.
		builder.setMessage(this.getString(R.string.remember_pwd_templet,
				newPwd));
		builder.setPositiveButton(R.string.ok, (dialog, which) -> ModifyWithoutMibaoActivity.this.onTipConfirmed(dialog, which));
		AlertDialog tipDialog = builder.create();
		tipDialog.show();
		// Styling is applied after show().
		DialogHelper.applyStyle(tipDialog, this);
	}

	private void onTipConfirmed(DialogInterface dialog, int which) {
		// Confirming the reminder closes both the dialog and the screen.
		dialog.dismiss();
		this.finish();
	}

	/**
	 * 文件存在时写入内容
	 * 
	 * @param file
	 *            要写入的文件
	 * @param dataToWrite
	 *            需要写入文件中的内容
	 * @return true-成功
	 */
	private boolean writeFile(File file, byte[] dataToWrite) {
		// Writes only to a file that already exists; a missing file returns false without writing.
		if (file.exists()) {
			return ConfigFileWriter.writeIntoFile(file, dataToWrite);
		}
		return false;
	}
}// end class
