/*
 * Feeds a ListView with unit rows, each showing a picture, name, room, class, price, size and
 * match text taken from a ListItem. SetListItems replaces the list and triggers a redraw. getView
 * reuses a tagged view holder per row view and, for rows of type ITEM_TYPE_ITEM, rebinds all text
 * and three click listeners. The picture group, the match button and the see button each report
 * their CLICK_WHAT_ constant with the row position to the Utility callback, so the caller can look
 * the item up with getItem.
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

public class LVUnitList2Adapter  extends BaseAdapter {
	/**
	 * Values for ListItem.itemType; getView fills views only when the type is ITEM_TYPE_ITEM.
	 */
	public static final int ITEM_TYPE_ITEM = 0;
	public static final int ITEM_TYPE_MORE = 1;
	
	public static final int CLICK_WHAT_MATCH = 1;
	public static final int CLICK_WHAT_TOSEE = 2;
	public static final int CLICK_WHAT_IMAGE = 3;
	
	class ListItem {
		int itemType = ITEM_TYPE_ITEM;
		
		String houseId = null;
		String exampleId = null;

		String name = null;
		String roomText = null;
		String classText = null;
		String priceText = null;
		String sizeText = null;
		String matchText = null;
		String imageUrl = null;
		
		/**
		 * match, the two total prices, room and smstext, like houseId and exampleId above, are not
		 * read by getView; they stay in the item for the caller.
		 */
		int match = 0;
		String totalMinPrice = null;
		String totalMaxPrice = null;
		String room = null;
		
		String smstext = null;
	}
	
	private class itemViewHolder {
		RelativeLayout itemPicGroupView = null;
		ImageView itemPicView = null;
		TextView itemNameView = null;
		TextView itemRoomView = null;
		TextView itemClassView = null;
		TextView itemPriceView = null;
		TextView itemSizeView = null;
		TextView itemMatchView = null;
		RelativeLayout itemMatchBtn = null;
		
		RelativeLayout itemSeeBtn = null;
		
	}
	
	private Utility.ClickAtCallback mClickAtCallback = null;
	
	private LayoutInflater mInflater;
	private ArrayList<ListItem> mItems = null;
	
	/**
	 * Scratch reference that is overwritten on every getView call, so it belongs to no single row.
	 */
	private itemViewHolder holder;
	
	public LVUnitList2Adapter(Context context, Utility.ClickAtCallback callback) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickAtCallback = callback;
	}
	
	/**
	 * Keeps a reference to the caller's list, not a copy, so later changes to that list show only
	 * after another notifyDataSetChanged.
	 */
	public void SetListItems(ArrayList<ListItem> items) {
		mItems = items;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		if (null == mItems) return 0;
		return mItems.size();
	}
	@Override
	public Object getItem(int position) {
		if (mItems == null || position >= mItems.size())
			return null;
		return mItems.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (itemViewHolder) convertView.getTag();
		}else {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_unit2, null);
			
			holder.itemPicGroupView = (RelativeLayout) convertView.findViewById(R.id.listUnit2ImageGroup);
			holder.itemPicView = (ImageView) convertView.findViewById(R.id.listUnit2Picture);
			holder.itemNameView = (TextView) convertView.findViewById(R.id.listUnit2Name);
			holder.itemRoomView = (TextView) convertView.findViewById(R.id.listUnit2Room);
			holder.itemClassView = (TextView) convertView.findViewById(R.id.listUnit2Class);
			holder.itemPriceView = (TextView) convertView.findViewById(R.id.listUnit2Price);
			holder.itemSizeView = (TextView) convertView.findViewById(R.id.listUnit2Size);
			holder.itemMatchView = (TextView) convertView.findViewById(R.id.listUnit2MatchText);
			holder.itemMatchBtn = (RelativeLayout) convertView.findViewById(R.id.listUnit2MatchBtn);
			
			holder.itemSeeBtn = (RelativeLayout) convertView.findViewById(R.id.listUnit2SeeBtn);

			convertView.setTag(holder);
		}
		
		if (mItems != null) {
			// Copied to a final local so the anonymous listeners below capture this row's
			// position.
			final int index = position;
			final ListItem itemData = mItems.get(position);
			if (itemData.itemType == ITEM_TYPE_ITEM) {
				// When loadBitmap returns false, the placeholder drawable is shown instead of the
				// remote picture.
				if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.itemPicView, itemData.imageUrl)) {
					holder.itemPicView.setImageResource(R.drawable.image_load);
				}
				
				holder.itemNameView.setText(itemData.name);
				holder.itemRoomView.setText(itemData.roomText);
				holder.itemClassView.setText(itemData.classText);
				holder.itemPriceView.setText(itemData.priceText);
				holder.itemSizeView.setText(itemData.sizeText);
				
				holder.itemMatchView.setText(itemData.matchText);
				// Listeners are set again on every bind, so a recycled view reports its current
				// position rather than the one it was created for.
				holder.itemMatchBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickAtCallback != null) mClickAtCallback.OnClick(CLICK_WHAT_MATCH, index);
					}
				});
				
				holder.itemSeeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickAtCallback != null) mClickAtCallback.OnClick(CLICK_WHAT_TOSEE, index);
					}
				});
				
				holder.itemPicGroupView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickAtCallback != null) mClickAtCallback.OnClick(CLICK_WHAT_IMAGE, index);
					}
				});
			}
		}
		
		return convertView;
	}

}
