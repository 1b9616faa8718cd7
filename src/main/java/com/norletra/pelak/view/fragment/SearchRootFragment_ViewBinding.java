/*
 * Assigns the five ButterKnife-annotated view fields of SearchRootFragment from an inflated view,
 * and sets them back to null on unbind. The fragment's other views are looked up with findViewById
 * in onCreateView and are not touched here.
 */
package com.norletra.pelak.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norletra.pelak.R;

public class SearchRootFragment_ViewBinding implements Unbinder {
    private SearchRootFragment target;

    public SearchRootFragment_ViewBinding(SearchRootFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing from the view or holds
        // another view type.
        target.clear = Utils.findRequiredViewAsType(source, R.id.clear, "field 'clear'", ImageView.class);
        target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", ImageView.class);
        target.textViewPelakPlace = Utils.findRequiredViewAsType(source, R.id.place_pelak_search_textView, "field 'textViewPelakPlace'", TextView.class);
        target.textViewTag = Utils.findRequiredViewAsType(source, R.id.tags_search_textView, "field 'textViewTag'", TextView.class);
        target.search_recycler = Utils.findRequiredViewAsType(source, R.id.search_recycler, "field 'search_recycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SearchRootFragment target = this.target;
        // A second unbind throws, because the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clear = null;
        target.search = null;
        target.textViewPelakPlace = null;
        target.textViewTag = null;
        target.search_recycler = null;
    }

}
