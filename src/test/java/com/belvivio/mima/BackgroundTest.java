package com.belvivio.mima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvivio.mima.getprice.service.ListenNetStateService;
import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.screenstatus.CScreenListenService;
import com.belvivio.mima.service.CheckUserService;
import com.belvivio.util.FilePaths;
import com.belvivio.util.config.AppFlags;
import com.belvivio.util.startUpInfo.sendService.CSendStartUpInfoService;
import com.belvivio.util.startup.db.StartupDao;
import com.belvivio.util.startup.state.StartUpFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

/** What runs behind the screens once the main screen is open: start-up report, licence re-check, screen lock, prices. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.prepare();
    }

    /** The main screen, opened by the vault setup as a new user does. */
    private static ActivityController<CMainActivity> openMain() {
        return Robolectric.buildActivity(CMainActivity.class, Device.createVault("abcd1234")).setup();
    }

    /** The intent by which the screen started (or bound) a service of this class, or null. */
    private static Intent started(Activity screen, Class<? extends Service> type) {
        // Drains the started-service queue. Intents read before the match are used up, so a later
        // call won't see them again.
        for (Intent i; (i = shadowOf(screen).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Runs an IntentService with the intent until its worker thread is done. */
    private static void run(Class<? extends Service> type, Intent intent) {
        // startCommand(0, 1) means no flags and start id 1. IntentService works on its own thread,
        // so this waits until the service stops itself before destroying it.
        ServiceController<? extends Service> c = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        Device.waitFor(() -> shadowOf(c.get()).isStoppedBySelf() ? c : null);
        c.destroy();
    }

    private static void offline(boolean on) { // the device can't reach any server
        if (on) {
            // All HTTP goes through a proxy at local port 9, where a connection fails, so every
            // POST returns false.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "9");
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void startUpReportIsStoredThenSentAndDeleted() throws Exception {
        StartUpFlags.uploadEnabled = true; // the first start of the app process
        // started() empties the queue here, so the second openMain below sees only the services
        // that it started itself.
        Intent report = started(openMain().get(), CSendStartUpInfoService.class);
        assertNotNull(report.getSerializableExtra("startInfo"));
        assertNull("only the first main screen reports", started(openMain().get(), CSendStartUpInfoService.class));

        StartupDao dao = new StartupDao(app);
        offline(true);
        try {
            // Offline, the record is stored and kept because its POST fails.
            run(CSendStartUpInfoService.class, report);
        } finally {
            offline(false);
        }
        assertEquals("kept while the server can't be reached", 1, dao.count());

        java.io.File log = new java.io.File("target/vendor-server/startup.log");
        // Only lines appended after this offset are checked, so earlier runs in the same log don't
        // count.
        long before = log.length();
        run(CSendStartUpInfoService.class, report); // the next start sends its own and the stored record
        assertEquals("deleted once the server took them", 0, dao.count());
        // the stand-in server (stubs/server/run.sh) recorded the two POSTs
        String sent = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring((int) before);
        // Two POSTs: the intent's record, inserted again, plus the one kept from the offline run.
        assertEquals(2, sent.split("\n").length);
        assertTrue(sent, sent.startsWith("/startup.php appId=a005&"));
    }

    @Test
    public void licenceRecheckRefusedByServerRemovesTheLicence() {
        CMainActivity main = openMain().get();
        NetworkJobsTest.menu(main, 6);
        Device.buyOneYear(main);
        assertTrue(new LicenseChecker(app).isValidBuyer());
        Intent check = new Intent(app, CheckUserService.class); // as CMainActivity starts it

        offline(true); // the server can't be reached: the licence stays
        try {
            // Six runs; whichever of them ask the server fail to reach it and must leave the
            // licence in place.
            for (int i = 0; i < 6; i++) {
                run(CheckUserService.class, check);
            }
        } finally {
            offline(false);
        }
        assertTrue(new LicenseChecker(app).isValidBuyer());

        // the service asks the server on a random half of its runs; the server refuses the order
        for (int i = 0; i < 40 && new LicenseChecker(app).isValidBuyer(); i++) {
            run(CheckUserService.class, check);
        }
        assertFalse(new LicenseChecker(app).isValidBuyer());
        assertFalse(FilePaths.hasLicenseFile(FilePaths.getPrimaryDir()));
        assertFalse(FilePaths.hasLicenseFile(app.getFilesDir()));
    }

    @Test
    public void screenOffLocksMainUntilTheUserUnlocks() {
        ActivityController<CMainActivity> main = openMain();
        Intent bound = started(main.get(), CScreenListenService.class);
        Robolectric.buildService(CScreenListenService.class, bound).create().bind(); // what bindService does
        View list = main.get().findViewById(R.id.decrypt_list);
        long t = SystemClock.uptimeMillis();
        // A touch at (10,10) at the current uptime, used to check that input is swallowed while
        // locked.
        MotionEvent touch = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(AppFlags.locked);
        // Visibility is checked only after the screen has been paused and resumed.
        main.pause().resume();
        assertEquals(View.GONE, list.getVisibility());
        assertTrue("touches swallowed", main.get().dispatchTouchEvent(touch));

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertFalse(AppFlags.locked);
        main.pause().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void connectivityChangeFetchesThePrices() throws Exception {
        Intent net = started(openMain().get(), ListenNetStateService.class);
        Robolectric.buildService(ListenNetStateService.class, net).create();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager cm = shadowOf(manager);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        String[] defaults = {AppFlags.codeLow, AppFlags.codeMid, AppFlags.codeHigh};
        // Cleared, so a fetched value can be told apart from the built-in one.
        AppFlags.codeLow = AppFlags.codeMid = AppFlags.codeHigh = null;
        try {
            cm.setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            // Gives any background fetch half a second to land before checking that none did.
            Thread.sleep(500);
            assertNull("no fetch without a network", AppFlags.codeLow);

            cm.setActiveNetworkInfo(connected);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // codeHigh is taken as the sign that the fetch finished; all three values are then
            // compared with the served file joined by spaces.
            Device.waitFor(() -> AppFlags.codeHigh);
            String served = String.join(" ", Files.readAllLines(Paths.get("stubs/server/prices.txt")));
            assertEquals(served, AppFlags.codeLow + " " + AppFlags.codeMid + " " + AppFlags.codeHigh);
        } finally { // other tests in this JVM see the built-in prices
            AppFlags.codeLow = defaults[0];
            AppFlags.codeMid = defaults[1];
            AppFlags.codeHigh = defaults[2];
        }
    }
}
