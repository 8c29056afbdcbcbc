/*
 * Shows a modal popup that lists update items, each with a state label and a progress spinner, and
 * refreshes them from an array of nine state codes. showPopupUpdateMenu inflates the layout,
 * caches the item views in fields, fills them through UpdateStates, sets the static mIsUpdating
 * flag and centers the popup over a view of the activity. UpdateStates can be called again later
 * with new states, but only after the popup has been built, because it writes to the cached views.
 * The button clears the flag, dismisses the popup and reports through the callback whether every
 * item had finished.
 */
package com.wj.huawu2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

//更新进度菜单
public class UpdateMenu {
	/**
	 * Item state codes expected in the states array; GetStateStringId maps each one to a label
	 * string.
	 */
	public final static int STATE_TOUPDATE = 0;
	public final static int STATE_UPDATING = 1;
	public final static int STATE_UPDATED = 2;
	public final static int STATE_FAILED = 3;
	
	/**
	 * UpdateStates ignores any array whose length differs from this count.
	 */
	public final static int UPDATE_ITEM_COUNT = 9;
	
	/**
	 * Static, so every instance shares it; it is true from showing the popup until the button is
	 * clicked.
	 */
	public static boolean mIsUpdating = false;

	private TextView mItem1TextView = null;
	private TextView mItem3TextView = null;
	private TextView mItem4TextView = null;
	private TextView mItem5TextView = null;
	private TextView mItem6TextView = null;
	private TextView mItem7TextView = null;
	private TextView mItem8TextView = null;
	private TextView mItem9TextView = null;
	
	private ProgressBar mItem1ProgView = null;
	private ProgressBar mItem3ProgView = null;
	private ProgressBar mItem4ProgView = null;
	private ProgressBar mItem5ProgView = null;
	private ProgressBar mItem6ProgView = null;
	private ProgressBar mItem7ProgView = null;
	private ProgressBar mItem8ProgView = null;
	private ProgressBar mItem9ProgView = null;

	private Button mbtnCancel = null;
	
	/**
	 * Set to 1 when the last UpdateStates call found every item updated or failed, otherwise 0; it
	 * is the first argument passed to the callback.
	 */
	private int mIsDone = 0; //是否已经全部更新完毕
	
