/*
 * Shows a list of Comment objects as RecyclerView rows, each filled with the comment's username,
 * content and date. RecyclerView's onCreateViewHolder and onBindViewHolder hand off to
 * inflateViewHolder and bindItem. The layout for every row is picked from the layoutMode given to
 * the constructor. addComments appends to the same list the adapter reads and reports only the new
 * rows to the RecyclerView.
 */
package com.norletra.pelak.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletra.pelak.R;
import com.norletra.pelak.model.Comment;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    private List<Comment> comments;
    private Context context;
    /**
     * 0 selects item_place_comment; any other value selects item_place_comment_two for every row.
     */
    private int layoutMode = 0;

    public CommentAdapter(Context context, List<Comment> comments, int layoutMode) {
        this.context = context;
        this.comments = comments;
        this.layoutMode = layoutMode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        if (layoutMode == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_place_comment, parent, false);
            return new CommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_place_comment_two, parent, false);
            return new CommentViewHolder(view);
        }
    }

    public void bindItem(CommentViewHolder holder, int position) {
        holder.bind(position, comments.get(position));
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView userName;
        private TextView commentDate;
        private TextView commentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.user_name_textView);
            commentDate = itemView.findViewById(R.id.comment_date_textView);
            commentText = itemView.findViewById(R.id.comment_textView);
        }

        private void bind(int position, Comment comment) {
            userName.setText(comment.getUsername());
            commentText.setText(comment.getContent());
            commentDate.setText(comment.getDate());
        }
    }

    /**
     * The range passed on is the appended entries. For example, 5 existing plus 3 new gives 5..7.
     */
    public void addComments(List<Comment> comments) {
        // The list was stored by reference in the constructor, so this also grows the caller's
        // list. The start index is computed after addAll, when size already includes the new
        // entries.
        this.comments.addAll(comments);
        notifyItemRangeInserted(this.comments.size() - comments.size(), comments.size());
    }
}
