package com.belvivio.mima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belvivio.mima.cardshow.CCardEditActivity;
import com.belvivio.mima.cardshow.CCardShowActivity;
import com.belvivio.mima.crypto.CardDecryptor;
import com.belvivio.mima.crypto.CardEncryptor;
import com.belvivio.mima.decrypt.CDecryptActivity;
import com.belvivio.mima.decrypt.CDecryptPopMenu;
import com.belvivio.mima.sideslip.activity.CBuyActivity;
import com.belvivio.mima.template.MailTemplate;
import com.belvivio.mima.template.Template;
import com.belvivio.util.FilePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen, adding, browsing, viewing and editing cards (free user). */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Vault password, and also the key given to CardDecryptor and CardEncryptor in the checks.
     */
    private static final String PWD = "vault2024";
    private ActivityController<CMainActivity> mainCtl;
    private CMainActivity main;

    @Before
    public void setUp() {
        Device.prepare();
        mainCtl = Robolectric.buildActivity(CMainActivity.class, Device.createVault(PWD)).setup();
        main = mainCtl.get();
    }

    /** The user taps "+" on main and picks the type at grid position; returns the edit screen it opens. */
    private CCardEditActivity openNew(int position) {
        // Opens the type grid dialog; the grid position picks the card type, e.g. 0 for mail and 1
        // for website.
        main.findViewById(R.id.encrypt_list_entry).performClick();
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.type_grid);
        grid.performItemClick(null, position, position);
        // Robolectric doesn't launch activities, so the edit screen is built from the intent main
        // started.
        return Robolectric.buildActivity(CCardEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The text field of the i-th row below the card's name on an edit screen. */
    private static EditText row(Activity edit, int i) {
        // Row i of edit_layout; its first EditText, searched depth-first, is the field.
        return firstEdit(((ViewGroup) edit.findViewById(R.id.edit_layout)).getChildAt(i));
    }

    /**
     * Depth-first search; returns null if the view holds no EditText.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** Fills name and rows (null leaves a row empty), saves, then returns to main as the user does. */
    private CCardEditActivity save(CCardEditActivity edit, String name, String... rows) {
        ((EditText) edit.findViewById(R.id.edit_main_value)).setText(name);
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                row(edit, i).setText(rows[i]);
            }
        }
        edit.findViewById(R.id.edit_ok).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // time goes on: the next card gets another name
        // Main goes through stop, restart and resume, as it does when the edit screen closes over
        // it.
        mainCtl.pause().stop().restart().resume();
        return edit;
    }

    /** Adds a website card (grid position 1: name, user, password). */
    private void addWeb(String site, String user, String pwd) {
        // The edit screen finishes only if the save was accepted.
        assertTrue(save(openNew(1), site, user, pwd).isFinishing());
    }

    private static File folder(String category) {
        return new File(FilePaths.getRootDir(), "encrypt_folder/" + category);
    }

    private static File only(File dir) {
        File[] files = dir.listFiles();
        // Fails unless the folder holds exactly one file.
        assertEquals(1, files.length);
        return files[0];
    }

    /** The text of view id in each row of a list. */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Trimmed, so padding in the row layout doesn't affect the comparison.
            out.add(Device.screen(row.findViewById(id)).trim());
        }
        return out;
    }

    private String str(int id) {
        return main.getString(id);
    }

    // Categories with their counts; the side menu of a free user, opened and used.
    @Test
    public void mainScreenListsCategoriesAndSideMenu() {
        addWeb("Forum", "ann", "pw1");
        addWeb("Shop", "ann", "pw2");
        save(openNew(0), "Work", "ann@example.org", "ann", "pw3");
        ListView cats = main.findViewById(R.id.decrypt_list);
        List<String> names = texts(cats, R.id.category_item_name);
        List<String> counts = texts(cats, R.id.category_item_count);
        // Two rows: the two website cards share one category row.
        assertEquals(2, names.size());
        assertEquals("2", counts.get(names.indexOf(str(R.string.website))));
        assertEquals("1", counts.get(names.indexOf(str(R.string.email))));

        ListView menu = main.findViewById(R.id.chouti_fun_list);
        assertEquals(Arrays.asList(str(R.string.setting), str(R.string.about), str(R.string.rate_app),
                str(R.string.soft_recommend), str(R.string.feedback), str(R.string.restore), str(R.string.upgrade2),
                str(R.string.add_device)), texts(menu, R.id.chouti_list_element_txt));
        DrawerLayout drawer = main.findViewById(R.id.main_drawerlayout);
        main.findViewById(R.id.main_menu_parent).performClick();
        for (int frame = 0; frame < 60; frame++) { // Robolectric draws no frames: run the slide's frames here
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.main_chouti)));
        // Position 6 is the upgrade entry in the list checked above; it opens CBuyActivity.
        menu.performItemClick(null, 6, 6);
        assertEquals(CBuyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Keys other than back (here volume) are left to the system.
        assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // The storage is unmounted while main is in the background: back on main, no category is listed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        mainCtl.pause().stop().restart().resume();
        assertEquals(0, cats.getAdapter().getCount());
    }

    // A card is saved encrypted in its category folder; a required field left empty is refused;
    // a free user stops at 3 cards.
    @Test
    public void addCardEncryptsRefusesEmptyAndStopsAtThree() {
        addWeb("Forum", "ann", "pw1");
        assertEquals(str(R.string.add_success), ShadowToast.getTextOfLatestToast());
        File card = only(folder("网站"));
        assertTrue(card.getName().matches("01-\\d+"));
        // The wrong password gives null rather than a garbled card.
        assertNull(new CardDecryptor("wrong").decryptCard(card));
        // Field 1 follows the name; on a website card it holds the user.
        assertEquals("ann", valueAt(card, 1));

        CCardEditActivity noPwd = openNew(1);
        // The password row is left empty: the save is refused and the screen stays open.
        save(noPwd, "Shop", "bob");
        assertFalse(noPwd.isFinishing());
        assertEquals(noPwd.getString(R.string.add_failed_reason_templet, noPwd.getString(R.string.net_req_msg)),
                ShadowToast.getTextOfLatestToast());
        // The refused card wrote no file.
        assertEquals(1, folder("网站").listFiles().length);

        addWeb("Shop", "bob", "pw2");
        addWeb("Bank", "cid", "pw3");
        // Kept, so the check below can tell that the next tap shows a new dialog, not the old type
        // grid.
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.encrypt_list_entry).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown != types && shown.isShowing());
        // With three cards the limit message appears instead of the grid, and no edit screen
        // starts.
        assertEquals(str(R.string.pwd_count_on_standard), shadowOf(shown).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static String valueAt(File card, int index) {
        // Returns field number index, counting the card's name as 0; e.g. 1 is the user of a
        // website card.
        com.belvivio.mima.template.Template t = new CardDecryptor(PWD).decryptCard(card);
        for (int i = 0; i < index; i++) {
            t.nextField();
        }
        return t.nextField().getValue();
    }

    /** Taps the website row of main; returns the browse screen, its list of cards loaded. */
    private CDecryptActivity browse(int cards) {
        ListView cats = main.findViewById(R.id.decrypt_list);
        int pos = texts(cats, R.id.category_item_name).indexOf(str(R.string.website));
        cats.performItemClick(null, pos, pos);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The browse screen gets the category folder's path as the intent action.
        assertEquals(folder("网站").getAbsolutePath(), open.getAction());
        CDecryptActivity screen = Robolectric.buildActivity(CDecryptActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.decrypt_fold_list);
        // Cards load in the background; waits until the list holds the expected count.
        Device.waitFor(() -> list.getAdapter().getCount() == cards ? list : null);
        return screen;
    }

    /** Long-presses row pos of the browse list and picks an entry of the pop menu. */
    private void longPress(CDecryptActivity screen, int pos, int entry) {
        ListView list = screen.findViewById(R.id.decrypt_fold_list);
        // Calls the long-click listener directly, with a freshly built row view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
        Intent menuIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CDecryptPopMenu.class.getName(), menuIntent.getComponent().getClassName());
        ActivityController<CDecryptPopMenu> menuCtl = Robolectric.buildActivity(CDecryptPopMenu.class, menuIntent).setup();
        menuCtl.get().findViewById(entry).performClick();
        assertTrue(menuCtl.get().isFinishing());
        // Hands the pop menu's result code and intent back to the browse screen, as the system
        // would.
        shadowOf(screen).receiveResult(menuIntent, shadowOf(menuCtl.get()).getResultCode(),
                shadowOf(menuCtl.get()).getResultIntent());
    }

    // The saved cards of a category are listed; edit and delete through the long-press menu.
    @Test
    public void browseCategoryListsCardsEditsAndDeletes() {
        addWeb("Forum", "ann", "pw1");
        addWeb("Shop", "bob", "pw2");
        CDecryptActivity screen = browse(2);
        ListView list = screen.findViewById(R.id.decrypt_fold_list);
        assertEquals(new HashSet<>(Arrays.asList("Forum", "Shop")), new HashSet<>(texts(list, R.id.decrylist_element_name)));

        // Row order isn't fixed, so the name of row 0 is read before acting on it.
        String first = texts(list, R.id.decrylist_element_name).get(0);
        longPress(screen, 0, R.id.decrypt_menu_edit);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(CCardEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra(CCardEditActivity.operateFlagExtra, 0));
        // The edit intent carries the long-pressed card's file; its first field is the name read
        // above.
        String path = edit.getStringExtra(CCardEditActivity.filePathExtra);
        assertEquals(first, new CardDecryptor(PWD).decryptCard(new File(path)).nextField().getValue());

        longPress(screen, 0, R.id.decrypt_menu_delete);
        assertEquals(str(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        assertEquals(1, folder("网站").listFiles().length);
        // The list drops the deleted row without the screen being reopened.
        assertEquals(1, list.getAdapter().getCount());

        // The storage is unmounted while the list is open: closing the screen still works.
        Intent open = new Intent(folder("网站").getAbsolutePath());
        ActivityController<CDecryptActivity> again = Robolectric.buildActivity(CDecryptActivity.class, open).setup();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        again.pause().stop().destroy();
    }

    /** From the browse list, the user taps the only card: the show screen. */
    private CCardShowActivity show() {
        CDecryptActivity screen = browse(1);
        ListView list = screen.findViewById(R.id.decrypt_fold_list);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(CCardShowActivity.class, open).setup().visible().get();
    }

    /** Long-presses the field row pos on the show screen; returns the menu it shows. */
    private static AlertDialog fieldMenu(CCardShowActivity card, int pos) {
        ListView fields = card.findViewById(R.id.type_list);
        // Takes the row from the views on screen, so pos counts from the first visible row.
        fields.getOnItemLongClickListener().onItemLongClick(fields, fields.getChildAt(pos), pos, pos);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // The password field is masked, shown on request and copied to the clipboard.
    @Test
    public void viewCardMasksShowsAndCopiesPassword() {
        // Rows are user, password, an empty row and a note; the empty row must not block the save.
        assertTrue(save(openNew(1), "Forum", "ann", "pw1", null, "a note").isFinishing());
        CCardShowActivity card = show();
        ListView fields = card.findViewById(R.id.type_list);
        // Lets the list lay out its rows before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Forum", ((TextView) card.findViewById(R.id.type_value)).getText().toString());
        // The password shows as ten bullets whatever its length; "pw1" has three characters.
        assertEquals(Arrays.asList("ann", "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022"),
                texts(fields, R.id.value));
        TextView pwdValue = fields.getChildAt(1).findViewById(R.id.value);

        AlertDialog menu = fieldMenu(card, 1);
        assertEquals(Arrays.asList(card.getString(R.string.copy), card.getString(R.string.display)),
                Arrays.asList(shadowOf(menu).getItems()));
        // Item 0 is copy.
        menu.getListView().performItemClick(null, 0, 0);
        ClipboardManager clip = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pw1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(card.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        // Item 1 is display; once the value is shown, the same item reads hide.
        fieldMenu(card, 1).getListView().performItemClick(null, 1, 1);
        assertEquals("pw1", pwdValue.getText().toString());
        assertEquals(card.getString(R.string.hide), shadowOf(fieldMenu(card, 1)).getItems()[1].toString());
        fields.getChildAt(1).findViewById(R.id.tv_showpass).performClick(); // the eye hides it again
        assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022", pwdValue.getText().toString());

        // Landscape applies to this and every later show() in this test.
        RuntimeEnvironment.setQualifiers("+land"); // on a phone turned sideways the list scrolls
        fields = show().findViewById(R.id.type_list);
        // Scrolled so that child 0 on screen is the password row.
        fields.setSelection(1); // the password is the top row
        ShadowLooper.idleMainLooper();
        fields.getChildAt(0).findViewById(R.id.tv_showpass).performClick();
        assertEquals("pw1", ((TextView) fields.getChildAt(0).findViewById(R.id.value)).getText().toString());
    }

    // Editing a card (mode 1, from the show screen) saves the changed value; it reads back.
    @Test
    public void editCardSavesChangedValue() {
        addWeb("Forum", "ann", "pw1");
        CCardShowActivity card = show();
        card.findViewById(R.id.show_edit).performClick();
        assertTrue(card.isFinishing());
        Intent open = shadowOf(card).getNextStartedActivity();
        CCardEditActivity edit = Robolectric.buildActivity(CCardEditActivity.class, open).setup().get();
        assertEquals("Forum", ((EditText) edit.findViewById(R.id.edit_main_value)).getText().toString());
        assertEquals("ann", row(edit, 0).getText().toString());
        row(edit, 0).setText("anna");
        edit.findViewById(R.id.edit_ok).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(edit.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());

        // Saving in place keeps the card's file: still the only one in the folder.
        assertEquals(open.getStringExtra(CCardEditActivity.filePathExtra), only(folder("网站")).getAbsolutePath());
        assertEquals("anna", texts(show().findViewById(R.id.type_list), R.id.value).get(0));

        // Saved over a longer file (here a 13-field mail card), the card reads back as saved.
        File file = only(folder("网站"));
        Template saved = new CardDecryptor(PWD).decryptCard(file);
        // A longer mail card is written first, so the shorter card saved over it must leave
        // nothing of the mail card behind.
        new CardEncryptor(PWD).encryptCard(new MailTemplate(), file);
        new CardEncryptor(PWD).encryptCard(saved, file);
        assertEquals("anna", valueAt(file, 1));
    }
}
