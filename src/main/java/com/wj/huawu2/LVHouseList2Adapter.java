/*
 * Feeds a ListView with house rows taken from a caller-supplied list of ListItem records. Each
 * record is shown either as a house entry or as a "load more" entry, depending on its itemType.
 * SetListItems replaces the list, sets whether the DK group is shown and drops any cached more-row
 * views. getView binds each position into a recycled list_house2 row and switches which group is
 * visible. When it binds a more row, it keeps that row's progress bar and text so
 * ShowMoreLoadingImage can later switch them between the loading and idle states.
 */
package com.wj.huawu2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class LVHouseList2Adapter extends BaseAdapter {
	public static final int ITEM_TYPE_ITEM					= 0;
	public static final int ITEM_TYPE_MORE					= 1;
	
	/**
	 * One row's data, filled in by the caller. itemType picks the group getView shows, and dkText
	 * and doneText are read only when the adapter's DK flag is true.
	 */
	class ListItem {
		int    itemType				= ITEM_TYPE_ITEM;
		String id					= null;
		String name					= null;
		String classText			= null;
		String sizeText				= null;
		String priceText			= null;
		String distributionInfo		= null;
		String imageUrl				= null;
		
		String dkText				= null;
		String doneText				= null;
	}
	
	/**
	 * Holds the child views found in one inflated row. It is stored as the row's tag so a recycled
	 * row skips the findViewById lookups.
	 */
	private class itemViewHolder {
		LinearLayout itemGroup				= null;
		LinearLayout moreGroup				= null;
		
		ImageView itemPicView				= null;
		TextView itemNameView				= null;
		TextView itemClassView				= null;
		TextView itemSizeView				= null;
		TextView itemPriceView				= null;
		TextView itemDistributionInfoView	= null;
		
		LinearLayout dkGroup				= null;
		TextView itemDKView					= null;
		TextView itemDoneView				= null;
	}
	
	private LayoutInflater			mInflater			= null;
	/**
	 * Holds the holder of the row getView bound last; each call overwrites it, so nothing carries
	 * over between rows.
	 */
	private itemViewHolder			holder				= null;
	
	private ArrayList<ListItem>	mItems				= null;
	/**
	 * Views of the most recently bound more row. They stay null until getView reaches an
	 * ITEM_TYPE_MORE item, and SetListItems resets them.
	 */
	private ProgressBar			mMoreImageView		= null;
	private TextView			mMoreTextView		= null;
	private boolean             mHasDKGroup         = false;
	
	public LVHouseList2Adapter(Context c) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Keeps the given list itself and asks for a redraw. The more-row views are cleared because
	 * the next time getView binds a more row it sets them again.
	 */
	public void SetListItems(ArrayList<ListItem> items, boolean hasDKGroup) {
		mItems = items;
		notifyDataSetChanged();
		
		mMoreImageView = null;
		mMoreTextView = null;
		mHasDKGroup = hasDKGroup;
	}

	/**
	 * Does nothing until a more row has been bound. true shows the spinner with the connecting
	 * text; false hides the spinner and shows the all-more text.
	 */
	public void ShowMoreLoadingImage(boolean isShow) {
		if (mMoreImageView==null || mMoreTextView==null) {
			return;
		}
		
		if (isShow) {
			mMoreImageView.setVisibility(ProgressBar.VISIBLE);
			mMoreTextView.setText(R.string.connect_now_get);
		} else {
			mMoreImageView.setVisibility(ProgressBar.GONE);
			mMoreTextView.setText(R.string.all_more);
		}
	}
	
	@Override
	public int getCount() {
		// Every list element is a row, more entries included, and a null list gives zero rows.
		return (mItems==null ? 0 : mItems.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or for a position at or past the end, instead of throwing;
		// negative positions are not checked.
		return (mItems==null || position>=mItems.size() ? null : mItems.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow list order and change whenever
		// SetListItems supplies a new list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// A recycled view carries the holder set below, since every view this adapter returns
			// was inflated in this branch.
			holder = (itemViewHolder) convertView.getTag();
		} else {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_house2, null);
			
			holder.itemGroup				= (LinearLayout) convertView.findViewById(R.id.listHouse2ItemGroup);
			holder.moreGroup				= (LinearLayout) convertView.findViewById(R.id.listHouse2MoreGroup);

			holder.itemPicView				= (ImageView) convertView.findViewById(R.id.listHouse2Picture);
			holder.itemNameView				= (TextView) convertView.findViewById(R.id.listHouse2Name);
			holder.itemClassView			= (TextView) convertView.findViewById(R.id.listHouse2Class);
			holder.itemSizeView				= (TextView) convertView.findViewById(R.id.listHouse2Size);
			holder.itemPriceView			= (TextView) convertView.findViewById(R.id.listHouse2Price);
			holder.itemDistributionInfoView	= (TextView) convertView.findViewById(R.id.listHouse2Text);
			
			holder.dkGroup					= (LinearLayout) convertView.findViewById(R.id.listHouse2DKGroup);
			holder.itemDKView 				= (TextView) convertView.findViewById(R.id.listHouse2DKNum);
			holder.itemDoneView				= (TextView) convertView.findViewById(R.id.listHouse2DoneNum);
			
			convertView.setTag(holder);
		}
		
		if (mItems != null) {
			ListItem itemData = mItems.get(position);
			
			// Both branches set both groups because a recycled row may last have shown the other
			// kind; an itemType matching neither branch leaves the row as it was last bound.
			if (itemData.itemType == ITEM_TYPE_ITEM) {
				holder.itemGroup.setVisibility(View.VISIBLE);
				holder.moreGroup.setVisibility(View.GONE);
				
				// get image
				if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.itemPicView, itemData.imageUrl)) {
					// When loadBitmap returns false, the placeholder drawable is set, so a reused
					// row does not keep the previous row's picture.
					holder.itemPicView.setImageResource(R.drawable.image_load);
				}
				
				holder.itemNameView.setText(itemData.name);
				holder.itemClassView.setText(itemData.classText);
				holder.itemSizeView.setText(itemData.sizeText);
				holder.itemPriceView.setText(itemData.priceText);
				holder.itemDistributionInfoView.setText(itemData.distributionInfo);
				
				// The DK group is set visible or gone on every bind, so a recycled row never keeps
				// the other setting.
				if (mHasDKGroup) {
					holder.dkGroup.setVisibility(View.VISIBLE);
	                holder.itemDKView.setText(itemData.dkText);
	                holder.itemDoneView.setText(itemData.doneText);
				} else {
				    holder.dkGroup.setVisibility(View.GONE);
				}
			}
			else if (itemData.itemType == ITEM_TYPE_MORE) {
				holder.itemGroup.setVisibility(View.GONE);
				holder.moreGroup.setVisibility(View.VISIBLE);
				
				// These views are looked up fresh instead of taken from the holder. They are what
				// ShowMoreLoadingImage changes, and the spinner starts hidden until that method is
				// called with true.
				mMoreImageView = (ProgressBar) convertView.findViewById(R.id.listHouse2MoreProg);
				mMoreTextView = (TextView) convertView.findViewById(R.id.listHouse2MoreText);
				mMoreImageView.setVisibility(ProgressBar.GONE);
			}
		}
		
		return convertView;
	}
}
