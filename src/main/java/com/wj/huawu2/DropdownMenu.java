/*
 * Shows a scrolling popup list of text items anchored below a view of the given activity, and
 * reports each tap to a callback as the row position plus a "0" or "1" string. When the tap
 * position lies in the lower half of the screen, the popup height and a negative vertical offset
 * are computed so the list opens above the anchor instead. In multi-select mode, the outer fields
 * hold the caller's own list of "1"/"0" flags. Both the click listener and the inner adapter read
 * and change these fields, so a tap flips a flag in place and the adapter redraws the row's
 * selection image from it.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class DropdownMenu {

	/**
	 * Set on every show and read by the adapter and click listener, so a later call on the same
	 * instance replaces the mode and flags used by an earlier popup.
	 */
	private boolean mIsMultiSelect = false;
	/**
	 * Holds the caller's list itself, not a copy; one "1"/"0" entry per row, index-aligned with
	 * textItems, and taps rewrite it in place.
	 */
	private ArrayList<String> mSelectItems = null;

	public void showPopupDropListMenu(Activity theActivity,
			int rootResId, int posy, boolean isMultiSelect, ArrayList<String> textItems,
			ArrayList<String> selectItems,
			PopupMenuMan.ClickItemCallback itemCallback) {

		mIsMultiSelect = isMultiSelect;
		mSelectItems = selectItems;
		int popHeight = LayoutParams.WRAP_CONTENT;
		int popOffset = 0;
		// Example with made-up pixel sizes: posy 1000, item 61, top 40, title 100, 10 items gives
		// 610, which fits under 860, so height wraps and the offset is 610+40+dip2px(4). With 20
		// items, 1220 exceeds 860, so height is clamped to 860 and the offset becomes 900.
		if (posy > MainDataMan.gScreenHeight / 2) {
			// The extra pixel per row presumably allows for the list divider between rows.
			int itemHeight = MainDataMan.dip2px(30) + 1;
			int topOffset = MainDataMan.dip2px(20);
			int titleHeight = MainDataMan.dip2px(50);
			popHeight = itemHeight * textItems.size();
			if(popHeight > posy - titleHeight - topOffset) {
				popHeight = posy - titleHeight - topOffset;
				popOffset = popHeight + topOffset;
			} else {
				popOffset= popHeight + topOffset + MainDataMan.dip2px(4);
				popHeight = LayoutParams.WRAP_CONTENT;
			}
		}
		LayoutInflater inflater = (LayoutInflater) theActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.popup_droplist, null);
		
		final PopupWindow popupWindow = new PopupWindow(popView,
				LayoutParams.WRAP_CONTENT, popHeight);
		// A non-null background is what lets a focusable PopupWindow close on outside touches and
		// the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		
		ListView listView = (ListView) popView.findViewById(R.id.popupDropListList);
		final lvDropListAdapter mListAdapter = new lvDropListAdapter(popView.getContext(), textItems, R.layout.list_droplist,
        		new int[]{R.id.listDropListText, R.id.listDropListSelect});
        listView.setAdapter(mListAdapter);
        // The parameter is copied to a final local so the anonymous listener can capture it.
        final PopupMenuMan.ClickItemCallback ItemCallback = itemCallback;
        listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Stays 0 in single-select mode and when the position has no matching flag, so the
				// callback then always receives "0".
				int value = 0;
				if (mIsMultiSelect) {
					// Rows beyond the flags list are still reported, but nothing is toggled for
					// them.
					if (mSelectItems != null && arg2 >= 0 && arg2 < mSelectItems.size()) {
						if ("1".equals(mSelectItems.get(arg2))) {
							mSelectItems.set(arg2, "0");
							value = 0;
						} else {
							mSelectItems.set(arg2, "1");
							value = 1;
						}
						mListAdapter.notifyDataSetChanged();
					}
					// With no flags list or at most one flag, a tap closes the popup just as in single-select.
					if (mSelectItems == null || mSelectItems.size() <= 1)
						popupWindow.dismiss();
				} else {
					popupWindow.dismiss();
				}
				// The callback runs after any toggle or dismiss, so it sees the updated flag.
				if (ItemCallback != null) {
					ItemCallback.OnItemClick(arg2, "" + value);
				}
			}
		});

		// The negative y offset lifts the popup above the anchor by the amount computed earlier;
		// it is 0 when the tap was in the upper half.
		popupWindow.showAsDropDown(theActivity.findViewById(rootResId), 0, -popOffset);
	}
	
	/**
	 * Binds each text item to a row layout, whose first given view ID is a TextView and second an
	 * ImageView used as the selection indicator.
	 */
	public class lvDropListAdapter extends BaseAdapter {

        private ArrayList<String> mItems = null;
		private LayoutInflater mInflater;
        /**
         * One shared field reassigned on every getView call, not state kept per row; each row's
         * own holder lives in its view tag.
         */
        private itemViewHolder holder;
        private int mResource;
        private int[] valueViewID;

        public lvDropListAdapter(Context c, ArrayList<String> items, int resource, int[] to) {
        	mResource = resource;
            mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mItems = items;
            valueViewID = new int[to.length];
            // The ID array is copied, so later changes to the caller's array do not affect
            // lookups.
            System.arraycopy(to, 0, valueViewID, 0, to.length);
        }
        
        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            // Row IDs are just positions, so they change whenever items move.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView != null) {
            	holder = (itemViewHolder)convertView.getTag();
            } else {
            	convertView = mInflater.inflate(mResource, null);
            	
            	holder = new itemViewHolder();
            	holder.textView = (TextView) convertView.findViewById(valueViewID[0]);
            	holder.selectView = (ImageView) convertView.findViewById(valueViewID[1]);
            	// Visibility is set only when a row is first inflated; in single-select the image
            	// keeps whatever visibility the row layout gives it.
            	if (mIsMultiSelect)
            		holder.selectView.setVisibility(View.VISIBLE);
            	
            	convertView.setTag(holder);
            }

            holder.textView.setText(mItems.get(position));
            // Selected state is only updated in multi-select and when a flag exists for the
            // position; otherwise a reused row keeps its previous selected state.
            if (mIsMultiSelect && mSelectItems != null && position < mSelectItems.size()) {
				if ("1".equals(mSelectItems.get(position))) {
					holder.selectView.setSelected(true);
				} else {
					holder.selectView.setSelected(false);
				}
			}
            return convertView;
        }
        
        private class itemViewHolder {
        	TextView textView = null;
        	ImageView selectView = null;
        }
    }

}
