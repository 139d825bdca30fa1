package com.belvivio.mima;

import static com.belvivio.mima.NetworkJobsTest.assertInstall;
import static com.belvivio.mima.NetworkJobsTest.menu;
import static com.belvivio.mima.Device.open;
import static com.belvivio.mima.NetworkJobsTest.toastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvivio.mima.login.activity.CAnnounceActivity;
import com.belvivio.mima.myutil.AppPrefs;
import com.belvivio.mima.sideslip.activity.CSoftCenterActivity;
import com.belvivio.mima.sideslip.activity.CWebViewActivityForHomeUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/** Language, about and policy pages, software centre, rate the app. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private CMainActivity main;

    @Before
    public void setUp() throws Exception {
        // This uses the same start as NetworkJobsTest, so each test gets a fresh vault with the
        // password abc123.
        main = NetworkJobsTest.start();
    }

    /** Clicks a link of the screen; returns the address the web page screen it opens loads. */
    private static String page(Activity from, int id) {
        from.findViewById(id).performClick();
        CWebViewActivityForHomeUrl web = open(from, CWebViewActivityForHomeUrl.class);
        // This is the address last handed to the WebView: it checks what loadUrl was asked for,
        // not that a page loaded.
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String announced(Activity from, int id, int title) {
        from.findViewById(id).performClick();
        CAnnounceActivity announce = open(from, CAnnounceActivity.class);
        assertEquals(announce.getString(title), ((TextView) announce.findViewById(R.id.ann_tv_title)).getText().toString());
        FrameLayout box = announce.findViewById(R.id.ann_container);
        // The web view is taken as the container's first child. The title is checked against the
        // resource first.
        return shadowOf((WebView) box.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void chosenLanguageIsKeptAndTextsFollow() {
        menu(main, 0);
        CSettingActivity settings = open(main, CSettingActivity.class);
        settings.findViewById(R.id.setting_rl_language_setting).performClick();
        SettingLanguageActivity language = open(settings, SettingLanguageActivity.class);
        RecyclerView choices = language.findViewById(R.id.setting_language_rv_list);
        // Picks the third laid-out row. It must agree with the stored value 2 asserted below.
        choices.getChildAt(2).performClick(); // 繁體中文
        language.findViewById(R.id.setting_language_tv_save).performClick();
        assertEquals(2, AppPrefs.getLanguage(language));

        Intent restart = shadowOf(language).getNextStartedActivity();
        // The restart carries the master password from start(), so main opens again without a
        // login.
        assertEquals("abc123", restart.getStringExtra("confirm_pwd"));
        CMainActivity again = Robolectric.buildActivity(CMainActivity.class, restart).setup().get();
        // The expected text is read from main's configuration with only the locale changed. The
        // screen must show it and not the default-locale text.
        Configuration tw = new Configuration(main.getResources().getConfiguration());
        tw.setLocale(Locale.TRADITIONAL_CHINESE);
        String setting = main.createConfigurationContext(tw).getString(R.string.setting);
        String shown = Device.screen(again.getWindow().getDecorView());
        assertTrue(shown, shown.contains(setting) && !shown.contains(main.getString(R.string.setting)));
    }

    @Test
    public void aboutAndPolicyPagesLoadTheirAddresses() {
        menu(main, 1);
        CAboutActivity about = open(main, CAboutActivity.class);
        // The order id row stays gone while no licence exists.
        assertEquals(View.GONE, about.findViewById(R.id.about_get).getVisibility()); // no order id for a free user
        assertEquals("http://www.vendor.example/app/", page(about, R.id.view_us));
        assertEquals("http://www.vendor.example/contactus.html", page(about, R.id.contact_us));
        assertEquals("http://www.vendor.example/jobs.html", page(about, R.id.join_us));
        assertEquals("https://www.app-vendor.example/private_policy.html",
                announced(about, R.id.private_policy, R.string.private_policy));
        assertEquals("https://www.app-vendor.example/app/policy.html",
                announced(about, R.id.user_agreement, R.string.user_agreement));
    }

    @Test
    public void softCentreOpensPagesDownloadsAndInstalls() throws Exception {
        menu(main, 3);
        CSoftCenterActivity soft = open(main, CSoftCenterActivity.class);
        assertEquals("http://www.apphome.example/misuo/", page(soft, R.id.iv1));
        assertEquals("http://www.toolshop.example/udisk/?mima1.0", page(soft, R.id.usb_button));

        soft.findViewById(R.id.misuo_button).performClick();
        // The install intent follows the background download, hence the wait.
        assertInstall(Device.waitFor(() -> shadowOf(soft).getNextStartedActivity()), "com.belvivio.dogoodsoftjiami");

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.doGoodSoft.biorhythms";
        // Registering the package makes the app's installed check true, so the button toasts
        // instead of downloading.
        shadowOf(soft.getPackageManager()).installPackage(installed);
        assertEquals(soft.getString(R.string.already_installed_app), toastOf(soft.findViewById(R.id.shengwuzhong_button)));

        // a download the server answers with other than 200 (a file it lacks): the download stops at one abort
        Method download = CSoftCenterActivity.class.getDeclaredMethod("startDownloadOrInstall", String.class, String.class);
        download.setAccessible(true);
        ShadowToast.reset();
        download.invoke(soft, "http://www.apphome.example/app/gone.apk", "gone");
        Field thread = CSoftCenterActivity.class.getDeclaredField("downloadThread");
        thread.setAccessible(true);
        ((Thread) thread.get(soft)).join();
        ShadowLooper.idleMainLooper();
        assertEquals(soft.getString(R.string.network_unstable_interrupt), ShadowToast.getTextOfLatestToast());
        // Exactly one toast: the failure is reported once, not once per attempt.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void rateOpensTheMarketPage() {
        menu(main, 2);
        // No wait is needed: the click starts the market intent on the main thread.
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.belvivio.mima", market.getDataString());
    }
}
