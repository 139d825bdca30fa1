/*
 * Password login screen. The typed password is checked first against a stored ini or password
 * file, then against a backup checker. A match starts the main activity with the password attached
 * and finishes every activity registered in ActivityStack. During creation it may show a one-time
 * notice when the config files are missing or empty. For a valid buyer with network access, it
 * runs a background license check that saves or deletes local license configs. When
 * AndroidVersions.isAndroid10() holds, the OK button and forgot-password link first require
 * READ_PHONE_STATE, requested through PhonePermission, whose results return to the public
 * onPhonePermission methods here.
 */
package com.belvivio.mima.login.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.belvivio.mima.CMainActivity;
import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.dialog.ConfirmDialog;
import com.belvivio.mima.license.ConfigLoader;
import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.license.LocalConfig;
import com.belvivio.mima.myutil.AndroidVersions;
import com.belvivio.mima.myutil.BitmapLoader;
import com.belvivio.util.ActivityStack;
import com.belvivio.util.BackupPwdChecker;
import com.belvivio.util.CClearEditText;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.DialogHelper;
import com.belvivio.util.FilePaths;
import com.belvivio.util.IniValidator;
import com.belvivio.util.LoginDataReader;
import com.belvivio.util.NetworkChecker;
import com.belvivio.util.PasswordIniData;
import com.belvivio.util.PwdAnnounceDialogPrefs;
import com.belvivio.util.ToastUtil;
import com.belvivio.util.config.AppFlags;

import java.io.File;

public class CNormalPwdActivity extends BaseActivity implements View.OnClickListener {
    public static String passwordKey = "password";
    public static String savedPassword;

    private Group bottomGroup;
    private CClearEditText pwdEditText;
    private Button okBtn;
    private TextView showTipTv;
    private AlertDialog tipDialog;
    /**
     * Last trimmed input taken by verifyPwd. Both checkPwdFromFile and checkPwdFromBackup read
     * this field instead of taking a parameter, so verifyPwd must set it before calling them.
     */
    private String pwd;
    private NetworkChecker netWorkChecker;

