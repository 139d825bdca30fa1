package com.belvivio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.util.List;

/**
 * 列表行的长按菜单
 */
public class ContextMenuHelper {
    private final Context context;
    private AlertDialog menuDialog;

    public interface ContextMenuListener {
        // 返回 true 才弹出菜单
        boolean onItemLongClick(View anchor, View item, int position);

        // 菜单第 index 项显示的文字
        String getItemText(View anchor, View item, int position, int index, String text);

        void onItemClick(View anchor, int position, int index);
    }

    public ContextMenuHelper(Context context) {
        this.context = context;
    }

    /**
     * This replaces any long-click listener already set on the list.
     */
    public void show(ListView listView, final List<String> items, final ContextMenuListener listener) {
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (!listener.onItemLongClick(parent, view, position)) {
                // Returning false lets the list handle the long press as usual.
                return false;
            }
            String[] texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                // The listener may change each entry's text for the pressed row.
                texts[i] = listener.getItemText(parent, view, position, i, items.get(i));
            }
            // Only the latest dialog is kept, so dismiss() closes only that one.
            menuDialog = new AlertDialog.Builder(context)
                    .setItems(texts, (dialog, which) -> listener.onItemClick(parent, position, which))
                    .show();
            return true;
        });
    }

    public void dismiss() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }
}
