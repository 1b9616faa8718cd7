/*
 * Shows a list of named categories, each with a remove icon, over the list the caller passed in,
 * which it modifies directly. addCategory appends a category and redraws the list. Each remove
 * icon calls removeAt with the position captured when its row was bound.
 */
package com.norletra.pelak.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norletra.pelak.R;
import com.norletra.pelak.model.IdentifiedName;

import java.util.List;

public class SelectedCategoryAdapter extends RecyclerView.Adapter {
    private List<IdentifiedName> categories;
    private Context context;

    public SelectedCategoryAdapter(Context context, List<IdentifiedName> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSelectedCategoryViewHolder(parent, viewType);
    }

    /**
     * Adds to the shared list and announces the insert at the new last index. It then rebinds
     * every row, so all captured positions are current.
     */
    public void addCategory(IdentifiedName category) {
        categories.add(category);
        notifyItemInserted(categories.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SelectedCategoryViewHolder) holder, position);
    }

    public void bindItem(SelectedCategoryViewHolder holder, int position) {
        holder.bind(position, categories.get(position));
    }

    public class SelectedCategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView removeButton;
        private TextView titleView;

        public SelectedCategoryViewHolder(View itemView) {
            super(itemView);

            removeButton = itemView.findViewById(R.id.remove_cat_imageView);
            titleView = itemView.findViewById(R.id.cat_title_textView);
        }

        /**
         * position is captured in the remove listener and stays there until this row is rebound.
         */
        private void bind(final int position, IdentifiedName category) {

            titleView.setText(category.getName());

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAt(position);
                }
            });

        }
    }

    /**
     * Rebinding from position onward keeps each remove button's captured index in step with the
     * list. For example, removing 0 from [A, B, C] leaves [B, C]; B's button is rebound and now
     * removes index 0 instead of 1.
     */
    public void removeAt(int position) {
        categories.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, categories.size());
    }

    public SelectedCategoryViewHolder createSelectedCategoryViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the adapter's context and not attached, since RecyclerView attaches rows
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_categories_add_place, parent, false);
        return new SelectedCategoryViewHolder(view);
    }
}
