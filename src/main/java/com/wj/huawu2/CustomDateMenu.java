/*
 * Shows a centred popup with a start date, an end date and an OK button, and reports taps through
 * ClickItemCallback codes. Code 1 comes with the list [start, end] after the popup is dismissed; 2
 * is a tap on the start field and 3 on the end field. The caller picks the dates itself and shows
 * them with UpdateStates, which needs showPopupMenu to have run first because the text views are
 * set there.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/*********************************************************************************
 * 类名：CustomDateMenu
 * 功能：自定义日期筛选的弹出菜单实现
 ********************************************************************************/
public class CustomDateMenu {
	private TextView mStartTextView = null;
	private TextView mEndTextView = null;
	private Button mbtnOK = null;
	
	private String mStartDate = null;
	private String mEndDate = null;
	
	
	public void showPopupMenu(final Activity theActivity, int linearLayoutId, 
			String startDate, String endDate, final PopupMenuMan.ClickItemCallback itemCallback)
	{
		View menuView = ((LayoutInflater) theActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_custom, null);
		// The last argument makes the popup focusable.
		final PopupWindow popupWindow = new PopupWindow(menuView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
		mStartTextView = (TextView)menuView.findViewById(R.id.popupCustomTimeStart);
		mEndTextView = (TextView)menuView.findViewById(R.id.popupCustomTimeEnd);
		
		
		mbtnOK = (Button)menuView.findViewById(R.id.popupCustomBtOK);
		mbtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
				if (itemCallback!=null)
				{
					ArrayList<String> sendDate = new ArrayList<String>();
					// Sends the last stored values, so a date that was never set arrives as null.
					sendDate.add(mStartDate);
					sendDate.add(mEndDate);
					itemCallback.OnItemClick(1, sendDate);
				}
			}
		});
		mStartTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemCallback!=null)
					itemCallback.OnItemClick(2, null);
			}
		});
		mEndTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemCallback!=null)
					itemCallback.OnItemClick(3, null);
			}
		});
		
		// Shows the starting dates before the popup appears.
		UpdateStates(startDate, endDate);
		
		// Centred in the window, anchored to the view with linearLayoutId.
		popupWindow.showAtLocation((View) theActivity.findViewById(linearLayoutId), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Stores both dates for the OK callback and shows them in the fields.
	 */
	public void UpdateStates(String startDate, String endDate)
	{
		mStartDate = startDate;
		mEndDate = endDate;
		mStartTextView.setText(mStartDate);
		mEndTextView.setText(mEndDate);
	}
}
