/*
 * Feeds a ListView with track rows built from ListItem entries, optionally followed by one extra
 * "more" row. SetListItems swaps in the list and the has-more flag, then triggers a redraw.
 * getCount adds the extra row, and getView shows either the item group or the more group of the
 * same inflated layout by comparing position with the list size. Tapping the more row shows its
 * loading image and reports CLICK_WHAT_MORE to the callback. ShowMoreLoadingImage later toggles
 * that image through the view kept from the last bound more row.
 */
package com.wj.huawu2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LVTrackListAdapter extends BaseAdapter {
	/**
	 * Receives row clicks: what is a CLICK_WHAT_ constant and index is the row, which is always 0
	 * for the more row.
	 */
	public interface ClickAtCallback {
	    public void OnClick(int what, int index);
	}
	
	class ListItem {
		String nameText = null;
		String dkrText = null;
		String houseText = null;
		String statusText = null;
		
		String id = null;
		String levels = null;
	}
	
	private class itemViewHolder {
		RelativeLayout 	itemGroup;
		RelativeLayout 	moreGroup;
		ImageView 		moreImage;
		
		TextView nameView = null;
		TextView dkrView = null;
		TextView houseView = null;
		TextView statusView = null;
		
	}
	
	public static final int CLICK_WHAT_MORE = 1;
	
	private ClickAtCallback mClickAtCallback = null;
	
	private LayoutInflater mInflater;
	private ArrayList<ListItem> mItems = null;
	
	private itemViewHolder holder;
	private boolean mIsHasMore = false;
	/**
	 * Image of the most recently bound more row, set in getView; while it is null,
	 * ShowMoreLoadingImage does nothing.
	 */
	private ImageView mMoreImageView = null;
	
	public LVTrackListAdapter(Context context, ClickAtCallback callback) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickAtCallback = callback;
	}
	public boolean GetHasMore() { return mIsHasMore; }
	public void SetListItems(ArrayList<LVTrackListAdapter.ListItem> items, boolean hasMore) {
		mItems = items;
		mIsHasMore = hasMore;
		
		// Cleared because the old more row may no longer be on screen; getView sets it again when
		// the new more row is bound.
		mMoreImageView = null;
		
		notifyDataSetChanged();
	}
	public void ShowMoreLoadingImage(boolean isShow) {
		if (mMoreImageView != null) {
			System.out.println("change more image: " + isShow);
			if (isShow) {
				mMoreImageView.setVisibility(android.view.View.VISIBLE);
			}else {
				mMoreImageView.setVisibility(android.view.View.GONE);
			}
		}
	}
	@Override
	public int getCount() {
		if (null == mItems) return 0;
		
		// one extra row for the "more" entry
		if (mIsHasMore)
			return mItems.size()+1;
		
		return mItems.size();
	}
	@Override
	public Object getItem(int position) {
		// The more row at position size() has no data item behind it, so it yields null like any
		// other out-of-range position.
		if (mItems == null || position >= mItems.size())
			return null;
		
		return mItems.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (itemViewHolder) convertView.getTag();
		}else {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_track, null);
			
			holder.itemGroup = (RelativeLayout) convertView.findViewById(R.id.listTrackItemGroup);
			holder.moreGroup = (RelativeLayout) convertView.findViewById(R.id.listTrackMoreGroup);
			holder.moreImage = (ImageView) convertView.findViewById(R.id.listTrackMoreImage);
			holder.nameView = (TextView) convertView.findViewById(R.id.listTrackName);
			holder.dkrView = (TextView) convertView.findViewById(R.id.listTrackDKR);
			holder.houseView = (TextView) convertView.findViewById(R.id.listTrackHouse);
			holder.statusView = (TextView) convertView.findViewById(R.id.listTrackStatus);

			convertView.setTag(holder);
		}
		
		// Positions below size() are data rows, and with has-more set, position size() is the more
		// row; for example, 3 items give data rows 0 to 2 and the more row at 3.
		if (position < mItems.size()) {
			holder.itemGroup.setVisibility(android.view.View.VISIBLE);
			holder.moreGroup.setVisibility(android.view.View.GONE);
			
			ListItem itemInfo = mItems.get(position);
			if (itemInfo != null) {
				holder.nameView.setText(itemInfo.nameText);
				holder.dkrView.setText(itemInfo.dkrText);
				holder.houseView.setText(itemInfo.houseText);
				holder.statusView.setText(itemInfo.statusText);
			}
		}else {
			holder.itemGroup.setVisibility(android.view.View.GONE);
			holder.moreGroup.setVisibility(android.view.View.VISIBLE);
			
			// Each bind hides the loading image again, so a redraw of the more row, as
			// SetListItems causes, clears any loading state.
			mMoreImageView = holder.moreImage;
			mMoreImageView.setVisibility(android.view.View.GONE);
			holder.moreGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowMoreLoadingImage(true);
					
					if (mClickAtCallback != null) mClickAtCallback.OnClick(CLICK_WHAT_MORE, 0);
					
				}
			});
		}

		return convertView;
	}

}
