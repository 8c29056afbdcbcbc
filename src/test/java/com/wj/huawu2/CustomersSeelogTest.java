/*
 * Drives the viewing-record screens end to end against the in-process server. It covers the list
 * loaded after a stored agent login, the add form's checks and pickers, the edit form, a refused
 * save, and the list's tab filters with their SMS and call buttons. Results are read both from the
 * screens and from server.store(), so a passing test shows what the request actually saved. The
 * static helpers here are reused by CustomersTrackTest.
 */
package com.wj.huawu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** Jobs 23 and 24: add and edit a viewing record, and the records list with its filters, SMS and call. */
public class CustomersSeelogTest extends AppTestCase {

	/** Logs in the seeded agent 李华 (six records) and opens the records list once it has loaded. */
	private SeelogListActivity openList() throws Exception {
		// Login type "1" with the seeded agent's number; the start finishes logging in before the
		// list is opened.
		startWithStoredLogin("13800000002", "123456", "1");
		SeelogListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), SeelogListActivity.class));
		// Six is that agent's record count, so the wait also rules out a list that is still empty
		// or partly loaded.
		waitUntil("the records", () -> rows(list).getCount() == 6);
		return list;
	}

	static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.seelogListList);
	}



	/** Taps a pick row and the drop-down's item. */
	static void pick(Activity a, int group, int index) {
		a.findViewById(group).performClick();
		ListView items = (ListView) latestPopup().getContentView().findViewById(R.id.popupDropListList);
		items.performItemClick(null, index, index);
	}

	/** Taps the submit button and returns the toast it shows. */
	static String submitToast(Activity a) {
		// Reset first so that a null result means this tap showed no toast, not that an older
		// toast was read.
		ShadowToast.reset();
		a.findViewById(R.id.addSeelogBtnSubmit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the date picker of a view, sets the date and presses OK (whose reply is posted to the looper). */
	static void pickDate(Activity a, int view, int year, int month, int day) {
		a.findViewById(view).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months here are zero-based: (2021, 2, 4) is shown and sent as 2021-03-04.
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs that posted reply, so the field holds the new date before the caller reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}


	@Test
	public void addsRecordAndEditKeepsItsTime() throws Exception {
		SeelogListActivity list = openList();
		// The title bar's right button opens the add form; its intent is kept so the result can be
		// returned to the list later.
		list.findViewById(R.id.commonTopRBtnGroup).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		AddSeelogActivity add = open(addIntent);

		// Each missing field is named in the form's order, and picking it moves on to the next.
		assertEquals("请选择区域", submitToast(add));
		pick(add, R.id.addSeelogAreaEditGroup, 0);
		assertEquals("请选择板块", submitToast(add));
		pick(add, R.id.addSeelogPlateEditGroup, 1);
		assertEquals("请选择总价段", submitToast(add));
		pick(add, R.id.addSeelogPriceEditGroup, 2);
		assertEquals("请选择房", submitToast(add));
		pick(add, R.id.addSeelogRoomEditGroup, 2);
		assertEquals("请选择厅", submitToast(add));
		pick(add, R.id.addSeelogHallEditGroup, 1);
		assertEquals("请选择卫", submitToast(add));
		pick(add, R.id.addSeelogToiletEditGroup, 1);
		assertEquals("请选择楼盘", submitToast(add));

		add.findViewById(R.id.addSeelogHouseNameEditGroup).performClick();
		Intent houseIntent = shadowOf(add).getNextStartedActivity();
		AutoCompletionActivity house = open(houseIntent);
		type(house, R.id.autoCompleteEdit, "张江科苑");
		house.findViewById(R.id.commonTopRBtnGroup).performClick();
		// The house is chosen on a separate screen, so its result is handed back to the form by
		// hand, as the system would when that screen finishes.
		shadowOf(add).receiveResult(houseIntent, Activity.RESULT_OK, shadowOf(house).getResultIntent());
		assertEquals("张江科苑", text(add.getWindow().getDecorView(), R.id.addSeelogHouseNameText));

		assertEquals("请输入客户姓名", submitToast(add));
		type(add, R.id.addSeelogRealnameEdit, "郑");
		add.findViewById(R.id.addSeelogRealNameLady).performClick();
		assertEquals("请输入客户电话", submitToast(add));
		type(add, R.id.addSeelogPhoneEdit, "13700000099");

		pickDate(add, R.id.addSeelogDKDateText, 2021, 2, 4);
		add.findViewById(R.id.addSeelogDKTimeText).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Every field is now filled, so this submit reaches the server and the form finishes once
		// the server replies.
		add.findViewById(R.id.addSeelogBtnSubmit).performClick();
		waitUntil("the record to be saved", add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The last store entry is the one just saved. saved is that same object, so later checks
		// see any change the server makes to it.
		Store.Record saved = server.store().records.get(server.store().records.size() - 1);
		assertEquals(2, saved.userId);
		assertEquals("郑女士", saved.customer);
		assertEquals("13700000099", saved.phone);
		assertEquals("张江科苑", saved.houseName);
		// Each stored value is the picked index plus one: picks 0, 1, 2, 2, 1, 1 give 1 2 3 3 2 1.
		assertEquals("1 2 3 3 2 1", saved.area + " " + saved.plate + " " + saved.band + " " + saved.room + " " + saved.hall + " " + saved.toilet);
		// The picked 2021-03-04 (month 2 in the dialog) and 09:05 are sent with seconds added.
		assertEquals("2021-03-04 09:05:00", saved.dktime);
		assertEquals(1, saved.state);

		// Back on the list, which reloads and shows the record (the oldest, so last).
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitUntil("the list to reload", () -> rows(list).getCount() == 7);
		View last = row(rows(list), 6);
		assertEquals("郑女士", text(last, R.id.listSeelogName));
		assertEquals("张江科苑 | 3室2厅1卫 | 200-300万", text(last, R.id.listSeelogInfo));
		assertEquals("2021-03-04 09:05", text(last, R.id.listSeelogDate));

		// Editing shows the record's own values, its date and time included, and keeps them.
		rows(list).performItemClick(null, 6, 6);
		AddSeelogActivity edit = open(shadowOf(list).getNextStartedActivity());
		View form = edit.getWindow().getDecorView();
		assertEquals(edit.getString(R.string.seelog_edit), text(form, R.id.commonTopTitle));
		assertEquals("2021-03-04", text(form, R.id.addSeelogDKDateText));
		assertEquals("09:05", text(form, R.id.addSeelogDKTimeText));
		assertEquals("郑", text(form, R.id.addSeelogRealnameEdit));
		// Plate 2 from the add (index 1) shows here by its name; picking index 0 below changes it
		// to plate 1.
		assertEquals("张江", text(form, R.id.addSeelogPlateText));
		pick(edit, R.id.addSeelogPlateEditGroup, 0);
		type(edit, R.id.addSeelogPhoneEdit, "13700000098");
		edit.findViewById(R.id.addSeelogBtnSubmit).performClick();
		waitUntil("the edit to be saved", edit::isFinishing);
		// Still seven records for user 2, so the edit updated the record instead of adding one.
		assertEquals(7, server.store().records.stream().filter(r -> r.userId == 2).count());
		// saved was fetched before the edit, so these checks pass only if the server changed that
		// same stored object.
		assertEquals("13700000098", saved.phone);
		assertEquals("郑女士", saved.customer);
		assertEquals(1, saved.plate);
		assertEquals("2021-03-04 09:05:00", saved.dktime);
	}

	@Test
	public void refusedSaveStaysOnTheFormWithTheReason() throws Exception {
		SeelogListActivity list = openList();
		rows(list).performItemClick(null, 0, 0);
		AddSeelogActivity edit = open(shadowOf(list).getNextStartedActivity());
		// Record 1 is removed after the form opened on row 0. The save then names a record the
		// server no longer has, and the server's reason, that the record does not exist, is
		// expected as the toast.
		server.store().records.removeIf(r -> r.id == 1);
		ShadowToast.reset();
		edit.findViewById(R.id.addSeelogBtnSubmit).performClick();
		waitUntil("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("带看记录不存在", ShadowToast.getTextOfLatestToast());
		// The progress popup must be closed as well, not left over the form.
		assertFalse(edit.isFinishing());
		assertFalse(PopupMenuMan.isPopupProgMenuShow());
	}

	@Test
	public void filtersByHouseOrCustomerAndContactsTheCustomer() throws Exception {
		SeelogListActivity list = openList();
		View screen = list.getWindow().getDecorView();

		// Tab 02 filters by customer name: "女士" keeps the three records whose names end with it.
		list.findViewById(R.id.seelogListTab02).performClick();
		type(list, R.id.seelogListSearchEdit, "女士");
		list.findViewById(R.id.seelogListBtnSearch).performClick();
		assertEquals(3, rows(list).getCount());
		for (int i = 0; i < 3; i++)
			assertTrue(text(row(rows(list), i), R.id.listSeelogName).endsWith("女士"));

		// Switching tabs clears the text; the house filter then matches house names only.
		list.findViewById(R.id.seelogListTab01).performClick();
		assertEquals("", text(screen, R.id.seelogListSearchEdit));
		type(list, R.id.seelogListSearchEdit, "锦绣");
		list.findViewById(R.id.seelogListBtnSearch).performClick();
		assertEquals(2, rows(list).getCount());
		View first = row(rows(list), 0);
		assertEquals("钱先生", text(first, R.id.listSeelogName));

		first.findViewById(R.id.listSeelogBtnSMS).performClick();
		Intent sms = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:13700000001"), sms.getData());
		first.findViewById(R.id.listSeelogBtnPhone).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13700000001"), call.getData());
		// The SMS and call taps started nothing beyond those two intents.
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
