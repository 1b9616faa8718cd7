/*
 * Displays featured places as rows with name, intro, an image loaded through Picasso, and share
 * and bookmark icons. On each bind the row asks PlaceDbHelper whether the place is bookmarked,
 * stores the answer in the Place's enabled flag, and picks the bookmark icon and background from
 * it. Clicks change no state here; they go to FeaturePostListener. The bookmark click passes the
 * flag as read at the last bind, so the listener learns which state the row showed.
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

import com.squareup.picasso.Picasso;
import com.norletra.pelak.R;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.local.PlaceDbHelper;

import java.util.List;

/**
 * Featured places with share and bookmark buttons. listIndex is handed back on place and bookmark
 * clicks.
 */
public class FeaturePostAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference and changed in place by updateBookmark; setPlaces swaps the whole list.
     */
    private List<Place> places;
    private Context context;
    private FeaturePostListener listener;
    private int listIndex;
    private PlaceDbHelper bookmarkRepository;

    public FeaturePostAdapter(Context context, List<Place> places, FeaturePostListener listener, int listIndex, PlaceDbHelper bookmarkRepository) {
        this.context = context;
        this.places = places;
        this.listener = listener;
        this.listIndex = listIndex;
        this.bookmarkRepository = bookmarkRepository;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * One view type per position, so holders are only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * bind reads the bookmark state from bookmarkRepository again and overwrites this flag. The
     * row therefore shows what the database holds when it is rebound, not isSaved.
     */
    public void updateBookmark(int position,boolean isSaved) {
        places.get(position).setEnabled(isSaved);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFeaturePostViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((FeaturePostViewHolder) holder, position);
    }

    public class FeaturePostViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView introView;
        private ImageView imageView;
        private ImageView shareButton;
        private ImageView bookmarkButton;

        public FeaturePostViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.place_name_textView);
            introView = itemView.findViewById(R.id.place_intro_textView);
            imageView = itemView.findViewById(R.id.place_imageView);
            shareButton = itemView.findViewById(R.id.share_place_imageView);
            bookmarkButton = itemView.findViewById(R.id.save_place_imageView);

        }

        /**
         * Place's enabled flag serves as the bookmark state and is refreshed from
         * bookmarkRepository on every bind.
         */
        private void bind(final Place place, final int position) {

            nameView.setText(place.getName());
            introView.setText(place.getIntro());
            Picasso.with(context).load(place.getImage()).into(imageView);
            place.setEnabled(bookmarkRepository.isBookmarked(place.getId()));

            if (!place.isEnabled()) {
                bookmarkButton.setImageResource(R.drawable.ic_not_bookmark_24dp);
                // The layout's own background, in place of a bookmarked bind's circle.
                bookmarkButton.setBackgroundColor(0xCCFFFFFF);
            } else {
                bookmarkButton.setImageResource(R.drawable.ic_is_bookmark_24dp);
                bookmarkButton.setBackgroundResource(R.drawable.save_bg_circle_selcted);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position and listIndex are captured at bind time. If rows move without a
                    // rebind, the listener receives the old position.
                    listener.onPlaceClick(place, position, listIndex);
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onShareClick(place);
                }
            });

            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The last argument is the flag from the most recent bind, which is the state
                    // the icon currently shows.
                    listener.onBookmarkClick(place, position, listIndex, place.isEnabled());
                }
            });

        }
    }

    public FeaturePostViewHolder createFeaturePostViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's context rather than the parent's, and does not attach, since
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_feature_post_item, parent, false);
        return new FeaturePostViewHolder(view);
    }

    public void bindItem(FeaturePostViewHolder holder, int position) {
        holder.bind(places.get(position), position);
    }

    /**
     * Replaces the list reference and rebinds every row, which also re-reads every bookmark state
     * from the repository.
     */
    public void setPlaces(List<Place> places) {
        this.places = places;
        notifyDataSetChanged();
    }

    /**
     * Callbacks for row clicks. adapterPosition and listIndex are the values captured at the last
     * bind of that row.
     */
    public interface FeaturePostListener {
        void onShareClick(Place place);

        void onPlaceClick(Place place, int adapterPosition, int listIndex);

        void onBookmarkClick(Place place, int adapterPosition, int listIndex, boolean isSaved);
    }

}
