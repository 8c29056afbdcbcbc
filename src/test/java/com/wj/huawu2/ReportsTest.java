/*
 * Robolectric tests of the two report screens reached from More: a company head's store ranking
 * with each store's house ranking, and a store manager's dashboard of totals with house and staff
 * rankings. Each step goes through await, which counts adapter changes through a DataSetObserver
 * and waits until no progress popup shows, so the assertions read a settled list. rows flattens
 * each row into a "name n1 n2 n3" string or MORE. storesSince and within compute the expected
 * counts for a range from the seeded records' days ago. Seeding helpers add reservations or stores
 * to the server store before the screens load.
 */
package com.wj.huawu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** Jobs 26 (store ranking, grade 2) and 27 (store dashboard, grade 3), from More's report row. */
public class ReportsTest extends AppTestCase {

	/**
	 * rows writes this marker in place of a more row, which has no name or counts.
	 */
	private static final String MORE = "更多";
	/**
	 * Taken once per test instance, so seeded times, picked dates and expected ranges all use the
	 * same day.
	 */
	private final LocalDate today = LocalDate.now();

	/** Job 26: each range shows the company's stores and counts; keyword; a store's house ranking. */
	@Test
	public void companyHeadSeesStoreRankingByRangeAndAStoresHouses() throws Exception {
		Activity report = openReports("13800000003", "1");
		assertTrue(report instanceof ReportFormActivity);
		ListView list = (ListView) report.findViewById(R.id.reportFormList);
		// An empty action just waits for the first load's single change.
		await(list, 1, () -> { });
		// today: 孙丽 registered, one viewing record each
		assertEquals(Arrays.asList("安居地产安居莘庄店 1 1 0", "安居地产安居陆家嘴店 0 1 0"), rows(list));

		await(list, 1, () -> report.findViewById(R.id.reportFormType2Btn).performClick());
		// The week tab's range starts at the latest Sunday on or before today. Row order is not
		// asserted here, so both sides are sorted.
		assertEquals(storesSince(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))), sorted(rows(list)));
		await(list, 1, () -> report.findViewById(R.id.reportFormType3Btn).performClick());
		assertEquals(storesSince(today.withDayOfMonth(1)), sorted(rows(list)));

		// The custom range starts seven days ago, and here the exact row order is asserted.
		await(list, 1, () -> pickCustomRange(report, R.id.reportFormType4Btn, today.minusDays(7)));
		assertEquals(Arrays.asList("安居地产安居陆家嘴店 1 5 1", "安居地产安居莘庄店 1 2 1"), rows(list));

		((TextView) report.findViewById(R.id.reportFormSearchEdit)).setText("莘庄");
		// The search is awaited until at least two adapter changes have happened before the
		// filtered list is read.
		await(list, 2, () -> report.findViewById(R.id.reportFormBtnSearch).performClick());
		assertEquals(Arrays.asList("安居地产安居莘庄店 1 2 1"), rows(list));

		// Tapping the first row opens that store's house ranking, which shows counts for the
		// custom range picked above.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity houses = open(shadowOf(report).getNextStartedActivity());
		assertTrue(houses instanceof ReportHouseFormActivity);
		ListView houseList = (ListView) houses.findViewById(R.id.reportFormList);
		await(houseList, 1, () -> { });
		assertEquals("安居地产安居莘庄店", text(houses.getWindow().getDecorView(), R.id.commonTopTitle));
		// the same custom range: records, reservations, signed deals of the store's agents per house
		assertEquals(Arrays.asList("莘庄花园 1 1 0", "七宝雅居 1 0 1"), rows(houseList));
	}

	/** Job 27: the store's totals for the range, its house ranking and its staff ranking. */
	@Test
	public void storeManagerSeesDashboardTotalsAndRankings() throws Exception {
		Activity report = openReports("13800000004", "2");
		assertTrue(report instanceof ReportForm2Activity);
		ListView list = (ListView) report.findViewById(R.id.reportForm2List);
		await(list, 1, () -> { });
		assertEquals(Arrays.asList("0", "1", "1"), totals(report));
		assertEquals(Arrays.asList("锦绣江南 1 1 0"), rows(list));

		// The second ranking button switches to the staff list, and the bar's first title must
		// then read report2_title1.
		await(list, 1, () -> report.findViewById(R.id.reportForm2Ranking2Btn).performClick());
		assertEquals(report.getString(R.string.report2_title1), text(report.getWindow().getDecorView(), R.id.reportForm2BarTitle1));
		assertEquals(Arrays.asList("李华 1 1 0", "赵强 0 0 0"), rows(list));

		await(list, 1, () -> pickCustomRange(report, R.id.reportForm2Type4Btn, today.minusDays(7)));
		assertEquals(Arrays.asList("1", "5", "4"), totals(report));
		assertEquals(Arrays.asList("李华 3 3 1", "赵强 2 1 0"), rows(list));
	}

	/** A store's house ranking keeps its "more" row when its tab is shown again, and pages on. */
	@Test
	public void houseRankingKeepsMoreRowAcrossTabSwitches() throws Exception {
		// Agent 2 reserves every house today, so that store's house ranking needs a second page:
		// 16 rows are 15 houses plus the more row.
		reserveEveryHouseToday(2);
		Activity report = openReports("13800000003", "1");
		ListView list = (ListView) report.findViewById(R.id.reportFormList);
		await(list, 1, () -> { });
		int row = rows(list).indexOf("安居地产安居陆家嘴店 0 1 0");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Activity houses = open(shadowOf(report).getNextStartedActivity());
		ListView houseList = (ListView) houses.findViewById(R.id.reportFormList);
		await(houseList, 1, () -> { });
		assertEquals(16, rows(houseList).size());

		await(houseList, 1, () -> houses.findViewById(R.id.reportFormType2Btn).performClick());
		// The first tab is pressed without an await after the second tab has loaded. It must show
		// its 15 houses and more row again straight away.
		houses.findViewById(R.id.reportFormType1Btn).performClick();
		List<String> shown = rows(houseList);
		assertEquals(16, shown.size());
		assertEquals(MORE, shown.get(15));

		await(houseList, 1, () -> clickMore(houseList));
		List<String> all = rows(houseList);
		// After paging there are 18 distinct rows: the unchanged first 15 plus three more houses,
		// and no more row.
		assertEquals(18, all.size());
		assertFalse(all.contains(MORE));
		assertEquals(shown.subList(0, 15), all.subList(0, 15));
		assertEquals(18, new HashSet<>(all).size());
	}

	/** The store ranking pages; a new keyword starts again from the first page. */
	@Test
	public void storeRankingPagesAndNewKeywordStartsOver() throws Exception {
		// Adds 15 stores to company 1, which already has two. Page one then shows 15 stores plus
		// the more row, and paging adds the last two; the rows show the company name before each
		// store's name.
		for (int i = 1; i <= 15; i++) {
			Store.Branch b = new Store.Branch();
			b.id = 100 + i;
			b.companyId = 1;
			b.name = "安居分店" + i;
			server.store().stores.add(b);
		}
		Activity report = openReports("13800000003", "1");
		ListView list = (ListView) report.findViewById(R.id.reportFormList);
		await(list, 1, () -> { });
		assertEquals(16, rows(list).size());
		assertEquals(MORE, rows(list).get(15));
		await(list, 1, () -> clickMore(list));
		assertEquals(17, rows(list).size());
		assertEquals("安居地产安居分店15 0 0 0", rows(list).get(16));

		((TextView) report.findViewById(R.id.reportFormSearchEdit)).setText("莘庄");
		// A keyword search starts over from page one, with only the matching store listed.
		await(list, 2, () -> report.findViewById(R.id.reportFormBtnSearch).performClick());
		assertEquals(Arrays.asList("安居地产安居莘庄店 1 1 0"), rows(list));
	}

	/** The dashboard's house ranking pages with its "more" row, its totals unchanged. */
	@Test
	public void dashboardHouseRankingPages() throws Exception {
		// Agent 5 reserves every house today, which fills a second page of the dashboard's house
		// ranking. The totals must read the same before and after paging.
		reserveEveryHouseToday(5);
		Activity report = openReports("13800000004", "2");
		ListView list = (ListView) report.findViewById(R.id.reportForm2List);
		await(list, 1, () -> { });
		assertEquals(Arrays.asList("0", "1", "19"), totals(report));
		assertEquals(MORE, rows(list).get(15));
		await(list, 1, () -> clickMore(list));
		assertEquals(18, rows(list).size());
		assertEquals(18, new HashSet<>(rows(list)).size());
		assertEquals(Arrays.asList("0", "1", "19"), totals(report));
	}

	/** Where weeks start on Monday the weekly ranking still runs from Sunday, as does a store's house ranking opened from it. */
	@Test
	@Config(qualifiers = "en-rGB")
	public void weeklyStoreAndHouseRankingsStartOnSunday() throws Exception {
		Activity report = openReports("13800000003", "1");
		ListView list = (ListView) report.findViewById(R.id.reportFormList);
		await(list, 1, () -> { });
		await(list, 1, () -> report.findViewById(R.id.reportFormType2Btn).performClick());
		assertEquals(storesSince(sunday()), sorted(rows(list)));

		list.performItemClick(row(list, 0), 0, 0);
		Activity houses = open(shadowOf(report).getNextStartedActivity());
		ListView houseList = (ListView) houses.findViewById(R.id.reportFormList);
		await(houseList, 1, () -> { });
		List<String> weekly = rows(houseList);
		// A custom range starting that Sunday must list the same house rows as the weekly tab did.
		await(houseList, 1, () -> pickCustomRange(houses, R.id.reportFormType4Btn, sunday()));
		assertEquals(rows(houseList), weekly);
	}

	/** Where weeks start on Monday the dashboard's weekly totals and ranking still run from Sunday. */
	@Test
	@Config(qualifiers = "en-rGB")
	public void weeklyDashboardStartsOnSunday() throws Exception {
		Activity report = openReports("13800000004", "2");
		ListView list = (ListView) report.findViewById(R.id.reportForm2List);
		await(list, 1, () -> { });
		// The weekly totals followed by the weekly rows are kept for comparison with a custom
		// range from Sunday.
		await(list, 1, () -> report.findViewById(R.id.reportForm2Type2Btn).performClick());
		List<String> weekly = new ArrayList<>(totals(report));
		weekly.addAll(rows(list));
		await(list, 1, () -> pickCustomRange(report, R.id.reportForm2Type4Btn, sunday()));
		List<String> custom = new ArrayList<>(totals(report));
		custom.addAll(rows(list));
		assertEquals(custom, weekly);
	}

	/** Taps while the store ranking loads: a row of the last tab opens nothing, a double search lists each store once. */
	@Test
	public void storeRankingTapsWhileLoading() throws Exception {
		Activity report = openReports("13800000003", "1");
		ListView list = (ListView) report.findViewById(R.id.reportFormList);
		await(list, 1, () -> { });
		// The week tab is pressed, and a row is tapped at once while that load runs; the tap must
		// start no screen.
		report.findViewById(R.id.reportFormType2Btn).performClick();
		list.performItemClick(row(list, 0), 0, 0);
		assertNull(shadowOf(report).getNextStartedActivity());

		await(list, 1, () -> { });
		report.findViewById(R.id.reportFormType1Btn).performClick();
		type(report, R.id.reportFormSearchEdit, "莘庄");
		// The search is pressed twice, and await wants at least three list changes before the
		// check below.
		await(list, 3, () -> {
			report.findViewById(R.id.reportFormBtnSearch).performClick();
			report.findViewById(R.id.reportFormBtnSearch).performClick();
		});
		// waitUntil serves as a wait here: it polls for one real second so any late reply to the
		// doubled search can arrive before the rows are read.
		long end = System.currentTimeMillis() + 1000;
		waitUntil("any further reply", () -> System.currentTimeMillis() > end);
		assertEquals(Arrays.asList("安居地产安居莘庄店 1 1 0"), rows(list));
	}

	/** New custom dates picked but not confirmed leave the loaded range's next page as it was. */
	@Test
	public void unconfirmedCustomDateKeepsHouseRankingPages() throws Exception {
		reserveEveryHouseToday(2);
		Activity report = openReports("13800000003", "1");
		ListView list = (ListView) report.findViewById(R.id.reportFormList);
		await(list, 1, () -> { });
		int row = rows(list).indexOf("安居地产安居陆家嘴店 0 1 0");
		list.performItemClick(row(list, row), row, row);
		Activity houses = open(shadowOf(report).getNextStartedActivity());
		ListView houseList = (ListView) houses.findViewById(R.id.reportFormList);
		await(houseList, 1, () -> { });
		await(houseList, 1, () -> clickMore(houseList));
		List<String> all = rows(houseList);

		// A custom range from today is confirmed and reloads page one. New start and end dates are
		// then picked, and the menu is dismissed without OK.
		await(houseList, 1, () -> pickCustomRange(houses, R.id.reportFormType4Btn, today));
		houses.findViewById(R.id.reportFormType4Btn).performClick();
		View menu = latestPopup().getContentView();
		pickDate(menu, R.id.popupCustomTimeStart, today.minusDays(30));
		pickDate(menu, R.id.popupCustomTimeEnd, today.minusDays(1));
		latestPopup().dismiss();
		// Paging after the unconfirmed dates must give the same rows as before, so only the
		// confirmed range drives the next page.
		await(houseList, 1, () -> clickMore(houseList));
		assertEquals(all, rows(houseList));
	}

	/** Refused replies are told and the dashboard's loading closes once both are in. */
	@Test
	public void dashboardToldOfRefusedReports() throws Exception {
		// Removing user 4 from the store after login makes both report requests refused. Exactly
		// two toasts show, the last one the login prompt and none the data-error string, and the
		// list and totals stay empty.
		startWithStoredLogin("13800000004", "123456", "2");
		server.store().users.removeIf(u -> u.id == 4);
		// Toasts from the login are cleared so only the two refusals are counted.
		ShadowToast.reset();
		Activity report = fromMore();
		waitUntil("both refusals", () -> ShadowToast.shownToastCount() == 2 && !PopupMenuMan.isPopupProgMenuShow());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast(report.getString(R.string.connect_data_wrong)));
		assertEquals(0, ((ListView) report.findViewById(R.id.reportForm2List)).getAdapter().getCount());
		assertEquals(Arrays.asList("", "", ""), totals(report));
	}

	// ---- helpers ----

	/** Logs in with the stored account, opens More and presses its report row. */
	private Activity openReports(String mobile, String type) throws Exception {
		startWithStoredLogin(mobile, "123456", type);
		return fromMore();
	}

	/**
	 * Opens More, presses the report row and opens whichever report screen it starts; the login
	 * type given to startWithStoredLogin decides which screen that is.
	 */
	private static Activity fromMore() throws Exception {
		MoreActivity more = open(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		more.findViewById(R.id.moreReportGroup).performClick();
		return open(shadowOf(more).getNextStartedActivity());
	}

	/** A reservation of each house today by that agent (store 1), so that house rankings fill two pages. */
	private void reserveEveryHouseToday(int userId) {
		// Each id is 100 plus the house id, and the time is half past midnight today, inside any
		// range that includes today.
		for (Store.House h : server.store().houses) {
			Store.Apply a = new Store.Apply();
			a.id = 100 + h.id;
			a.userId = userId;
			a.houseId = h.id;
			a.time = today + " 00:30:00";
			server.store().reservations.add(a);
		}
	}

	private LocalDate sunday() {
		// The latest Sunday on or before today, which is today itself on a Sunday.
		return today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
	}

	/** Presses the custom tab, picks the start date in its date picker and confirms the range. */
	private static void pickCustomRange(Activity act, int tabId, LocalDate start) {
		act.findViewById(tabId).performClick();
		View menu = latestPopup().getContentView();
		pickDate(menu, R.id.popupCustomTimeStart, start);
		// Only the start date is picked; the end date keeps whatever the menu already holds.
		menu.findViewById(R.id.popupCustomBtOK).performClick();
	}

	/** Taps the custom menu's start or end date and picks that date in its date picker. */
	private static void pickDate(View menu, int fieldId, LocalDate date) {
		menu.findViewById(fieldId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, hence the minus one.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the date-set callback updates the field before it is read
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		// The field must show the date in ISO form, the same as LocalDate.toString gives.
		assertEquals(date.toString(), text(menu, fieldId));
	}

	/** Does what the user does, then runs the screen until its list was set that many times and no load is shown. */
	private static void await(ListView list, int changes, Runnable action) {
		// A one-slot array lets the anonymous observer raise a count that the wait condition
		// reads.
		int[] n = { 0 };
		DataSetObserver o = new DataSetObserver() {
			@Override
			public void onChanged() { n[0]++; }
		};
		// The observer is registered before the action runs, so a change made synchronously during
		// the action is counted too.
		list.getAdapter().registerDataSetObserver(o);
		action.run();
		// At least, not exactly, that many changes are needed; the progress check keeps a load
		// that is still showing from being read early.
		waitUntil("the report list", () -> n[0] >= changes && !PopupMenuMan.isPopupProgMenuShow());
		// The observer is removed so a later await counts only its own changes.
		list.getAdapter().unregisterDataSetObserver(o);
	}

	private static void clickMore(ListView list) {
		// The more row is expected last, so the more group is looked up in a fresh view of the
		// adapter's last position.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.listReportMoreGroup).performClick();
	}

	/** The rows as shown: "name n1 n2 n3", or MORE for the "more" row. */
	private static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// A row whose more group is visible becomes MORE; any other row joins its name and
			// three counts with single spaces.
			l.add(v.findViewById(R.id.listReportMoreGroup).getVisibility() == View.VISIBLE ? MORE
					: text(v, R.id.listReportName) + " " + text(v, R.id.listReportNum1) + " "
					+ text(v, R.id.listReportNum2) + " " + text(v, R.id.listReportNum3));
		}
		return l;
	}

	private static List<String> totals(Activity a) {
		View v = a.getWindow().getDecorView();
		// The dashboard's three totals, in the order they are displayed.
		return Arrays.asList(text(v, R.id.reportForm2Info1Num), text(v, R.id.reportForm2Info2Num), text(v, R.id.reportForm2Info3Num));
	}


	/** The two stores of 安居地产 with their seeded registrations, viewing records and signed deals since start. */
	private List<String> storesSince(LocalDate start) {
		// d is the number of days from start to today. With a week that started three days ago,
		// the first store reads 1 4 1, and the second store's 1 plus within(3, 0, 6) and within(3,
		// 1) gives 1 1 1.
		long d = ChronoUnit.DAYS.between(start, today);
		return sorted(Arrays.asList(
				"安居地产安居陆家嘴店 " + within(d, 3, 100) + " " + within(d, 0, 1, 3, 10, 20, 40, 2, 5) + " " + within(d, 2, 25),
				"安居地产安居莘庄店 1 " + within(d, 0, 6) + " " + within(d, 1)));
	}

	/** How many of the seeded times, in days before today, lie within the last d days. */
	private static int within(long d, int... daysAgo) {
		// Counts the days-ago values that are at most d; for example, within(2, 0, 6) is 1, since
		// only 0 lies within two days.
		int n = 0;
		for (int x : daysAgo)
			if (x <= d) n++;
		return n;
	}

	private static List<String> sorted(List<String> l) {
		// Sorts a copy and leaves the argument unchanged, so either side of an order-free
		// comparison can be passed in.
		List<String> s = new ArrayList<>(l);
		Collections.sort(s);
		return s;
	}
}