	@SuppressLint("InflateParams")
	public void showPopupUpdateMenu(final Activity theActivity, int viewRId, int[] states, final PopupMenuMan.ClickItemCallback itemCallback) {
		LayoutInflater layoutInflater = 
                (LayoutInflater) theActivity.getSystemService(theActivity.LAYOUT_INFLATER_SERVICE); 
		
		View viewPopupUpdate = layoutInflater.inflate(R.layout.popup_update, null);
		// The final true makes the popup focusable, so it takes touch and key input while it is
		// shown.
		final PopupWindow popupWindow = new PopupWindow(viewPopupUpdate, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mItem1TextView = (TextView)viewPopupUpdate.findViewById(R.id.popupUpdateItem1State);		
		mItem3TextView = (TextView)viewPopupUpdate.findViewById(R.id.popupUpdateItem3State);	
		mItem4TextView = (TextView)viewPopupUpdate.findViewById(R.id.popupUpdateItem4State);	
		mItem5TextView = (TextView)viewPopupUpdate.findViewById(R.id.popupUpdateItem5State);	
		mItem6TextView = (TextView)viewPopupUpdate.findViewById(R.id.popupUpdateItem6State);	
		mItem7TextView = (TextView)viewPopupUpdate.findViewById(R.id.popupUpdateItem7State);	
		mItem8TextView = (TextView)viewPopupUpdate.findViewById(R.id.popupUpdateItem8State);	
		mItem9TextView = (TextView)viewPopupUpdate.findViewById(R.id.popupUpdateItem9State);	

		mItem1ProgView = (ProgressBar)viewPopupUpdate.findViewById(R.id.popupUpdateItem1Prog);		
		mItem3ProgView = (ProgressBar)viewPopupUpdate.findViewById(R.id.popupUpdateItem3Prog);		
		mItem4ProgView = (ProgressBar)viewPopupUpdate.findViewById(R.id.popupUpdateItem4Prog);	
		mItem5ProgView = (ProgressBar)viewPopupUpdate.findViewById(R.id.popupUpdateItem5Prog);	
		mItem6ProgView = (ProgressBar)viewPopupUpdate.findViewById(R.id.popupUpdateItem6Prog);	
		mItem7ProgView = (ProgressBar)viewPopupUpdate.findViewById(R.id.popupUpdateItem7Prog);	
		mItem8ProgView = (ProgressBar)viewPopupUpdate.findViewById(R.id.popupUpdateItem8Prog);	
		mItem9ProgView = (ProgressBar)viewPopupUpdate.findViewById(R.id.popupUpdateItem9Prog);		

		
		// This one button both cancels and closes the popup; UpdateStates relabels it once all
		// items finish.
		mbtnCancel = (Button)viewPopupUpdate.findViewById(R.id.popupUpdateBtOK);
		mbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	mIsUpdating = false;
            	popupWindow.dismiss();
            	if ( itemCallback != null)
            	{
            		// Passing mIsDone lets the caller tell a finished run (1) from one closed
            		// while items were still pending (0).
            		itemCallback.OnItemClick(mIsDone, null);
            	}
            }
        });
		
		UpdateStates(states);
		
    	// Set just before showing, so the flag stays true for as long as the popup is visible,
    	// until the button clears it.
    	mIsUpdating = true;
        // viewRId must name a view in the activity's current layout; it only supplies the window
        // to attach to, since placement is the screen center.
        popupWindow.showAtLocation((View) theActivity.findViewById(viewRId), Gravity.CENTER, 0, 0);

	}
	
	public void UpdateStates(int[] states)	{
		// Reset before validation, so even a rejected array leaves the popup marked as not done.
		mIsDone = 0;
		// A null or wrong-length array returns with all labels and spinners left as they were.
		if ( states == null || states.length != UPDATE_ITEM_COUNT) {
			return;
		}
		
		// 第2项不显示
		mItem1TextView.setText(GetStateStringId(states[0]));
		// states[1] has no view here, so it gets no label, yet the completion check below still
		// counts it.
		mItem3TextView.setText(GetStateStringId(states[2]));
		mItem4TextView.setText(GetStateStringId(states[3]));
		mItem5TextView.setText(GetStateStringId(states[4]));
		mItem6TextView.setText(GetStateStringId(states[5]));
		mItem7TextView.setText(GetStateStringId(states[6]));
		mItem8TextView.setText(GetStateStringId(states[7]));
		mItem9TextView.setText(GetStateStringId(states[8]));
		
		// A spinner is visible only for STATE_UPDATING; any other state uses GONE, so the spinner
		// takes no space.
		if (states[0] == STATE_UPDATING)
			mItem1ProgView.setVisibility(View.VISIBLE);
		else 
			mItem1ProgView.setVisibility(View.GONE);
		if (states[2] == STATE_UPDATING)
			mItem3ProgView.setVisibility(View.VISIBLE);
		else 
			mItem3ProgView.setVisibility(View.GONE);	
		if (states[3] == STATE_UPDATING)
			mItem4ProgView.setVisibility(View.VISIBLE);
		else 
			mItem4ProgView.setVisibility(View.GONE);	
		if (states[4] == STATE_UPDATING)
			mItem5ProgView.setVisibility(View.VISIBLE);
		else 
			mItem5ProgView.setVisibility(View.GONE);
		if (states[5] == STATE_UPDATING)
			mItem6ProgView.setVisibility(View.VISIBLE);
		else 
			mItem6ProgView.setVisibility(View.GONE);	
		if (states[6] == STATE_UPDATING)
			mItem7ProgView.setVisibility(View.VISIBLE);
		else 
			mItem7ProgView.setVisibility(View.GONE);	
		if (states[7] == STATE_UPDATING)
			mItem8ProgView.setVisibility(View.VISIBLE);
		else 
			mItem8ProgView.setVisibility(View.GONE);
		if (states[8] == STATE_UPDATING)
			mItem9ProgView.setVisibility(View.VISIBLE);
		else 
			mItem9ProgView.setVisibility(View.GONE);
		
		//判断是否全部完成
		boolean isDone = true;
		// All nine entries, including states[1], must be STATE_UPDATED or STATE_FAILED; for
		// example {2,0,2,...} stops at index 1 and leaves isDone false.
		for(int i = 0; i < states.length; ++i) {
			if (states[i] == STATE_UPDATED || states[i] == STATE_FAILED)
			{
				continue;
			} else {
				isDone = false;
				break;
			}
		}
		if ( isDone)
		{
			// A later call that finds pending items resets mIsDone to 0 but does not change this
			// button text back.
			mbtnCancel.setText(R.string.all_done);
			mIsDone = 1;
		}
	}
	
	private int GetStateStringId(int state) {
		// Default for codes outside 0 to 3, so an unknown state such as 7 shows the updated label.
		int strRid = R.string.update_state_updated;
		if ( state == STATE_TOUPDATE) {
			strRid = R.string.update_state_toupdate;
		} else if (state == STATE_UPDATING) {
			strRid = R.string.update_state_updating;			
		} else if (state == STATE_UPDATED) {
			strRid = R.string.update_state_updated;
		} else if (state == STATE_FAILED) {
			strRid = R.string.update_state_failed;
		}
		
		return strRid;
	}
}
