/*
 * Lists visit-log entries, each showing a name, a phone number, a combined info line and a time,
 * with SMS and call buttons. Taps on those buttons go to the Utility.ClickAtCallback given to the
 * constructor, as CLICK_WHAT_SMS or CLICK_WHAT_PHONE with the row position. SetListItems swaps the
 * backing list and refreshes the view.
 */
package com.wj.huawu2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LVSeelogListAdapter extends BaseAdapter {
	public static final int CLICK_WHAT_SMS					= 1;
	public static final int CLICK_WHAT_PHONE				= 2;
	
	/**
	 * Only name, phoneText, houseName, fxName, priceName and dktime are displayed; the other
	 * fields are not read here.
	 */
	class ListItem {
		String name					= null;
		String phoneText			= null;
		String houseName			= null;
		String priceName			= null;
		String districtName			= null;
		String sectionName			= null;
		String fxName				= null;
		String dktime				= null;
		String id					= null;
		String priceId				= null;
		String districtId			= null;
		String sectionId			= null;
		String room					= null;
		String hall					= null;
		String toliet				= null;
	}
	
	/**
	 * Holds one row's views and is stored as its tag so recycled rows skip the lookups.
	 */
	private class itemViewHolder {
		TextView nameView					= null;
		TextView phoneView					= null;
		TextView infoView					= null;
		TextView dateView					= null;
		ImageView sendSMSView				= null;
		ImageView callPhoneView				= null;
	}
	
	private LayoutInflater			mInflater			= null;
	private itemViewHolder			holder				= null;
	private Utility.ClickAtCallback	mClickAtCallback	= null;
	
	private ArrayList<ListItem>	mItems				= null;
	
	public LVSeelogListAdapter(Context c, Utility.ClickAtCallback clickAtCallback) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickAtCallback = clickAtCallback;
	}
	
	/**
	 * Keeps the given list itself and asks the list to redraw.
	 */
	public void SetListItems(ArrayList<ListItem> items) {
		mItems = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (mItems==null ? 0 : mItems.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position at or past the end instead of throwing.
		return (mItems==null || position>=mItems.size() ? null : mItems.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (itemViewHolder) convertView.getTag();
		} else {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_seelog, null);
			
			holder.nameView				= (TextView) convertView.findViewById(R.id.listSeelogName);
			holder.phoneView			= (TextView) convertView.findViewById(R.id.listSeelogPhone);
			holder.infoView				= (TextView) convertView.findViewById(R.id.listSeelogInfo);
			holder.dateView				= (TextView) convertView.findViewById(R.id.listSeelogDate);

			holder.sendSMSView			= (ImageView) convertView.findViewById(R.id.listSeelogBtnSMS);
			holder.callPhoneView		= (ImageView) convertView.findViewById(R.id.listSeelogBtnPhone);
			
			convertView.setTag(holder);
		}
		
		if (mItems != null) {
			ListItem itemData = mItems.get(position);

			holder.nameView.setText(itemData.name);
			holder.phoneView.setText(itemData.phoneText);
			
			// For example, houseName "A", fxName "B" and priceName "C" give "A | B | C"; a null
			// field appears as "null".
			String infoText = itemData.houseName+" | "+itemData.fxName+" | "+itemData.priceName;
			holder.infoView.setText(infoText);
			
			holder.dateView.setText(itemData.dktime);
			
			// The listeners are attached again on every bind, replacing those on a recycled view
			// so the reported position matches the row shown.
			holder.sendSMSView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					if (mClickAtCallback != null) mClickAtCallback.OnClick(CLICK_WHAT_SMS, position);
				}
			});
			
			holder.callPhoneView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					if (mClickAtCallback != null) mClickAtCallback.OnClick(CLICK_WHAT_PHONE, position);
				}
			});
		}

		return convertView;
	}
}
