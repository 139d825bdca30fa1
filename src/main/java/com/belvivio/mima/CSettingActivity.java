/*
 * Settings screen that sends each row tap to another screen, a dialog or a purchase step. onCreate
 * binds the click targets, creates one LicenseChecker and builds every dialog up front. onStart
 * re-reads that checker and the security-question state, so both feed the row labels and row
 * visibility. Adding a phone runs a chain: a network check, the order-id dialog, submitOrderId
 * sending device identifiers through UsageChecker, and showAddResult saving the returned product
 * through LocalConfig. Several flows read the static CMainActivity.confirmPwd, and they set
 * AppFlags.requestCode to 101 or 102 before opening the security-question screen.
 */
package com.belvivio.mima;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.license.LocalConfig;
import com.belvivio.mima.login.activity.CMiBaoActivity;
import com.belvivio.mima.login.activity.CMiBaoCheckActivity;
import com.belvivio.mima.login.activity.CNormalPwdActivity;
import com.belvivio.mima.login.activity.loginutil.ModifyWithoutMibaoActivity;
import com.belvivio.mima.sideslip.activity.CBuyActivity;
import com.belvivio.util.AppInfo;
import com.belvivio.util.BackupPwdChecker;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.DialogFactory;
import com.belvivio.util.IniValidator;
import com.belvivio.util.NetworkChecker;
import com.belvivio.util.TouchHelper;
import com.belvivio.util.config.AppFlags;

import app.check.UsageChecker;
import app.check.callback.UsageCallback;

import java.util.List;

