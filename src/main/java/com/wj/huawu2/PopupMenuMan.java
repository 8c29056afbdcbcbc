/*
 * Builds the app's pop-ups from layout resources and centres each over the view with the given
 * root id. They cover toasts, OK/Cancel and input dialogs, notices, a picture, tick-box selects,
 * an SMS confirm and two progress pop-ups. Choices come back through ClickItemCallback, whose what
 * code each method fixes and whose obj carries any text. The spinner and the download bar live in
 * static fields, so only one of each exists at a time and showing a new one closes the old.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/*********************************************************************************
 * 类名：PopupMenuMan
 * 功能：各个界面共用的提示、对话框和进度弹出菜单
 ********************************************************************************/
public class PopupMenuMan {

	//弹出菜单点击后的回调
	public interface ClickItemCallback {
		/**
		 * what is the button code each show method documents; obj is the extra value or null.
		 */
		void OnItemClick(int what, Object obj);
	}

	/**
	 * Held statically so closePopupProgMenu can dismiss the spinner from any screen; null means no
	 * spinner is known.
	 */
	private static PopupWindow mProgPopup = null;
	/**
	 * Kept together with mProgbarView so setPopupProgbarValue can reach the bar;
	 * closePopupProgbarMenu clears both at once.
	 */
	private static PopupWindow mProgbarPopup = null;
	private static ProgressBar mProgbarView = null;

