/*
 * Backs a ListView of house rows of three kinds, chosen per item by itemType: plain entries, a
 * detailed info entry with a discount and two tappable areas, and a "load more" entry. One
 * list_house layout holds all three groups, and getView shows one group and hides the other two.
 * In info rows, the distribution and detail areas call the Utility.ClickAtCallback given to the
 * constructor with CLICK_WHAT_DISTRIBUTION or CLICK_WHAT_DETAIL and the row position. SetListItems
 * replaces the list and forgets the more-row views. getView finds them again when it binds a more
 * item, and after that ShowMoreLoadingImage can switch them between loading and idle.
 */
package com.wj.huawu2;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LVHouseListAdapter extends BaseAdapter {
	public static final int ITEM_TYPE_ITEM					= 0;
	public static final int ITEM_TYPE_INFO					= 1;
	public static final int ITEM_TYPE_MORE					= 2;

	/**
	 * Passed as the first callback argument to tell which area of an info row was tapped.
	 */
	public static final int CLICK_WHAT_DISTRIBUTION			= 1;
	public static final int CLICK_WHAT_DETAIL				= 2;
	
	/**
	 * One row's data. discount is shown only in info rows, and imageUrl is used by both item and
	 * info rows.
	 */
	class ListItem {
		int    itemType				= ITEM_TYPE_ITEM;
		String id					= null;
		String name					= null;
		String classText			= null;
		String sizeText				= null;
		String priceText			= null;
		String discount				= null;
		String distributionInfo		= null;
		String imageUrl				= null;
	}
	
	/**
	 * Holds the views of all three groups from one inflation, since every row kind shares a layout
	 * and getView only toggles visibility.
	 */
	private class itemViewHolder {
		LinearLayout infoGroup				= null;
		LinearLayout itemGroup				= null;
		LinearLayout moreGroup				= null;
		
		ImageView infoPicView				= null;
		TextView infoNameView				= null;
		TextView infoClassView				= null;
		TextView infoSizeView				= null;
		TextView infoPriceView				= null;
		TextView infoDiscountView			= null;
		TextView infoDistributionInfoView	= null;
		RelativeLayout infoDistributionBtn	= null;
		RelativeLayout infoDetailBtn		= null;

		ImageView itemPicView				= null;
		TextView itemNameView				= null;
		TextView itemClassView				= null;
		TextView itemSizeView				= null;
		TextView itemPriceView				= null;
		TextView itemDistributionInfoView	= null;
	}
	
	private LayoutInflater			mInflater			= null;
	private itemViewHolder			holder				= null;
	/**
	 * May be null; each click handler checks it before calling.
	 */
	private Utility.ClickAtCallback	mClickAtCallback	= null;
	
	private ArrayList<ListItem>	mItems				= null;
	private ProgressBar			mMoreImageView		= null;
	private TextView			mMoreTextView		= null;
	
	public LVHouseListAdapter(Context c, Utility.ClickAtCallback clickAtCallback) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickAtCallback = clickAtCallback;
	}
	
	/**
	 * Keeps the given list itself and asks for a redraw. The more-row views are cleared and are
	 * set again when getView next binds a more item.
	 */
	public void SetListItems(ArrayList<ListItem> items) {
		mItems = items;
		notifyDataSetChanged();
		
		mMoreImageView = null;
		mMoreTextView = null;
	}

	/**
	 * Does nothing until a more row has been bound; true shows the spinner with the connecting
	 * text, false hides it and shows the all-more text.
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
		// Every element is a row, whatever its type, and a null list gives zero rows.
		return (mItems==null ? 0 : mItems.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or an out-of-range upper position instead of throwing.
		return (mItems==null || position>=mItems.size() ? null : mItems.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it changes when the list is replaced.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (itemViewHolder) convertView.getTag();
		} else {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_house, null);
			
			holder.infoGroup				= (LinearLayout) convertView.findViewById(R.id.listHouseInfoGroup);
			holder.itemGroup				= (LinearLayout) convertView.findViewById(R.id.listHouseItemGroup);
			holder.moreGroup				= (LinearLayout) convertView.findViewById(R.id.listHouseMoreGroup);

			holder.infoPicView				= (ImageView) convertView.findViewById(R.id.listHouseInfoPicture);
			holder.infoNameView				= (TextView) convertView.findViewById(R.id.listHouseInfoName);
			holder.infoClassView			= (TextView) convertView.findViewById(R.id.listHouseInfoClass);
			holder.infoSizeView				= (TextView) convertView.findViewById(R.id.listHouseInfoSize);
			holder.infoPriceView			= (TextView) convertView.findViewById(R.id.listHouseInfoPrice);
			holder.infoDiscountView			= (TextView) convertView.findViewById(R.id.listHouseInfo2Discount);
			holder.infoDistributionInfoView	= (TextView) convertView.findViewById(R.id.listHouseInfo2Text);
			holder.infoDistributionBtn		= (RelativeLayout) convertView.findViewById(R.id.listHouseInfoDistribution);
			holder.infoDetailBtn			= (RelativeLayout) convertView.findViewById(R.id.listHouseInfoDetail);
			
			holder.itemPicView				= (ImageView) convertView.findViewById(R.id.listHouseItemPicture);
			holder.itemNameView				= (TextView) convertView.findViewById(R.id.listHouseItemName);
			holder.itemClassView			= (TextView) convertView.findViewById(R.id.listHouseItemClass);
			holder.itemSizeView				= (TextView) convertView.findViewById(R.id.listHouseItemSize);
			holder.itemPriceView			= (TextView) convertView.findViewById(R.id.listHouseItemPrice);
			holder.itemDistributionInfoView	= (TextView) convertView.findViewById(R.id.listHouseItemText);
			
			convertView.setTag(holder);
		}
		
		if (mItems != null) {
			ListItem itemData = mItems.get(position);

			// Each branch sets all three groups because a recycled row may last have shown another
			// kind; an unknown itemType leaves the row as last bound.
			if (itemData.itemType == ITEM_TYPE_ITEM) {
				holder.infoGroup.setVisibility(View.GONE);
				holder.itemGroup.setVisibility(View.VISIBLE);
				holder.moreGroup.setVisibility(View.GONE);

				// get image
				if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.itemPicView, itemData.imageUrl)) {
					// When loadBitmap returns false, the placeholder drawable is set so the reused
					// view does not keep an old picture.
					holder.itemPicView.setImageResource(R.drawable.image_load);
				}
				
				holder.itemNameView.setText(itemData.name);
				holder.itemClassView.setText(itemData.classText);
				holder.itemSizeView.setText(itemData.sizeText);
				holder.itemPriceView.setText(itemData.priceText);
				holder.itemDistributionInfoView.setText(itemData.distributionInfo);
			}
			else if (itemData.itemType == ITEM_TYPE_INFO) {
				// Info rows use their own set of views, separate from the plain item views, inside
				// the same layout.
				holder.infoGroup.setVisibility(View.VISIBLE);
				holder.itemGroup.setVisibility(View.GONE);
				holder.moreGroup.setVisibility(View.GONE);
				
				// get image
				if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.infoPicView, itemData.imageUrl)) {
					// Same placeholder fallback, applied to the info picture view.
					holder.infoPicView.setImageResource(R.drawable.image_load);
				}
				
				holder.infoNameView.setText(itemData.name);
				holder.infoClassView.setText(itemData.classText);
				holder.infoSizeView.setText(itemData.sizeText);
				holder.infoPriceView.setText(itemData.priceText);
				// The discount is wrapped in underline tags and parsed by Html.fromHtml. Through
				// string concatenation, a null discount shows as the text "null".
				holder.infoDiscountView.setText(Html.fromHtml("<u>"+itemData.discount+"</u>"));
				holder.infoDistributionInfoView.setText(itemData.distributionInfo);
				
				// A new listener is attached on every bind and replaces the one a recycled view
				// held, so the position reported is the row currently shown.
				holder.infoDistributionBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						if (mClickAtCallback!=null) mClickAtCallback.OnClick(CLICK_WHAT_DISTRIBUTION, position);
					}
				});
				
				holder.infoDetailBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						if (mClickAtCallback!=null) mClickAtCallback.OnClick(CLICK_WHAT_DETAIL, position);
					}
				});
			}
			else if (itemData.itemType == ITEM_TYPE_MORE) {
				holder.infoGroup.setVisibility(View.GONE);
				holder.itemGroup.setVisibility(View.GONE);
				holder.moreGroup.setVisibility(View.VISIBLE);
				
				// These references are what ShowMoreLoadingImage changes, and the spinner starts
				// hidden each time the row is bound.
				mMoreImageView = (ProgressBar) convertView.findViewById(R.id.listHouseMoreProg);
				mMoreTextView = (TextView) convertView.findViewById(R.id.listHouseMoreText);
				mMoreImageView.setVisibility(ProgressBar.GONE);
			}
		}
		return convertView;
	}
}
