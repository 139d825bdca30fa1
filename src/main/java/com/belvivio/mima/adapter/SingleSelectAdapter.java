package com.belvivio.mima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivio.mima.myutil.ChoiceItem;

import java.util.List;

/**
 * 单选列表（语言设置）
 */
public class SingleSelectAdapter extends RecyclerView.Adapter<SingleSelectAdapter.Holder> {
    private final Context context;
    private final List<ChoiceItem> items;
    /**
     * -1 means nothing is selected, and getSelectedItem then returns null.
     */
    private int selected = -1;

    public SingleSelectAdapter(Context context, List<ChoiceItem> items, ChoiceItem current) {
        this.context = context;
        this.items = items;
        // There is no break, so if several items share current's value, the last one is selected.
        for (int i = 0; i < items.size(); i++) {
            if (current != null && items.get(i).getValue() == current.getValue()) {
                selected = i;
            }
        }
    }

    public ChoiceItem getSelectedItem() {
        return selected < 0 ? null : items.get(selected);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The adapter sets its own layout manager, so callers need not.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder((CheckedTextView) LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.textView.setText(items.get(position).getText());
        holder.textView.setChecked(position == selected);
        holder.textView.setOnClickListener(v -> {
            // The position is read at click time because this holder may now show another row.
            // NO_POSITION (-1) clears the selection.
            selected = holder.getAdapterPosition();
            // Redraws all rows so the previously checked row is unchecked.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView textView;

        Holder(CheckedTextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
