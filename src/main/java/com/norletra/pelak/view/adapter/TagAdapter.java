/*
 * Shows CategoryTag items as clickable chips in a RecyclerView, each with a name and a card
 * background. At construction it reads the stored language_id preference to decide whether rows
 * show the tag's Persian name or English name. When that preference is 0, the default locale
 * decides. Binding picks one of eleven background colors at random. A click hands the tag's
 * getName value to the TagClickListener whichever name is displayed.
 */
package com.norletra.pelak.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norletra.pelak.R;
import com.norletra.pelak.model.CategoryTag;
import com.norletra.pelak.repository.remote.PreferencesManager;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class TagAdapter extends RecyclerView.Adapter {

    private List<CategoryTag> tags;
    private Context context;
    private TagClickListener listener;

    // 1 shows the Persian tag name, anything else the English one
    private int languageMode = 0;

    public interface TagClickListener {
        void onTagClick(String category);
    }

    /**
     * The language is resolved once here, so a preference change after construction does not
     * affect this adapter.
     */
    public TagAdapter(Context context, List<CategoryTag> tags, TagClickListener listener) {
        this.context = context;
        this.tags = tags;
        this.listener = listener;

        detectLanguage();
    }

    private void detectLanguage() {
        // For 0 the default locale decides: "fa" gives 1, anything else 2. Values 1 and 2 are used
        // directly. Any other stored value leaves languageMode at 0, which bind treats like 2 and
        // shows the English name.
        switch (PreferencesManager.getInstance(context).getInt("language_id")) {
            case 0x00 :
                if (Locale.getDefault().getLanguage().equals("fa"))
                    languageMode = 1;
                else
                    languageMode = 2;
                break;
            case 0x01 :
                languageMode = 1;
                break;
            case 0x02 :
                languageMode = 2;
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type; inflateViewHolder ignores the viewType it receives.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public TagViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false);
        return new TagViewHolder(view);
    }

    public void bindItem(TagViewHolder holder, int position) {
        holder.bind(position, tags.get(position));
    }

    /**
     * Holds the name text and card background from item_tag; bind sets text, color and click
     * listener every time the row is bound.
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {

        private TextView tagName;
        private CardView tagBackground;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagName = itemView.findViewById(R.id.tag_name_textView);
            tagBackground = itemView.findViewById(R.id.tag_back_relativeLayout);
        }

        private void bind(int position, CategoryTag tag) {
            if (languageMode == 1)
                tagName.setText(tag.getName());
            else
                tagName.setText(tag.getEnglishName());
            // A new Random on each bind means the color is chosen again whenever the row is
            // rebound, so the same tag can appear in different colors over time.
            Random rand = new Random();
            // nextInt(11) yields 0 to 10 inclusive, so exactly one case below matches on every
            // bind.
            int n = rand.nextInt(11);
            switch (n) {
                case 0 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_purple_900));
                    break;
                case 1 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_deep_purple_A200));
                    break;
                case 2 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_purple_700));
                    break;
                case 3 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_deep_purple_700));
                    break;
                case 4 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_indigo_700));
                    break;
                case 5 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_blue_700));
                    break;
                case 6 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_blue_grey_700));
                    break;
                case 7 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_brown_700));
                    break;
                case 8 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_teal_800));
                    break;
                case 9 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_cyan_900));
                    break;
                case 10 :
                    tagBackground.setCardBackgroundColor(context.getResources().getColor(R.color.md_blue_grey_900));
                    break;
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets getName even when the English name is the one displayed.
                    listener.onTagClick(tag.getName());
                }
            });
        }
    }
}
