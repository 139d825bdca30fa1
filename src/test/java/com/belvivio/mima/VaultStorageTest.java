package com.belvivio.mima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvivio.mima.crypto.CardDecryptor;
import com.belvivio.mima.crypto.CardEncryptor;
import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.license.LocalConfig;
import com.belvivio.mima.model.CardField;
import com.belvivio.mima.template.*;
import com.belvivio.util.ConfigFileWriter;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.FilePaths;
import com.belvivio.util.LoginDataReader;
import com.belvivio.util.ParamStore;
import com.belvivio.util.PasswordIniData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Cards, the password file and the licence file, through the app's classes. */
@RunWith(RobolectricTestRunner.class)
public class VaultStorageTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DeviceIdentifier ids = new DeviceIdentifier();
    /**
     * The first question of each list. The same values build the password file and are expected
     * back.
     */
    private final String q1 = ParamStore.getQuestions1().get(0), q2 = ParamStore.getQuestions2().get(0),
            q3 = ParamStore.getQuestions3().get(0);

    @Before
    public void setUp() {
        Device.prepare();
    }

    private static String show(CardField f) {
        return f.getType() + "|" + f.getName() + "|" + f.getValue() + "|" + f.getCode();
    }

    // as the setup screen builds it (three answers as the security question screen sets them)
    private byte[] passwordFile(String pwd, String a1, String a2, String a3) {
        // The device ids come from this test device. decryptQuestion below is keyed by the MAC
        // among them.
        return new PasswordIniData("1", pwd, a1, a2, a3, q1, q2, q3, ids.getImei(app),
                ids.getMacAddress2(app), ids.getAndroidId(app)).getIniFileBytes();
    }

    @Test
    public void cardOfEachKindReadBackOnlyWithItsKey() {
        Template[] kinds = {new MailTemplate(), new WebTemplate(), new AlipayTemplate(), new QqTemplate(),
                new WeixinTemplate(), new BankTemplate(), new WifiTemplate(), new HostTemplate(), new OtherTemplate()};
        for (Template card : kinds) {
            // The read position is reset before walking. The first field is skipped, and only the
            // second gets a value and code.
            card.resetReadIndex();
            card.nextField();
            CardField second = card.nextField();
            second.setValue("value of " + card.getTypeCode());
            second.setCode("99");
            File file = new File(app.getFilesDir(), card.getTypeCode() + "-1");
            // encryptCard returns the file it wrote to.
            assertEquals(file, new CardEncryptor("secret12").encryptCard(card, file));
            // The size is fields × 512 + 40, for example 5 fields give 5 × 512 + 40 = 2600 bytes.
            assertEquals(card.getFieldCount() * 512 + 40, file.length());

            Template back = new CardDecryptor("secret12").decryptCard(file);
            assertEquals(card.getClass(), back.getClass());
            card.resetReadIndex();
            back.resetReadIndex();
            // The walk follows the original's fields, so the copy must give at least as many.
            for (CardField f = card.nextField(); f != null; f = card.nextField()) {
                assertEquals(show(f), show(back.nextField()));
            }
            // A wrong key gives null, not a garbled card. The message names the card type.
            assertNull(card.getTypeCode(), new CardDecryptor("secret13").decryptCard(file));
        }
    }

    @Test
    public void passwordFileChecksPasswordAnswersAndQuestions() {
        // The path is on external storage, which prepare() mounted.
        File file = FilePaths.getSdCardFile();
        assertTrue(ConfigFileWriter.writeIntoFile(file, passwordFile("secret12", "red", "blue", "green")));
        PasswordIniData ini = new PasswordIniData(new LoginDataReader(file).readBytes());
        assertTrue(ini.verifyPassword("secret12"));
        assertFalse(ini.verifyPassword("secret13"));
        assertTrue(ini.verifyAnswer("red", 1) && ini.verifyAnswer("blue", 2) && ini.verifyAnswer("green", 3));
        assertFalse(ini.verifyAnswer("blue", 1));
        assertEquals("secret12", ini.decryptPassword("red", "blue", "green"));
        // The answers are used in order: swapping two of them does not give the password.
        assertNotEquals("secret12", ini.decryptPassword("red", "green", "blue"));
        // the questions, kept under each device id (here the MAC)
        String mac = ids.getMacAddress2(app);
        assertEquals(q1 + q2 + q3, ini.decryptQuestion(mac, 2, 1) + ini.decryptQuestion(mac, 2, 2)
                + ini.decryptQuestion(mac, 2, 3));
        // A different MAC does not give the question back.
        assertNotEquals(q1, ini.decryptQuestion("00:11:22:33:44:55", 2, 1));
    }

    @Test
    public void licenceSavedIsValidUntilItsEndTime() throws Exception {
        // Before any purchase there is no licence.
        assertFalse(new LicenseChecker(app).isValidBuyer());
        CMainActivity main = NetworkJobsTest.start();
        NetworkJobsTest.menu(main, 6);
        Device.buyOneYear(main);
        // The purchase writes the licence both to the primary folder and to the app's files
        // folder.
        assertTrue(FilePaths.hasLicenseFile(FilePaths.getPrimaryDir()) && FilePaths.hasLicenseFile(app.getFilesDir()));
        LicenseChecker checker = new LicenseChecker(app);
        assertTrue(checker.isValidBuyer());

        // The end time is one minute ago, formatted yyyy-MM-dd HH:mm:ss in the default time zone.
        String past = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000L));
        // Overwrites the licence with the same order id and level, but with the past end time.
        assertTrue(new LocalConfig(app, checker.getOrderId(), "11", past).saveConfig());
        assertFalse(new LicenseChecker(app).isValidBuyer());
    }
}
