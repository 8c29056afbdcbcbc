/*
 * Shared steps for the account-area tests, built on AppTestCase's helpers: tapping views, pressing
 * buttons in the latest popup window, picking drop-down rows or auto-complete offers, and moving
 * between screens through the intents Robolectric records. Screen changes are driven by hand. A
 * tap records the started intent, next or clickForResult takes it, and open builds that activity.
 * returnResult then feeds a sub-screen's result back to its parent.
 */
package com.wj.huawu2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The account area's steps: the user's taps and typing on the real screens. */
abstract class AccountTestCase extends AppTestCase {

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}


	/** Presses a button of the popup shown last. */
	static void press(int buttonId) {
		// Throws NullPointerException if no popup has been shown yet or the button is not in the
		// popup's content view.
		latestPopup().getContentView().findViewById(buttonId).performClick();
	}

	/** Picks row `index` of the DropdownMenu list shown last. */
	static void pickDropRow(int index) {
		PopupWindow popup = latestPopup();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popupDropListList);
		list.performItemClick(null, index, index);
	}

	/** Types into AutoCompletionActivity's field and taps the offered row that reads `name`. */
	static void pickOffered(AutoCompletionActivity auto, String typed, String name) {
		// Robolectric leaves the window GONE and unfocused, so no drop-down could show: as the
		// window manager does, make it visible and focused, then the user taps the field.
		ViewRootImpl root = auto.getWindow().getDecorView().getViewRootImpl();
		ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
		final AutoCompleteTextView edit = (AutoCompleteTextView) auto.findViewById(R.id.autoCompleteEdit);
		edit.requestFocus();
		edit.setText(typed);
		// The offers appear only after the field's filtering has run on the looper, so setting the
		// text alone is not enough and the popup is polled for.
		waitUntil("the names offered for " + typed, edit::isPopupShowing);
		ListAdapter offered = edit.getAdapter();
		ListView list = (ListView) latestPopup().getContentView();
		// Rows are matched by equality with the adapter's items and clicked at the same position,
		// so the popup's list must hold the adapter's rows in that order. For example, if the name
		// is item 1, row 1 is clicked.
		for (int i = 0; i < offered.getCount(); i++)
			if (name.equals(offered.getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(name + " not offered for " + typed);
	}

	/** The screen that activity started last, opened. */
	static <T extends Activity> T next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once, in start order.
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** The More tab after the start (logged in when a login is stored). */
	static MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/** Taps row `id`, which opens a screen for a result; returns the intent it started. */
	static Intent clickForResult(Activity a, int id) {
		click(a, id);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Hands the result that `sub` set back to `parent`, as the system does when sub finishes. */
	static void returnResult(Activity parent, Intent request, Activity sub) {
		shadowOf(parent).receiveResult(request, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	static MainDataMan.LoginInfo login() {
		// Reads the shared login data; this throws NullPointerException if MainDataMan has not
		// been created since resetAppState cleared it.
		return MainDataMan.g_mainDataMan.m_loginInfo;
	}
}
