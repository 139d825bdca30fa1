package com.belvivio.mima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivio.mima.R;
import com.belvivio.mima.template.FieldLabels;

import java.util.List;
import java.util.Map;

/**
 * 主界面的分类列表：图标、分类名、记录数
 */
public class ItemAdapter extends BaseAdapter {
    /**
     * Ids are list positions, so they are not stable when the list changes.
     */
    private final Context context;
    private final List<Map<String, Object>> items;

    public ItemAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, and every view is reset below, so nothing stale carries over from an
        // earlier row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_list_item, parent, false);
        }
        // "img_resource" must hold an Integer, and a missing one fails on unboxing. A null
        // "content_size" shows as "null".
        Map<String, Object> item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.category_item_img)).setImageResource((Integer) item.get("img_resource"));
        ((TextView) convertView.findViewById(R.id.category_item_name)).setText(
                FieldLabels.getInstance().getLabel(context, (String) item.get("text")));
        ((TextView) convertView.findViewById(R.id.category_item_count)).setText(String.valueOf(item.get("content_size")));
        return convertView;
    }
}
