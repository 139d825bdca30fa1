package com.belvivio.mima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belvivio.mima.login.activity.CNewSecNormalActivity;
import com.belvivio.mima.sideslip.activity.CBuyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/** The device's part for the tests and the start example: storage mounted, the permissions a user grants. */
public final class Device {
    private Device() {
    }

    /**
     * The mounted state and the granted permissions are set on Robolectric's shadows, so they hold
     * only for this test's application. Call this before the first activity is built.
     */
    public static void prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper until the supplier gives non-null (work on other threads included), at most 10 s. */
    public static <T> T waitFor(Supplier<T> what) {
        // Each try sleeps 50 ms, so 200 tries sleep for at most 200 × 50 ms = 10 s. Each try first
        // drains the main looper, so callbacks that other threads posted run before the supplier
        // is checked.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T value = what.get();
            // Null means "not yet". A caller waiting on a condition returns true or null, because
            // false would end the wait.
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of quietly cutting the wait short.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** A new user sets the master password on the setup's confirm screen; returns the intent that opens main. */
    public static Intent createVault(String pwd) {
        // The same pwd goes in as the extra and as the typed text, so the two entries the confirm
        // screen sees are equal.
        CNewSecNormalActivity confirm = Robolectric.buildActivity(CNewSecNormalActivity.class,
                new Intent().putExtra("pwd", pwd)).setup().get();
        type(confirm, R.id.new_normal2_et, pwd);
        confirm.findViewById(R.id.new_normal2_next_btn).performClick();
        // The click's work may end off the main thread, so this waits for the first activity it
        // starts, which is the intent for main.
        return waitFor(() -> shadowOf(confirm).getNextStartedActivity());
    }

    /** Opens the screen that {@code from} started, which must be of the given type. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the list. A second call for the same start
        // gets the next one or null, and null fails at getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** On the buy screen that {@code from} started, the user pays one year by Alipay, whose answer the test sets. */
    public static CBuyActivity buyOneYear(Activity from) {
        CBuyActivity buy = open(from, CBuyActivity.class);
        buy.findViewById(R.id.btn_price1).performClick();
        // The answer is set before the click so the payment call reads it.
        PayTask.setAnswer("9000");
        // Reset so that the toast waited for is the one from this payment, not an earlier one.
        ShadowToast.reset();
        buy.findViewById(R.id.alipay_tv).performClick();
        String paid = waitFor(ShadowToast::getTextOfLatestToast);
        // The toast text is the assertion message and is shown on failure.
        assertTrue(paid, paid.startsWith(buy.getString(R.string.pay_success) + "a005"));
        return buy;
    }

    /** The user focuses a text field of the screen and types into it. */
    public static void type(Activity screen, int id, String text) {
        View field = screen.findViewById(id);
        // Focus is set on both the view and the shadow activity, so code that reads
        // getCurrentFocus sees this field.
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        ((TextView) field).setText(text);
    }

    /** The texts a person sees on a screen, one line each. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty EditText contributes its hint, as a person would see it. The brackets mark
            // input fields.
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.length() > 0) {
                out.append(tv instanceof EditText ? "[" + text + "]" : text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are read depth first in layout order, so the lines follow the screen's
            // structure.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
