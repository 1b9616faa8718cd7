/*
 * Shows categories as icon-and-title rows whose look depends on each Category's selected value. A
 * value of 1 gets the accent color, a selected circle background and a damped bounce on the icon;
 * anything else gets the grey style and a plain circle. The list is held by reference and replaced
 * through setCategories, which redraws every row. ButterKnife fills the ViewHolder fields when
 * each holder is built.
 */
package com.norletra.pelak.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norletra.pelak.R;
import com.norletra.pelak.animation.DampedOscillationInterpolator;
import com.norletra.pelak.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    private List<Category> categories = new ArrayList<>();
    int selectedPosition = -1;

    /**
     * Stores the caller's list itself rather than a copy, so later changes to it show after the
     * next notify. The empty list from the field initializer is replaced here.
     */
    public CategoryAdapter(List<Category> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * Returning the position makes every position its own view type, so a recycled holder is
     * reused only for the same position.
     */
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
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCategory((ViewHolder) holder, position);
    }

    /**
     * Both branches set text color, icon tint and background, so a holder keeps none of these from
     * an earlier bind. The bounce restarts on every bind of a selected row, so setCategories
     * replays it on each selected row.
     */
    public void bindCategory(ViewHolder holder, int position) {
        holder.title.setText(categories.get(position).getTitle());
        holder.img.setImageResource(categories.get(position).getImageResource());
        if (categories.get(position).getSelected() == 1) {
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.colorAccentDark));
            holder.img.setColorFilter(holder.img.getContext().getResources().getColor(R.color.colorAccentDark));
            holder.img.setBackground(ResourcesCompat.getDrawable(holder.img.getResources(), R.drawable.cat_bg_circle_selected, null));
            Animation bounceAnimation = AnimationUtils.loadAnimation(holder.title.getContext(), R.anim.bounce);
            bounceAnimation.setInterpolator(new DampedOscillationInterpolator(0.2, 20));
            holder.img.startAnimation(bounceAnimation);
        } else {
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.md_grey_900));
            holder.img.setColorFilter(holder.img.getContext().getResources().getColor(R.color.md_grey_900));
            holder.img.setBackground(ResourcesCompat.getDrawable(holder.img.getResources(), R.drawable.cat_bg_circle, null));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.title)
        TextView title;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    public ViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, since RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }
}
