/*
 * Displays one decrypted card read-only. The file path arrives in the "flag" extra, and loadCard
 * decrypts it with CMainActivity.confirmPwd on every onStart. The first field fills the header,
 * fields coded "98" are skipped, note fields go to the remark area, and the rest fill the list
 * shown through CardFieldAdapter. Fields whose resolved label contains the password label are
 * masked with ten bullets. The eye icon and the context menu both toggle that mask through
 * toggleFieldVisibility, and the menu also copies a value. The edit button hands the path to
 * CCardEditActivity in edit mode.
 */
package com.belvivio.mima.cardshow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivio.mima.CMainActivity;
import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.crypto.AccountCategories;
import com.belvivio.mima.model.CardField;
import com.belvivio.mima.template.FieldLabels;
import com.belvivio.mima.template.Template;
import com.belvivio.mima.crypto.CardDecryptor;
import com.belvivio.util.ContextMenuHelper;
import com.belvivio.util.TouchHelper;
import com.belvivio.util.ClipboardHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CCardShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Path of the encrypted card file, taken from the "flag" extra and also passed on to the
     * editor.
     */
    private String cardPath;
    private ImageView typeImage;
    private ImageView checkBackImage;
    private TextView typeNameView;
    private TextView typeValueView;
    private ListView fieldList;
    /**
     * Rows shown in the list, rebuilt by loadCard; list positions index straight into it.
     */
    private List<CardField> fields;
    /**
     * Holds the last note-labelled field found; if several match, the later one wins.
     */
    private CardField remarkField;
    private RelativeLayout remarkLayout;
    private TextView remarkText;
    /**
     * Map from field name to drawable id; every listed field's raw name needs an entry, since
     * getView unboxes the lookup.
     */
    private Map itemLogoIds;
    private FieldLabels fieldNameResolver;
    /**
     * Localized strings loaded once in initLabels; the password and notes labels are compared
     * case-insensitively with resolved field names.
     */
    private String copyLabel;
    private String hideLabel;
    private String notesLabel;
    private String passwordLabel;
    private String cancelLabel;
    private String displayLabel;
    private String addNotesLabel;
    private String copySuccessMessage;

    @Override
    public void onClick(View clickedView) {
        // With no break, the edit case falls through to finish(), so this screen closes once the
        // editor is launched.
        switch (clickedView.getId()) {
            case R.id.show_edit:
                Intent editIntent = new Intent(this, CCardEditActivity.class);
                editIntent.putExtra(CCardEditActivity.operateFlagExtra, 1);
                editIntent.putExtra(CCardEditActivity.filePathExtra, cardPath);
                startActivity(editIntent);
            case R.id.show_cancel:
                finish();
                break;
        }
    }

    /**
     * Attaches a two-item menu (copy, display) to the list. The callbacks read fields only when
     * invoked, so the menu can be set up in onCreate before loadCard fills the list.
     */
    private void showFieldMenu(final Context context) {
        List<String> menuItems = new ArrayList<String>();
        menuItems.add(copyLabel);
        menuItems.add(displayLabel);
        final ContextMenuHelper menu = new ContextMenuHelper(context);
        menu.show(fieldList, menuItems, new ContextMenuHelper.ContextMenuListener() {
            @Override
            public boolean onItemLongClick(View anchor, View item, final int position) {
                return true;
            }

            @Override
            public String getItemText(View anchor, View item, int position, int index, String text) {
                // The second item's text depends on the row: a password field reads display while
                // its row shows the mask and hide while the value is visible, and any other field
                // reads cancel.
                if (index == 1) {
                    String label = fieldNameResolver.getLabel(context, fields.get(position).getName()).toLowerCase();
                    if (label.contains(passwordLabel.toLowerCase())) {
                        // The adapter position becomes a child index among the visible rows:
                        // position 7 with first visible position 5 reads child 2.
                        RelativeLayout row = (RelativeLayout)fieldList.getChildAt(position - fieldList.getFirstVisiblePosition());
                        TextView cardMenuTextView = (TextView)row.findViewById(R.id.value);
                        if (cardMenuTextView.getText().toString().trim().equals("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022")) {
                            return displayLabel;
                        }
                        return hideLabel;
                    }
                    return cancelLabel;
                }
                return text;
            }

            @Override
            public void onItemClick(View anchor, final int position, int index) {
                // Item 0 copies the trimmed value and shows a toast; item 1 toggles the mask only
                // for password fields; every item other than 0 closes the menu.
                if (index != 0) {
                    if (index == 1) {
                        String name = fieldNameResolver.getLabel(context, fields.get(position).getName()).toLowerCase();
                        if (name.contains(passwordLabel.toLowerCase())) {
                            String content = fields.get(position).getValue().trim();
                            toggleFieldVisibility(content, position);
                        }
                    }
                    menu.dismiss();
                } else {
                    String content = fields.get(position).getValue().trim();
                    ClipboardHelper.copy(context, content);
                    showToast(copySuccessMessage);
                }
            }
        });
    }

    /**
     * Runs in onCreate, before loadCard in onStart, which compares resolved names against these
     * labels.
     */
    private void initLabels() {
        fieldNameResolver = FieldLabels.getInstance();
        copyLabel = getString(R.string.copy);
        hideLabel = getString(R.string.hide);
        notesLabel = getString(R.string.notes);
        passwordLabel = getString(R.string.password);
        cancelLabel = getString(R.string.cancel);
        displayLabel = getString(R.string.display);
        addNotesLabel = getString(R.string.add_notes);
        copySuccessMessage = getString(R.string.copy_success);
    }

    /**
     * When decryption yields null, it shows the decryptor's error message and returns false; the
     * header, list and remark area are filled only on success.
     */
    private boolean loadCard() {
        itemLogoIds = AccountCategories.fieldIconMap;
        File cardFile = new File(cardPath);
        CardDecryptor decryptor = new CardDecryptor(CMainActivity.confirmPwd);
        Template template = decryptor.decryptCard(cardFile);
        if (template == null) {
            Toast.makeText(CCardShowActivity.this, decryptor.getErrorMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The first field read becomes the header: its resolved name and its raw value.
        CardField typeField = template.nextField();
        // Same indexing as the editor: the type code after its first character selects the
        // background and the category image.
        int index = Integer.parseInt(template.getTypeCode().substring(1));
        int bg = AccountCategories.colorBackgrounds[index];
        int img = AccountCategories.categoryImages[index];
        typeImage.setImageResource(img);
        checkBackImage.setImageResource(bg);
        typeNameView.setText(fieldNameResolver.getLabel(this, typeField.getName()));
        typeValueView.setText(typeField.getValue());
        fields = new ArrayList<CardField>();
        while (true) {
            CardField f = template.nextField();
            if (f == null) break;
            // Skip unfilled template placeholders
            if ("98".equals(f.getCode())) continue;
            String fieldName = f.getName();
            String resolvedName = fieldNameResolver.getLabel(CCardShowActivity.this, fieldName).toLowerCase();
            // Note fields are shown in the remark area instead of the list
            if (resolvedName.equals(notesLabel.toLowerCase())
                    || resolvedName.equals(addNotesLabel.toLowerCase())) {
                remarkField = f;
            } else {
                fields.add(f);
            }
        }
        // The adapter reads fields directly, so the list is complete before the adapter is
        // attached.
        CardFieldAdapter adapter = new CardFieldAdapter(CCardShowActivity.this);
        fieldList.setAdapter(adapter);
        // The remark area is only ever made visible here; when no note field exists it stays as
        // the layout defines it.
        if (remarkField != null) {
            remarkLayout.setVisibility(View.VISIBLE);
            String remarkValue = remarkField.getValue();
            remarkText.setText(remarkValue);
        }
        return true;
    }

    /**
     * Decides by comparing the row's current text with the ten-bullet mask. A masked row shows the
     * value and the show icon; otherwise the mask and the hide icon return. The row is found among
     * the visible children with the same position conversion the menu uses.
     */
    private void toggleFieldVisibility(String password, int position) {
        RelativeLayout fieldView = (RelativeLayout)fieldList.getChildAt(position - fieldList.getFirstVisiblePosition());
        TextView displayView = (TextView)fieldView.findViewById(R.id.value);
        ImageView eyeIcon = (ImageView)fieldView.findViewById(R.id.tv_showpass);
        if (displayView.getText().toString().trim().equals("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022")) {
            eyeIcon.setImageResource(R.mipmap.show);
            displayView.setText(password);
        } else {
            eyeIcon.setImageResource(R.mipmap.hide);
            displayView.setText("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022");
        }
    }

    /**
     * Binds fields to list rows; getItem and getItemId both return the position itself rather than
     * a field.
     */
    class CardFieldAdapter extends BaseAdapter {
        private final Context context;

        public CardFieldAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return fields.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void toggleFieldAt(String value, int position, View button) {
            toggleFieldVisibility(value, position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position past the end of the list returns null instead of a view.
            if (position >= fields.size()) {
                return null;
            }
            // Rows are recycled, so the code below resets text, icon and eye visibility for the
            // field now bound.
            if (convertView == null) {
                convertView = LayoutInflater.from(CCardShowActivity.this).inflate(R.layout.cardshow_list_element, null);
            }
            TextView nameLabel = (TextView)convertView.findViewById(R.id.name);
            ImageView iconView = (ImageView)convertView.findViewById(R.id.chakan_item_logo);
            TextView valueLabel = (TextView)convertView.findViewById(R.id.value);
            final ImageView eyeToggle = (ImageView)convertView.findViewById(R.id.tv_showpass);
            CardField field = fields.get(position);
            String fieldName = field.getName();
            nameLabel.setText(fieldNameResolver.getLabel(context, fieldName));
            // Unboxing needs an entry for this name in itemLogoIds.
            int logoId = (Integer)itemLogoIds.get(fieldName);
            iconView.setImageResource(logoId);
            valueLabel.setText(fields.get(position).getValue());
            final String fieldValue = fields.get(position).getValue();
            String resolvedName = fieldNameResolver.getLabel(context, fieldName).toLowerCase();
            // Password fields start masked and get a show/hide toggle
            if (resolvedName.contains(passwordLabel.toLowerCase())) {
                eyeToggle.setVisibility(View.VISIBLE);
                // The mask is applied on every bind, so a revealed password is masked again
                // whenever its row is rebound, for example after scrolling.
                valueLabel.setText("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022");
                eyeToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // The listener captures this bind's value and position, so a recycled
                        // row's button acts on the field it currently shows.
                        toggleFieldAt(fieldValue, position, clickedView);
                    }
                });
            } else {
                // Hidden for other fields so a recycled row does not keep the toggle of a password
                // row it showed before.
                eyeToggle.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public void showToast(String message) {
        Toast.makeText(CCardShowActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new tracker is obtained for each event and handed to TouchHelper with the event;
        // normal dispatch then continues.
        VelocityTracker velocityTracker = VelocityTracker.obtain();
        TouchHelper.getInstance().handleTouch(ev, velocityTracker, this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_show);
        // FLAG_SECURE: block screenshots of the card contents
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent();
        // The path extra is named "flag"; the editor is later given the same path under
        // filePathExtra.
        cardPath = intent.getStringExtra("flag");
        initLabels();
        typeImage = (ImageView)findViewById(R.id.type_img);
        checkBackImage = (ImageView)findViewById(R.id.check_back_img);
        remarkLayout = (RelativeLayout)findViewById(R.id.remar_layout);
        remarkText = (TextView)findViewById(R.id.remark_text);
        typeNameView = (TextView)findViewById(R.id.type_name);
        typeValueView = (TextView)findViewById(R.id.type_value);
        fieldList = (ListView)findViewById(R.id.type_list);
        findViewById(R.id.show_cancel).setOnClickListener(this);
        findViewById(R.id.show_edit).setOnClickListener(this);
        // The menu is attached before any data exists; its callbacks work on fields once loadCard
        // has run.
        showFieldMenu(CCardShowActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Decrypts and binds on every start, so the card is read again from disk each time the
        // activity becomes visible.
        loadCard();
    }
}
