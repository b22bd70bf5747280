/*
 * Wraps a RecyclerView row view and caches its child-view lookups in a SparseArray stored as the
 * row view's tag, keyed by resource id, so repeated binds skip findViewById. The instance and
 * static findView methods read and write that same tag cache, and clearTag discards it. Row clicks
 * reach the ItemClickListener with the holder itself as the argument.
 */
package com.garnolia.healthcare.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface ItemClickListener {
        void onClick(ItemViewHolder item);
    }

    private ItemClickListener listener = null;

    /**
     * The row view gets this holder as its click listener only when a listener is given; with
     * null, no click handler is set on the row here.
     */
    public ItemViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        if (this.listener != null) {
            itemView.setOnClickListener(this);
        }
    }

    /**
     * Drops the lookup cache, so the next findView on this view starts a new SparseArray.
     */
    public static void clearTag(View view) {
        view.setTag(null);
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        if (itemView == null) {
            return null;
        }

        // The tag must be unset or a SparseArray of views; any other tag type makes this cast
        // throw ClassCastException.
        SparseArray<View> views = (SparseArray<View>) itemView.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            itemView.setTag(views);
        }

        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            // Ids that are not found are not cached, so each later call for such an id calls
            // findViewById again.
            if (view != null) {
                views.put(resId, view);
            }
        }
        return (T) view;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View v, int resId) {
        if (v == null) {
            return null;
        }
        SparseArray<View> views = (SparseArray<View>) v.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            v.setTag(views);
        }
        View view = views.get(resId);
        if (view == null) {
            view = v.findViewById(resId);
        }
        views.put(resId, view);
        return (T) view;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(this);
        }
    }
}
