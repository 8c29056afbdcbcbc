/*
 * Checks the customer-tracking screens: paging and the bottom bar's new-records badge for a store
 * manager, the search screen's filters, and the detail screen for reserved and viewed records.
 * Each test adds its own records to server.store() before logging in, so the list shows the seeded
 * data plus these. A page counts as loaded once MainDataMan's shared track data is set.
 * CustomersSeelogTest's static pick and pickDate are reused.
 */
package com.wj.huawu2;

import static com.wj.huawu2.CustomersSeelogTest.pick;
import static com.wj.huawu2.CustomersSeelogTest.pickDate;
import static com.wj.huawu2.CustomersSeelogTest.row;
import static com.wj.huawu2.CustomersSeelogTest.text;
import static com.wj.huawu2.CustomersSeelogTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.Store;

/** Job 25: customer tracking (pages, badge of new records), its filters and a record's detail. */
public class CustomersTrackTest extends AppTestCase {

	private Store.Record record(int userId, String customer, String house, int area, int plate, int state, String dktime) {
		Store.Record r = new Store.Record();
		// Ids run on from 100 by the store's size; e.g. with 18 records stored, the next one gets
		// 118.
		r.id = 100 + server.store().records.size();
		r.userId = userId;
		r.customer = customer;
		// The phone takes the id's last two digits, e.g. id 118 gives 13700000118.
		r.phone = "137000001" + (r.id % 100);
		r.houseName = house;
		r.area = area;
		r.plate = plate;
		r.band = 3;
		r.room = 3;
		r.hall = 2;
		r.toilet = 2;
		r.state = state;
		r.dktime = dktime;
		server.store().records.add(r);
		return r;
	}

	static String daysAgo(int days) {
		// LocalDate prints as yyyy-MM-dd, so daysAgo(41) is the date 41 days back followed by "
		// 10:00:00", in the same form as the other record times.
		return LocalDate.now().minusDays(days) + " 10:00:00";
	}

	private static TrackCustomerActivity openTracking() throws Exception {
		TrackCustomerActivity track = open(new Intent(RuntimeEnvironment.getApplication(), TrackCustomerActivity.class));
		waitUntil("the first page", () -> MainDataMan.g_mainDataMan.m_pageLocalData.mTrackListData != null);
		return track;
	}

	static ListView rows(Activity track) {
		return (ListView) track.findViewById(R.id.trackCustomerList);
	}

