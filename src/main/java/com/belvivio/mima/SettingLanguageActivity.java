/*
 * Language picker: lists four choices with values 0 to 3 and preselects the stored one. Saving
 * writes the chosen value through AppPrefs and restarts the app at CMainActivity so that the new
 * locale applies everywhere. onCreate binds the views before initList, which uses them.
 */
package com.belvivio.mima;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvivio.mima.adapter.SingleSelectAdapter;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.myutil.AppPrefs;
import com.belvivio.mima.myutil.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class SettingLanguageActivity extends BaseActivity {
    private ImageView backButton;
    private TextView saveButton;
    private RecyclerView languageRecyclerView;

    private ChoiceItem getCurrentLanguage() {
        // Any stored value other than 1, 2 or 3, including 0, is shown as auto.
        int value = AppPrefs.getLanguage(this);

        switch (value) {
            case 1:
                return new ChoiceItem(value, getString(R.string.chinese_simple));
            case 2:
                return new ChoiceItem(value, getString(R.string.chinese_traditional));
            case 3:
                return new ChoiceItem(value, getString(R.string.english));
            default:
                return new ChoiceItem(value, getString(R.string.auto));
        }
    }

    private void initList() {
        backButton.setOnClickListener(v -> onBackClicked(v));

        List<ChoiceItem> items = new ArrayList<>();
        items.add(new ChoiceItem(0, getString(R.string.auto)));
        items.add(new ChoiceItem(1, getString(R.string.chinese_simple)));
        items.add(new ChoiceItem(2, getString(R.string.chinese_traditional)));
        items.add(new ChoiceItem(3, getString(R.string.english)));
        ChoiceItem currentLanguage = getCurrentLanguage();
        // The adapter receives the current choice so it can mark it as selected.
        SingleSelectAdapter adapter = new SingleSelectAdapter(this, items, currentLanguage);
        languageRecyclerView.setAdapter(adapter);
        // The lambda captures this adapter, so saving reads the selection made in this list.
        saveButton.setOnClickListener(v -> onSaveClicked(adapter, v));

    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.setting_language_iv_back);
        saveButton = (TextView) findViewById(R.id.setting_language_tv_save);
        languageRecyclerView = (RecyclerView) findViewById(R.id.setting_language_rv_list);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onSaveClicked(SingleSelectAdapter adapter, View v) {
        ChoiceItem selectedItem = adapter.getSelectedItem();
        // With nothing selected, nothing is saved and the screen stays open.
        if (selectedItem != null) {
            AppPrefs.setLanguage(this, selectedItem.getValue());
            restartMain();
        }
    }

    private void restartMain() {
        // The real password is read before the task is cleared and passed on as "confirm_pwd", so
        // the new main screen receives it again.
        String realPwd = CMainActivity.confirmPwd;
        // Finishes this activity and all activities below it in the task, so they are rebuilt with
        // the new locale.
        finishAffinity();
        Intent intent = new Intent(this, CMainActivity.class);
        intent.putExtra("confirm_pwd", realPwd);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language_activity);
        bindViews();
        initList();
    }
}
