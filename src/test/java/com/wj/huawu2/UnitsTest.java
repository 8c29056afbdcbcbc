/*
 * Robolectric tests that start from a stored agency login on the recommended-unit list and move
 * from it into unit search, unit detail and the matching-customer screen, checking the texts
 * shown, the extras each started activity receives and what the server's store records. The
 * helpers build on each other: recommend() waits until the list has rows; searchForm() and
 * searchResult() submit a search and read the HouseListActivity it starts; matchCustomers() opens
 * MatchCustomerActivity from a chosen recommendation row. Android never launches the started
 * activities here, so each test takes the Intent with next() and opens it itself. A result from
 * one activity reaches another only through a manual receiveResult call.
 */
package com.wj.huawu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

import stub.Store;

/** Jobs 19–22: recommended units, unit search, unit detail, matching customers. */
public class UnitsTest extends AppTestCase {

	/** 李华, an agency agent with six viewing records in the seed. */
	private RecommendActivity recommend() throws Exception {
		// The login is stored before launch, so the Intent the app starts must already point at
		// RecommendActivity rather than a login screen.
		Intent start = startWithStoredLogin("13800000002", "123456", "1");
		assertEquals(RecommendActivity.class.getName(), start.getComponent().getClassName());
		RecommendActivity act = open(start);
		ListView list = (ListView) act.findViewById(R.id.recommendHouseList);
		// The adapter fills only after loading, so the helper waits for at least one row before
		// callers read rows by position.
		waitUntil("the recommended units", () -> list.getAdapter().getCount() > 0);
		return act;
	}

	/**
	 * Builds a row view straight from the adapter with no convertView, whichever rows the ListView
	 * has attached. Clicks on that view still run the listeners the adapter set.
	 */
	private static View row(Activity act, int listId, int pos) {
		ListView list = (ListView) act.findViewById(listId);
		return list.getAdapter().getView(pos, null, list);
	}


