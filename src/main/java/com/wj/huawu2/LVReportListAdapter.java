/*
 * Shows report rows, each with a name and three number texts. When SetListItems is told there is
 * more, one extra trailing row is added to ask for more. getCount adds that row, and getView
 * treats any position at or past the list size as it. Binding the more row stores its image for
 * ShowMoreLoadingImage. Tapping it shows that image and calls the ClickAtCallback with
 * CLICK_WHAT_MORE. The callback interface is declared at the end of the class.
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

public class LVReportListAdapter extends BaseAdapter {
	public static final int CLICK_WHAT_MORE					= 1;
	
	/**
	 * companyId and storeId are not read anywhere in this adapter; only the four texts are
	 * displayed.
	 */
	class ListItem {
		String nameText				= null;
		String num1Text				= null;
		String num2Text				= null;
		String num3Text				= null;
		String companyId			= null;
		String storeId				= null;
	}
	
	private class itemViewHolder {
		RelativeLayout itemGroup			= null;
		RelativeLayout moreGroup			= null;
		
		ImageView moreImage					= null;

		TextView nameView					= null;
		TextView num1View					= null;
		TextView num2View					= null;
		TextView num3View					= null;
	}

	private LayoutInflater			mInflater			= null;
	private itemViewHolder			holder				= null;
	private ClickAtCallback			mClickAtCallback	= null;
	
	private ArrayList<ListItem>	mItems				= null;
	/**
	 * Set by SetListItems and read by getCount to decide whether the extra more row exists.
	 */
	private boolean				mIsHasMore			= false;
	/**
	 * Image of the most recently bound more row; it is null until getView binds that row, and
	 * SetListItems resets it.
	 */
	private ImageView			mMoreImageView		= null;
	
	public LVReportListAdapter(Context c, ClickAtCallback clickAtCallback) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickAtCallback = clickAtCallback;
	}
	
	public boolean GetHasMore() {
		return mIsHasMore;
	}
	
	/**
	 * The fields are set before notifyDataSetChanged so the redraw already sees the new list and
	 * more flag.
	 */
	public void SetListItems(ArrayList<ListItem> items, boolean isMore) {
		mItems = items;
		mIsHasMore = isMore;
		mMoreImageView = null;
		
		notifyDataSetChanged();
	}

	/**
	 * Ignored until a more row has been bound; otherwise it shows or hides that row's image.
	 */
	public void ShowMoreLoadingImage(boolean isShow) {
		if (mMoreImageView==null) return;
		
		System.out.println("change more image: "+isShow);
		if (isShow) {
			mMoreImageView.setVisibility(View.VISIBLE);
		} else {
			mMoreImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With 5 items and mIsHasMore true this returns 6, and getView renders position 5 as the more
	 * row.
	 */
	@Override
	public int getCount() {
		// one extra row for the "more" entry
		return (mItems==null ? 0 : (mIsHasMore ? mItems.size()+1 : mItems.size()));
	}

	@Override
	public Object getItem(int position) {
		// For the more row's position, which equals mItems.size(), this returns null.
		return (mItems==null || position>=mItems.size() ? null : mItems.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position is final so the more-row click listener can capture it.
		if (convertView != null) {
			holder = (itemViewHolder) convertView.getTag();
		} else {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_report, null);
			
			holder.itemGroup				= (RelativeLayout) convertView.findViewById(R.id.listReportItemGroup);
			holder.moreGroup				= (RelativeLayout) convertView.findViewById(R.id.listReportMoreGroup);

			holder.moreImage				= (ImageView) convertView.findViewById(R.id.listReportMoreImage);
			
			holder.nameView					= (TextView) convertView.findViewById(R.id.listReportName);
			holder.num1View					= (TextView) convertView.findViewById(R.id.listReportNum1);
			holder.num2View					= (TextView) convertView.findViewById(R.id.listReportNum2);
			holder.num3View					= (TextView) convertView.findViewById(R.id.listReportNum3);
			
			convertView.setTag(holder);
		}
		
		// With 5 items, positions 0 to 4 are data rows and position 5 is the more row.
		if (position < mItems.size()) {
			holder.itemGroup.setVisibility(View.VISIBLE);
			holder.moreGroup.setVisibility(View.GONE);

			ListItem itemInfo = mItems.get(position);
			// A null element skips the text updates, so the row keeps whatever texts its recycled
			// view showed.
			if (itemInfo != null) {
				holder.nameView.setText(itemInfo.nameText);
				holder.num1View.setText(itemInfo.num1Text);
				holder.num2View.setText(itemInfo.num2Text);
				holder.num3View.setText(itemInfo.num3Text);
			}
		} else {
			holder.itemGroup.setVisibility(View.GONE);
			holder.moreGroup.setVisibility(View.VISIBLE);

			// The holder's image is remembered so later ShowMoreLoadingImage calls reach this row;
			// it starts hidden.
			mMoreImageView = holder.moreImage;
			mMoreImageView.setVisibility(View.GONE);
			
			// A tap first shows the loading image and then calls the callback with position 0,
			// since the more row has no list element.
			holder.moreGroup.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					ShowMoreLoadingImage(true);
					
					if (mClickAtCallback!=null) mClickAtCallback.OnClick(CLICK_WHAT_MORE, 0);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * what identifies the tapped target and position is the row index; this adapter only sends
	 * CLICK_WHAT_MORE with 0.
	 */
	public interface ClickAtCallback {
		public void OnClick(int what, int position);
	}
}
