/*
 * Shows a list of OutlineItem cards in a RecyclerView. onCreateViewHolder inflates the
 * outline_item layout into an ItemViewHolder that carries the click listener, and onBindViewHolder
 * fills it through bindItem. Each card shows a name and an update time, then either a no-data
 * placeholder or the item's own body, which the item draws into the card's body container. The
 * list is kept by reference, and a null list counts as empty.
 */
package com.garnolia.healthcare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.data.outline.OutlineItem;

import java.util.ArrayList;

public class OutlineAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private ArrayList<OutlineItem> items = null;
	private ItemViewHolder.ItemClickListener listener = null;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because inflateViewHolder is the only place holders are created here.
		ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		bindItem(itemViewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public OutlineAdapter(Context context, ArrayList<OutlineItem> items, ItemViewHolder.ItemClickListener listener) {
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		if (items == null)
			return 0;
		return items.size();
	}

	/**
	 * Returns null for a null list or a position at or past the end, for example position 3 with 3
	 * items; a negative position still reaches items.get and throws IndexOutOfBoundsException.
	 */
	public OutlineItem getItem(int position) {
		if (items == null)
			return null;
		if (items.size() <= position)
			return null;
		return items.get(position);
	}

	public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.outline_item, parent, false);
		return new ItemViewHolder(v, listener);
	}

	public void bindItem(ItemViewHolder holder, int position) {
		OutlineItem outlineItem = items.get(position);
		TextView tv_name = holder.findView(R.id.item_name);
		TextView tv_update = holder.findView(R.id.item_update_time);
		FrameLayout contentContainer = holder.findView(R.id.item_body);

		tv_name.setText(outlineItem.getName());
		tv_update.setText(outlineItem.getUpdateTimeString());
		// Null data picks the layout: the placeholder shows and the body container is removed from
		// layout with GONE; otherwise the reverse, and setBodyView fills the container. Both
		// branches set both views because a recycled holder keeps the previous item's visibility.
		if (outlineItem.getData() == null) {
			holder.findView(R.id.no_data).setVisibility(View.VISIBLE);
			contentContainer.setVisibility(View.GONE);
		} else {
			holder.findView(R.id.no_data).setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
			outlineItem.setBodyView(contentContainer);
		}
	}

	@Override
	public void onClick(View v) {
	}
}
