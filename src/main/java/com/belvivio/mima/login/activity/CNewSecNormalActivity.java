/*
 * Second step: confirms the password from the first step and creates the initial config.
 * onNextClicked checks the confirm entry against firstPwd. If isBeforeApi29 holds and
 * READ_PHONE_STATE is missing, it asks through a dialog and SecPhonePermission; otherwise it calls
 * createConfig directly. createConfig builds the config bytes from the first default question of
 * each list and one fixed answer, shows a progress dialog and writes the files on a worker thread.
 * ResultHandler then cancels the dialog and either shows an error or checks the first-run flag,
 * opens CMainActivity and finishes every stacked activity.
 */
package com.belvivio.mima.login.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivio.mima.CMainActivity;
import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.myutil.AndroidVersions;
import com.belvivio.mima.dialog.ConfirmDialog;
import com.belvivio.util.ActivityStack;
import com.belvivio.util.ConfigFileWriter;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.FilePaths;
import com.belvivio.util.FirstRunPrefs;
import com.belvivio.util.LineEditText;
import com.belvivio.util.ParamStore;
import com.belvivio.util.PasswordIniData;
import com.belvivio.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 确认密码界面
 */

public class CNewSecNormalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * firstPwd is the "pwd" extra from step one; pwd holds the latest trimmed confirm entry, and
     * goToMain forwards it.
     */
    private String firstPwd;
    private String pwd;
    private LineEditText pwdEdit;
    private TextView wrongTv;
    private Button nextButton;
    private final Handler handler = new ResultHandler(this);
    private ProgressDialog progressDialog;

    /**
     * Static and weakly referenced, so a late worker message neither leaks the activity nor acts
     * after it has been collected.
     */
    private static class ResultHandler extends Handler {

        private final WeakReference<CNewSecNormalActivity> activityRef;

        public ResultHandler(CNewSecNormalActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CNewSecNormalActivity activity = activityRef.get();
            if (activity == null) return;
            // Cancelled for every result before branching.
            if (activity.progressDialog != null) {
                activity.progressDialog.cancel();
            }
            switch (msg.what) {
                // Codes 995 and 0 show the same error; writeConfigFiles itself only sends 0 or 1.
                case 995:
                case 0:
                    activity.showError(activity.getString(R.string.create_config_failed));
                    break;
                case 1:
                    // Runs before navigation; if the first-run flag reads false it throws and
                    // goToMain is not reached.
                    activity.checkFirstEntry();
                    activity.goToMain(activity.pwd);
                    break;
            }
        }
    }

    /**
     * 检查确认密码是否合法，0表示输入的密码为空，1表示小于6，
     * 2表示大于16，4表示与第一次输入的密码不一致，3表示可用
     */
    private int checkPwd(String pwd) {
        // Same length checks as step one, with the mismatch test last. For example, with a first
        // entry of "abcdef", "abc" yields 1 and "abcdefg" yields 4.
        int pwdFlag;
        if (TextUtils.isEmpty(pwd)) {
            pwdFlag = 0;
        } else if (pwd.length() < 6) {
            pwdFlag = 1;
        } else if (pwd.length() > 16) {
            pwdFlag =2;
        } else if (!pwd.equals(firstPwd)) {
        	pwdFlag = 4;
        } else {
            pwdFlag = 3;
        }
        return pwdFlag;
    }

    /**
     * 显示错误信息
     */
    private void showError(String errorMsg) {
        ToastUtil.showTip(wrongTv, nextButton, errorMsg);
    }

    /**
     * 隐藏输入法
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private boolean needsPhonePermission() {
        // The permission is needed only when isBeforeApi29 is true and the permission is missing;
        // otherwise the config is created at once.
        return AndroidVersions.isBeforeApi29() && !hasPermission(Manifest.permission.READ_PHONE_STATE);
    }

    private void writeConfigFiles(byte[] pwdByte) {
        File primaryFile = FilePaths.getSdCardFile();
        // A null SD-card path leaves this false.
        boolean isWriteSdSuccess = false;
        if(primaryFile != null){
            isWriteSdSuccess = writeFile(primaryFile, pwdByte);
        }
        boolean isWriteHomeBackSuccess = writeFile(FilePaths.getBackupFile(this), pwdByte);
        // Either write succeeding is enough; for example, a failed SD-card write with a successful
        // backup write sends 1.
        handler.sendEmptyMessage(isWriteHomeBackSuccess || isWriteSdSuccess ? 1 : 0);
    }

    //生成配置数据，并异步写入文件
    private void createConfig(String pwd){
        DeviceIdentifier di = new DeviceIdentifier();
        String imei = di.getImei(CNewSecNormalActivity.this);// get imei
        String mac = di.getMacAddress2(CNewSecNormalActivity.this);//  get mac address
        String androidId = di.getAndroidId(this);
        // The first entry of each question list is used as the default question.
        String firstQuestion = ParamStore.getQuestions1().get(0);//将第一个问题作为默认值
        String secondQuestion = ParamStore.getQuestions2().get(0);
        String thirdQuestion = ParamStore.getQuestions3().get(0);
        String version = "1";
        // The same fixed answer fills all three answer slots.
        String answer = "dogoodjiamisofta";
        PasswordIniData iniData = new PasswordIniData(version, pwd, answer, answer, answer, firstQuestion, secondQuestion, thirdQuestion, imei, mac, androidId);
        final byte[] pwdByte = iniData.getIniFileBytes();
        // Shown on the UI thread before the worker starts; ResultHandler cancels it.
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeConfigFiles(pwdByte);
            }
        }).start();
        //异步写文件。
    }

    /**
     * 跳转到主界面
     *
     * @param pwd　新密码
     */
    private void goToMain(String pwd) {
        // A null password starts nothing.
        if (pwd != null) {
            Intent intent = new Intent(this, CMainActivity.class);
            intent.putExtra("confirm_pwd", pwd);
            startActivity(intent);
            // Finishing every registered activity after the start closes the setup steps behind
            // the main screen.
            ActivityStack.getInstance().finishAll();
        }
    }

    /**
     * 检查首次进入标记
     */
    private void checkFirstEntry() {
        boolean firstIn = FirstRunPrefs.isFirstIn(this);
        if (!firstIn) {
            throw new RuntimeException("判断首次进入模块修改判断flag出现错误");
        }
    }

    /**
     * imei权限
     */
    private void showPermissionSettingsDialog() {
        showConfirmDialog("MIMA需要手机权限获取IMEI码，用于加密部分数据", getString(R.string.setting), getString(R.string.decline), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                openPermissionSettings();
                dialog.dismiss();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Result handling is delegated to SecPhonePermission, which receives this activity.
        SecPhonePermission.handlePhoneStateResult(this, requestCode, grantResults);
    }

    public void onImeiPermissionNeverAsk() {
        showPermissionSettingsDialog();
    }

    public void onImeiPermissionDenied() {
        showPermissionSettingsDialog();
    }


    /**
     * 创建进度条并显示
     */
    private void showProgress() {
        // A new dialog is made on each call, and the field keeps the latest one for the handler to
        // cancel.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIcon(android.R.drawable.ic_dialog_alert);
        progressDialog.setTitle(getString(R.string.writing_config));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
    }

    private boolean writeFile(File file, byte[] pwdByte) {
        // Only existing files are overwritten; an absent file counts as a failed write.
        if (file.exists()) {
            return ConfigFileWriter.writeIntoFile(file, pwdByte);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_normal2_back) {
            finish();
        } else if (id == R.id.new_normal2_next_btn) {

                onNextClicked();

        }
    }

    public void onNextClicked() {
        // Without a first entry there is nothing to confirm, so this step just closes.
        if(TextUtils.isEmpty(firstPwd)) {
            finish();
            return;
        }
        Editable editable = pwdEdit.getText();
        if (editable != null) {
            pwd = editable.toString().trim();
        } else {
            pwd = null;
        }

        int pwdFlag = checkPwd(pwd);
        switch (pwdFlag) {
            case 0:
                showError(getString(R.string.input_pwd_empty));
                break;
            case 1:
                showError(getString(R.string.pwd_length_too_short));
                break;
            case 2:
                showError(getString(R.string.pwd_length_too_long));
                break;
            case 4:
            	showError(getString(R.string.pwd_diff));
            	break;
            case 3:
                hideKeyboard();
                if (needsPhonePermission()) {
                    SpannableString styledText = new SpannableString("电话/手机权限\nMIMA需要手机权限获取IMEI码，用于加密部分信息。");
                    // Bold and black are applied to the first 7 characters, which form the title
                    // line before the newline.
                    styledText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 7,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 7,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            // The confirmed password is passed along with the permission request
                            // so the config can still be created afterwards.
                            SecPhonePermission.requestPhoneStateThen(CNewSecNormalActivity.this,pwd);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    };
                    showMessageDialog(styledText, getString(R.string.decline), listener);
                } else {
                    createConfig(pwd);
                }
                break;
        }
    }public void createConfigForPwd(String pwd){
        // Public entry to createConfig for callers outside this class.
        createConfig(pwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_normal_sec);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        ActivityStack.getInstance().addActivity(this);
        ImageView backImg = (ImageView) findViewById(R.id.new_normal2_back);
        pwdEdit = (LineEditText) findViewById(R.id.new_normal2_et);

        nextButton = (Button) findViewById(R.id.new_normal2_next_btn);
        wrongTv = (TextView) findViewById(R.id.new_normal2_wrong_tv);
        backImg.setOnClickListener(this);
        nextButton.setOnClickListener(this);


        Intent intent = getIntent();
        // Read once here; if it is missing, the next click closes this step.
        firstPwd = intent.getStringExtra("pwd");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack stack = ActivityStack.getInstance();
        stack.removeActivity(this);
    }

}