	/**
	 * getNextStartedActivity removes the Intent it returns from the shadow's queue, so each start
	 * is seen once and null means none is pending. The polling waits below depend on this.
	 */
	private static Intent next(Activity act) {
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void recommendedUnitsComeHighestMatchFirstAndOpenTheirScreens() throws Exception {
		RecommendActivity act = recommend();
		ListAdapter adapter = ((ListView) act.findViewById(R.id.recommendHouseList)).getAdapter();
		// Fixes the first seven rows by name. The loop after it checks the order of the whole
		// list.
		String[] first = { "锦绣江南", "张江科苑", "莘庄花园", "田林公寓", "徐家汇中心", "田林佳苑", "川沙新城" };
		for (int i = 0; i < first.length; i++)
			assertEquals(first[i], text(row(act, R.id.recommendHouseList, i), R.id.listUnit2Name));
		// Starting at Integer.MAX_VALUE lets row 0 pass with any match. Each later row must not
		// exceed the one before, so 3,3,2 passes and 2,3 fails at row 1.
		int last = Integer.MAX_VALUE;
		for (int i = 0; i < adapter.getCount(); i++) {
			int match = ((LVUnitList2Adapter.ListItem) adapter.getItem(i)).match;
			assertTrue("row " + i + " out of order", match <= last);
			last = match;
		}
		View top = row(act, R.id.recommendHouseList, 0);
		assertEquals("2室1厅1卫", text(top, R.id.listUnit2Room));
		assertEquals("浦东 | 陆家嘴", text(top, R.id.listUnit2Class));
		assertEquals("总价：280-320万", text(top, R.id.listUnit2Price));
		assertEquals("匹配客户：3人 >", text(top, R.id.listUnit2MatchText));

		// The match button hands the unit's house id, price bounds and room count to the next
		// screen, plus a prepared SMS text that starts with the house and unit names.
		top.findViewById(R.id.listUnit2MatchBtn).performClick();
		Intent match = next(act);
		assertEquals(MatchCustomerActivity.class.getName(), match.getComponent().getClassName());
		assertEquals("1", match.getStringExtra("houseid"));
		assertEquals("280", match.getStringExtra("totalminprice"));
		assertEquals("320", match.getStringExtra("totalmaxprice"));
		assertEquals("2", match.getStringExtra("room"));
		assertTrue(match.getStringExtra("smstext").startsWith("锦绣江南 A户型"));

		top.findViewById(R.id.listUnit2SeeBtn).performClick();
		Intent see = next(act);
		assertEquals(UnitDetailActivity.class.getName(), see.getComponent().getClassName());
		// exampleid carries the unit id and match carries the customer count the row showed as 3人.
		assertEquals("1", see.getStringExtra("exampleid"));
		assertEquals(3, see.getIntExtra("match", 0));

		// The image group opens a popup that holds the picture view.
		top.findViewById(R.id.listUnit2ImageGroup).performClick();
		assertTrue(latestPopup().isShowing());
		assertTrue(latestPopup().getContentView().findViewById(R.id.popupPictureImage) != null);

		// The top-left button starts PromotionActivity and finishes the recommend screen, so it is
		// not left in the back stack.
		act.findViewById(R.id.commonTopLBtnGroup).performClick();
		assertEquals(PromotionActivity.class.getName(), next(act).getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	/** Opens a field's drop list and picks the row with that text. */
	private static void pick(Activity act, int fieldId, String rowText) {
		act.findViewById(fieldId).performClick();
		ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.popupDropListList);
		// Compares rowText with the adapter items themselves, so the drop list's items must be the
		// option Strings. performItemClick gets a null view and passes i as both position and id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowText.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails here when the option list no longer contains rowText, instead of later on a field
		// that was never set.
		throw new AssertionError("no row " + rowText);
	}

	/** Fills the unit search form from Recommend's top-right button; area and plate through SearchPlateActivity. */
	private UnitSearchActivity searchForm(String rooms) throws Exception {
		RecommendActivity rec = recommend();
		// The top-right button opens the search form; its Intent is popped and opened by hand.
		rec.findViewById(R.id.commonTopRBtnGroup).performClick();
		UnitSearchActivity act = open(next(rec));
		pick(act, R.id.unitSearchPriceEditGroup, "100-200万");
		pick(act, R.id.unitSearchRoomEditGroup, rooms);
		pick(act, R.id.unitSearchHallEditGroup, "2");
		pick(act, R.id.unitSearchToiletEditGroup, "1");
		pick(act, R.id.unitSearchRailText, "11号线");
		pick(act, R.id.unitSearchTypeText, "住宅");
		// Choosing an area does not fill the field; it starts SearchPlateActivity so that a plate
		// can be chosen.
		pick(act, R.id.unitSearchAreaText, "宝山");
		Intent plateIntent = next(act);
		SearchPlateActivity plates = open(plateIntent);
		((ListView) plates.findViewById(R.id.searchPlateList)).performItemClick(null, 0, 0);
		assertEquals("顾村", ((LVPlateListAdapter.ListItem) ((ListView) plates.findViewById(R.id.searchPlateList))
				.getAdapter().getItem(0)).name);
		// Hands the plate screen's recorded result code and Intent back to the form. Only after
		// this does the area field show the chosen plate name, as the next assertion checks.
		ShadowActivity sp = shadowOf(plates);
		shadowOf(act).receiveResult(plateIntent, sp.getResultCode(), sp.getResultIntent());
		assertEquals("顾村", ((TextView) act.findViewById(R.id.unitSearchAreaText)).getText().toString());
		// Each toggle is clicked once; unitSearchListsTheHousesWithAFittingUnit checks that the ZX
		// one ends up selected.
		act.findViewById(R.id.unitSearchSchoolGroup2).performClick();
		act.findViewById(R.id.unitSearchZXGroup2).performClick();
		return act;
	}

	private static List<String> searchResult(UnitSearchActivity act) throws Exception {
		act.findViewById(R.id.unitSearchBtnSearch2).performClick();
		// The one-element array lets the lambda keep the Intent it polled, since a lambda can
		// capture only effectively final locals. Because next() consumes the Intent, it must be
		// stored when it is first seen.
		Intent[] started = new Intent[1];
		waitUntil("the result list", () -> (started[0] = next(act)) != null);
		assertEquals(HouseListActivity.class.getName(), started[0].getComponent().getClassName());
		// Submitting the search finishes the form, so back from the result list does not return to
		// it.
		assertTrue(act.isFinishing());
		HouseListActivity list = open(started[0]);
		assertEquals(list.getString(R.string.unit_search), ((TextView) list.findViewById(R.id.commonTopRBtnText)).getText().toString());
		ListAdapter adapter = ((ListView) list.findViewById(R.id.houseListList)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((LVHouseList2Adapter.ListItem) adapter.getItem(i)).name);
		return names;
	}

	@Test
	public void unitSearchListsTheHousesWithAFittingUnit() throws Exception {
		// With rooms "2" and the other criteria from searchForm, exactly one house fits. The next
		// test changes only the room count, to "4", and expects no results.
		UnitSearchActivity act = searchForm("2");
		assertEquals("100-200万", ((TextView) act.findViewById(R.id.unitSearchPriceText)).getText().toString());
		assertTrue(act.findViewById(R.id.unitSearchZXSelect2).isSelected());
		assertEquals(List.of("顾村绿洲"), searchResult(act));
	}

	@Test
	public void unitSearchThatFitsNoneShowsAnEmptyList() throws Exception {
		assertEquals(List.of(), searchResult(searchForm("4")));
	}

	@Test
	public void unitDetailShowsTheUnitAndItsHouseAndReserves() throws Exception {
		RecommendActivity rec = recommend();
		row(rec, R.id.recommendHouseList, 0).findViewById(R.id.listUnit2SeeBtn).performClick();
		UnitDetailActivity act = open(next(rec));
		// The room-type field shows the unit name only once the detail has loaded, so the wait
		// condition marks the end of loading.
		waitUntil("the unit's detail", () -> "A户型".equals(((TextView) act.findViewById(R.id.unitDetailInfoRoom)).getText().toString()));
		View root = act.findViewById(R.id.unitDetailRoot);
		assertEquals("锦绣江南", text(root, R.id.commonTopTitle));
		assertEquals("12套", text(root, R.id.unitDetailInfoSellNum));
		assertEquals("3", text(root, R.id.unitDetailInfoSeeMatchNum));
		assertEquals("地址：陆家嘴环路100号", text(root, R.id.unitDetailInfoBase11));
		assertEquals("户型结构：2室1厅1卫", text(root, R.id.unitDetailInfoBase21));
		assertEquals("装修：精装修", text(root, R.id.unitDetailInfoBase22));
		assertEquals("总价：280-320万", text(root, R.id.unitDetailInfoBase92));
		assertEquals("浦东 | 陆家嘴", text(root, R.id.unitDetailHouseInfoClass));
		assertEquals("价格：280-450万", text(root, R.id.unitDetailHouseInfoPrice));
		// Only the day count of the remaining sale time is fixed; the hour part may be any number.
		assertTrue(text(root, R.id.unitDetailDnBarTime).matches("59天\\d+小时"));

		act.findViewById(R.id.unitDetailInfoSeeGroup).performClick();
		Intent match = next(act);
		assertEquals(MatchCustomerActivity.class.getName(), match.getComponent().getClassName());
		assertEquals("320", match.getStringExtra("totalmaxprice"));
		assertEquals("2", match.getStringExtra("room"));

		act.findViewById(R.id.unitDetailInfoImageGroup).performClick();
		assertTrue(latestPopup().getContentView().findViewById(R.id.popupPictureImage) != null);

		// The reservation count is taken first so the new entry can be found at index before, the
		// end of the list.
		int before = server.store().reservations.size();
		act.findViewById(R.id.unitDetailDnBarBtn).performClick();
		// Booking needs the OK of the confirm popup; the success screen is then polled, because it
		// starts after the server replies.
		latestPopup().getContentView().findViewById(R.id.popupDialogBtnOK).performClick();
		Intent[] started = new Intent[1];
		waitUntil("the reservation", () -> (started[0] = next(act)) != null);
		assertEquals(ReserveSuccessActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("陈经理", started[0].getStringExtra("username"));
		assertEquals("13900000001", started[0].getStringExtra("usermobile"));
		assertEquals("锦绣江南", started[0].getStringExtra("housename"));
		assertEquals("1", started[0].getStringExtra("houseid"));
		assertEquals("浦东 | 陆家嘴", started[0].getStringExtra("houseclass"));
		List<Store.Apply> res = server.store().reservations;
		assertEquals(before + 1, res.size());
		// The stored reservation must hold userId 2 and houseId 1, matching the houseid extra
		// passed to the success screen.
		assertEquals(2, res.get(before).userId);
		assertEquals(1, res.get(before).houseId);
	}

	private MatchCustomerActivity matchCustomers(int recommendRow) throws Exception {
		RecommendActivity rec = recommend();
		// A negative row selects the last recommended row.
		// aUnitWithoutMatchingCustomersShowsTheNotice passes -1 to reach a unit that has no
		// matching customers.
		if (recommendRow < 0)
			recommendRow = ((ListView) rec.findViewById(R.id.recommendHouseList)).getAdapter().getCount() - 1;
		row(rec, R.id.recommendHouseList, recommendRow).findViewById(R.id.listUnit2MatchBtn).performClick();
		MatchCustomerActivity act = open(next(rec));
		View rows = act.findViewById(R.id.matchCustomerListGroup), notice = act.findViewById(R.id.matchCustomerNotice);
		// Loading ends either with rows added to the plain LinearLayout or with the notice made
		// visible, so the wait accepts either outcome.
		waitUntil("the match list", () -> ((LinearLayout) rows).getChildCount() > 0 || notice.getVisibility() == View.VISIBLE);
		return act;
	}

	private static void sendFromPopup() {
		PopupWindow popup = latestPopup();
		// Asserting that the popup is showing makes a missing send popup fail here rather than as
		// a click on a stale window.
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.popupSendSMSSendGroup).performClick();
	}

	@Test
	public void matchingCustomersGetTheHouseSmsWhenSelectedAndCanBeCalled() throws Exception {
		MatchCustomerActivity act = matchCustomers(0);
		LinearLayout rows = (LinearLayout) act.findViewById(R.id.matchCustomerListGroup);
		assertEquals(3, rows.getChildCount());
		String[] names = { "陈先生", "冯女士", "卫先生" };
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], text(rows.getChildAt(i), R.id.listMatchName));
		View first = rows.getChildAt(0);
		assertEquals("13700000003", text(first, R.id.listMatchPhone));
		assertEquals("带看楼盘：锦绣江南", text(first, R.id.listMatchHistory));
		assertEquals("经纪人： 13800000002 李华", text(first, R.id.listMatchPeopleInfo));
		assertEquals(View.GONE, act.findViewById(R.id.matchCustomerNotice).getVisibility());
		String sms = act.getIntent().getStringExtra("smstext");
		ShadowSmsManager smsShadow = shadowOf(SmsManager.getDefault());

		// Clicking row 1 selects only that customer. The bulk send then goes to that phone with
		// the smstext extra the screen was opened with.
		rows.getChildAt(1).performClick();
		act.findViewById(R.id.matchCustomerAllsendBtn).performClick();
		sendFromPopup();
		assertEquals("13700000002", smsShadow.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(sms, smsShadow.getLastSentTextMessageParams().getText());

		// After select-all, the recorded message is addressed to the last row's phone, because the
		// shadow keeps only the most recent send. Clearing it first makes sure the value was not
		// left over from the earlier send.
		act.findViewById(R.id.matchCustomerAllSelectGroup).performClick();
		smsShadow.clearLastSentTextMessageParams();
		act.findViewById(R.id.matchCustomerAllsendBtn).performClick();
		sendFromPopup();
		assertEquals("13700000005", smsShadow.getLastSentTextMessageParams().getDestinationAddress());

		smsShadow.clearLastSentTextMessageParams();
		// The per-row SMS button sends only to that row's customer, through the same popup.
		first.findViewById(R.id.listMatchBtnSMS).performClick();
		sendFromPopup();
		assertEquals("13700000003", smsShadow.getLastSentTextMessageParams().getDestinationAddress());

		// The phone button starts a CALL to the customer's number. The second SMS button opens
		// smsto to the agent mobile shown in the row.
		first.findViewById(R.id.listMatchBtnPhone).performClick();
		Intent call = next(act);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13700000003", call.getDataString());
		first.findViewById(R.id.listMatchBtn2SMS).performClick();
		assertEquals("smsto:13800000002", next(act).getDataString());
	}

	@Test
	public void sendingWithNoneSelectedSendsNothing() throws Exception {
		MatchCustomerActivity act = matchCustomers(0);
		// With no row selected, the send button opens no popup and nothing reaches SmsManager.
		act.findViewById(R.id.matchCustomerAllsendBtn).performClick();
		assertFalse(latestPopup().isShowing());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void aUnitWithoutMatchingCustomersShowsTheNotice() throws Exception {
		MatchCustomerActivity act = matchCustomers(-1);
		// A unit with no match shows the notice, adds no rows and hides the bulk send button.
		assertEquals(View.VISIBLE, act.findViewById(R.id.matchCustomerNotice).getVisibility());
		assertEquals(0, ((LinearLayout) act.findViewById(R.id.matchCustomerListGroup)).getChildCount());
		assertEquals(View.GONE, act.findViewById(R.id.matchCustomerAllsendBtn).getVisibility());
	}
}
