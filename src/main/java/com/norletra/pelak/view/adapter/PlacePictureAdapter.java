/*
 * Shows a list of BitmapHolder pictures as RecyclerView rows, each with the image and a remove
 * button. Creation and binding go through inflateViewHolder and bindItem, both using one layout.
 * Tapping a row's remove button calls removePicture with the position captured at bind time. That
 * call deletes the entry from the list shared with the caller and notifies the RecyclerView.
 */
package com.norletra.pelak.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletra.pelak.R;
import com.norletra.pelak.model.BitmapHolder;

import java.util.List;

public class PlacePictureAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BitmapHolder> pictures;

    public PlacePictureAdapter(Context context, List<BitmapHolder> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PictureViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public PictureViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pic_add_place, parent, false);
        return new PictureViewHolder(view);
    }

    public void bindItem(PictureViewHolder holder, int position) {
        holder.bind(position, pictures.get(position));
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView removeButton;

        public PictureViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.pic_imageView);
            removeButton = itemView.findViewById(R.id.remove_image_imageView);
        }

        private void bind(int position, BitmapHolder picture) {
            image.setImageBitmap(picture.getBitmap());
            // The listener is replaced on every bind, so it holds the position from the latest
            // bind of this holder.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePicture(position);
                }
            });
        }
    }

    public void removePicture(int position) {
        // Removes by index from the list passed to the constructor, so the caller's list shrinks
        // too.
        pictures.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift down by one, so they are marked changed; rebinding them
        // captures their new positions in the remove listeners.
        notifyItemRangeChanged(position, pictures.size());
    }
}
