package com.belvivio.mima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.check.UpdateChecker;
import app.check.UsageChecker;
import app.check.callback.RecordCallback;
import app.check.callback.UsageCallback;

import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.license.LocalConfig;
import com.belvivio.mima.login.activity.CNormalPwdActivity;
import com.belvivio.mima.sideslip.activity.CBuyActivity;
import com.belvivio.mima.sideslip.activity.CFeedBackActivity;
import com.belvivio.util.config.AppFlags;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Update, buy, add a device by order id, restore and feedback, against the vendor stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    private CMainActivity main;

    @Before
    public void setUp() throws Exception {
        main = start();
    }

    /** A new user's main screen. FileProvider caches its roots in a static map, but each test has its own
     *  external storage folder: the cache is emptied so that the folder of this test is used. */
    static CMainActivity start() throws Exception {
        Device.prepare();
        // Reflection on the private static field "sCache": a rename inside FileProvider breaks
        // this with NoSuchFieldException. It is cleared before the vault is created.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Every test starts from a fresh vault with the password abc123. PagesTest expects this
        // value back on restart.
        return Robolectric.buildActivity(CMainActivity.class, Device.createVault("abc123")).setup().get();
    }

    /** Picks a side menu entry of the main screen (0 settings .. 7 add device). */
    public static void menu(Activity main, int position) {
        ListView list = main.findViewById(R.id.chouti_fun_list);
        // A null view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
    }

    /** The apk (the stand-in server's 32 KB) landed in the download folder and its install screen was asked for. */
    static void assertInstall(Intent install, String fileName) {
        File apk = new File(Environment.getExternalStorageDirectory(), "download/" + fileName);
        // 32768 = 32 × 1024 bytes, the whole file. A shorter file means the download stopped
        // early.
        assertEquals(32768, apk.length());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI, not a file path. The authority and the "download" root
        // must match the provider's configuration.
        assertEquals("content://com.belvivio.mima.fileprovider/download/" + fileName, install.getDataString());
    }

    /** Clicks the view and waits for the message it brings (a toast). */
    public static String toastOf(View view) {
        // Reset first, or a toast from an earlier step would end the wait at once.
        ShadowToast.reset();
        view.performClick();
        return Device.waitFor(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void updateIsParsedDownloadedAndInstalled() {
        menu(main, 0);
        CSettingActivity settings = Device.open(main, CSettingActivity.class);
        settings.findViewById(R.id.setting_version_update).performClick();
        CUpdateActivity update = Device.open(settings, CUpdateActivity.class);
        // The dialog appears only after the server's answer is parsed, so this waits for it.
        AlertDialog ask = Device.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        String shown = Device.screen(update.getWindow().getDecorView());
        assertTrue(shown, shown.contains("2.0") && shown.contains("新增：密码分类排序") && shown.contains("修复：若干已知问题"));
        assertEquals(update.getString(R.string.update_message), shadowOf(ask).getMessage().toString());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The install intent follows the background download, hence the wait.
        assertInstall(Device.waitFor(() -> shadowOf(update).getNextStartedActivity()), "com.belvivio.mima.apk");

        // an answer with no version in it (an empty one): no crash, no update offered
        AtomicReference<Boolean> offered = new AtomicReference<>();
        // The pass condition is that the callback is never called, which leaves offered null.
        UpdateChecker.getInstance().checkUpdate("http://www.update-server.example/app/empty.xml", AppFlags.versionCode,
                (haveNew, map) -> offered.set(haveNew));
        // Waits until OkGo has no running calls: true or null, because the wait stops only on
        // non-null. The looper is then drained so a callback posted to main would run before the
        // null check.
        Device.waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0 ? true : null);
        ShadowLooper.idleMainLooper();
        assertNull(offered.get());
    }

    @Test
    public void buyShowsPricesAndPaymentIsUnpaid() {
        menu(main, 6);
        CBuyActivity buy = Device.open(main, CBuyActivity.class);
        String shown = Device.screen(buy.getWindow().getDecorView());
        assertTrue(shown, shown.contains(buy.getString(R.string.price_one_year, AppFlags.codeLow))
                && shown.contains(buy.getString(R.string.price_three_year, AppFlags.codeMid))
                && shown.contains(buy.getString(R.string.price_lifetime, AppFlags.codeHigh)));

        // With no answer set for this click, both payment routes end in a toast and no licence is
        // written.
        assertEquals("支付已取消", toastOf(buy.findViewById(R.id.alipay_tv)));
        assertEquals("未安装微信或微信版本过低", toastOf(buy.findViewById(R.id.weixin_tv)));
        assertFalse(new LicenseChecker(buy).isValidBuyer());
    }

    @Test
    public void paidAlipayAnswerSavesLicenceThatTheLicenceServerThenRevokes() {
        menu(main, 6);
        // buyOneYear clicks the first price, which is why the level read back is "11".
        CBuyActivity buy = Device.buyOneYear(main);
        assertTrue(new LicenseChecker(buy).isValidBuyer());
        assertEquals("11", new LocalConfig(buy).readBuyLevel()); // the one-year period chosen

        // the next login re-checks the order with the licence server, which refuses: the licence is deleted
        Robolectric.buildActivity(CNormalPwdActivity.class).setup();
        // The condition is inverted: the wait ends when isValidBuyer turns false. Building
        // CNormalPwdActivity starts the re-check.
        Device.waitFor(() -> new LicenseChecker(buy).isValidBuyer() ? null : true);
    }

    @Test
    public void addDeviceAndRestoreAreRefusedByLicenceServer() {
        String refused = "此订单号不存在", noRecord = "未查询到此设备信息，如果您已购买，请点击添加新手机";
        menu(main, 7); // add device by order id
        AlertDialog order = ShadowAlertDialog.getLatestAlertDialog();
        // The empty field is refused by its format before any request is made.
        assertEquals(main.getString(R.string.order_format_wrong), toastOf(order.getButton(DialogInterface.BUTTON_POSITIVE)));
        ((EditText) shadowOf(order).getView()).setText("a005202401010000001234");
        // A well-formed id reaches the server, and the server's refusal text is shown as it is.
        assertEquals(refused, toastOf(order.getButton(DialogInterface.BUTTON_POSITIVE)));

        // The restore entry shows its toast without toastOf, so the reset is done here.
        ShadowToast.reset();
        menu(main, 5); // restore
        assertEquals(noRecord, Device.waitFor(ShadowToast::getTextOfLatestToast));

        menu(main, 0);
        CSettingActivity settings = Device.open(main, CSettingActivity.class);
        settings.findViewById(R.id.setting_add_phone).performClick();
        // The settings entry opens the same kind of order dialog and must be refused the same way.
        order = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(order).getView()).setText("a005202401010000001234");
        assertEquals(refused, toastOf(order.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertFalse(new LicenseChecker(main).isValidBuyer());

        // the same answers straight from UsageChecker
        AtomicReference<List<String>> usage = new AtomicReference<>(), record = new AtomicReference<>();
        UsageChecker.getInstance().checkUsage("a005", "imei", "mac", "hid", "a005x", new UsageCallback() {
            @Override public void onSuccess(List<String> list) { usage.set(list); }

            @Override public void onError(Throwable e) { throw new AssertionError(e); }
        });
        UsageChecker.getInstance().checkUserRecord("a005", "imei", "mac", "hid", new RecordCallback() {
            @Override public void onSuccess(List<String> list) { record.set(list); }

            @Override public void onError(Throwable e) { throw new AssertionError(e); }
        });
        // Each wait returns as soon as its callback has stored the list.
        assertEquals(Collections.singletonList(refused), Device.waitFor(usage::get));
        assertEquals(Collections.singletonList(noRecord), Device.waitFor(record::get));
    }

    @Test
    public void feedbackEmptyRefusedAndSentTextRecorded() throws Exception {
        menu(main, 4);
        CFeedBackActivity feedback = Device.open(main, CFeedBackActivity.class);
        assertEquals(feedback.getString(R.string.feedback_empty_tip), toastOf(feedback.findViewById(R.id.submit_button)));

        // nanoTime makes the text unique to this run, so the match in the shared log belongs to
        // this test.
        String text = "feedback-" + System.nanoTime();
        ((TextView) feedback.findViewById(R.id.feedback_content_edit)).setText(text);
        ((TextView) feedback.findViewById(R.id.feedback_contact_edit)).setText("me@example.com");
        assertEquals(feedback.getString(R.string.feedback_success), toastOf(feedback.findViewById(R.id.submit_button)));
        // A successful send clears the content field.
        assertEquals("", ((TextView) feedback.findViewById(R.id.feedback_content_edit)).getText().toString());
        // recorded by the https feedback server started for this run (stubs/server/run.sh)
        String log = new String(Files.readAllBytes(new File("target/vendor-server/feedback.log").toPath()),
                StandardCharsets.UTF_8);
        // The contact arrives form-encoded, with @ as %40.
        assertTrue(log, log.contains(text) && log.contains("me%40example.com"));

        // a server that answers other than [OK] (here a refusal text): the wait ends and its answer is shown
        Field url = CFeedBackActivity.class.getDeclaredField("feedbackUrl");
        // Reflection replaces the private field. The field name "feedbackUrl" must match.
        url.setAccessible(true);
        url.set(feedback, "http://appstore.vendor.example/recuser.php");
        ((TextView) feedback.findViewById(R.id.feedback_content_edit)).setText(text);
        assertEquals("[no_buy_user]", toastOf(feedback.findViewById(R.id.submit_button)));
        // Besides the toast, the progress dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
