// Stand-in for the COUI UI library's COUIRecommendedPreference (com.coui.appcompat.preference): a
// card listing "recommended" entries: setItems sets the entry list, and an Item is one entry (a
// title and a click callback). The row is R.layout.coui_preference_recommended, whose root is a
// RecyclerView; on bind it shows one R.layout.coui_preference_recommended_item row per entry and a
// click on a row calls that entry's listener.
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.talvadex.R;

import java.util.ArrayList;
import java.util.List;

public class COUIRecommendedPreference extends Preference {

    private final List<Item> mItems = new ArrayList<>();

    public COUIRecommendedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.coui_preference_recommended);
        // The entries are clickable, not the card as a whole.
        setSelectable(false);
    }

    /** Replaces the entries (null clears them) and rebinds the row. */
    public void setItems(List<Item> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (!(holder.itemView instanceof RecyclerView)) {
            return;
        }
        RecyclerView list = (RecyclerView) holder.itemView;
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        }
        list.setNestedScrollingEnabled(false);
        ItemAdapter adapter;
        if (list.getAdapter() instanceof ItemAdapter) {
            adapter = (ItemAdapter) list.getAdapter();
        } else {
            adapter = new ItemAdapter();
            list.setAdapter(adapter);
        }
        adapter.setItems(mItems);
    }

    /** One recommended entry: its title, and what a click on it does. */
    public static class Item {
        private final String mTitle;
        private final View.OnClickListener mListener;

        public Item(String title, View.OnClickListener listener) {
            mTitle = title;
            mListener = listener;
        }

        public String getTitle() {
            return mTitle;
        }

        public View.OnClickListener getListener() {
            return mListener;
        }
    }

    private static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }
    }

    private static final class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final List<Item> mShown = new ArrayList<>();

        @SuppressWarnings("NotifyDataSetChanged")
        void setItems(List<Item> items) {
            mShown.clear();
            mShown.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coui_preference_recommended_item, parent, false);
            return new ItemViewHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final Item item = mShown.get(position);
            holder.title.setText(item.getTitle());
            holder.itemView.setOnClickListener(v -> {
                View.OnClickListener listener = item.getListener();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mShown.size();
        }
    }
}