public class CSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as fields, along with updateProfessionLayout, so that onStart can switch their
     * visibility each time the screen returns to the foreground.
     */
    private RelativeLayout addPhoneLayout;
    private RelativeLayout updateProfessionLayout;
    /**
     * Created once in onCreate; its isValidBuyer answer decides both the fake-password click and
     * the purchase rows shown in onStart.
     */
    private LicenseChecker passwordStore;
    /**
     * Built by DialogFactory in onCreate; the fake-password click falls back to a toast when this
     * is null.
     */
    private AlertDialog standardPwdDialog;
    private AlertDialog fakePwdDialog;
    private TextView lowLevelText;
    private AlertDialog orderIdDialog;
    private ProgressDialog progressDialog;
    private AlertDialog productInfoDialog;
    private final String goodsInfoSetKey = "goods_info_set";

    /**
     * 显示添加商品的结果
     *
     * @param productInfoList
     */
    private void showAddResult(List<String> productInfoList) {
        // The list order is id, name, expiry; the only caller passes lists of exactly three
        // entries.
        String productId = productInfoList.get(0);
        String productName = productInfoList.get(1);
        String productExpire = productInfoList.get(2);
        LocalConfig localConfig = new LocalConfig(this, productId, productName, productExpire);
        // productInfoDialog is one reused instance, so each result overwrites the message from the
        // previous attempt.
        if (localConfig.saveConfig()) {
            productInfoDialog.setMessage(getString(R.string.add_success));
        } else {
            productInfoDialog.setMessage(getString(R.string.add_failed));
        }
        productInfoDialog.show();
    }

    /**
     * 创建各种dialog
     */
    private void initDialogs() {
        // 设置虚拟密码
        AlertDialog.Builder fakePwdBuilder = new AlertDialog.Builder(this);
        fakePwdBuilder.setTitle(R.string.input_fake_password);
        // Gives the dialog a blank message line above the input field.
        fakePwdBuilder.setMessage("  ");
        final EditText etFakePwd = new EditText(this);
        etFakePwd.setSingleLine();
        fakePwdBuilder.setView(etFakePwd);
        fakePwdBuilder.setNegativeButton(R.string.cancel, null);
        // Any AlertDialog button click closes the dialog, so a rejected entry still closes it. The
        // field is not cleared here, so the old text shows again on the next open.
        fakePwdBuilder.setPositiveButton(R.string.sure, (d, w) -> confirmFakePassword(etFakePwd, d, w));
        fakePwdDialog = fakePwdBuilder.create();

        // 输入订单号弹窗
        AlertDialog.Builder orderIdBuilder = new AlertDialog.Builder(this);
        orderIdBuilder.setTitle(R.string.input_order_id);
        orderIdBuilder.setMessage("  ");
        final EditText etOrderId = new EditText(this);
        etOrderId.setSingleLine();
        orderIdBuilder.setView(etOrderId);
        orderIdBuilder.setNegativeButton(R.string.cancel, null);
        // Unlike the fake-password field, submitOrderId clears this field itself.
        orderIdBuilder.setPositiveButton(R.string.sure, (d, w) -> submitOrderId(etOrderId, d, w));
        orderIdDialog = orderIdBuilder.create();
        // 获取信息等待
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.tip_title));
        progressDialog.setMessage(getString(R.string.get_info_wait));
        // 添加商品结果
        AlertDialog.Builder productInfoBuilder = new AlertDialog.Builder(this);
        productInfoBuilder.setTitle(R.string.product_info);
        // A null listener means the button only closes the dialog.
        productInfoBuilder.setPositiveButton(getString(R.string.sure), null);
        productInfoDialog = productInfoBuilder.create();
    }

    /**
     * 跳转到密保校验页面
     */
    private void startMiBaoCheck(String caller) {
        Intent intent = new Intent(this, CMiBaoCheckActivity.class);
        // The extra tells CMiBaoCheckActivity which flow started it: "fromSettingModifyPWD" or
        // "fromSettingModifyMiBao".
        intent.putExtra("fromWhere", caller);
        startActivity(intent);
    }

    // 点击添加虚拟密码确定的回调
    private void confirmFakePassword(EditText etFakePwd, DialogInterface d, int w) {
        String fakePassword = etFakePwd.getText().toString();
        // Anything under six characters is refused, for example "12345"; "123456" passes.
        if (fakePassword == null || fakePassword.length() < 6) {
            Toast.makeText(this, R.string.fake_pwd_short, Toast.LENGTH_SHORT).show();
            return;
        }

        // 判断与确认密码是否相同
        if (CMainActivity.confirmPwd.equals(fakePassword)) {
            Toast.makeText(this, R.string.fake_pwd_same, Toast.LENGTH_SHORT).show();
            return;
        }

        // 存入密码
        BackupPwdChecker backupPwdChecker = new BackupPwdChecker(this);
        boolean success = backupPwdChecker.saveFakePassword(fakePassword);
        Toast toast;
        if (success) {
            // On success the toast appends the saved password, so the user sees exactly what was
            // stored.
            toast = Toast.makeText(this, getString(R.string.setting_fake_success) + fakePassword, Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(this, R.string.setting_fake_failed, Toast.LENGTH_SHORT);
        }
        toast.show();


    }

    // 点击提交订单号
    private void submitOrderId(EditText etOrderId, DialogInterface d, int w) {
        // 校验订单号
        String orderId = etOrderId.getText().toString();
        // The field is cleared before validation, so the next open starts empty even after a
        // rejected entry.
        etOrderId.setText("");
        // Only an empty string is refused; no other format check is made before the request.
        if (orderId == null || "".equals(orderId)) {
            Toast.makeText(this, R.string.order_format_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // 提交订单，添加商品
        progressDialog.show();
        // The IMEI, MAC address and Android id are sent with the order id in the request below.
        DeviceIdentifier mobileInfo = new DeviceIdentifier();
        String imei = mobileInfo.getImei(this);
        String mac = mobileInfo.getMacAddress2(this);
        String androidId = mobileInfo.getAndroidId(this);

        UsageChecker manager = UsageChecker.getInstance();
        // The result arrives later through the callback; the progress dialog stays up until one of
        // the two methods runs.
        manager.checkUsage("a005", imei, mac, androidId, orderId, new UsageCallback() {
            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                Toast.makeText(CSettingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<String> productInfoList) {
                progressDialog.dismiss();
                // A null list shows nothing. Three entries (id, name, expiry) mean success. A
                // single entry is a message from the server. Any other size is dropped silently
                // after the progress dialog closes.
                if (productInfoList == null) return;
                if (productInfoList.size() == 3) {
                    // 成功返回商品id、商品名称、商品过期时间
                    showAddResult(productInfoList);
                } else if (productInfoList.size() == 1) {
                    // 失败
                    Toast.makeText(CSettingActivity.this, productInfoList.get(0), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 删除配置文件
    private void deleteConfigFile(View v) {
        // The config files are deleted only when this check reports a valid buyer; a failed delete
        // shows nothing.
        LicenseChecker licenseChecker = new LicenseChecker(this);
        boolean isPrivate = licenseChecker.isValidBuyer();
        if (isPrivate) {
            LocalConfig localConfig = new LocalConfig(this);
            boolean result = localConfig.deleteConfigs();
            if (result) {
                Toast.makeText(this, "删除配置文件成功", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event, with a newly obtained tracker, goes to TouchHelper first. The normal
        // dispatch still runs, so the views receive the event as usual.
        VelocityTracker tracker = VelocityTracker.obtain();
        TouchHelper.getInstance().handleTouch(ev, tracker, this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Taps on any view whose id is not listed are ignored.
        switch (v.getId()) {
            case R.id.setting_back_parent:
                finish();
                break;
            case R.id.setting_rl_language_setting:
                intent = new Intent(this, SettingLanguageActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_modify_mima:
                // 作用：修改密码之前的校验
                if (new IniValidator(this).hasSecurityQuestions()) {
                    // 进入密保校验页面
                    String fromWhere = "fromSettingModifyPWD";
                    startMiBaoCheck(fromWhere);
                } else {
                    showSecurityQuestionTip(this);
                }
                break;
            case R.id.setting_modify_mibao:
                // 作用：修改密保之前的校验
                AppFlags.requestCode = 102;
                if (new IniValidator(this).hasSecurityQuestions()) {
                    String fromWhere = "fromSettingModifyMiBao";
                    startMiBaoCheck(fromWhere);
                } else {
                    // 直接进入密保页面
                    startMiBaoFindBack(CMainActivity.confirmPwd);
                }
                break;
            case R.id.setting_pretend_mima:
                // 设置虚拟密码
                if (passwordStore.isValidBuyer()) {
                    fakePwdDialog.show();
                    // Forces the soft keyboard open so the user can type at once.
                    fakePwdDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    if (standardPwdDialog != null) {
                        standardPwdDialog.setMessage(getString(R.string.fake_on_standard));
                        standardPwdDialog.show();
                    } else {
                        Toast.makeText(this, R.string.fake_on_standard, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.setting_version_update:
                // The version code is turned into a string because CUpdateActivity reads it with
                // getStringExtra.
                String nativeVersion = "" + AppInfo.getVersionCode(this);
                String nativeVersionName = AppInfo.getVersionName(this);
                Intent i = new Intent(this, CUpdateActivity.class);
                i.putExtra("nativeVersion", nativeVersion);
                i.putExtra("nativeVersionName", nativeVersionName);
                startActivity(i);
                break;
            case R.id.setting_add_phone:
                // 点击弹出输入框，输入订单号，点击确定
                NetworkChecker checker = new NetworkChecker(this);
                // The order-id dialog opens only with a network connection; otherwise the checker
                // shows its own tip.
                if (checker.isNetworkAvailable()) {
                    orderIdDialog.show();
                    orderIdDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    checker.showNetworkTip();
                }
                break;

            case R.id.setting_update_profession:
                intent = new Intent(this, CBuyActivity.class);
                startActivity(intent);
                break;
        }
    }

    // 修改密码时确认进入其他页面
    private void goToFindBackSecurity(DialogInterface dialog, int which) {
        // 101 marks the modify-password flow, as opposed to 102 for modifying the security
        // questions.
        AppFlags.requestCode = 101;
        //跳转到密保页面
        String realPwd = CMainActivity.confirmPwd;
        startMiBaoFindBack(realPwd);
        dialog.dismiss();
    }

    // 修改密码时确认进入其他页面
    private void goToModifyWithoutMibao(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, ModifyWithoutMibaoActivity.class);
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * 开启密保找回密码功能页面
     *
     * @param realPwd：真密码
     */
    private void startMiBaoFindBack(String realPwd) {
        Intent intent = new Intent(this, CMiBaoActivity.class);
        // Passes the real password, a savedPassword flag of "1" and the origin "fromFindBack" to
        // CMiBaoActivity.
        intent.putExtra(CNormalPwdActivity.passwordKey, realPwd);
        intent.putExtra(CNormalPwdActivity.savedPassword, "1");
        intent.putExtra("goToMiBaoFrom", "fromFindBack");
        startActivity(intent);
    }

    /**
     * 对修改密码功能的提示,使用密码修改密码
     *
     * @param context
     */
    private void showSecurityQuestionTip(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.tip_title));
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setMessage(R.string.security_question_tip_message);
        builder.setPositiveButton(R.string.goto_setting, (d, w) -> goToFindBackSecurity(d, w));
        builder.setNegativeButton(R.string.not_now, (d, w) -> goToModifyWithoutMibao(d, w));
        AlertDialog alertDialog = builder.create();
        // A tap outside does not close the tip; the user has to pick a button, though the back key
        // can still cancel it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back_parent).setOnClickListener(this);
        findViewById(R.id.setting_modify_mima).setOnClickListener(this);
        findViewById(R.id.setting_modify_mibao).setOnClickListener(this);
        findViewById(R.id.setting_pretend_mima).setOnClickListener(this);
        findViewById(R.id.setting_rl_language_setting).setOnClickListener(this);
        addPhoneLayout = (RelativeLayout) findViewById(R.id.setting_add_phone);
        addPhoneLayout.setOnClickListener(this);
        updateProfessionLayout = (RelativeLayout) findViewById(R.id.setting_update_profession);
        updateProfessionLayout.setOnClickListener(this);
        findViewById(R.id.setting_version_update).setOnClickListener(this);
        lowLevelText = (TextView) findViewById(R.id.low_level);
        // The low-level text doubles as a delete action, which does nothing unless the user is a
        // valid buyer.
        lowLevelText.setOnClickListener(v -> deleteConfigFile(v));
        passwordStore = new LicenseChecker(this);
        DialogFactory dialogFactory = new DialogFactory();
        // Built once with the fake_on_standard text; the click handler sets the same message again
        // before each show.
        standardPwdDialog = dialogFactory.createDialog(this, getString(R.string.fake_on_standard));
        // Must run in onCreate because the click handlers show these dialogs without null checks.
        initDialogs();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing any dialog still showing keeps its window from outliving the destroyed activity.
        if (standardPwdDialog != null && standardPwdDialog.isShowing()) {
            standardPwdDialog.dismiss();
        }

        if (fakePwdDialog != null && fakePwdDialog.isShowing()) {
            fakePwdDialog.dismiss();
        }

        if (orderIdDialog != null && orderIdDialog.isShowing()) {
            orderIdDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (productInfoDialog != null && productInfoDialog.isShowing()) {
            productInfoDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so changes made in other screens, such as setting security
        // questions, show up when the user returns.
        TextView modifyMibaoTv = (TextView) findViewById(R.id.setting_modify_mibao_tv);
        boolean hasSecurityQuestions = new IniValidator(this).hasSecurityQuestions();
        if (!hasSecurityQuestions) {
            // The label changes only when no questions exist; nothing here restores the original
            // text.
            modifyMibaoTv.setText(R.string.setting_security_question);
        }

        int visible;
        // Non-buyers see both purchase rows; for valid buyers both rows are GONE.
        if (!passwordStore.isValidBuyer()) {
            visible = View.VISIBLE;
        } else {
            visible = View.GONE;
        }
        addPhoneLayout.setVisibility(visible);
        updateProfessionLayout.setVisibility(visible);
    }
}
