/*
 * Builds an edit form for one card and saves it back encrypted. With operate flag 0 it starts a
 * fresh card of a given type; with flag 1 it opens an existing encrypted card file. inflateFields
 * walks the template: the "05" field fills the header views, and every other known field becomes
 * one row view in fieldViews, which addFieldsToLayout then inserts. On OK, saveCard builds a fresh
 * template for cardType, collectFieldValues copies the rows back into it by position, and
 * writeCard encrypts it with CMainActivity.confirmPwd. The order of fieldViews must therefore
 * match the template's field order.
 */
package com.belvivio.mima.cardshow;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivio.mima.CMainActivity;
import com.belvivio.mima.CrashApplication;
import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.cardshow.datedialog.DateTimeDialog;
import com.belvivio.mima.cardshow.datedialog.SelectedDate;
import com.belvivio.mima.crypto.AccountCategories;
import com.belvivio.mima.crypto.CacheFolders;
import com.belvivio.mima.crypto.CardDecryptor;
import com.belvivio.mima.crypto.CardEncryptor;
import com.belvivio.mima.license.LicenseChecker;
import com.belvivio.mima.myutil.FileKeys;
import com.belvivio.mima.model.CardField;
import com.belvivio.mima.template.FieldLabels;
import com.belvivio.mima.template.Template;
import com.belvivio.util.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CCardEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the mode: 0 adds a card, 1 edits one, and any other value makes
     * initFromIntent show param_error and finish.
     */
    public static String operateFlagExtra = "operate_flag";
    /**
     * Read only in add mode; in edit mode the type comes from the decrypted card instead.
     */
    public static String cardTypeExtra = "card_type";
    /**
     * Names the encrypted card file to edit; read only in edit mode and kept so saveCard can
     * overwrite the same path.
     */
    public static String filePathExtra = "file_path";
    /**
     * Set from the intent before any loading; saveCard uses it to choose between creating a new
     * file (0) and overwriting filePath (1).
     */
    private int operateMode = 0;
    /**
     * Type code whose part after the first character must parse as an int. It indexes
     * AccountCategories.colorBackgrounds and categoryImages, so it must be set before
     * inflateFields runs.
     */
    private String cardType;
    private String filePath;
    /**
     * Consulted only after a successful add, to decide whether the new file's key is recorded.
     */
    private LicenseChecker lockChecker;
    /**
     * Kept so onDestroy can dismiss a picker that is still on screen, so the dialog's window does
     * not outlive the activity.
     */
    private DateTimeDialog datePickerDialog;
    /**
     * Raw map from field name to drawable id. Every field name of a non-date row needs an entry,
     * because the lookup is unboxed to int and a missing entry throws.
     */
    private Map itemLogoIds;
    /**
     * Filled by collectFieldValues when a required field is empty, then shown in saveCard's
     * failure toast.
     */
    private String errorMessage = "";
    private FieldLabels fieldNameResolver;
    /**
     * One row view per non-header field, in template order; collectFieldValues relies on this
     * order to pair each row with its field.
     */
    private List<View> fieldViews;

    /**
     * Rebuilds fieldViews from the template, reading it from the start. The "05" field fills the
     * header views and adds no row. Each other known type inflates its own layout, and unknown
     * types are skipped, after which collectFieldValues rejects a save because it needs one row
     * per non-header field. Returns false only for a null template.
     */
    private boolean inflateFields(Template tmpl, boolean preserveValues) {
        if (tmpl == null) return false;
        fieldViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(CCardEditActivity.this);
        // Rewinds the read cursor so every field is visited, even if the template was read before.
        tmpl.resetReadIndex();
        while (true) {
            final CardField next = tmpl.nextField();
            if (next == null) break;
            if ("05".equals(next.getType())) {
                int icon = AccountCategories.getIconByCode(next.getCode());
                ImageView backImg = (ImageView) this.findViewById(R.id.top_back_img);
                // The type code minus its first character is the array index; for example, a code
                // of "a12" selects colorBackgrounds[12] and categoryImages[12].
                int index = Integer.parseInt(cardType.substring(1));
                backImg.setImageResource(AccountCategories.colorBackgrounds[index]);
                // The category image is set only when the header code maps to a non-zero icon; the
                // icon value itself is used only for this test.
                if (icon != 0) {
                    ((ImageView) this.findViewById(R.id.edit_main_img)).setImageResource(AccountCategories.categoryImages[index]);
                }
                // An existing card shows its stored header value as is, while a new card's
                // template value is treated as a label key and resolved to display text.
                String value = preserveValues ? next.getValue() :
                        fieldNameResolver.getLabel(CCardEditActivity.this, next.getValue());
                TextView mainName = (TextView) this.findViewById(R.id.edit_main_name);
                mainName.setText(fieldNameResolver.getLabel(CCardEditActivity.this, next.getName()));
                EditText mainValue = (EditText) this.findViewById(R.id.edit_main_value);
                mainValue.setText(value);
            } else {
                View fieldView;
                final EditText valueText;
                // Code "98" marks a template placeholder that is shown as a hint
                if ("01".equals(next.getType()) || "07".equals(next.getType())) {
                    // Text rows for "01" and "07" look up the logo by the field's raw name, while
                    // the visible name is its resolved label.
                    fieldView = inflater.inflate(R.layout.edit_text, null);
                    String name = next.getName();
                    int logoRes = (Integer) itemLogoIds.get(name);
                    ((ImageView) fieldView.findViewById(R.id.item_logo_img))
                            .setImageResource(logoRes);
                    TextView nameView = (TextView) fieldView.findViewById(R.id.edit_char_name);
                    nameView.setText(fieldNameResolver.getLabel(CCardEditActivity.this, name));
                    valueText = (EditText) fieldView.findViewById(R.id.edit_char_value);
                    valueText.setHintTextColor(Color.parseColor("#cccccc"));
                    // Only placeholders get a hint, so their box starts empty; if it is still
                    // empty on save, the field keeps its value and code unchanged.
                    if (!"98".equals(next.getCode())) {
                        valueText.setText(next.getValue());
                    } else {
                        valueText.setHint(fieldNameResolver.getLabel(CCardEditActivity.this, next.getValue()));
                    }
                } else if ("02".equals(next.getType()) || "08".equals(next.getType())) {
                    // Numeric rows for "02" and "08" follow the same pattern with the edit_num
                    // layout and ids.
                    fieldView = inflater.inflate(R.layout.edit_num, null);
                    String name = next.getName();
                    int logoRes = (Integer) itemLogoIds.get(name);
                    ((ImageView) fieldView.findViewById(R.id.item_logo_img))
                            .setImageResource(logoRes);
                    TextView nameView = (TextView) fieldView.findViewById(R.id.edit_num_name);
                    nameView.setText(fieldNameResolver.getLabel(CCardEditActivity.this, name));
                    valueText = (EditText) fieldView.findViewById(R.id.edit_num_value);
                    valueText.setHintTextColor(Color.parseColor("#cccccc"));
                    if (!"98".equals(next.getCode())) {
                        valueText.setText(next.getValue());
                    } else {
                        valueText.setHint(fieldNameResolver.getLabel(CCardEditActivity.this, next.getValue()));
                    }
                } else if ("06".equals(next.getType()) || "09".equals(next.getType())) {
                    // Mail rows for "06" and "09" follow the same pattern with the edit_mail
                    // layout and ids.
                    fieldView = inflater.inflate(R.layout.edit_mail, null);
                    String name = next.getName();
                    int logoRes = (Integer) itemLogoIds.get(name);
                    ((ImageView) fieldView.findViewById(R.id.item_logo_img))
                            .setImageResource(logoRes);
                    TextView nameView = (TextView) fieldView.findViewById(R.id.edit_mail_name);
                    nameView.setText(fieldNameResolver.getLabel(CCardEditActivity.this, name));
                    valueText = (EditText) fieldView.findViewById(R.id.edit_mail_value);
                    valueText.setHintTextColor(Color.parseColor("#cccccc"));
                    if (!"98".equals(next.getCode())) {
                        valueText.setText(next.getValue());
                    } else {
                        valueText.setHint(fieldNameResolver.getLabel(CCardEditActivity.this, next.getValue()));
                    }
                } else if ("03".endsWith(next.getType())) {
                    // Date rows do no itemLogoIds lookup, so their names need no entry there;
                    // their picker button writes into this row's EditText.
                    fieldView = inflater.inflate(R.layout.edit_date, null);
                    String name = next.getName();
                    TextView nameView = (TextView) fieldView.findViewById(R.id.edit_date_name);
                    nameView.setText(fieldNameResolver.getLabel(CCardEditActivity.this, name));
                    valueText = (EditText) fieldView.findViewById(R.id.edit_date_value);
                    valueText.setHintTextColor(Color.parseColor("#cccccc"));
                    if ("98".equals(next.getCode())) {
                        valueText.setHint(fieldNameResolver.getLabel(CCardEditActivity.this, next.getValue()));
                    } else {
                        valueText.setText(next.getValue());
                    }
                    ImageButton pickerBtn = (ImageButton) fieldView.findViewById(R.id.edit_date_img);
                    // valueText is final so the lambda captures this row's own field, so each
                    // button updates only its own row.
                    pickerBtn.setOnClickListener(view -> showDatePicker(valueText, view));
                } else if ("04".endsWith(next.getType())) {
                    // Note rows follow the text-row pattern with the edit_note layout and ids.
                    fieldView = inflater.inflate(R.layout.edit_note, null);
                    String name = next.getName();
                    int logoRes = (Integer) itemLogoIds.get(name);
                    ((ImageView) fieldView.findViewById(R.id.item_logo_img))
                            .setImageResource(logoRes);
                    TextView nameView = (TextView) fieldView.findViewById(R.id.edit_note_name);
                    nameView.setText(fieldNameResolver.getLabel(CCardEditActivity.this, name));
                    valueText = (EditText) fieldView.findViewById(R.id.edit_note_value);
                    valueText.setHintTextColor(Color.parseColor("#cccccc"));
                    if (!"98".equals(next.getCode())) {
                        valueText.setText(next.getValue());
                    } else {
                        valueText.setHint(fieldNameResolver.getLabel(CCardEditActivity.this, next.getValue()));
                    }
                } else {
                    // Skipped types leave fieldView unassigned, so they must leave the loop before
                    // it is added.
                    continue;
                }
                fieldViews.add(fieldView);
            }
        }
        return true;
    }

    /**
     * Applies DialogHelper's theme and layout to the picker; showDatePicker calls this after
     * show().
     */
    public void styleDialog(DateTimeDialog dialog) {
        DialogHelper.applyTheme(dialog, this);
        DialogHelper.applyLayout(dialog, this);
    }

    /**
     * The confirm callback writes the chosen date into targetField and moves focus there, so the
     * picker needs no other link to the form.
     */
    public DateTimeDialog createDatePicker(EditText targetField) {
        DateTimeDialog picker = new DateTimeDialog(CCardEditActivity.this);
        picker.setOnDateConfirmListener(new DateTimeDialog.OnDateConfirmListener() {
            @Override
            public void onDateConfirmed(AlertDialog dialog, SelectedDate selected) {
                // Parts are joined with hyphens exactly as returned, with no padding: getYear
                // 2024, getMonth 3 and getDay 7 give "2024-3-7".
                targetField.setText(selected.getYear() + "-" + selected.getMonth() + "-" + selected.getDay());
                targetField.requestFocus();
            }
        });
        return picker;
    }

    private void showDatePicker(EditText dateField, View view) {
        DateTimeDialog picker = createDatePicker(dateField);
        // Each call replaces the stored reference, so onDestroy only sees the most recent picker.
        this.datePickerDialog = picker;
        picker.show();
        styleDialog(picker);
    }

    @Override
    public void onClick(View clickedView) {
        // Only the cancel and OK buttons are registered; cancel discards all edits by finishing
        // without saving.
        switch (clickedView.getId()) {
            case R.id.edit_cancel:
                finish();
                break;
            case R.id.edit_ok:
                saveCard();
                break;
        }
    }

    /**
     * Writes the form according to operateMode. It finishes after a successful write, and also
     * when no folder exists for a new card's type. A failed write shows the reason and keeps the
     * screen open so the fields can be corrected.
     */
    private void saveCard() {
        switch (operateMode) {
            case 0: {
                // A null file means CacheFolders returned no folder for this type, so the screen
                // closes with a data error.
                File cardFile = createCardFile(cardType);
                if (cardFile == null) {
                    Toast.makeText(CCardEditActivity.this,
                            com.belvivio.mima.R.string.data_abnormal_reenter, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // A fresh template is filled from the form rather than reusing the one inflated at
                // load time.
                Template newCard = AccountCategories.createCard(cardType);
                if (writeCard(newCard, cardFile)) {
                    Toast.makeText(CCardEditActivity.this,
                            com.belvivio.mima.R.string.add_success, Toast.LENGTH_SHORT).show();
                    // When the user is not a valid buyer, the new file's key goes into the list
                    // from CrashApplication.getLanguageCodes(), but only while it holds fewer than
                    // 3 entries, so this step never grows it past 3.
                    if (!lockChecker.isValidBuyer()) {
                        List<String> history = CrashApplication.getLanguageCodes();
                        if (history.size() < 3) {
                            history.add(FileKeys.buildKey(cardFile));
                        }
                    }
                } else {
                    Toast.makeText(CCardEditActivity.this,
                            getString(R.string.add_failed_reason_templet, errorMessage), Toast.LENGTH_SHORT).show();
                    // The path is removed after a failed write; delete() on a file that was never
                    // created just returns false.
                    cardFile.delete();
                    return;
                }
                break;
            }
            case 1: {
                // Edit mode overwrites the same file path with a fresh template of the card's
                // type, filled from the form.
                List<String> history = CrashApplication.getLanguageCodes();
                File cardFile = new File(filePath);
                // The key is built before the file is rewritten, so it is taken from the file as
                // it stood before this edit.
                String originalKey = FileKeys.buildKey(cardFile);
                Template card = AccountCategories.createCard(cardType);
                if (writeCard(card, cardFile)) {
                    // Runs only after a successful write, swapping the old key for one built from
                    // the rewritten file.
                    replaceHistoryEntry(history, originalKey, cardFile);
                    Toast.makeText(CCardEditActivity.this, com.belvivio.mima.R.string.change_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CCardEditActivity.this,
                            getString(R.string.change_failed_reason_templet, errorMessage), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            }
            default:
                return;
        }
        // Reached only after a successful add or edit, since each failure path returns earlier.
        finish();
    }

    /**
     * Returns null for a null or missing file; otherwise it returns whatever the decryptor yields,
     * and loadExistingCard treats null as a load failure.
     */
    private Template decryptCardFile(File cardFile) {
        if (cardFile != null && cardFile.exists()) {
            // The key material is the static CMainActivity.confirmPwd, so it must already be set
            // when this activity opens a card.
            CardDecryptor dec = new CardDecryptor(CMainActivity.confirmPwd);
            return dec.decryptCard(cardFile);
        }
        return null;
    }

    /**
     * Fails without writing when collectFieldValues rejects the form, which leaves errorMessage
     * set for an empty required field. Success means encryptCard returned a file.
     */
    private boolean writeCard(Template tmpl, File cardFile) {
        if (tmpl == null || cardFile == null) return false;
        if (!collectFieldValues(tmpl)) return false;
        CardEncryptor enc = new CardEncryptor(CMainActivity.confirmPwd);
        File writtenFile = enc.encryptCard(tmpl, cardFile);
        return writtenFile != null;
    }

    /**
     * Only builds a path; nothing exists on disk until encryptCard writes it. The name is the type
     * code, "-" and the current millis, so type "a12" at 1700000000000 gives "a12-1700000000000".
     */
    private File createCardFile(String typeCode) {
        File dir = CacheFolders.getCategoryFolder(typeCode);
        if (dir == null) {
            return null;
        }
        String fileName = typeCode + createTimestampSuffix();
        return new File(dir, fileName);
    }

    private String createTimestampSuffix() {
        return "-" + System.currentTimeMillis();
    }

    /**
     * cardType has to come from the intent before inflateFields, which parses it to pick the
     * header images; a missing extra leaves it null.
     */
    private boolean loadNewCard() {
        Intent intent = getIntent();
        cardType = intent.getStringExtra(cardTypeExtra);
        Template newCard = AccountCategories.createCard(cardType);
        return inflateFields(newCard, false);
    }

    /**
     * A missing operate flag defaults to 0 (add). Rows are added to the layout only after loading
     * succeeds, and each failure path shows a toast and finishes.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        int operateFlag = intent.getIntExtra(operateFlagExtra, 0);
        this.operateMode = operateFlag;
        switch (operateFlag) {
            case 0:
                if (!loadNewCard()) {
                    Toast.makeText(CCardEditActivity.this,
                            com.belvivio.mima.R.string.failed2_init_card, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                break;
            case 1:
                if (!loadExistingCard()) {
                    Toast.makeText(CCardEditActivity.this,
                            com.belvivio.mima.R.string.failed2_init_card, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                break;
            default:
                Toast.makeText(CCardEditActivity.this,
                        com.belvivio.mima.R.string.param_error, Toast.LENGTH_SHORT).show();
                finish();
                return;
        }
        addFieldsToLayout();
    }

    /**
     * The type comes from the decrypted card, not from the intent, and is set before inflateFields
     * because inflateFields indexes the header arrays with it.
     */
    private boolean loadExistingCard() {
        Intent intent = getIntent();
        filePath = intent.getStringExtra(filePathExtra);
        Template card = decryptCardFile(new File(filePath));
        if (card == null) {
            return false;
        }
        cardType = card.getTypeCode();
        return inflateFields(card, true);
    }

    /**
     * Must run before initFromIntent, since inflateFields reads itemLogoIds and fieldNameResolver.
     */
    private void initFieldResources() {
        itemLogoIds = AccountCategories.fieldIconMap;
        fieldNameResolver = FieldLabels.getInstance();
        getText(fieldNameResolver.getPasswordHintId());
    }

    private void addFieldsToLayout() {
        if (fieldViews == null) {
            return;
        }
        // Each row is inserted at index i, so the rows land at the top of edit_layout in template
        // order, ahead of any children the layout already had.
        LinearLayout container = (LinearLayout) this.findViewById(R.id.edit_layout);
        for (int i = 0; i < fieldViews.size(); ++i) {
            View fieldView = fieldViews.get(i);
            container.addView(fieldView, i);
        }
    }

    /**
     * Copies the form back into tmpl by position, pairing row i with the field read after the
     * header. It refuses unless there is exactly one row per field after the first. Required types
     * "07", "08" and "09" stop the save on an empty value.
     */
    private boolean collectFieldValues(Template tmpl) {
        // For example, a template with 5 fields needs exactly 4 rows in fieldViews.
        if (tmpl == null || tmpl.getFieldCount() - 1 != fieldViews.size()) {
            return false;
        }
        tmpl.resetReadIndex();
        // The first field holds the card's main value
        CardField mainField = tmpl.nextField();
        // The header value comes from the main EditText only when the first field is "05";
        // otherwise that first field is left untouched.
        if ("05".equals(mainField.getType())) {
            EditText mainValueEdit = (EditText) this.findViewById(R.id.edit_main_value);
            mainField.setValue(mainValueEdit.getText().toString());
        }
        // Runs getFieldCount() - 1 times, reading the remaining fields in order, so
        // fieldViews.get(i) belongs to the field just read.
        for (int i = 0; i < tmpl.getFieldCount() - 1; ++i) {
            CardField field = tmpl.nextField();
            View fieldView = fieldViews.get(i);
            // A "05" field after the first position also takes the header EditText's text, and its
            // row is not read.
            if ("05".equals(field.getType())) {
                EditText cardNameEdit = (EditText) this.findViewById(R.id.edit_main_value);
                field.setValue(cardNameEdit.getText().toString());
                continue;
            }

            String value = null;
            EditText editText;

            // Types 07, 08 and 09 are required fields
            if ("01".equals(field.getType()) || "07".equals(field.getType())) {
                editText = (EditText) fieldView.findViewById(R.id.edit_char_value);
                value = editText.getText().toString();
                if (TextUtils.isEmpty(value) && "07".equals(field.getType())) {
                    // The message is the resolved label of the template's hint, not of this
                    // field's name.
                    errorMessage = fieldNameResolver.getLabel(CCardEditActivity.this, tmpl.getHint());
                    return false;
                }
            } else if ("02".equals(field.getType()) || "08".equals(field.getType())) {
                editText = (EditText) fieldView.findViewById(R.id.edit_num_value);
                value = editText.getText().toString();
                if (TextUtils.isEmpty(value) && "08".equals(field.getType())) {
                    errorMessage = fieldNameResolver.getLabel(CCardEditActivity.this, tmpl.getHint());
                    return false;
                }
            } else if ("06".equals(field.getType()) || "09".equals(field.getType())) {
                editText = (EditText) fieldView.findViewById(R.id.edit_mail_value);
                value = editText.getText().toString();
                if (TextUtils.isEmpty(value) && "09".equals(field.getType())) {
                    errorMessage = fieldNameResolver.getLabel(CCardEditActivity.this, tmpl.getHint());
                    return false;
                }
            } else if ("03".equals(field.getType())) {
                editText = (EditText) fieldView.findViewById(R.id.edit_date_value);
                value = editText.getText().toString();
            } else if ("04".equals(field.getType())) {
                editText = (EditText) fieldView.findViewById(R.id.edit_note_value);
                value = editText.getText().toString();
            }

            // Only non-empty text is stored. Its code then becomes "99", which moves the field off
            // the "98" placeholder path, so later loads show it as a value. Empty optional fields
            // keep their previous value and code.
            if (value != null && !"".equals(value)) {
                field.setValue(value);
                field.setCode("99");
            }
        }
        return true;
    }

    /**
     * Removes each entry equal to oldKey and appends the replacement's absolute path directly
     * followed by its lastModified millis; for example, "/d/a12-100" modified at 2000 gives
     * "/d/a12-1002000".
     */
    private void replaceHistoryEntry(List<String> history, String oldKey, File replacement) {
        for (int i = 0; i < history.size(); ++i) {
            String entry = history.get(i);
            if (TextUtils.equals(entry, oldKey)) {
                history.remove(entry);
                history.add(replacement.getAbsolutePath() + replacement.lastModified());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);
        // FLAG_SECURE: block screenshots of the card contents
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        findViewById(R.id.edit_cancel).setOnClickListener(this);
        findViewById(R.id.edit_ok).setOnClickListener(this);
        // The license checker exists before any save. initFieldResources must precede
        // initFromIntent because inflation reads the fields it sets.
        lockChecker = new LicenseChecker(this);
        initFieldResources();
        initFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a picker still showing is dismissed; a closed one needs nothing.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
    }
}
