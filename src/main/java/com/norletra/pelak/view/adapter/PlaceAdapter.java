/*
 * Lists places in one of three row styles, fixed for the adapter's lifetime by the viewType
 * constructor argument. Style 0 is a search row with image and distance, 1 a map row with distance
 * and no image, and 2 a bookmark row with image and intro text. Every style hides the phone icon
 * for numbers shorter than two characters and forwards row, phone and route clicks to
 * PlaceClickListener with values captured at bind. The place list is shared by reference with the
 * caller and changed through setPlaces, addPlaces, setPlaceNote, clear and removePlace, each
 * followed by the matching RecyclerView notification.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.norletra.pelak.R;
import com.norletra.pelak.model.Place;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Chosen row style, 0, 1 or 2. onCreateViewHolder reads it in place of that method's own
     * parameter.
     */
    private int viewType;
    private List<Place> places = new ArrayList<>();
    private PlaceClickListener listener;
    /**
     * formatDistance checks it for null and returns null without it; image rows also pass it to
     * Picasso.
     */
    private Context context;

    public PlaceAdapter(List<Place> places, int viewType, Context context, PlaceClickListener listener) {
        this.places = places;
        this.viewType = viewType;
        this.context = context;
        this.listener = listener;
    }

    // Values of 1000 and more are divided by 1000; the decimal point is shown as '/'
    private String formatDistance(String value) {
        // The tag must hold a number: a null tag throws NullPointerException and non-numeric text
        // throws NumberFormatException. Take a locale that uses '.' as decimal separator. "1534"
        // gives 1.534, formatted as "1.53", shown as "1/53" followed by the
        // distance_to_me_cat_text string. "850.6" takes the else branch and rounds to "851",
        // followed by the distance_to_me_metter_cat_text string.
        float meters = Float.parseFloat(value);
        // Digits follow the app's language, as its resources hold it.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(context != null ? context.getResources().getConfiguration().locale : Locale.getDefault());

        if (meters >= 1000) {
            String distance = new DecimalFormat("###########.##", symbols).format(meters / 1000).replace(".", "/");
            if (context != null) {
                return distance + " " + context.getResources().getString(R.string.distance_to_me_cat_text);
            } else return null;
        } else {
            String distance = new DecimalFormat("###########", symbols).format(meters).replace(".", "/");
            if (context != null) {
                return distance + " " + context.getResources().getString(R.string.distance_to_me_metter_cat_text);
            } else return null;
        }
    }

    /**
     * Swaps in the caller's list, which addPlaces, clear and removePlace then modify directly.
     */
    public void setPlaces(List<Place> places) {
        this.places = places;
        notifyDataSetChanged();
    }

    /**
     * Search and map rows show the tag through formatDistance, so for those styles the note must
     * be a number string.
     */
    public void setPlaceNote(int position,String note) {
        places.get(position).setTag(note);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }


    /**
     * Returning the position gives each position its own view type. onCreateViewHolder ignores it
     * and builds rows from the adapter's viewType.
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
     * Appends into the held list object itself, so the list passed to the constructor or setPlaces
     * grows as well; then every row is rebound.
     */
    public void addPlaces(List<Place> list) {
        places.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType parameter here is only the position, so it goes unused. Values of the field
        // other than 0, 1 and 2 return null.
        switch (this.viewType) {
            case 0:
                return new ViewHolderSearchPlace(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_search_bookmark, parent, false));
            case 1:
                return new ViewHolderMapPlace(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_map, parent, false));
            case 2:
                // Search and bookmark rows share one layout; they differ only in what bind puts in
                // the address field.
                return new ViewHolderBookmarkPlace(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_search_bookmark, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderSearchPlace)
            ((ViewHolderSearchPlace) holder).bind(places.get(position), position);
        else if (holder instanceof ViewHolderMapPlace)
            ((ViewHolderMapPlace) holder).bind(places.get(position), position);
        else if (holder instanceof ViewHolderBookmarkPlace)
            ((ViewHolderBookmarkPlace) holder).bind(places.get(position), position);

    }

    /**
     * Empties the held list itself by removing the first element size times, then sends one range
     * removal. An empty list sends no notification.
     */
    public void clear() {
        int size = places.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                places.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    public interface PlaceClickListener {
        void onPlaceClick(Place place, int position);

        void onPhoneClick(String title, String number);

        void onRouteClick(String lat, String lng);
    }

    public class ViewHolderSearchPlace extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.address)
        TextView address;
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.phone)
        ImageView phone;
        @BindView(R.id.route)
        ImageView route;

        public ViewHolderSearchPlace(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * The phone icon is hidden when the number is shorter than two characters, and shown
         * otherwise. The tag is shown as a distance.
         */
        private void bind(Place place, int position) {

            title.setText(place.getName());
            address.setText(formatDistance(place.getTag()));
            Picasso.with(context).load(place.getImage()).into(img);

            // A null phone throws here. With the icon GONE, the listener set below cannot be
            // clicked.
            if (place.getPhone().length() < 2) {
                phone.setVisibility(View.GONE);
            } else {
                phone.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlaceClick(place, position);
                }
            });
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhoneClick(place.getName(), place.getPhone());
                }
            });
            route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRouteClick(place.getLatitude(), place.getLongitude());
                }
            });
        }

    }

    public class ViewHolderBookmarkPlace extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.address)
        TextView address;
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.phone)
        ImageView phone;
        @BindView(R.id.route)
        ImageView route;

        public ViewHolderBookmarkPlace(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Same as the search row, except the address field shows the intro instead of a distance,
         * so the tag need not be numeric here.
         */
        private void bind(Place place, int position) {

            title.setText(place.getName());
            address.setText(place.getIntro());
            Picasso.with(context).load(place.getImage()).into(img);

            if (place.getPhone().length() < 2) {
                phone.setVisibility(View.GONE);
            } else {
                phone.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlaceClick(place, position);
                }
            });
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhoneClick(place.getName(), place.getPhone());
                }
            });
            route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRouteClick(place.getLatitude(), place.getLongitude());
                }
            });
        }

    }

    public class ViewHolderMapPlace extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.address)
        TextView address;
        @BindView(R.id.phone)
        ImageView phone;
        @BindView(R.id.route)
        ImageView route;

        public ViewHolderMapPlace(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Map rows have no image. The address field shows the tag as a distance, so it must parse
         * as a number.
         */
        private void bind(Place place, int position) {

            title.setText(place.getName());
            address.setText(formatDistance(place.getTag()));

            if (place.getPhone().length() < 2) {
                phone.setVisibility(View.GONE);
            } else {
                phone.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlaceClick(place, position);
                }
            });
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhoneClick(place.getName(), place.getPhone());
                }
            });
            route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRouteClick(place.getLatitude(), place.getLongitude());
                }
            });
        }

    }

    /**
     * Rows after the removed one are rebound, so their listeners capture the shifted positions.
     * For example, removing position 1 of four places makes the former position 2 rebind and
     * report 1.
     */
    public void removePlace(int position){
        places.remove(position);
        notifyItemRemoved(position);

        notifyItemRangeChanged(position,places.size());
    }

}
