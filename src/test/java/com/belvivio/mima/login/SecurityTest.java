package com.belvivio.mima.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belvivio.mima.Device.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivio.mima.CMainActivity;
import com.belvivio.mima.CSettingActivity;
import com.belvivio.mima.Device;
import com.belvivio.mima.R;
import com.belvivio.mima.crypto.CacheFolders;
import com.belvivio.mima.crypto.CardDecryptor;
import com.belvivio.mima.crypto.CardEncryptor;
import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.login.activity.CMiBaoActivity;
import com.belvivio.mima.login.activity.CMiBaoCheckActivity;
import com.belvivio.mima.login.activity.CModifyPWDActivity;
import com.belvivio.mima.login.activity.CNormalPwdActivity;
import com.belvivio.mima.login.activity.loginutil.ModifyWithoutMibaoActivity;
import com.belvivio.mima.template.MailTemplate;
import com.belvivio.util.FilePaths;
import com.belvivio.util.LoginDataReader;
import com.belvivio.util.ParamStore;
import com.belvivio.util.PasswordIniData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Security questions, password recovery and change, the disguise password refused, the licence file deleted. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static final String PWD = "secret12";
    private static final String NEW = "changed34";
    /**
     * Answers in question order; verifyAnswer counts questions from 1, so ANS[i] is checked as
     * question i + 1.
     */
    private static final String[] ANS = {"Rex", "Paris", "Blue"};
    /**
     * Answer fields of the check screen in question order; answer() fills CHECK[i] with
     * answers[i].
     */
    private static final int[] CHECK = {R.id.mibao_check_answer1, R.id.mibao_check_answer2, R.id.mibao_check_answer3};

    @Before
    public void setUp() {
        Device.prepare();
    }

    /** CSettingActivity -> CMiBaoActivity -> CMiBaoCheckActivity confirms and writes the password files anew. */
    @Test
    public void setSecurityQuestions() {
        setQuestions(settings());
        assertEquals(text(R.string.security_question_saved), ShadowToast.getTextOfLatestToast());
        // Both password files must carry the same questions, answers and password, so each copy is
        // checked.
        for (File f : new File[]{FilePaths.getIniFile(), FilePaths.getPwdFile(RuntimeEnvironment.getApplication())}) {
            PasswordIniData data = read(f);
            for (int i = 0; i < 3; i++) {
                assertTrue(data.verifyAnswer(ANS[i], i + 1));
            }
            // Any other answer to question 1 must be rejected.
            assertFalse(data.verifyAnswer("dogoodjiamisofta", 1));
            assertTrue(data.verifyPassword(PWD));
            // The three answers together recover the master password; the forgotten-password path
            // depends on this.
            assertEquals(PWD, data.decryptPassword(ANS[0], ANS[1], ANS[2]));
        }
    }

    /** Login "forgot password" -> answers -> CModifyPWDActivity; cards re-encrypted with the new password. */
    @Test
    public void forgottenPassword() {
        setQuestions(settings());
        File card = saveCard();
        CNormalPwdActivity login = Robolectric.buildActivity(CNormalPwdActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        CMiBaoCheckActivity check = open(login, CMiBaoCheckActivity.class);
        // This extra tells the check screen it was opened from login rather than from settings.
        assertEquals("fromNormal", check.getIntent().getStringExtra("fromWhere"));
        answer(check, ANS);
        // peek, unlike get, leaves the intent queued for the open call below.
        Intent next = shadowOf(check).peekNextStartedActivity();
        // Right answers hand the recovered password and the answers on, so the change screen can
        // rewrite both files.
        assertEquals(PWD, next.getStringExtra("oldPWD"));
        // setQuestions keeps the first question of each list, so question 2 is item 0 of list 2.
        assertEquals(ParamStore.getQuestions2().get(0), next.getStringExtra("strQuestion2"));
        assertEquals(ANS[2], next.getStringExtra("strAnswer3"));

        // Reaching here via login still has to end with the card re-encrypted, as the settings
        // path does.
        CModifyPWDActivity modify = open(check, CModifyPWDActivity.class);
        Device.type(modify, R.id.new_pwd_et, NEW);
        Device.type(modify, R.id.confirm_pwd_et, NEW);
        modify.findViewById(R.id.pwd_modify_submit).performClick();
        assertChanged(card);
        PasswordIniData data = read(FilePaths.getIniFile());
        assertTrue(data.verifyAnswer(ANS[0], 1));
        assertEquals(NEW, data.decryptPassword(ANS[0], ANS[1], ANS[2]));
    }

    /** The same with the storage unmounted: the SD card's password file can't be written, and the screen says so. */
    @Test
    public void forgottenPasswordWithStorageUnmounted() {
        setQuestions(settings());
        // Unmounted only after the questions are saved, so the files exist but the new ones cannot
        // be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CNormalPwdActivity login = Robolectric.buildActivity(CNormalPwdActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        CMiBaoCheckActivity check = open(login, CMiBaoCheckActivity.class);
        answer(check, ANS);
        CModifyPWDActivity modify = open(check, CModifyPWDActivity.class);
        Device.type(modify, R.id.new_pwd_et, NEW);
        Device.type(modify, R.id.confirm_pwd_et, NEW);
        modify.findViewById(R.id.pwd_modify_submit).performClick();
        assertFailed(modify);
    }

    /** CSettingActivity "change password" (no questions set) -> "not now" -> ModifyWithoutMibaoActivity. */
    @Test
    public void changePasswordWithoutQuestions() {
        CSettingActivity settings = settings();
        File card = saveCard();
        settings.findViewById(R.id.setting_modify_mima).performClick();
        // The negative button is the "not now" choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button click is handled through the main looper, so idle before looking for the
        // started screen.
        ShadowLooper.idleMainLooper(); // "not now"
        ModifyWithoutMibaoActivity modify = open(settings, ModifyWithoutMibaoActivity.class);
        Device.type(modify, R.id.old_pwd_et, "wrong99");
        Device.type(modify, R.id.new_pwd_et, NEW);
        Device.type(modify, R.id.confirm_pwd_et, NEW);
        modify.findViewById(R.id.pwd_modify_submit).performClick();
        // A wrong old password must leave the files and the card under PWD.
        assertEquals(text(R.string.original_pwd_wrong), shown(modify, R.id.modify_old_pwd_show_wrong));
        assertTrue(read(FilePaths.getIniFile()).verifyPassword(PWD));
        assertNotNull(new CardDecryptor(PWD).decryptCard(card));

        // Retried in the same screen; the new and confirm fields still hold NEW.
        Device.type(modify, R.id.old_pwd_et, PWD);
        modify.findViewById(R.id.pwd_modify_submit).performClick();
        assertChanged(card);
    }

    /** The same with the storage unmounted after the main screen opened: the screen says the change failed. */
    @Test
    public void changePasswordWithoutQuestionsStorageUnmounted() {
        CSettingActivity settings = settings();
        // Unmounted after the settings screen opened, so only the later write fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        settings.findViewById(R.id.setting_modify_mima).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(); // "not now"
        ModifyWithoutMibaoActivity modify = open(settings, ModifyWithoutMibaoActivity.class);
        Device.type(modify, R.id.old_pwd_et, PWD);
        Device.type(modify, R.id.new_pwd_et, NEW);
        Device.type(modify, R.id.confirm_pwd_et, NEW);
        modify.findViewById(R.id.pwd_modify_submit).performClick();
        assertFailed(modify);
    }

    /** A free user asking for a disguise password gets the "standard version" notice, no input dialog. */
    @Test
    public void disguisePasswordRefusedForFreeUser() {
        CSettingActivity settings = settings();
        settings.findViewById(R.id.setting_pretend_mima).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertEquals(text(R.string.fake_on_standard), shadowOf(shown).getMessage().toString());
    }

    /**
     * "Delete the licence file" acts only for a valid buyer: with no licence file, or with a level.ini that is no
     * licence of this device, it deletes nothing and says nothing; a licence bought here is deleted, both copies.
     */
    @Test
    public void deleteLicenceFileOnlyForValidBuyer() throws Exception {
        CSettingActivity settings = settings();
        // With no licence file the click must show no toast, so the count is compared.
        int toasts = ShadowToast.shownToastCount();
        settings.findViewById(R.id.low_level).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());

        File licence = FilePaths.getAppFile(settings);
        byte[] foreign = new byte[1152];
        // A fixed seed gives the same bytes every run.
        new Random(7).nextBytes(foreign);
        Files.write(licence.toPath(), foreign);
        settings.findViewById(R.id.low_level).performClick();
        // A file that is no licence of this device is left byte for byte.
        assertArrayEquals(foreign, Files.readAllBytes(licence.toPath()));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The upgrade screen must be open for buyOneYear to buy a licence.
        settings.findViewById(R.id.setting_update_profession).performClick();
        Device.buyOneYear(settings);
        assertTrue(new LicenseChecker(settings).isValidBuyer());
        settings.findViewById(R.id.low_level).performClick();
        assertEquals("删除配置文件成功", ShadowToast.getTextOfLatestToast());
        // Both copies of the licence are gone, the primary one and the one in the files dir.
        assertFalse(FilePaths.hasLicenseFile(FilePaths.getPrimaryDir()) || FilePaths.hasLicenseFile(settings.getFilesDir()));
        assertFalse(new LicenseChecker(settings).isValidBuyer());
    }

    /** CMiBaoCheckActivity's paths: each fromWhere leads to its target on right answers, nowhere otherwise. */
    @Test
    public void securityCheckPaths() throws Exception {
        CSettingActivity settings = settings();
        setQuestions(settings);
        // Snapshot to prove a failed confirmation writes nothing.
        byte[] saved = Files.readAllBytes(FilePaths.getIniFile().toPath());

        // With questions set, "change password" goes straight to the check screen, with no "not
        // now" dialog.
        settings.findViewById(R.id.setting_modify_mima).performClick();
        CMiBaoCheckActivity check = open(settings, CMiBaoCheckActivity.class);
        assertEquals(ParamStore.getQuestions1().get(0), shown(check, R.id.mibao_check_question1));
        assertEquals(ParamStore.getQuestions3().get(0), shown(check, R.id.mibao_check_question3));
        // An empty answer is refused with its own message, even when the others are right.
        answer(check, ANS[0], "", ANS[2]);
        assertRefused(check, R.string.security_answer_is_empty);
        answer(check, ANS[0], "Lyon", ANS[2]);
        assertRefused(check, R.string.security_answer_wrong);
        answer(check, ANS);
        assertEquals(PWD, shadowOf(check).peekNextStartedActivity().getStringExtra("oldPWD"));
        open(check, CModifyPWDActivity.class);
        // The check screen finishes once it has started the change screen.
        assertTrue(check.isFinishing());

        settings.findViewById(R.id.setting_modify_mibao).performClick();
        check = open(settings, CMiBaoCheckActivity.class);
        answer(check, ANS);
        // On the change-questions path the password travels under CNormalPwdActivity.passwordKey,
        // not "oldPWD".
        assertEquals(PWD, shadowOf(check).peekNextStartedActivity().getStringExtra(CNormalPwdActivity.passwordKey));
        CMiBaoActivity mibao = open(check, CMiBaoActivity.class);

        // new answers chosen, then confirmed wrongly: nothing written
        Device.type(mibao, R.id.mibao_answer1, "a1");
        Device.type(mibao, R.id.mibao_answer2, "a2");
        Device.type(mibao, R.id.mibao_answer3, "a3");
        mibao.findViewById(R.id.mibao_ok_btn).performClick();
        check = open(mibao, CMiBaoCheckActivity.class);
        answer(check, "a1", "a2", "a4");
        assertRefused(check, R.string.security_answer_wrong);
        // The third answer differs from what was chosen, so the password file must stay as saved.
        assertArrayEquals(saved, Files.readAllBytes(FilePaths.getIniFile().toPath()));
    }

    /** CMiBaoActivity: a question picked from its list stays picked when the user comes back to the screen. */
    @Test
    public void pickedQuestionKeptOnReturn() {
        CSettingActivity settings = settings();
        settings.findViewById(R.id.setting_modify_mibao).performClick();
        ActivityController<CMiBaoActivity> screen = Robolectric.buildActivity(CMiBaoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        CMiBaoActivity mibao = screen.get();
        mibao.findViewById(R.id.mibao_question1).performClick();
        // The question list is shown in a popup window, not in the activity's own views.
        ListView list = shadowOf(mibao.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_content_lv);
        // Position 2 picks the third question of list 1.
        list.performItemClick(null, 2, 2);
        // The instance is not recreated, so only the lifecycle callbacks could reset the label.
        screen.pause().stop().restart().start().resume(); // to the confirm screen and back
        assertEquals(ParamStore.getQuestions1().get(2), shown(mibao, R.id.mibao_question1));
    }

    // ---- the app's way to each screen ----

    /** New vault, main screen, its settings button. */
    private static CSettingActivity settings() {
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class, Device.createVault(PWD)).setup().get();
        main.findViewById(R.id.main_setting_parent).performClick();
        return open(main, CSettingActivity.class);
    }

    /** Settings "security questions" -> CMiBaoActivity (first questions, answers ANS) -> confirm them. */
    private static void setQuestions(CSettingActivity settings) {
        settings.findViewById(R.id.setting_modify_mibao).performClick();
        CMiBaoActivity mibao = open(settings, CMiBaoActivity.class);
        Device.type(mibao, R.id.mibao_answer1, ANS[0]);
        Device.type(mibao, R.id.mibao_answer2, ANS[1]);
        Device.type(mibao, R.id.mibao_answer3, ANS[2]);
        mibao.findViewById(R.id.mibao_ok_btn).performClick();
        CMiBaoCheckActivity check = open(mibao, CMiBaoCheckActivity.class);
        // This extra marks the check as confirming newly chosen answers.
        assertEquals("from_mibao_check", check.getIntent().getStringExtra("fromWhere"));
        answer(check, ANS);
    }

    /**
     * Takes exactly three answers; ANS is passed as the whole varargs array.
     */
    private static void answer(Activity check, String... answers) {
        for (int i = 0; i < 3; i++) {
            Device.type(check, CHECK[i], answers[i]);
        }
        check.findViewById(R.id.mibao_check_ok_btn).performClick();
    }

    /**
     * A refusal shows the message, starts nothing and keeps the screen open.
     */
    private static void assertRefused(Activity check, int message) {
        assertEquals(text(message), shown(check, R.id.mibao_check_wrong_tv));
        assertNull(shadowOf(check).getNextStartedActivity());
        assertFalse(check.isFinishing());
    }

    /** A mail card encrypted with the master password, where the edit screen puts it. */
    private static File saveCard() {
        File card = new File(CacheFolders.getCategoryFolder("00"), "00-1");
        // encryptCard returns null when it fails.
        assertNotNull(new CardEncryptor(PWD).encryptCard(new MailTemplate(), card));
        return card;
    }

    /** Waits for the "remember the new password" tip; the card and the password file follow NEW. */
    private static void assertChanged(File card) {
        // The change runs off the main thread; waitFor polls until confirmPwd is NEW, and any
        // non-null value ends the wait.
        Device.waitFor(() -> NEW.equals(CMainActivity.confirmPwd) ? card : null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.remember_pwd_templet, NEW),
                shadowOf(tip).getMessage().toString());
        // The old password must no longer open the card.
        assertNull(new CardDecryptor(PWD).decryptCard(card));
        assertNotNull(new CardDecryptor(NEW).decryptCard(card));
        assertTrue(read(FilePaths.getIniFile()).verifyPassword(NEW));
        assertTrue(read(FilePaths.getPwdFile(RuntimeEnvironment.getApplication())).verifyPassword(NEW));
    }

    /** Waits for the "creating the new password failed" tip; the progress dialog is gone. */
    private static void assertFailed(Activity modify) {
        String failed = text(R.string.create_new_pwd_failed);
        // true only serves as the non-null value that ends the wait.
        Device.waitFor(() -> failed.equals(shown(modify, R.id.modify_new_pwd_show_wrong)) ? true : null);
        // On failure the progress dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static PasswordIniData read(File file) {
        return new PasswordIniData(new LoginDataReader(file).readBytes());
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
