/*
 * Robolectric tests of browsing: the promotion list with its featured first row, paging and
 * refresh; keyword search and area-then-plate search leading to a house list; and the house detail
 * with its unit-type tab and picture popup. The static helpers clickRow, count, next and waitList
 * are shared with other tests. waitList and next poll through waitUntil because list contents and
 * new screens only arrive after asynchronous server replies.
 */
package com.wj.huawu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2–5: promoted houses, keyword and area/plate search, house detail. */
public class HouseBrowseTest extends AppTestCase {

	/** The row view a list shows at pos. */



	static void clickRow(ListView list, int pos) {
		// pos is passed as both position and id, so a click listener that reads either one gets
		// the row index.
		list.performItemClick(row(list, pos), pos, pos);
	}

	static int count(ListView list) {
		// A list without an adapter counts as empty, so waiting helpers can poll before the first
		// reply sets one.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Waits for the screen that act starts and opens it. */
	static <T extends Activity> T next(Activity act) throws Exception {
		// A one-slot array keeps the intent the lambda pulled out. getNextStartedActivity removes
		// it from the queue, so a second call would return the following intent or null.
		Intent[] it = new Intent[1];
		waitUntil("the next screen", () -> (it[0] = shadowOf(act).getNextStartedActivity()) != null);
		return open(it[0]);
	}

	static ListView waitList(Activity act, int listId, int rows) {
		ListView list = (ListView) act.findViewById(listId);
		// The wait needs an exact count, so a list that shows more rows than expected never
		// matches and the wait fails.
		waitUntil(rows + " rows", () -> count(list) == rows);
		return list;
	}

	/**
	 * Page one is 17 rows; the more row loads page two, and the top left button refreshes back to
	 * page one.
	 */
	@Test
	public void promotionShowsFeaturedHouseAndPagesWithMoreRowAndRefreshes() throws Exception {
		PromotionActivity promo = open(runLauncher());
		// featured row + 15 houses of page 1 + the "more" row
		ListView list = waitList(promo, R.id.promotionHouseList, 17);
		View featured = row(list, 0);
		assertEquals(View.VISIBLE, featured.findViewById(R.id.listHouseInfoGroup).getVisibility());
		assertEquals("锦绣江南", text(featured, R.id.listHouseInfoName));
		assertEquals("9.5折", text(featured, R.id.listHouseInfo2Discount));
		assertEquals("张江科苑", text(row(list, 2), R.id.listHouseItemName));
		assertEquals("浦东 | 张江", text(row(list, 2), R.id.listHouseItemClass));
		assertEquals(View.VISIBLE, row(list, 16).findViewById(R.id.listHouseMoreGroup).getVisibility());

		clickRow(list, 16);
		// 19 rows are the featured row, 15 houses and 3 houses of page two, with the more row
		// gone, so row 18 is the last house.
		waitUntil("page 2", () -> count(list) == 19);
		assertEquals("川沙御府", text(row(list, 18), R.id.listHouseItemName));

		promo.findViewById(R.id.commonTopLBtnGroup).performClick();
		waitUntil("the refreshed first page", () -> count(list) == 17);
		assertEquals("锦绣江南", text(row(list, 0), R.id.listHouseInfoName));
	}

	@Test
	public void promotionShowsFeaturedHouseWhenTheListRequestFailsLast() throws Exception {
		PromotionActivity promo = open(runLauncher());
		// Moves the main looper half a second ahead in fake time, so posts delayed within that
		// span run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// the featured house is back before the list request starts; then the server goes away
		for (int i = 0; i < 500 && MainDataMan.g_mainDataMan.m_pageLocalData.promotionIndexData == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop();
		waitUntil("the failure notice", () -> promo.getString(R.string.connect_failed).equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) promo.findViewById(R.id.promotionHouseList);
		// Only the featured row is left; the failed list request added neither house rows nor a
		// more row.
		assertEquals(1, count(list));
		assertEquals("锦绣江南", text(row(list, 0), R.id.listHouseInfoName));
	}

	@Test
	public void keywordSearchListsOnlyMatchingHouses() throws Exception {
		runLauncher();
		HouseSearchActivity search = Robolectric.buildActivity(HouseSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.houseSearchEdit)).setText("张江");
		search.findViewById(R.id.houseSearchBtnSearch).performClick();
		HouseListActivity result = next(search);
		assertTrue(search.isFinishing());
		ListView list = waitList(result, R.id.houseListList, 2);
		assertEquals("张江科苑", text(row(list, 0), R.id.listHouse2Name));
		assertEquals("张江国际", text(row(list, 1), R.id.listHouse2Name));

		clickRow(list, 1);
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", detail.getStringExtra("houseid"));
	}

	@Test
	public void emptyKeywordGivesNoticeAndSendsNothing() throws Exception {
		runLauncher();
		HouseSearchActivity search = Robolectric.buildActivity(HouseSearchActivity.class).setup().get();
		search.findViewById(R.id.houseSearchBtnSearch).performClick();
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
		assertFalse(PopupMenuMan.isPopupProgMenuShow());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void areaThenPlateSearchListsHousesOfThatPlate() throws Exception {
		runLauncher();
		HouseSearchActivity search = Robolectric.buildActivity(HouseSearchActivity.class).setup().get();
		ListView areas = (ListView) search.findViewById(R.id.houseSearchList);
		assertEquals(4, count(areas));
		assertEquals("浦东", text(row(areas, 0), R.id.listPlateName));
		clickRow(areas, 0);
		SearchPlateActivity plates = open(shadowOf(search).getNextStartedActivity());
		ListView plateList = (ListView) plates.findViewById(R.id.searchPlateList);
		assertEquals(3, count(plateList));
		assertEquals("川沙", text(row(plateList, 2), R.id.listPlateName));

		clickRow(plateList, 2);
		HouseListActivity result = next(plates);
		ListView list = waitList(result, R.id.houseListList, 2);
		assertEquals("川沙新城", text(row(list, 0), R.id.listHouse2Name));
		assertEquals("川沙御府", text(row(list, 1), R.id.listHouse2Name));
		assertEquals("浦东 | 川沙", text(row(list, 1), R.id.listHouse2Class));
	}

	@Test
	public void detailShowsHouseAgentTimeLeftPurchaseInfoAndUnitTypes() throws Exception {
		PromotionActivity promo = open(runLauncher());
		ListView list = waitList(promo, R.id.promotionHouseList, 17);
		row(list, 0).findViewById(R.id.listHouseInfoDetail).performClick();
		HouseDetailActivity detail = open(shadowOf(promo).getNextStartedActivity());
		TextView phone = (TextView) detail.findViewById(R.id.houseDetailUpBarPhone);
		waitUntil("the detail", () -> phone.getText().length() > 0);

		assertEquals("锦绣江南", text(detail, R.id.commonTopTitle));
		assertEquals("锦绣江南", text(detail, R.id.houseDetailInfoName));
		assertEquals("价格：280-450万", text(detail, R.id.houseDetailInfoPrice));
		assertEquals("面积：89-140平米", text(detail, R.id.houseDetailInfoSize));
		assertEquals("联系人：陈经理", text(detail, R.id.houseDetailUpBarName));
		assertEquals("13900000001", phone.getText().toString());
		// The expected text is built from the whole hours from now to midnight 60 days ahead,
		// split into days and leftover hours. At 00:30 today, for example, toHours gives 1439,
		// which shows as 59 days and 23 hours.
		long hours = Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(60).atStartOfDay()).toHours();
		assertEquals((hours / 24) + "天" + (hours % 24) + "小时", text(detail, R.id.houseDetailDnBarTime));
		assertEquals("学区房 | 精装修", text(detail, R.id.houseDetailInfoT1Class));
		assertTrue(text(detail, R.id.houseDetailInfoT1Text).startsWith("【区位交通】\n区域：陆家嘴，临近滨江\n地铁："));

		LinearLayout units = (LinearLayout) detail.findViewById(R.id.houseDetailInfoTab2Group);
		// The unit tab group starts hidden; its button shows the group and hides the first tab's
		// group.
		assertEquals(View.GONE, units.getVisibility());
		detail.findViewById(R.id.houseDetailInfoTab2Btn).performClick();
		assertEquals(View.VISIBLE, units.getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.houseDetailInfoTab1Group).getVisibility());
		assertEquals(2, units.getChildCount());
		View unitB = units.getChildAt(1);
		assertEquals("B户型", text(unitB, R.id.listUnitName));
		assertEquals("380-450万", text(unitB, R.id.listUnitPrice));

		unitB.findViewById(R.id.listUnitImageGroup).performClick();
		// Tapping a unit's image opens a popup that holds a picture view.
		assertTrue(latestPopup().isShowing());
		assertNotNull(latestPopup().getContentView().findViewById(R.id.popupPictureImage));
	}
}
