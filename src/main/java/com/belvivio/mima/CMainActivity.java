/*
 * Runs the app's main screen. It lists the encrypted record categories found in the encrypt cache
 * folder and fills a side drawer of functions. It adds new records through a grid of record types,
 * and it upgrades or restores a paid license through UsageChecker callbacks that end in
 * showPurchaseResult. onCreate binds a service, prepares folders, dialogs and listeners, and
 * decides whether the screen is locked. onStart then rebuilds both lists each time the screen
 * becomes visible. Static fields share the confirmed password, the screen size and the
 * security-question flag with the rest of the process. The order of drawer entries built in
 * refreshLists must match the position cases in onFunctionSelected.
 */
package com.belvivio.mima;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.check.UsageChecker;
import app.check.callback.RecordCallback;
import app.check.callback.UsageCallback;

import com.belvivio.mima.adapter.ItemAdapter;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.cardshow.CCardEditActivity;
import com.belvivio.mima.crypto.AccountCategories;
import com.belvivio.mima.crypto.CacheFolders;
import com.belvivio.mima.decrypt.CDecryptActivity;
import com.belvivio.mima.getprice.service.ListenNetStateService;
import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.license.LocalConfig;
import com.belvivio.mima.login.activity.CMiBaoActivity;
import com.belvivio.mima.login.activity.CNormalPwdActivity;
import com.belvivio.mima.myutil.BitmapLoader;
import com.belvivio.mima.myutil.FileKeys;
import com.belvivio.mima.screenstatus.CScreenListenService;
import com.belvivio.mima.service.CheckUserService;
import com.belvivio.mima.sideslip.activity.CBuyActivity;
import com.belvivio.mima.sideslip.activity.CFeedBackActivity;
import com.belvivio.mima.sideslip.activity.CSoftCenterActivity;
import com.belvivio.util.AppInfo;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.DialogFactory;
import com.belvivio.util.DialogHelper;
import com.belvivio.util.IniValidator;
import com.belvivio.util.RateAppLauncher;
import com.belvivio.util.NetworkChecker;
import com.belvivio.util.config.AppFlags;
import com.belvivio.util.startup.report.StartUpReporter;
import com.belvivio.util.startup.state.StartUpFlags;
import com.belvivio.util.startUpInfo.collectInfo.StartUpInfoCollector;
import com.belvivio.util.startUpInfo.javaBeen.CStartUpInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CMainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Icons for the record-type grid, matched by index to pwdTypeNames in buildTypeGridView; both
     * hold nine entries, so a new type must be added to both in the same position.
     */
    private final int[] typeIcons = new int[]{R.mipmap.ic_mailbox, R.mipmap.ic_web,
            R.mipmap.ic_alipay, R.mipmap.ic_qq, R.mipmap.ic_weixin,
            R.mipmap.ic_bank_card, R.mipmap.ic_wifi, R.mipmap.ic_mainframe, R.mipmap.ic_other
    };
    /**
     * Read in onStart to decide whether to check for security questions; checkSecurityQuestion
     * clears it once the tip is shown, so the tip appears at most once while the flag stays false.
     */
    public static boolean securityCheckNeeded;
    public NetworkChecker networkGuard;
    private ListView decryptList;
    private DrawerLayout drawerLayout;
    private List<Map<String, Object>> fileItems;
    private ListView funList;
    private ProgressDialog progressDialog;
    private AlertDialog resultDialog;
    private AlertDialog limitDialog;
    public static int screenHeight;
    public static int screenWidth;
    private String[] pwdTypeNames;
    /**
     * The password passed in the "confirm_pwd" extra, used for the lock check in onCreate and
     * forwarded to the security-question page.
     */
    public static String confirmPwd;
    private AlertDialog typeDialog;
    CacheFolders fileStore = new CacheFolders();
    /**
     * Both callbacks are empty; the connection exists so the screen-listen service stays bound
     * from onCreate until onDestroy unbinds it.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    /**设备信息*/
    DeviceIdentifier deviceInfo = new DeviceIdentifier();

    /**
     * fileItems is reset before the lock check, so a locked screen ends up with an empty item list
     * and neither list gets an adapter.
     */
    private void refreshLists() {
        fileItems = new ArrayList<>();
        // 如果当前用户被加锁，则不需要在执行刷新列表

        if (securityLocked) {
            return;
        }
        File file = CacheFolders.getEncryptFolder();
        // A null encrypt folder is treated as an empty listing.
        File[] products = file == null ? new File[0] : file.listFiles();
        LicenseChecker verifyTool = new LicenseChecker(this);  /*用来监测当前版本是免费还是付费*/
        boolean isLicensed = verifyTool.isValidBuyer(); /*用来判断是否是付费用户*/
        List<String> preKeys = CrashApplication.getLanguageCodes();
        // preKeys is a process-wide list from CrashApplication; clearing it here rebuilds it from
        // scratch on each refresh.
        preKeys.clear();
        for (File singleFile : products) {
            if (singleFile.isDirectory()) {
                // Empty category folders are deleted instead of listed.
                if (singleFile.list().length == 0) {
                    singleFile.delete();
                } else {
                    String typeById = singleFile.getName();
                    int imageId = AccountCategories.getIconByName(singleFile.getName());
                    // A folder whose name has no icon in AccountCategories is skipped, so only
                    // known categories are shown.
                    if (imageId == 0) {
                        continue;
                    }
                    Map<String, Object> itemMap = new HashMap<>();
                    itemMap.put("img_resource", imageId);
                    itemMap.put("text", typeById);
                    itemMap.put("path", singleFile.getAbsolutePath());
                    // 判断当前版本是否为免费版本
                    int count = 0;
                    // For free users, preKeys is capped at three across all folders, and each
                    // folder's count only includes files added to it. For example, folders A and B
                    // with two valid files each show 2 and 1, and preKeys holds three keys.
                    if (!isLicensed) {
                        // 获取当前列表的File 对象
                        File[] listFiles = singleFile.listFiles();
                        for (File itemFile : listFiles) {
                            boolean isCommnValid = AccountCategories.isValidCodeFormat(itemFile.getName());
                            if (preKeys.size() < 3 && isCommnValid) {
                                String preKey = FileKeys.buildKey(itemFile);
                                preKeys.add(preKey);
                                count++;
                            }
                        }
                    } else {
                        // Paid users see every entry in the folder counted.
                        count = singleFile.list().length;
                    }
                    itemMap.put("content_size", count);
                    fileItems.add(itemMap);
                }
            }
        }
        //加载分类列表的数据
        ItemAdapter itemAdapter = new ItemAdapter(this, fileItems);
        decryptList.setAdapter(itemAdapter);
        // Drawer positions 0 to 4 are setting, about, rate, recommend and feedback; free users
        // also get restore (5), buy (6) and add device (7). onFunctionSelected relies on this
        // order.
        List<Map<String, Object>> funItems = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        item.put("img_id", R.mipmap.ic_setting_cbl);
        item.put("fun_value", getString(R.string.setting));
        funItems.add(item);
        // 列表中的“关于”
        Map<String, Object> about = new HashMap<>();
        about.put("img_id", R.mipmap.ic_about);
        about.put("fun_value", getString(R.string.about));
        funItems.add(about);
        //列表中的”去评分“
        Map<String, Object> rate = new HashMap<>();
        rate.put("img_id", R.mipmap.ic_grade);
        rate.put("fun_value", getString(R.string.rate_app));
        funItems.add(rate);
        //列表中的”软件推荐“
        Map<String, Object> recommend = new HashMap<>();
        recommend.put("img_id", R.mipmap.ic_recommend);
        recommend.put("fun_value", getString(R.string.soft_recommend));
        funItems.add(recommend);
        // 添加反馈按钮
        Map<String, Object> feedback = new HashMap<>();
        feedback.put("img_id", R.mipmap.ic_feedback);
        feedback.put("fun_value", getString(R.string.feedback));
        funItems.add(feedback);
        //在列表显示升级按钮
        if (!new LicenseChecker(this).isValidBuyer()) {
            Map<String, Object> upgrade = new HashMap<>();
            upgrade.put("img_id", R.mipmap.ic_upgrade);
            upgrade.put("fun_value", getString(R.string.restore));
            funItems.add(upgrade);
            Map<String, Object> upgrade2 = new HashMap<>();
            upgrade2.put("img_id", R.mipmap.ic_buy);
            upgrade2.put("fun_value", getString(R.string.upgrade2));
            funItems.add(upgrade2);
            Map<String, Object> add = new HashMap<>();
            add.put("img_id", R.mipmap.ic_add);
            add.put("fun_value", getString(R.string.add_device));
            funItems.add(add);
        }
        SimpleAdapter funAdapter = new SimpleAdapter(this,
                funItems,   /**数据源*/
                R.layout.activity_chouti_listelement,  /**ListItem的XML实现*/
                /**动态数组与ImageItem对应的子项        */
                new String[]{"img_id", "fun_value"}, /*key值*/
                /**ImageItem的XML文件里面的一个ImageView和一个TextView的ID*/
                new int[]{R.id.chouti_list_element_img, R.id.chouti_list_element_txt}/*相应的UI组件*/
        );
        funList.setAdapter(funAdapter);
    }

    /**
     * Set in onCreate when checkBackupPassword accepts confirmPwd; while true, no click listeners
     * are attached and refreshLists fills nothing.
     */
    private boolean securityLocked = false;

    /**
     * The dialog cannot be cancelled by Back or by an outside touch, so the user has to pick "go
     * to setting" or "cancel".
     */
    private void showSecurityQuestionTip(Context context) {
        AlertDialog.Builder builder = DialogHelper.createBuilder((Activity) context);
        builder.setTitle(R.string.tip_title);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setMessage(R.string.setting_security_question_tip);
        builder.setPositiveButton(R.string.goto_setting, (dialogInterface, which) -> this.goToSetting(dialogInterface, which));
        builder.setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss());
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Styling runs after show(), when the dialog's views exist.
        DialogHelper.applyStyle(dialog, context);
    }

    /**
     * The dialog is built every time, but it is shown only when the network is available;
     * otherwise only the network tip appears.
     */
    private void showOrderInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.input_order_id);
        builder.setMessage("  ");
        EditText resultText = new EditText(this);
        resultText.setSingleLine();
        builder.setView(resultText);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.sure, (dialogInterface, i) -> {
            this.submitOrder(resultText, dialogInterface, i);
        });
        AlertDialog dialog = builder.create();
        if (networkGuard.isNetworkAvailable()) {
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                // Forces the soft keyboard open so the order ID can be typed right away.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        } else {
            networkGuard.showNetworkTip();
        }
    }

    /**
     * Returns quietly when no check is requested or security questions already exist; only in the
     * remaining case does it clear the static flag and prompt the user.
     */
    private void checkSecurityQuestion(boolean needCheck) {
        // 判断密保问题
        if (!needCheck) return;
        IniValidator iniValidator = new IniValidator(this);
        boolean hasSecurityQuestions = iniValidator.hasSecurityQuestions();
        if (hasSecurityQuestions) return;
        securityCheckNeeded = false;
        // 提示用户去设置密保问题
        showSecurityQuestionTip(this);
    }

    /**
     * resultDialog is shared by both the upgrade and restore flows in showPurchaseResult;
     * limitDialog is the free-tier record-limit notice shown from onClick.
     */
    private void initLoadingDialogs() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.tip_title);
        progressDialog.setMessage(getString(R.string.get_info_wait));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.product_info);
        builder.setPositiveButton(R.string.sure, null);
        resultDialog = builder.create();
        DialogFactory dialogFactory = new DialogFactory();
        limitDialog = dialogFactory.createDialog(this, getString(R.string.pwd_count_on_standard));
    }

    /**
     * The position is the row index in the drawer list built by refreshLists. Cases that start an
     * activity break to the shared startActivity; the dialog, rate and restore cases return first.
     */
    private void onFunctionSelected(int i) {
        Intent pushIntent;
        switch (i) {
            case 0:
                pushIntent = new Intent(this, CSettingActivity.class);
                break;
            case 1:
                pushIntent = new Intent(this, CAboutActivity.class);
                break;
            case 7:
                showOrderInputDialog();
                return;
            case 2:
                openRateApp();
                return;
            case 6:
                pushIntent = new Intent(this, CBuyActivity.class);
                break;

            case 3:
                pushIntent = new Intent(this, CSoftCenterActivity.class);
                break;

            case 4:
                pushIntent = new Intent(this, CFeedBackActivity.class);
                break;

            case 5:
                // 判断当前是否是已经升级了专业版
                if (networkGuard.isNetworkAvailable()) {
                    progressDialog.show();
                    String imei = deviceInfo.getImei(this);
                    String macAddress = deviceInfo.getMacAddress2(this);
                    String androidId = deviceInfo.getAndroidId(this);
                    // Asks the server for an existing purchase using device identifiers and the
                    // fixed code also used by submitOrder.
                    UsageChecker.getInstance().checkUserRecord("a005", imei, macAddress, androidId, new RecordCallback() {
                        @Override
                        public void onError(Throwable throwable) {
                            progressDialog.dismiss();
                            Toast.makeText(CMainActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(List<String> list) {
                            if (list == null) {
                                return;
                            }
                            progressDialog.dismiss();
                            // Three strings mean a purchase record and go to showPurchaseResult as
                            // a restore; a single string is a message from the server and is shown
                            // as a toast.
                            if (list.size() == 3) {
                                isRestore = true;
                                showPurchaseResult(list);
                            }else if(list.size() == 1){
                                Toast.makeText(CMainActivity.this,list.get(0),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    networkGuard.showNetworkTip();
                }
                return;

            default:
                return;
        }
        startActivity(pushIntent);
    }

    private long lastBackPressTime;

    /**
     * Two presses within 2000 ms close the screen. A press at 10000 ms shows the toast; a second
     * at 11500 ms (1500 ms later) finishes; one at 12500 ms instead shows the toast again and
     * resets the time. The first press always shows the toast, since the time starts at 0.
     */
    private void handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.press2exit, Toast.LENGTH_SHORT).show();
        } else {
            this.finish();
        }
    }

    /**
     * The dialog is kept in typeDialog so onTypeSelected can dismiss it after a choice.
     */
    private AlertDialog createTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this
                , R.style.NoBackGroundDialog);
        View typeGridView = this.buildTypeGridView();
        builder.setView(typeGridView);
        typeDialog = builder.create();
        return typeDialog;
    }

    private View buildTypeGridView() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.type_dialog_layout, null);
        GridView gridView = (GridView) dialogView.findViewById(R.id.type_grid);
        gridView.setNumColumns(3);
        List<Map<String, Object>> typeItems = new ArrayList<>();
        // Loops over pwdTypeNames and indexes typeIcons with the same i, so both arrays must be
        // the same length.
        for (int i = 0, length = pwdTypeNames.length; i < length; ++i) {
            Map<String, Object> item = new HashMap<>();
            item.put("pwdTypeLogo", typeIcons[i]);
            item.put("pwdTypes", pwdTypeNames[i]);
            typeItems.add(item);
        }
        SimpleAdapter typeAdapter = new SimpleAdapter(this, typeItems,
                R.layout.list_view_in_dialog, new String[]{"pwdTypeLogo", "pwdTypes"},
                new int[]{R.id.iv_in_list_view_from_dialog, R.id.tv_in_list_view_from_dialog});
        gridView.setAdapter(typeAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            this.onTypeSelected(parent, view, position, id);
        });
        return dialogView;
    }



    /**
     * Replaces networkGuard with a new checker before testing, so openRateApp's tip uses the same
     * instance.
     */
    private boolean checkNetwork() {
        networkGuard = new NetworkChecker(this);
        return networkGuard.isNetworkAvailable();
    }

    /**
     * 序列号升级到高级版
     *
     * @param orderIdInput 输入序列号的输入框
     * @param dialog       弹出来的dialog
     * @param w            点击的按钮
     */
    private void submitOrder(EditText orderIdInput, DialogInterface dialog, int w) {
        String orderId = orderIdInput.getText().toString();
        // The field is cleared before the empty check, so a rejected entry leaves the box blank as
        // well.
        orderIdInput.setText("");
        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(this, R.string.order_format_wrong, Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.show();
            String imei = deviceInfo.getImei(this);
            String macAddress = deviceInfo.getMacAddress2(this);
            String androidId = deviceInfo.getAndroidId(this);
            UsageChecker.getInstance().checkUsage("a005", imei, macAddress, androidId, orderId, new UsageCallback() {
                @Override
                public void onError(Throwable throwable) {
                    progressDialog.dismiss();
                    Toast.makeText(CMainActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(List<String> list) {
                    progressDialog.dismiss();
                    // One string is a server message shown as a toast; three strings are purchase
                    // data, handled as an upgrade rather than a restore.
                    if(list.size() == 1){
                        Toast.makeText(CMainActivity.this,list.get(0),Toast.LENGTH_SHORT).show();
                    }else if (list.size() == 3) {
                        isRestore = false;
                        showPurchaseResult(list);
                    }
                }
            });
        }
    }

    private void onTypeSelected(AdapterView parent, View view, int position, long id) {
        if (typeDialog != null) {
            typeDialog.dismiss();
        }
        // The grid position is mapped to a category code, and "0" is treated as an invalid
        // mapping.
        String cardType = AccountCategories.getCategoryCode(position);
        if ("0".equals(cardType)) {
            Toast.makeText(this, R.string.data_error_try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent addIntent = new Intent(this, CCardEditActivity.class);
        // Operate flag 0 together with the chosen category opens the edit screen for a new record.
        addIntent.putExtra(CCardEditActivity.operateFlagExtra, 0);
        addIntent.putExtra(CCardEditActivity.cardTypeExtra, cardType);
        startActivity(addIntent);
    }

    // 密保重设
    private void goToSetting(DialogInterface dialogInterface, int w) {
        dialogInterface.dismiss();
        openMiBaoRecovery(confirmPwd);
    }

    private void openDecryptItem(int position) {
        Intent intent = new Intent(this, CDecryptActivity.class);
        // The category folder path travels as the intent action rather than as an extra; position
        // indexes fileItems, the same list the adapter shows.
        intent.setAction((String) fileItems.get(position).get("path"));
        startActivity(intent);
    }

    // 侧边栏“去评分”
    private void openRateApp() {
        boolean isOkay = this.checkNetwork();
        if (isOkay) {
            RateAppLauncher.launch(this);
        } else {
            networkGuard.showNetworkTip();
        }
    }
    //是否为恢复购买
    private boolean isRestore;

    /**
     * The three strings from the server build the LocalConfig in order. If saving fails, the "wait
     * a few" message is shown. If the save succeeds but the purchase is expired or missing, the
     * saved config is deleted and the "expired" message is shown. Otherwise the success message is
     * shown. isRestore picks the restore or upgrade wording; for example, a saved, unexpired
     * restore shows restore_success.
     */
    private void showPurchaseResult(List<String> list) {
        // 设置当前用户对专业版的判断
        LocalConfig utility = new LocalConfig(this, list.get(0), list.get(1) , list.get(2));
        int resultId;
        AlertDialog dialog;
        boolean notExpired;
        if (utility.saveConfig()) {
            notExpired = utility.isNotExpiredOrMissing();
            if (!notExpired) {
                // 过期
                utility.deleteConfigs();
                if (isRestore) {
                    // 恢复提示
                    dialog = resultDialog;
                    resultId = R.string.restore_failed_expired_purchase_again;
                } else {
                    // 升级
                    dialog = resultDialog;
                    resultId = R.string.add_failed_expired_purchase_again;
                }
            } else if (isRestore) {
                // 恢复提示
                dialog = resultDialog;
                resultId = R.string.restore_success;
            } else {
                // 升级
                dialog = resultDialog;
                resultId = R.string.add_success;
            }
        } else if (isRestore) {
            // 恢复提示
            dialog = resultDialog;
            resultId = R.string.restore_failed_wait_few;
        } else {
            // 升级
            dialog = resultDialog;
            resultId = R.string.add_failed_wait_few;
        }
        dialog.setMessage(this.getString(resultId));
        resultDialog.show();
    }

    //密宝页面
    private void openMiBaoRecovery(String confirmPwd) {
        Intent intent = new Intent(this, CMiBaoActivity.class);
        intent.putExtra(CNormalPwdActivity.passwordKey, confirmPwd);
        // Besides the password, the page gets a saved-password marker of "1" and the
        // "fromFindBack" origin.
        intent.putExtra(CNormalPwdActivity.savedPassword, "1");
        intent.putExtra("goToMiBaoFrom", "fromFindBack");
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While AppFlags.locked is set, every touch is consumed here and never reaches the views.
        if (AppFlags.locked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // main_chouti also has this listener but no branch here, so its clicks do nothing.
        if (id == R.id.main_menu_parent) {
            // 弹出侧边栏
            drawerLayout.openDrawer(Gravity.START);
        } else if (id == R.id.main_setting_parent) {
            // 进入设置界面
            Intent intent = new Intent(this, CSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.encrypt_list_entry) {
            // 是否是付费用户
            boolean libs = new LicenseChecker(this).isValidBuyer();
            // 用来监测当前存在的记录是小于3记录
            if (!libs && CacheFolders.countEncryptedFiles() >= 3) {
                // 显示弹出框，提示已达到数量上限
                limitDialog.show();
                return;
            }
            // For paid users with exactly three records, the check service is started on a coin
            // flip, so about half of such clicks start it.
            if (new LicenseChecker(this).isValidBuyer() && CacheFolders.countEncryptedFiles() == 3) {
                Random rand = new Random();
                boolean isStart = rand.nextBoolean();
                if (isStart) {
                    startService(new Intent(this, CheckUserService.class));
                }
            }

            // 创建类型弹出框
            AlertDialog pwdTypeDialog = this.createTypeDialog();
            pwdTypeDialog.show();
            WindowManager wm = this.getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point point = new Point();// 获取屏幕大小
            display.getSize(point);
            // The type dialog is sized after show() to 80% of the screen width and 60% of its
            // height; on a 1080×1920 screen that is 864×1152.
            int dialogHeight = (int) (point.y * 0.6);
            int dialogWidth = (int) (point.x * 0.8);
            Window window = pwdTypeDialog.getWindow();
            if (window != null) {
                window.setLayout(dialogWidth, dialogHeight);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = new Intent(this, CScreenListenService.class);
        // BIND_AUTO_CREATE creates the service if needed and keeps it running while this binding
        // lasts; onDestroy releases it.
        bindService(intent, serviceConnection,
                BIND_AUTO_CREATE);
        // The order of these names must match typeIcons and the positions AccountCategories maps
        // in onTypeSelected.
        pwdTypeNames = new String[]{
                getString(R.string.email), getString(R.string.website),
                getString(R.string.alipay), getString(R.string.qq),
                getString(R.string.wechat), getString(R.string.bank),
                getString(R.string.wifi), getString(R.string.host),getString(R.string.other)};
        networkGuard = new NetworkChecker(this);
        // The folders are created here, before onStart's refreshLists reads the encrypt folder.
        fileStore.ensureFolders();
        confirmPwd = getIntent().getStringExtra("confirm_pwd");


        Point point = new Point();
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        screenHeight = point.y;
        screenWidth = point.x;
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.main_drawerlayout); /**获取最主要的layout*/
        this.decryptList = (ListView) this.findViewById(R.id.decrypt_list);
        decryptList.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
        decryptList.setDividerHeight(1);

        this.funList = (ListView) this.findViewById(R.id.chouti_fun_list);/*左侧边栏上的fun_list*/
        ImageView logoImg = (ImageView) this.findViewById(R.id.chouti_logo_img); /*做侧边栏上的Logo*/
        Bitmap logoBitmap = BitmapLoader.loadBitmap(this, R.mipmap.sidebar);
        logoImg.setImageBitmap(logoBitmap);
        // A match locks the screen, and then no click listeners are registered.
        if (new LicenseChecker(this).checkBackupPassword(confirmPwd)) {
            // 被加锁了
            securityLocked = true;
        } else {
            this.findViewById(R.id.main_menu_parent).setOnClickListener(this);
            this.findViewById(R.id.main_setting_parent).setOnClickListener(this);
            this.decryptList.setOnItemClickListener(this);
            this.decryptList.setOnItemLongClickListener(this);
            this.findViewById(R.id.encrypt_list_entry).setOnClickListener(this);
            this.funList.setOnItemClickListener(this);
            this.findViewById(R.id.main_chouti).setOnClickListener(this);
        }
        TextView version = (TextView) this.findViewById(R.id.main_version_tv);
        version.setText(this.getString(R.string.version_template, AppInfo.getVersionName(this)));
        initLoadingDialogs();

        // 启动上报，仅第一次启动才进行上报
        if (StartUpFlags.uploadEnabled) {
            StartUpFlags.uploadEnabled = false;
            CStartUpInfo info = StartUpInfoCollector.collect(this.getApplication(), "a005",
                    Integer.parseInt(this.getResources().getString(R.string.DOWN_HOME)), AppFlags.versionCode);
            new StartUpReporter(this, info).send();
        }
        startService(new Intent(this, ListenNetStateService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindService(serviceConnection);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        if (limitDialog != null && limitDialog.isShowing()) {
            limitDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int listId = parent.getId();
        if (listId == R.id.decrypt_list) {
            // 分类列表
            openDecryptItem(position);
        } else if (listId == R.id.chouti_fun_list) {
            // 侧边栏列表
            onFunctionSelected(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false so long presses are not consumed.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the open drawer first; only with the drawer closed does it count toward
            // the double-press exit. Returning true marks Back as handled.
            case KeyEvent.KEYCODE_BACK:
                View drawerView = this.findViewById(R.id.main_chouti);
                if (drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.closeDrawers();
                } else {
                    this.handleBackPress();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The category list stays hidden for as long as AppFlags.locked is set.
        if (AppFlags.locked) {
            decryptList.setVisibility(View.GONE);
        } else {
            decryptList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 刷新加密条目
        this.refreshLists();
        this.checkSecurityQuestion(securityCheckNeeded);
    }

}
