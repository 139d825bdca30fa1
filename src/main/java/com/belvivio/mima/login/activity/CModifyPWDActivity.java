/*
 * Lets the user replace the master password: the old password and three question/answer pairs
 * arrive as intent extras, and the new password is typed twice and validated. submit() runs
 * validatePwd and then modifyPassword, which shows the progress dialog, deletes the old and backup
 * config files, reads the device identifiers on the UI thread and starts a worker thread. The
 * worker serializes the new config, writes it to the SD-card and backup locations, and re-encrypts
 * stored data from oldPwd to newPwd through DecryptTask. It then posts one of three codes to
 * ResultHandler, which dismisses the dialog and either shows the new password in an alert or shows
 * an error tip.
 */
package com.belvivio.mima.login.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.belvivio.mima.login.activity.loginutil.PwdStrengthChecker;
import com.belvivio.util.CClearEditText;
import com.belvivio.util.ConfigFileWriter;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.DialogHelper;
import com.belvivio.util.FilePaths;
import com.belvivio.util.PasswordIniData;
import com.belvivio.util.TouchHelper;
import com.belvivio.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 主密码修改
 */

public class CModifyPWDActivity extends BaseActivity implements View.OnClickListener {
    /**
     * confirmPwd and newPwd are refreshed from the fields on each submit; oldPwd is set once from
     * the intent and is the key the re-encryption replaces.
     */
    private String confirmPwd,oldPwd,newPwd;
    /**
     * Result code for a failed re-encryption; code 1 means everything succeeded and 0 means
     * re-encryption succeeded but a config write failed.
     */
    private static final int MODIFY_ENCRYPT_FILE_FAILED = 333;
    /**
     * Carried over from the intent so the rebuilt config keeps the existing security questions and
     * answers.
     */
    private String question1, question2, question3;
    private String answer1, answer2, answer3;
    /**
     * Created with the activity, so worker-thread results are handled on the thread that built it
     * rather than on the worker.
     */
    private final Handler handler = new ResultHandler(this);

    private ProgressDialog pd;
    private Button submitButton;
    private CClearEditText oldPwdET;
    private CClearEditText newPwdET;
    private CClearEditText confirmPwdET;
    private TextView oldPwdErrorTV;
    private TextView strengthTV;
    private TextView newPwdErrorTV;

