/*
 * Shows a user profile as a RecyclerView list: row 0 is a header with the user's name, follower
 * count, avatar and two place counts, and each later row is one Place. Every adapter position
 * after the header maps to places index position minus 1, and addPlaces, clear and removePlace
 * keep that offset when notifying the RecyclerView. Clicks on a place row and on the header's edit
 * button go to the ProfileListener given to the constructor. Place callbacks receive the list
 * index rather than the adapter position.
 */
package com.norletra.pelak.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.norletra.pelak.R;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Place> places;
    private User profile;
    /**
     * Both counts are shown as given; nothing in this class updates them when places are added or
     * removed.
     */
    private int conPlaceCount;
    private int notConPlaceCount;

    private ProfileListener listener;

    private final static int PLACE_HEADER = 0;
    /**
     * getItemViewType returns only these two values, and onCreateViewHolder matches only them.
     */
    private final static int PLACE_ITEM = 2;


    public ProfileAdapter(Context context, User profile, List<Place> places, int conPlaceCount,
                          int notConPlaceCount, ProfileListener listener) {
        this.context = context;
        this.profile = profile;
        this.places = places;
        this.conPlaceCount = conPlaceCount;
        this.notConPlaceCount = notConPlaceCount;

        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty places list gives a count of 1, the header
        // alone.
        return places.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? PLACE_HEADER : PLACE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's type decides the branch; for place rows the adapter position is shifted
        // down by one, e.g. position 3 binds places.get(2).
        if (holder instanceof ProfileHeaderViewHolder)
            ((ProfileHeaderViewHolder)holder).bindProfile(profile);
        else
            ((PlaceViewHolder)holder).bindPlace(places.get(position - 1), position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case PLACE_HEADER:
                return new ProfileHeaderViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.layout_feature_profile_header, parent, false));
            case PLACE_ITEM:
                return new PlaceViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_place_profile, parent, false));
        }

        // Reached only for a view type other than these two, which getItemViewType never returns.
        return null;
    }

    /**
     * The range passed on is the appended rows, after the header. For example, 2 existing plus 3
     * new gives rows 3..5.
     */
    public void addPlaces(List<Place> places) {
        // A null list is replaced with an empty one so the append and the size arithmetic below
        // work.
        if (this.places == null)
            this.places = new ArrayList<>();
        this.places.addAll(places);
        notifyItemRangeInserted(this.places.size() - places.size() + 1, places.size());
    }

    public void clear() {
        if (places != null) {
            int removedCount = places.size();
            places.clear();
            // The removed range starts at row 1 because the header at row 0 stays. removedCount is
            // read before clear, since the size is 0 afterwards.
            notifyItemRangeRemoved(1, removedCount);
        }
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView address;
        private TextView statusText;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.title);
            address = itemView.findViewById(R.id.address);
            statusText = itemView.findViewById(R.id.place_status_textView);
        }

        private void bindPlace(Place place, int position) {
            title.setText(place.getName());
            address.setText(place.getAddress());
            // Picasso fetches the image in the background and sets it on the ImageView when it is
            // ready.
            Picasso.with(context).load(place.getImage()).into(image);

            // A publicity of "0" marks the place as unconfirmed in red; every other value is shown
            // as confirmed in green.
            if (place.getPublicity().equals("0")) {
                statusText.setTextColor(context.getResources().getColor(R.color.md_red_400));
                statusText.setText(context.getResources().getString(R.string.waiting_for_confirm));
            } else {
                statusText.setTextColor(context.getResources().getColor(R.color.md_green_400));
                statusText.setText(context.getResources().getString(R.string.confirmed_place));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position here is the index into places, not the adapter position;
                    // removePlace takes the same kind of index.
                    listener.onPlaceClick(place, position);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onPlaceLongClick(position, place);
                    // Returning true consumes the long press, so no click follows when the finger
                    // lifts.
                    return true;
                }
            });
        }
    }

    public class ProfileHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView userName;
        private TextView conPlaceCountText;
        private TextView followersText;
        private TextView notConPlaceCountText;
        private CircleImageView userImage;
        private TextView editProfileButton;

        public ProfileHeaderViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.user_name_textView);
            conPlaceCountText = itemView.findViewById(R.id.user_ConPlace_count_textView);
            followersText = itemView.findViewById(R.id.user_followers_textView);
            notConPlaceCountText = itemView.findViewById(R.id.user_notConPlace_count_textView);
            userImage = itemView.findViewById(R.id.user_imageView);
            editProfileButton = itemView.findViewById(R.id.edit_profile_textView);
        }

        private void bindProfile(User profile) {
            userName.setText(profile.getUsername());
            followersText.setText(profile.getFollowerCount() + "");
            notConPlaceCountText.setText(profile.getFollowingCount() + "");
            notConPlaceCountText.setText(notConPlaceCount + "");
            conPlaceCountText.setText(conPlaceCount + "");
            // The avatar is loaded only when present; otherwise the image view keeps what the
            // layout or an earlier bind set.
            if (profile.getAvatar() != null)
                Picasso.with(context).load(profile.getAvatar()).into(userImage);

            bindEditButton();
        }

        private void bindEditButton() {
            editProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditClick();
                }
            });
        }
    }

    public void removePlace(int position) {
        if (places != null) {
            places.remove(position);
            // The list index is turned into the adapter position by adding 1 for the header; e.g.
            // index 0 is row 1.
            notifyItemRemoved(position + 1);
            notifyItemRangeChanged(position + 1, places.size());
        }
    }

    /**
     * Callbacks from the profile list; both place callbacks receive the index into places, not the
     * adapter position.
     */
    public interface ProfileListener {

        void onPlaceClick(Place place, int position);

        void onPlaceLongClick(int itemPosition, Place place);

        void onEditClick();
    }
}