    /**
     * Binds views and listeners. The text watcher below uses okBtn, which is only assigned further
     * down, so no text change may happen on the field before that assignment.
     */
    private void initView() {
        View v = findViewById(R.id.gap);

        bottomGroup = findViewById(R.id.bottom_group);

        pwdEditText = findViewById(R.id.normal_pwd_et);
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The OK button is clickable only while the field holds at least one character. An
                // empty field can still reach verifyPwd through the keyboard action listener,
                // where the length rule rejects it.
                if (s.length() > 0) {
                    okBtn.setSelected(true);
                    okBtn.setClickable(true);
                } else {
                    okBtn.setSelected(false);
                    okBtn.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 监听布局变化
        pwdEditText.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> checkKeyboardVisibility());


        ((ImageView) findViewById(R.id.pwd_logo)).setImageBitmap(BitmapLoader.loadBitmap(this, R.mipmap.logo_enter_password));


        // Stores any notice dialog it shows in tipDialog, so onDestroy can dismiss it.
        showFirstLoginTip();

        // The keyboard's editor action also verifies the password, even while the OK button is
        // disabled.
        pwdEditText.setOnEditorActionListener(new ActionListener());

        TextView forgetPwdTv = findViewById(R.id.forget_pwd);
        showTipTv = findViewById(R.id.show_wrong_toast);

        TextView announceTv = findViewById(R.id.normal_pwd_announce_tv);
        announceTv.setText(R.string.private_policy);
        okBtn = findViewById(R.id.normal_pwd_ok_btn);
        okBtn.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        announceTv.setOnClickListener(this);
        forgetPwdTv.setVisibility(View.VISIBLE);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * True only when the ini file exists with nonzero length and the password file has nonzero
     * length. File.length returns 0 for a missing file, so a missing password file also counts as
     * not OK.
     */
    private boolean isMimaIniOK() {
        File mimaIniF = FilePaths.getIniFile();
        File pwdF = FilePaths.getPwdFile(this);

        boolean isIniOK = false;
        if (mimaIniF != null && mimaIniF.exists() && mimaIniF.length() != 0)
            isIniOK = true;

        boolean isPwdTxtOK = false;
        if (pwdF.length() != 0) {
            isPwdTxtOK = true;
        }

        return isIniOK && isPwdTxtOK;
    }

    /**
     * 键盘弹出或关闭时会触发布局变化，由此判断键盘是否弹出
     */
    private void checkKeyboardVisibility() {
        // Compares the bottom of the visible frame with the root view height. For example, a
        // 2000-px root with the frame ending at 1200 gives heightDiff 800, which is more than 666,
        // so the keyboard counts as shown. A diff of about 100 for a navigation bar stays under a
        // third.
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        int heightDiff = screenHeight - r.bottom;

        boolean keyboardShown = (heightDiff > screenHeight / 3);
        if (keyboardShown) {
            // 键盘弹出
            bottomGroup.setVisibility(View.GONE);
        } else {
            // Reshows the group 100 ms later rather than at once. Every layout pass without the
            // keyboard posts another call, and each call only sets VISIBLE again.
            new Handler().postDelayed(() -> showBottomGroup(), 100);
        }
    }

    /**
     * 显示底部按钮
     */
    private void showBottomGroup() {
        bottomGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_pwd_ok_btn) {
            // Without READ_PHONE_STATE this stops at an explanation dialog whose confirm button
            // starts the request. onPermissionAllowed does nothing, so after granting the user
            // must tap again.
            if (AndroidVersions.isAndroid10()) {
                if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    showPhonePermissionTip();
                    return;
                }
            }

            hideKeyboard();
            verifyPwd();
        } else if (id == R.id.forget_pwd) {
            if (AndroidVersions.isAndroid10()) {
                if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    showPhonePermissionTip();
                    return;
                }
            }