	static String badge(Activity a) {
		TextView num = (TextView) a.findViewById(R.id.commonBotIcon4Num);
		// A hidden badge reads as "", so tests can tell no badge apart from a count.
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	@Test
	public void pagesAndBadgeCountRecordsSinceTheLastLogout() throws Exception {
		// The store manager sees the eight records of the store's agents, and ten older ones added here.
		for (int i = 0; i < 10; i++)
			record(5, "客户" + i, "锦绣江南", 1, 1, 1, daysAgo(41 + i));
		startWithStoredLogin("13800000004", "123456", "2");
		TrackCustomerActivity track = openTracking();
		// 8 + 10 = 18 records: the first page shows 15 of them plus a sixteenth row that loads
		// more.
		assertEquals(16, rows(track).getCount());
		assertEquals("15", badge(track));
		View more = row(rows(track), 15);
		assertEquals(View.VISIBLE, more.findViewById(R.id.listTrackMoreGroup).getVisibility());
		more.findViewById(R.id.listTrackMoreGroup).performClick();
		// The second page brings the last 3, giving 18 rows and no load-more row; 客户9, dated 50
		// days back, is the oldest and last.
		waitUntil("the second page", () -> rows(track).getCount() == 18);
		assertEquals("客户9", text(row(rows(track), 17), R.id.listTrackName));
		assertEquals("18", badge(track));

		// Log out (More), a record arrives, log in again: the badge counts that one alone.
		track.findViewById(R.id.commonBottom2Btn5Group).performClick();
		MoreActivity moreScreen = open(shadowOf(track).getNextStartedActivity());
		moreScreen.findViewById(R.id.moreExitAccountGroup).performClick();
		latestPopup().getContentView().findViewById(R.id.popupDialogBtnOK).performClick();
		// Dated tomorrow for agent 2 of the store, so it is the newest record and the first row.
		record(2, "新客户", "莘庄花园", 2, 4, 1, LocalDate.now().plusDays(1) + " 10:00:00");
		startWithStoredLogin("13800000004", "123456", "2");
		TrackCustomerActivity again = openTracking();
		assertEquals("新客户", text(row(rows(again), 0), R.id.listTrackName));
		assertEquals("1", badge(again));
	}

	@Test
	public void searchAppliesEveryFilterAndOpensTheReservation() throws Exception {
		String day = "2022-06-15 10:00:00";
		// State 2 with an order time, which the detail shows as the reservation date.
		Store.Record target = record(5, "甲先生", "锦绣江南", 1, 1, 2, day);
		target.orderTime = "2022-06-16 11:00:00";
		// Each of these differs from the target in one filter only.
		record(5, "乙先生", "锦绣江南", 1, 1, 2, day);
		record(5, "甲先生", "锦绣江南", 1, 1, 3, day);
		record(2, "甲先生", "锦绣江南", 1, 1, 2, day);
		record(5, "甲先生", "张江科苑", 1, 1, 2, day);
		record(5, "甲先生", "锦绣江南", 1, 1, 2, "2022-07-01 10:00:00");
		record(5, "甲先生", "锦绣江南", 2, 1, 2, day);
		record(5, "甲先生", "锦绣江南", 1, 2, 2, day);
		startWithStoredLogin("13800000004", "123456", "2");
		TrackCustomerActivity track = openTracking();

		track.findViewById(R.id.commonTopRBtnGroup).performClick();
		Intent searchIntent = shadowOf(track).getNextStartedActivity();
		CustomerSearchActivity search = open(searchIntent);
		type(search, R.id.customerSearchNameEdit, "甲");
		// 赵强 is user 5's agent, as the detail shows, so this filter drops the user-2 record.
		type(search, R.id.customerSearchDKREdit, "赵强");
		type(search, R.id.customerSearchHouseEdit, "锦绣江南");
		// Status row 1 must select state 2, since the state-3 record is dropped; area and plate
		// row 0 select 1.
		pick(search, R.id.customerSearchStatusGroup, 1);
		pick(search, R.id.customerSearchArea, 0);
		pick(search, R.id.customerSearchPlate, 0);
		// Zero-based months: from (2022, 5, 1) to (2022, 5, 30) is June 1 to 30, which keeps the
		// 15th and drops the July record.
		pickDate(search, R.id.customerSearchStartTime, 2022, 5, 1);
		pickDate(search, R.id.customerSearchEndTime, 2022, 5, 30);
		assertEquals("2022-06-01", text(search.getWindow().getDecorView(), R.id.customerSearchStartTime));
		search.findViewById(R.id.customerSearchBtnSubmit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

		// The search screen's result is handed back by hand; the list then reloads with the chosen
		// filters.
		shadowOf(track).receiveResult(searchIntent, Activity.RESULT_OK, null);
		waitUntil("the filtered list", () -> MainDataMan.g_mainDataMan.m_pageLocalData.mTrackListData != null);
		assertEquals(1, rows(track).getCount());
		View only = row(rows(track), 0);
		assertEquals("甲先生 赵强 锦绣江南 已预约", text(only, R.id.listTrackName) + " " + text(only, R.id.listTrackDKR)
				+ " " + text(only, R.id.listTrackHouse) + " " + text(only, R.id.listTrackStatus));

		rows(track).performItemClick(null, 0, 0);
		CustomerDetailActivity detail = open(shadowOf(track).getNextStartedActivity());
		waitUntil("the detail", () -> text(detail.getWindow().getDecorView(), R.id.cusDetailItem11).length() > 0);
		View d = detail.getWindow().getDecorView();
		assertEquals("客户姓名：甲先生", text(d, R.id.cusDetailItem11));
		assertEquals("联系电话：" + target.phone, text(d, R.id.cusDetailItem12));
		assertEquals("预约楼盘：锦绣江南", text(d, R.id.cusDetailItem21));
		assertEquals("预约时间：2022-06-16", text(d, R.id.cusDetailItem22));
		assertEquals("意向户型：3室2厅2卫", text(d, R.id.cusDetailItem31));
		assertEquals("已预约", text(d, R.id.cusDetailItem32Text));
		assertEquals("经纪人：赵强", text(d, R.id.cusDetailItem41));
		assertEquals("联系电话：13800000005", text(d, R.id.cusDetailItem42));
		assertEquals("所属门店：安居地产 安居陆家嘴店", text(d, R.id.cusDetailItem51));
	}

	@Test
	public void agentSeesOwnRecordsAndAViewingRecordsDetail() throws Exception {
		startWithStoredLogin("13800000002", "123456", "1");
		TrackCustomerActivity track = openTracking();
		// Logged in as agent 李华 (type 1), the list holds only that agent's six records.
		assertEquals(6, rows(track).getCount());
		for (int i = 0; i < 6; i++)
			assertEquals("李华", text(row(rows(track), i), R.id.listTrackDKR));
		assertEquals("钱先生", text(row(rows(track), 0), R.id.listTrackName));

		rows(track).performItemClick(null, 0, 0);
		CustomerDetailActivity detail = open(shadowOf(track).getNextStartedActivity());
		waitUntil("the detail", () -> text(detail.getWindow().getDecorView(), R.id.cusDetailItem11).length() > 0);
		View d = detail.getWindow().getDecorView();
		assertEquals("带看楼盘：锦绣江南", text(d, R.id.cusDetailItem21));
		assertEquals("带看时间：" + LocalDate.now(), text(d, R.id.cusDetailItem22));
		// A viewing record's detail hides the intended-layout row and labels the house and time as
		// viewing ones.
		assertEquals(View.GONE, d.findViewById(R.id.cusDetailItem31).getVisibility());
		assertEquals("已带看", text(d, R.id.cusDetailItem32Text));
	}
}
