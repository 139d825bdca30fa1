package com.belvivio.mima;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belvivio.mima.login.activity.CQiDongActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: MIMA's launcher activity on Robolectric, its host here (README: the start command).
 * The device's part (storage, permissions) is done by {@link Device}; the rest is the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMima {
    @Test
    public void start() throws Exception {
        Device.prepare();
        // setup() runs through onResume, and the privacy dialog is the latest dialog after it.
        Activity launcher = Robolectric.buildActivity(CQiDongActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("== " + launcher.getLocalClassName() + ": privacy dialog ==\n"
                + Device.screen(privacy.getWindow().getDecorView()));

        privacy.findViewById(R.id.confirm_dialog_ok).performClick(); // the user agrees
        // Advances the looper by 2 s, so posts delayed by up to that long after the agreement run.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The next screen's class is taken from the intent, so the output follows whatever the
        // launcher started.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("== " + screen.getLocalClassName() + " ==\n"
                + Device.screen(screen.getWindow().getDecorView()));
    }
}