            onForgetPwd();
        } else if (id == R.id.normal_pwd_announce_tv) {
            CAnnounceActivity.startPrivacyPolicy(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_pwd);

        // flag安全字
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Registered so that finishAll in openMainWithPwd also closes this screen. onDestroy
        // removes it again.
        ActivityStack.getInstance().addActivity(this);


        initView();

        netWorkChecker = new NetworkChecker(this);

        /*在线网络验证*/
        tryRemoteLogin();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the first-login notice if one was created, so its window does not outlive the
        // activity.
        if (tipDialog != null) tipDialog.dismiss();
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * Trims the input before any check, so surrounding spaces never count. For example, "  abc123
     * " becomes "abc123", six characters, which meets the minimum length.
     */
    private void verifyPwd() {
        //获取输入的字符
        Editable etext = pwdEditText.getText();
        String inputPwd;
        if (etext == null) {
            inputPwd = "";
        } else {
            inputPwd = etext.toString().trim();
        }

        pwd = inputPwd;

        // Only 6 to 32 characters after trimming are accepted; a 5-character input gets the
        // incorrect-password tip without any file being read. Because || short-circuits, the
        // backup check runs only when the file check fails.
        if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6 && pwd.length() <= 32) {
            if (checkPwdFromFile() || checkPwdFromBackup()) {
                // 再次隐藏
                hideKeyboardWithFocus();

                openMainWithPwd(pwd);
            } else {
                showTip(getString(R.string.pwd_wrong_try_more));
            }
        } else {
            showTip(getString(R.string.incorrect_pwd));
        }

    }

    /**
     * The password travels as the confirm_pwd extra. finishAll then closes every registered
     * activity, including this one, so back does not return to the login screen. A null pwd does
     * nothing.
     */
    private void openMainWithPwd(final String pwd) {
        if (pwd != null) {
            Intent intent = new Intent(this, CMainActivity.class);
            intent.putExtra("confirm_pwd", pwd);
            startActivity(intent);
            // 关闭所有Activity
            ActivityStack.getInstance().finishAll();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PhonePermission filters on request code 1 and calls back into one of the three public
        // methods below.
        PhonePermission.handlePhoneStateResult(this, requestCode, grantResults);

    }

    public void onPermissionAllowed() {
    }

    /**
     * A plain denial and a never-ask denial both lead to the same settings dialog.
     */
    public void onPhonePermissionDenied() {
        showPermissionSettingsDialog();
    }

    public void onPhonePermissionNeverAsk() {
        showPermissionSettingsDialog();
    }

    /**
     * Confirm opens the permission settings through the inherited openPermissionSettings and
     * dismisses the dialog. Cancel only dismisses it.
     */
    private void showPermissionSettingsDialog() {
        showConfirmDialog("MIMA需要手机权限获取IMEI码，用于解密部分数据",
                getString(R.string.setting), getString(R.string.decline), new ConfirmDialog.ConfirmListener() {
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


    /**
     * Touching outside does not close this dialog; it closes through the got-it button.
     */
    private AlertDialog createAlreadyUsedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip_title)
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setMessage(getString(R.string.already_used_login_tip))
                .setPositiveButton(R.string.got_it, (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows the notice only when the config files are not both present and non-empty, and only if
     * the preference says it was never shown. The preference is marked right after showing, so
     * later launches skip it even if the dialog was never acknowledged.
     */
    private void showFirstLoginTip() {
        PwdAnnounceDialogPrefs prefs = new PwdAnnounceDialogPrefs(this);
        boolean dialogAlreadyShowed = prefs.hasShownPwdAnnounceDialog();


        if (isMimaIniOK()) {
            Log.e("", "----isIniBothOK");
        } else if (!dialogAlreadyShowed) {
            Log.e("", "----!!!dialogAlreadyShowed");

            tipDialog = createAlreadyUsedDialog();
            tipDialog.show();
            DialogHelper.applyStyle(tipDialog, this);
            prefs.markPwdAnnounceDialogShown();
        } else {
            Log.e("", "----dialogAlreadyShowed");
        }
    }

    /**
     * 显示电话权限Tip
     */
    private void showPhonePermissionTip() {
        // The bold black spans cover offsets 0 to 7, the seven-character title before the newline.
        // Editing the title text means updating these offsets.
        SpannableString ss = new SpannableString("电话/手机权限\nMIMA需要手机权限获取IMEI码，用于解密部分信息。");

        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Confirm starts the runtime request through PhonePermission. Cancel only dismisses, so
        // the OK button stays blocked.
        showMessageDialog(ss, getString(R.string.decline), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                PhonePermission.requestPhoneState(CNormalPwdActivity.this);

                dialog.dismiss();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    private void showTip(String tip) {
        ToastUtil.showTip(showTipTv, okBtn, tip);
    }

    /**
     * Clears AppFlags.usedBackupPwd first, so a true value from an earlier attempt cannot persist.
     * The flag ends true only when the backup checker accepts pwd.
     */
    private boolean checkPwdFromBackup() {
        AppFlags.usedBackupPwd = false;
        boolean checked = new BackupPwdChecker(this).check(pwd);

        if (checked) {
            AppFlags.usedBackupPwd = true;
        }

        return checked;
    }

    /**
     * Reads the whole file chosen by findPwdFile and lets PasswordIniData verify pwd. With neither
     * file present it returns false, so verifyPwd falls through to the backup check. A match
     * clears the backup flag, marking that the primary file was used.
     */
    private boolean checkPwdFromFile() {
        File pwdF = findPwdFile();
        boolean checked = false;

        if (pwdF != null) {
            byte[] fileBytes = new LoginDataReader(pwdF).readBytes();
            PasswordIniData passwordIniData = new PasswordIniData(fileBytes);
            checked = passwordIniData.verifyPassword(pwd);
            if (checked) {
                AppFlags.usedBackupPwd = false;
            }
        }

        return checked;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(pwdEditText.getWindowToken(), 0);
        }
    }

    /**
     * Unlike hideKeyboard, this uses whichever view currently has focus and passes
     * HIDE_NOT_ALWAYS. It does nothing when no view has focus.
     */
    private void hideKeyboardWithFocus() {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * With security questions set up, opens the question check tagged fromNormal, unless both the
     * config file and the password file are missing; in that case it only shows a
     * create-new-password tip. Without security questions it shows an apology dialog.
     */
    private void onForgetPwd() {
        IniValidator iniValidator = new IniValidator(this);
        if (iniValidator.hasSecurityQuestions()) {
            boolean iniExists = FilePaths.hasConfigFile();
            boolean pwdFileExists = FilePaths.getPwdFile(this).exists();
            if (!iniExists && !pwdFileExists) {
                showTip(getString(R.string.create_new_password));
            } else {
                Intent intent = new Intent(CNormalPwdActivity.this, CMiBaoCheckActivity.class);
                intent.putExtra("fromWhere", "fromNormal");
                startActivity(intent);
            }
        } else {
            showForgetPwdDialog();
        }
    }

    private void showForgetPwdDialog() {
        AlertDialog.Builder builder = DialogHelper.createBuilder(this);
        builder.setTitle(R.string.notice_title).setIcon(android.R.drawable.ic_menu_info_details)
                .setMessage(R.string.forget_pwd_sorry)
                .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        DialogHelper.applyStyle(alertDialog, this);
    }

    /**
     * Prefers the ini file whenever it exists, even if the password file also exists. Unlike
     * isMimaIniOK, this does not check whether the files are empty.
     */
    private File findPwdFile() {

        File mimaIniF = FilePaths.getIniFile();
        File pwdF = FilePaths.getPwdFile(this);

        boolean iniExists = mimaIniF != null && mimaIniF.exists();
        boolean pwdFileExists = pwdF.exists();
        if (iniExists) {
            return mimaIniF;
        } else if (pwdFileExists) {
            return pwdF;
        } else {
            return null;
        }
    }

    /**
     * 软键盘下一步触发
     */
    private class ActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            hideKeyboard();
            verifyPwd();

            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after verification.
            return false;
        }
    }

    /**
     * Runs only for a valid buyer with network available. The device identifiers and order id are
     * read on the UI thread, and the purchase check runs on a new thread. A non-null response
     * saves the account, buy level and end time. A null response with status error_no_exist, 0 or
     * 1 deletes the local configs; any other status, including null, leaves them untouched.
     */
    public void tryRemoteLogin() {
        LicenseChecker licenseChecker = new LicenseChecker(this);

        if (licenseChecker.isValidBuyer() && netWorkChecker.isNetworkAvailable()) {
            DeviceIdentifier deviceIdentifier = new DeviceIdentifier();
            String imei = deviceIdentifier.getImei(this);
            String mac = deviceIdentifier.getMacAddress2(this);
            String android_id = deviceIdentifier.getAndroidId(this);

            String account = licenseChecker.getOrderId();
            new Thread() {
                @Override
                public void run() {
                    ConfigLoader configLoader = new ConfigLoader();

                    String jsonStr = configLoader.checkPurchase(account, imei, mac, android_id);
                    if (jsonStr != null) {
                        // Runs on the background thread, so onRemoteLoginSuccess is not called on
                        // the UI thread.
                        onRemoteLoginSuccess(account, configLoader.getBuyLevel(), configLoader.getEndTime());
                    } else {
                        String result = configLoader.status;

                        if (result != null && (result.equals("error_no_exist") || result.equals("0") || result.equals("1"))) {
                            LocalConfig localCfg = new LocalConfig(CNormalPwdActivity.this);
                            localCfg.deleteConfigs();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Persists the license data through LocalConfig. From tryRemoteLogin, the third parameter
     * receives the end time.
     */
    public void onRemoteLoginSuccess(String account, String serial, String pwd) {
        LocalConfig localCfg = new LocalConfig(this, account, serial, pwd);
        localCfg.saveConfig();
    }
}
