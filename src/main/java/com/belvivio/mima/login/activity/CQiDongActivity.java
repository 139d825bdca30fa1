/*
 * Splash screen that decides which screen opens first. It asks for privacy-policy consent only
 * while that is still pending, then requests storage permission. After a 1.5 s delay it opens the
 * password login if the external config directory and file exist, or new-user setup otherwise.
 * StoragePermission sends the permission result back to enterAfterDelay,
 * showStoragePermissionDialog or exitApp. Settings opened from the dialog return with request code
 * 101, where the permission is checked again.
 */
package com.belvivio.mima.login.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.dialog.ConfirmDialog;
import com.belvivio.mima.myutil.AppPrefs;
import com.belvivio.mima.myutil.BitmapLoader;
import com.belvivio.mima.myutil.LocaleHelper;
import com.belvivio.mima.myutil.SettingsIntent;
import com.belvivio.util.FilePaths;

import java.util.Locale;

public class CQiDongActivity extends BaseActivity {
    /**
     * Kept so onDestroy can recycle the splash image.
     */
    private Bitmap welcomeBitmap;

    private void goToPwdLogin() {
        Intent intent = new Intent(CQiDongActivity.this, CNormalPwdActivity.class);

        startActivity(intent);
        finish();
    }


    /**
     * Requires mounted external storage plus the config directory and file. If any of these is
     * missing, the user is sent to setup.
     */
    private boolean hasConfigFile() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && FilePaths.hasConfigDir() && FilePaths.hasConfigFile();
    }

    /**
     * Runs from a delayed post, so the isDestroyed and isFinishing checks stop a new screen from
     * opening if the user left during the wait.
     */
    private void enterOrSetup() {
        if (hasConfigFile()) {
            if (!isDestroyed() && !isFinishing()) {
                goToPwdLogin();
            }
        } else if (!isDestroyed() && !isFinishing()) {
            Intent intent = new Intent(CQiDongActivity.this, CNewFirstNormalActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_qidong);

        String lan = LocaleHelper.getLocale(getResources().getConfiguration()).getLanguage();

        ImageView welcomeImg = findViewById(R.id.welcome_img);
        TextView companyNameTv = findViewById(R.id.splash_activity_tv_company_name);
        // Sets letter spacing to 0 for English and 0.3 em for other languages. setLetterSpacing
        // needs API 21, so older devices keep the layout default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && lan.equals(Locale.ENGLISH.getLanguage())) {
            companyNameTv.setLetterSpacing(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            companyNameTv.setLetterSpacing(0.3f);
        }


        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // Screens up to 1280 px tall get the smaller image. For example, 720x1280 uses
        // welcome_1280 and 1080x1920 uses welcome_1920.
        if (screenSize.y <= 1280) {
            welcomeBitmap = BitmapLoader.loadBitmap(this, R.drawable.welcome_1280);
            welcomeImg.setImageBitmap(welcomeBitmap);

        } else {
            welcomeBitmap = BitmapLoader.loadBitmap(this, R.drawable.welcome_1920);
            welcomeImg.setImageBitmap(welcomeBitmap);
        }

        // Accepting the policy clears the pending flag and calls requestStoragePermission, so both
        // branches end at the storage step.
        if (AppPrefs.isPolicyPending(this)) {
            ConfirmDialog confirmDialog = createPrivacyDialog();
            confirmDialog.show();
        } else {
            requestStoragePermission();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the splash bitmap's pixels once the screen is gone.
        welcomeBitmap.recycle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // StoragePermission acts only on request code 2.
        StoragePermission.handleStorageResult(this, requestCode, grantResults);
    }

    public void enterAfterDelay() {
        // Waits 1500 ms before choosing the next screen.
        new Handler().postDelayed(this::enterOrSetup, 1500);
    }

    public void exitApp() {
        finish();
    }

    /**
     * Offsets 29–37 and 38–44 select the two bracketed titles in msg, the user agreement and then
     * the privacy policy. Each title opens its page and is drawn in the accent colour without an
     * underline. Editing msg means recomputing these offsets.
     */
    private ConfirmDialog createPrivacyDialog() {
        String msg = "欢迎使用MIMA！\n在您使用我们的产品前，请认真阅读并了解《用户服务协议》和《隐私政策》。\n我们将严格按照上述协议为您提供服务，保护您的个人信息，点击“同意”表示您已阅读并同意全部条款，可以使用我们的产品和服务。";

        SpannableString ss = new SpannableString(msg);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CAnnounceActivity.startUserAgreement(CQiDongActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);//去掉下划线
                ds.setColor(getResources().getColor(R.color.colorAccent));
            }
        }, 29, 37, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CAnnounceActivity.startPrivacyPolicy(CQiDongActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);//去掉下划线
                ds.setColor(getResources().getColor(R.color.colorAccent));
            }
        }, 38, 44, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ConfirmDialog dialog = new ConfirmDialog(this, 1);
        dialog.setMessage(ss);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                AppPrefs.setPolicyPending(CQiDongActivity.this, false);

                requestStoragePermission();

                dialog.dismiss();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();

                // Declining consent closes the splash without asking for storage.
                finish();
            }
        });

        return dialog;
    }


    /**
     * Shown after a never-ask denial. Confirm opens settings for a result and leaves this dialog
     * up; cancel closes the screen.
     */
    public void showStoragePermissionDialog() {
        String msg = "MIMA需要储存权限检查配置文件是否存在，以判断稍后进入登录界面还是进入全新用户设置界面。\n请前往设置-权限界面允许相关权限";

        showConfirmDialog(msg, getString(R.string.setting), getString(R.string.decline), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {

                openAppSettingsForResult();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();

                finish();
            }
        });
    }

    /**
     * Tries the app details page first and falls back to general settings if starting it throws.
     * Both use request code 101, which onActivityResult checks.
     */
    private void openAppSettingsForResult() {
        try {
            Intent intent = SettingsIntent.appDetailsIntent(this);
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            Intent intent = SettingsIntent.systemSettingsIntent(this);
            startActivityForResult(intent, 101);
        }
    }

    /**
     * With the permission already held, goes straight to the delayed entry. Otherwise shows an
     * explanation whose bold black span covers offsets 0–4, the four-character title. Only
     * confirming starts the runtime request.
     */
    private void requestStoragePermission() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            enterAfterDelay();
        } else {
            String msg = "存储权限\n现在MIMA需要存储权限读取配置文件。通过配置文件的存在判断您是否使用过本软件。\n当存在配置文件时，跳转登录界面，校验密码是否与配置文件中记录的一致。\n当配置文件不存在时，跳转新用户设置界面，将用户输入的密码保存在配置文件中。";

            SpannableString ss = new SpannableString(msg);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            showMessageDialog(ss, getString(R.string.decline), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    dialog.dismiss();
                    StoragePermission.requestStorage(CQiDongActivity.this);
                }

                @Override
                public void onCancel(ConfirmDialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings, continues only if storage is now granted. Otherwise the splash
        // stays with no dialog shown.
        if (requestCode == 101) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                enterAfterDelay();
            }
        }
    }
}
