/*
 * Feeds a list view from a list of name and id items that the caller hands over, showing each name
 * in one inflated row. getItemId returns the position, not the item's id, so callers read the id
 * from getItem.
 */
package com.wj.huawu2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for area and plate rows, one list_plate row with the name each.
 */
public class LVPlateListAdapter extends BaseAdapter {

	class ListItem {
		String name					= null;
		int id						= 0;
	}

	private LayoutInflater			mInflater			= null;
	private ArrayList<ListItem>		mItems				= null;

	public LVPlateListAdapter(Context c) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list itself, so later changes to it reach the view only after another
	 * notifyDataSetChanged.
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
		// Returns null past the end instead of throwing, and null too while no list is set.
		return (mItems==null || position>=mItems.size() ? null : mItems.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list view offers one; only the text is reset, so every
		// row must set it here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_plate, null);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.listPlateName);
		nameView.setText(mItems.get(position).name);
		return convertView;
	}
}