    /**
     * Static, and holds only a weak reference, so a pending message does not keep a finished
     * activity alive; messages that arrive after the activity is collected are dropped.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<CModifyPWDActivity> activityRef;

        public ResultHandler(CModifyPWDActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CModifyPWDActivity activity = activityRef.get();
            if (activity == null) return;
            // Every result ends the wait, so the dialog is dismissed before the code is examined.
            if(activity.pd !=null && activity.pd.isShowing())
                activity.pd.dismiss();
            switch (msg.what) {
            case 1:
                // For code 1, obj carries the new password string.
                activity.showPwdTip((String) msg.obj);
                break;
            case 0:
                activity.showError(activity.newPwdErrorTV,activity.getString(R.string.create_new_pwd_failed));
                break;
            case MODIFY_ENCRYPT_FILE_FAILED:
                activity.showError(activity.newPwdErrorTV,activity.getString(R.string.modify_encrypt_file_failed));
                break;
            }
        }
    }

    /**
     * Publishes the new password to CMainActivity's static confirmPwd before showing it; pressing
     * OK dismisses the dialog and finishes this activity.
     */
    private void showPwdTip(String newPwd) {
        AlertDialog.Builder builder = DialogHelper.createBuilder(CModifyPWDActivity.this);
        CMainActivity.confirmPwd=newPwd;
        builder.setTitle(R.string.tip_title);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setMessage(getString(R.string.remember_pwd_templet, newPwd));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> closeDialogAndFinish(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
        DialogHelper.applyStyle(dialog, CModifyPWDActivity.this);
    }

    /**
     * 显示错误信息
     */
    private void showError(TextView textView,String errorMsg) {
        ToastUtil.showTip(textView, submitButton, errorMsg);
    }

    //将配置数据写入文件
    private boolean writeEncryptedFile(File file, byte[]pwdByte){
        // Returns false without writing when the file is absent, so this only overwrites an
        // existing file and never creates one.
        boolean written = false;
        if(file.exists()){
            written = ConfigFileWriter.writeIntoFile(file, pwdByte);
        }
        return written;
    }

    /**
     * The first failing check wins, in this order: empty new, empty confirm, mismatch, shorter
     * than 6, same as old, longer than 16. For example, a 17-character password equal to the old
     * one reports "same as origin", because that check runs before the upper length limit.
     */
    private boolean validatePwd(String oldPwd, String newPwd, String confirmPwd) {
        if (TextUtils.isEmpty(newPwd)) {
            showError(newPwdErrorTV,getString(R.string.new_pwd_is_empty));
            return false;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            showError(newPwdErrorTV,getString(R.string.confirm_pwd_is_empty));
            return false;
        } else if (!newPwd.equals(confirmPwd)) {
            showError(newPwdErrorTV,getString(R.string.pwd_not_same));
            return false;
        } else if (newPwd.length() < 6) {
            showError(newPwdErrorTV,getString(R.string.pwd_length_too_short));
            return false;
        } else if (!TextUtils.isEmpty(confirmPwd) && !TextUtils.isEmpty(newPwd) &&
                newPwd.equals(oldPwd) && newPwd.equals(confirmPwd)) {
            showError(newPwdErrorTV,getString(R.string.pwd_same_with_origin));
            return false;
        } else if (!TextUtils.isEmpty(newPwd) && newPwd.length() >16) {
            showError(newPwdErrorTV,getString(R.string.pwd_length_too_long));
            return false;
        } else return true;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        // The old password comes only from the intent; submit passes this field, not whatever the
        // old-password view shows later.
        oldPwd= intent.getStringExtra("oldPWD");
        oldPwdET.setText(oldPwd);
        question1 = intent.getStringExtra("strQuestion1");
        question2 = intent.getStringExtra("strQuestion2");
        question3 = intent.getStringExtra("strQuestion3");
        answer1 = intent.getStringExtra("strAnswer1");
        answer2 = intent.getStringExtra("strAnswer2");
        answer3 = intent.getStringExtra("strAnswer3");
    }

    /**
     * Any editor action on the confirm field, such as the keyboard's done key, submits; returning
     * false leaves the default handling in place.
     */
    private class PwdEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            submit();
            return false;
        }
    }

    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.soft_center_back_button);
        submitButton = (Button) findViewById(R.id.pwd_modify_submit);
        backBtn.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        oldPwdET = (CClearEditText) findViewById(R.id.old_pwd_et);
        newPwdET = (CClearEditText) findViewById(R.id.new_pwd_et);
        confirmPwdET = (CClearEditText) findViewById(R.id.confirm_pwd_et);
        confirmPwdET.setOnEditorActionListener(new PwdEditorActionListener());
        oldPwdErrorTV = (TextView) findViewById(R.id.modify_old_pwd_show_wrong);
        strengthTV = (TextView) findViewById(R.id.modify_new_pwd_show_wrong_2_1);
        newPwdErrorTV = (TextView) findViewById(R.id.modify_new_pwd_show_wrong);
        initPwdStrengthWatcher();
        // Built once and reused by every modifyPassword call; a touch outside does not dismiss it.
        pd = new ProgressDialog(this);
        pd.setTitle(R.string.waiting_for_modify_encrypt_file);
        pd.setCanceledOnTouchOutside(false);
        // Must follow the findViewById calls, because it writes into oldPwdET.
        readIntentExtras();
    }

    private void initPwdStrengthWatcher() {
        newPwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the label instead of scoring it.
                if(s.length() == 0 ){
                    strengthTV.setText("");
                }else{
                    // Bands: below 20 is weak (red), 20 to 29 is medium (yellow), and 30 or more
                    // is strong (green); for example, a score of 25 shows medium.
                    int score = PwdStrengthChecker.getInstance().score(s.toString());
                    if(score < 20){
                        strengthTV.setText(R.string.low_pwd_strength);
                        strengthTV.setTextColor(Color.RED);
                    }else if(score < 30){
                        strengthTV.setText(R.string.medium_pwd_strength);
                        strengthTV.setTextColor(Color.rgb(225,209,0));
                    }else{
                        strengthTV.setText(R.string.strong_pwd_strength);
                        strengthTV.setTextColor(Color.rgb(79,186,34));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 关闭Dialog和Activity
     */
    private void closeDialogAndFinish(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tracker is obtained for each event and handed to TouchHelper together with the event;
        // normal dispatch then continues.
        VelocityTracker mVelocityTracker = VelocityTracker.obtain();
        TouchHelper.getInstance().handleTouch(ev, mVelocityTracker,this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 修改主密码的入口：删除旧配置文件，在后台线程写入新配置并重新加密数据，结果通过handler返回
     */
    public boolean modifyPassword(String newPwd) {
        // Empty input only logs and starts nothing.
        if (!TextUtils.isEmpty(newPwd)) {
            pd.show();
            // Existing config files are removed before the new data is built.
            File oldConfigFile = FilePaths.getOldConfigFile();
            File backupFile = FilePaths.getBackupFile(this);
            if (oldConfigFile != null && oldConfigFile.exists()) {
                oldConfigFile.delete();
            }
            if (backupFile.exists()) {
                backupFile.delete();
            }
            // Identifiers are read here on the UI thread and captured by the runnable below.
            DeviceIdentifier di = new DeviceIdentifier();
            String imei = di.getImei(this);
            String macAddress = di.getMacAddress2(this);
            String androidId = di.getAndroidId(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Version "1", the new password, the answers, the questions and the
                    // identifiers are serialized into the bytes written to both locations.
                    byte[] pwdByte = new PasswordIniData("1", newPwd, answer1, answer2, answer3,
                            question1, question2, question3, imei, macAddress, androidId).getIniFileBytes();
                    File sdCardFile = FilePaths.getSdCardFile();
                    boolean isWriteSdSuccess;
                    // A null SD-card path counts as a failed write.
                    if (sdCardFile != null) {
                        isWriteSdSuccess = writeEncryptedFile(sdCardFile, pwdByte);
                    } else {
                        isWriteSdSuccess = false;
                    }
                    File backUpConfigFile = FilePaths.getBackupFile(CModifyPWDActivity.this);
                    boolean isWriteHomeBackSuccess = writeEncryptedFile(backUpConfigFile, pwdByte);
                    // Re-encryption runs whatever the write results were.
                    boolean isReEncrypted = new DecryptTask().decryptAll(oldPwd, newPwd);
                    // Full success needs all three. For example, if a write fails but
                    // re-encryption succeeds, code 0 is sent; if re-encryption fails,
                    // MODIFY_ENCRYPT_FILE_FAILED is sent whatever the writes did.
                    if (isWriteHomeBackSuccess && isWriteSdSuccess && isReEncrypted) {
                        Message message = handler.obtainMessage();
                        message.obj = newPwd;
                        message.what = 1;
                        handler.sendMessage(message);
                    } else if (isReEncrypted) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(MODIFY_ENCRYPT_FILE_FAILED);
                    }
                }
            }).start();
        } else {
            Log.e("", "\u4fee\u6539\u5bc6\u7801\u65f6\u4f20\u5165\u7684\u65b0\u5bc6\u7801\u4e3a\u7a7a");
        }
        // Always false; the real outcome arrives later through the handler.
        return false;
    }

    public void submit() {
        // Both inputs are trimmed, so leading and trailing spaces never count toward length or
        // equality.
        newPwd = newPwdET.getText().toString().trim();
        confirmPwd = confirmPwdET.getText().toString().trim();
        if (validatePwd(oldPwd,newPwd,confirmPwd)) {
            modifyPassword(newPwd);
            hideKeyboard();
        }
    }
    @Override
    public void onClick(View view){
        int id = view.getId();
        if(id == R.id.soft_center_back_button){
            finish();
        }else if(id == R.id.pwd_modify_submit){
             submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        // FLAG_SECURE blocks screenshots and keeps the window out of non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog so it does not outlive the activity's window.
        if(pd != null && pd.isShowing())
            pd.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; returning false reports every key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return false;
    }
}
