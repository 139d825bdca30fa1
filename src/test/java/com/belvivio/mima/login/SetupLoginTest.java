package com.belvivio.mima.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivio.mima.CMainActivity;
import com.belvivio.mima.CSettingActivity;
import com.belvivio.mima.Device;
import com.belvivio.mima.NetworkJobsTest;
import com.belvivio.mima.R;
import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.login.activity.CNewFirstNormalActivity;
import com.belvivio.mima.login.activity.CNewSecNormalActivity;
import com.belvivio.mima.login.activity.CNormalPwdActivity;
import com.belvivio.mima.login.activity.CQiDongActivity;
import com.belvivio.util.FilePaths;
import com.belvivio.util.PasswordIniData;
import com.belvivio.util.config.AppFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Start, create the master password, log in (with it or with the disguise password). */
@RunWith(RobolectricTestRunner.class)
public class SetupLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.prepare();
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Gives null when nothing was started; callers compare class names.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static CQiDongActivity start() {
        return Robolectric.buildActivity(CQiDongActivity.class).setup().get();
    }

    private static CNormalPwdActivity login(String pwd) {
        CNormalPwdActivity login = Robolectric.buildActivity(CNormalPwdActivity.class).setup().get();
        Device.type(login, R.id.normal_pwd_et, pwd);
        login.findViewById(R.id.normal_pwd_ok_btn).performClick();
        return login;
    }

    @Test
    public void startAsksConsentThenOpensSetupOrLogin() {
        CQiDongActivity start = start();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.confirm_dialog_ok).performClick();
        // Consent alone starts nothing at once; the next screen opens only after idling 1500 ms.
        assertNull(started(start)); // after its delay
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(CNewFirstNormalActivity.class.getName(), started(start));
        assertTrue(start.isFinishing());

        // Once a vault exists, start goes to login instead of setup.
        Device.createVault("secret12");
        int dialogs = ShadowDialog.getShownDialogs().size();
        start = start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // consent asked once only
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(CNormalPwdActivity.class.getName(), started(start));
    }

    @Test
    public void startEndsWhenConsentOrStorageDeclined() {
        // Storage denied, so accepting consent leads to the storage explanation dialog.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CQiDongActivity start = start();
        // Declining consent ends the start screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        assertTrue(start.isFinishing());

        start = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        Dialog storage = ShadowDialog.getLatestDialog(); // why storage is needed
        assertTrue(storage.isShowing());
        storage.findViewById(R.id.confirm_dialog_cancel).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Declining storage starts nothing, even after the delay.
        assertNull(started(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void createMasterPasswordWritesFilesAndOpensMain() throws Exception {
        CNewFirstNormalActivity first = Robolectric.buildActivity(CNewFirstNormalActivity.class).setup().get();
        Device.type(first, R.id.new_normal1_et, "secret12");
        first.findViewById(R.id.new_normal1_next_btn).performClick();
        Intent toConfirm = shadowOf(first).getNextStartedActivity();
        assertEquals(CNewSecNormalActivity.class.getName(), toConfirm.getComponent().getClassName());
        // The first screen hands the password to the confirm screen under "pwd".
        assertEquals("secret12", toConfirm.getStringExtra("pwd"));

        CNewSecNormalActivity confirm = Robolectric.buildActivity(CNewSecNormalActivity.class, toConfirm).setup().get();
        Device.type(confirm, R.id.new_normal2_et, "secret12");
        confirm.findViewById(R.id.new_normal2_next_btn).performClick();
        // The files are written in the background; main starts only after that.
        Intent toMain = Device.waitFor(() -> shadowOf(confirm).getNextStartedActivity());
        assertEquals(CMainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("secret12", toMain.getStringExtra("confirm_pwd"));
        for (File file : new File[]{FilePaths.getIniFile(), FilePaths.getPwdFile(app)}) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // Both password files are 2120 bytes each.
            assertEquals(2120, bytes.length);
            assertTrue(new PasswordIniData(bytes).verifyPassword("secret12"));
        }
    }

    @Test
    public void strengthLabelFollowsThePasswordsMakeUp() {
        CNewFirstNormalActivity first = Robolectric.buildActivity(CNewFirstNormalActivity.class).setup().get();
        // Examples: 6 letters is low, so is 6 letters with 2 digits; 3 digits make it medium;
        // mixed case with symbols is strong.
        String[] pwds = {"abcdef", "abcdef12", "abcdef123", "abcdeff123", "Abcdef12#$"};
        int[] labels = {R.string.low_pwd_strength, R.string.low_pwd_strength, R.string.medium_pwd_strength,
                R.string.medium_pwd_strength, R.string.strong_pwd_strength};
        for (int i = 0; i < pwds.length; i++) {
            Device.type(first, R.id.new_normal1_et, pwds[i]);
            assertEquals(pwds[i], app.getString(labels[i]), text(first, R.id.mima_strength));
        }
        // Clearing the field clears the label.
        Device.type(first, R.id.new_normal1_et, "");
        assertEquals("", text(first, R.id.mima_strength));
    }

    @Test
    public void setupRefusesBadPasswords() {
        CNewFirstNormalActivity first = Robolectric.buildActivity(CNewFirstNormalActivity.class).setup().get();
        // 5 characters is too short and 17 too long; each case shows its message.
        Object[][] cases = {{"", R.string.input_pwd_empty}, {"12345", R.string.pwd_length_too_short},
                {"12345678901234567", R.string.pwd_length_too_long}};
        for (Object[] c : cases) {
            Device.type(first, R.id.new_normal1_et, (String) c[0]);
            first.findViewById(R.id.new_normal1_next_btn).performClick();
            assertEquals(app.getString((Integer) c[1]), text(first, R.id.new_normal1_wrong_tv));
        }
        // No refused password opens the confirm screen.
        assertNull(started(first));

        CNewSecNormalActivity confirm = Robolectric.buildActivity(CNewSecNormalActivity.class,
                new Intent().putExtra("pwd", "secret12")).setup().get();
        Device.type(confirm, R.id.new_normal2_et, "secret13");
        confirm.findViewById(R.id.new_normal2_next_btn).performClick();
        assertEquals(app.getString(R.string.pwd_diff), text(confirm, R.id.new_normal2_wrong_tv));
        // Idle so any posted work runs before checking that nothing started and no config file was
        // written.
        ShadowLooper.idleMainLooper();
        assertNull(started(confirm));
        assertFalse(FilePaths.hasConfigFile());
    }

    @Test
    public void rightPasswordOpensMain() {
        Device.createVault("secret12");
        Intent toMain = shadowOf(login("secret12")).getNextStartedActivity();
        assertEquals("secret12", toMain.getStringExtra("confirm_pwd"));
        // The master password does not set the disguise flag.
        assertFalse(AppFlags.usedBackupPwd);
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class, toMain).setup().get();
        // A real login gets the card list and a working menu.
        assertNotNull(((ListView) main.findViewById(R.id.decrypt_list)).getAdapter());
        assertTrue(main.findViewById(R.id.main_menu_parent).hasOnClickListeners());
    }

    @Test
    public void loginRefusesWrongShortOrWithoutPhonePermission() {
        Device.createVault("secret12");
        CNormalPwdActivity login = login("secret13");
        // A wrong password of valid length gets "try more"; a 5-character one gets the plain
        // "incorrect" message.
        assertEquals(app.getString(R.string.pwd_wrong_try_more), text(login, R.id.show_wrong_toast));
        Device.type(login, R.id.normal_pwd_et, "12345");
        login.findViewById(R.id.normal_pwd_ok_btn).performClick();
        assertEquals(app.getString(R.string.incorrect_pwd), text(login, R.id.show_wrong_toast));
        assertNull(started(login));
        // Android 10 and later: the phone permission is asked for before checking
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Device.type(login, R.id.normal_pwd_et, "secret12");
        login.findViewById(R.id.normal_pwd_ok_btn).performClick();
        // The permission dialog shows and the password is not checked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(login));
    }

    @Test
    public void disguisePasswordSetByBuyerOpensEmptyInertMain() {
        CMainActivity owner = Robolectric.buildActivity(CMainActivity.class, Device.createVault("secret12")).setup().get();
        // A disguise password needs a bought licence, so buy before opening settings.
        NetworkJobsTest.menu(owner, 6);
        Device.buyOneYear(owner);
        NetworkJobsTest.menu(owner, 0);
        CSettingActivity settings = Device.open(owner, CSettingActivity.class);
        // Too short, same as the master password, then accepted: the success text ends with the
        // disguise password.
        String[][] cases = {{"12345", app.getString(R.string.fake_pwd_short)},
                {"secret12", app.getString(R.string.fake_pwd_same)},
                {"decoy123", app.getString(R.string.setting_fake_success) + "decoy123"}};
        for (String[] c : cases) {
            settings.findViewById(R.id.setting_pretend_mima).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText(c[0]);
            assertEquals(c[1], NetworkJobsTest.toastOf(ask.getButton(DialogInterface.BUTTON_POSITIVE)));
        }

        Intent toMain = shadowOf(login("decoy123")).getNextStartedActivity();
        assertEquals("decoy123", toMain.getStringExtra("confirm_pwd"));
        // Logging in with the disguise password sets the flag.
        assertTrue(AppFlags.usedBackupPwd);
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class, toMain).setup().get();
        // The disguise login gets no card list and a menu without a click listener.
        assertNull(((ListView) main.findViewById(R.id.decrypt_list)).getAdapter());
        assertFalse(main.findViewById(R.id.main_menu_parent).hasOnClickListeners());
        // the login's licence re-check (refused by the licence server) ends within this test
        Device.waitFor(() -> new LicenseChecker(app).isValidBuyer() ? null : true);
    }
}