	/**
	 * Inflates with no parent, so the root's layout parameters are dropped and the window sizes to
	 * its content.
	 */
	private static View inflate(Activity theActivity, int layoutId) {
		return ((LayoutInflater) theActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
	}

	private static PopupWindow show(Activity theActivity, int rootId, View menuView) {
		// The true flag makes the window focusable, which an input dialog's EditText needs to
		// receive typing.
		final PopupWindow popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAtLocation((View) theActivity.findViewById(rootId), Gravity.CENTER, 0, 0);
		return popupWindow;
	}

	public static void ShowToastText(Activity theActivity, String text) {
		// Uses the application context, so the toast keeps no reference to the activity.
		Toast.makeText(theActivity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showPopupProgMenu(Activity theActivity, int rootId, String text) {
		// Closing first keeps at most one spinner, and leaves no earlier window without a
		// reference to dismiss it.
		closePopupProgMenu();
		View menuView = inflate(theActivity, R.layout.popup_progress);
		((TextView) menuView.findViewById(R.id.popupProgText)).setText(text);
		// Not focusable, unlike the dialogs, so key events still go to the screen beneath while it
		// shows.
		mProgPopup = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		mProgPopup.showAtLocation((View) theActivity.findViewById(rootId), Gravity.CENTER, 0, 0);
	}

	public static void closePopupProgMenu() {
		if (mProgPopup != null) {
			try {
				mProgPopup.dismiss();
			} catch (Exception e) {
				// the window's activity is already gone
			}
			// Cleared even when dismiss threw, so isPopupProgMenuShow reports false afterward.
			mProgPopup = null;
		}
	}

	public static boolean isPopupProgMenuShow() {
		// Both checks matter: a window dismissed some other way stays non-null but is no longer
		// showing.
		return (mProgPopup != null && mProgPopup.isShowing());
	}

	/**
	 * OK calls back with 0, Cancel with 1.
	 */
	public static void showPopupDialogMenu(Activity theActivity, int rootId, String text, final ClickItemCallback itemCallback) {
		View menuView = inflate(theActivity, R.layout.popup_dialog);
		((TextView) menuView.findViewById(R.id.popupDialogTitle)).setText(text);
		final PopupWindow popupWindow = show(theActivity, rootId, menuView);
		menuView.findViewById(R.id.popupDialogBtnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button dismisses before calling back, so the callback may open another
				// pop-up without this one remaining on top.
				popupWindow.dismiss();
				if (itemCallback != null)
					itemCallback.OnItemClick(0, null);
			}
		});
		menuView.findViewById(R.id.popupDialogBtnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemCallback != null)
					itemCallback.OnItemClick(1, null);
			}
		});
	}

	/**
	 * OK calls back with 0 and the entered text, Cancel with 1.
	 */
	public static void showPopupInputDialogMenu(final Activity theActivity, int rootId, String hint, final ClickItemCallback itemCallback) {
		View menuView = inflate(theActivity, R.layout.popup_inputdialog);
		((TextView) menuView.findViewById(R.id.popupInputDialogTitle)).setText(hint);
		final EditText inputView = (EditText) menuView.findViewById(R.id.popupInputDialogInput);
		final PopupWindow popupWindow = show(theActivity, rootId, menuView);
		menuView.findViewById(R.id.popupInputDialogBtnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden while the EditText is still attached; after dismiss its window token
				// would be gone.
				HideSoftKeyboard(theActivity, inputView);
				popupWindow.dismiss();
				// An empty field gives an empty string for what 0, never null.
				if (itemCallback != null)
					itemCallback.OnItemClick(0, inputView.getText().toString());
			}
		});
		menuView.findViewById(R.id.popupInputDialogBtnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideSoftKeyboard(theActivity, inputView);
				popupWindow.dismiss();
				if (itemCallback != null)
					itemCallback.OnItemClick(1, null);
			}
		});
	}

	public static void showPopupNoticeMenu(Activity theActivity, int rootId, String text) {
		View menuView = inflate(theActivity, R.layout.popup_notice);
		((TextView) menuView.findViewById(R.id.popupNoticeTitle)).setText(text);
		final PopupWindow popupWindow = show(theActivity, rootId, menuView);
		menuView.findViewById(R.id.popupNoticeBtOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Shows the picture at url; a tap on it closes the popup.
	 */
	public static void showPopupPictureMenu(Activity theActivity, int rootId, String url) {
		View menuView = inflate(theActivity, R.layout.popup_picture);
		ImageView imageView = (ImageView) menuView.findViewById(R.id.popupPictureImage);
		// When loadBitmap returns false the placeholder drawable is set instead.
		if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(imageView, url))
			imageView.setImageResource(R.drawable.image_load);
		final PopupWindow popupWindow = show(theActivity, rootId, menuView);
		// As in the SMS pop-up, the empty background lets a touch outside close the picture as
		// well.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * item1 and item2 are tick boxes (null hides one). OK calls back with 0 and "1" when item1 is
	 * ticked, else "0"; Cancel with 1.
	 */
	public static void showPopupSelectMenu(Activity theActivity, int rootId, String title, String item1, String item2,
			final ClickItemCallback itemCallback) {
		View menuView = inflate(theActivity, R.layout.popup_select);
		((TextView) menuView.findViewById(R.id.popupSelectTitle)).setText(title);
		final View item1Image = menuView.findViewById(R.id.popupSelectItem1Image);
		final View item2Image = menuView.findViewById(R.id.popupSelectItem2Image);
		InitSelectItem(menuView.findViewById(R.id.popupSelectItem1Group), (TextView) menuView.findViewById(R.id.popupSelectItem1Text), item1Image, item1);
		InitSelectItem(menuView.findViewById(R.id.popupSelectItem2Group), (TextView) menuView.findViewById(R.id.popupSelectItem2Text), item2Image, item2);
		// With neither box shown the whole group is hidden, and OK then always reports "0".
		if (item1 == null && item2 == null)
			menuView.findViewById(R.id.popupSelectAllItemGroup).setVisibility(View.GONE);
		final PopupWindow popupWindow = show(theActivity, rootId, menuView);
		menuView.findViewById(R.id.popupSelectBtnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The reported value reflects the first box alone.
				if (itemCallback != null)
					itemCallback.OnItemClick(0, item1Image.isSelected() ? "1" : "0");
			}
		});
		menuView.findViewById(R.id.popupSelectBtnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemCallback != null)
					itemCallback.OnItemClick(1, null);
			}
		});
	}

	/**
	 * A null text hides its row, so that image can never be toggled; otherwise each tap on the row
	 * flips the image's selected state.
	 */
	private static void InitSelectItem(View group, TextView textView, final View imageView, String text) {
		if (text == null) {
			group.setVisibility(View.GONE);
			return;
		}
		textView.setText(text);
		group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.setSelected(!imageView.isSelected());
			}
		});
	}

	/**
	 * Shows the text to send; the send button calls back with 1 and the text. A tap outside closes
	 * it without sending.
	 */
	public static void showPopupSendSMSMenu(Activity theActivity, int rootId, final String smsText, final ClickItemCallback itemCallback) {
		View menuView = inflate(theActivity, R.layout.popup_sendsms);
		((TextView) menuView.findViewById(R.id.popupSendSMSTitle)).setText(smsText);
		final PopupWindow popupWindow = show(theActivity, rootId, menuView);
		// The send group reports what 1, unlike the dialogs' OK code 0. There is no cancel button,
		// so closing by an outside touch gives no callback at all.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		menuView.findViewById(R.id.popupSendSMSSendGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemCallback != null)
					itemCallback.OnItemClick(1, smsText);
			}
		});
	}

	/**
	 * A download progress bar; Cancel closes it and calls back.
	 */
	public static void showPopupProgbarMenu(Activity theActivity, int rootId, final ClickItemCallback itemCallback) {
		// An earlier bar is closed first, and its callback is not called.
		closePopupProgbarMenu();
		View menuView = inflate(theActivity, R.layout.popup_progressbar);
		mProgbarView = (ProgressBar) menuView.findViewById(R.id.popupProgbarProgbar);
		// The range is 0 to 100, so callers pass a percentage: a value of 50 fills half the bar.
		mProgbarView.setMax(100);
		mProgbarView.setProgress(0);
		mProgbarPopup = show(theActivity, rootId, menuView);
		((Button) menuView.findViewById(R.id.popupProgbarBtCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing first clears the static fields, so progress values that still arrive
				// from the download are ignored.
				closePopupProgbarMenu();
				if (itemCallback != null)
					itemCallback.OnItemClick(0, null);
			}
		});
	}

	public static void setPopupProgbarValue(int value) {
		// Ignored when no bar is showing.
		if (mProgbarView != null)
			mProgbarView.setProgress(value);
	}

	public static void closePopupProgbarMenu() {
		if (mProgbarPopup != null) {
			try {
				mProgbarPopup.dismiss();
			} catch (Exception e) {
				// the window's activity is already gone
			}
			mProgbarPopup = null;
			mProgbarView = null;
		}
	}

	public static void HideSoftKeyboard(Activity theActivity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) theActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void OpenSoftKeyboard(Activity theActivity) {
		InputMethodManager imm = (InputMethodManager) theActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
		// the caller must know it is down. SHOW_FORCED keeps it up until it is explicitly hidden.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
}
