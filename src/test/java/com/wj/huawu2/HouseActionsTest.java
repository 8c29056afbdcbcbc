/*
 * Robolectric tests that drive the house detail, reservation success, my-lists and email screens
 * against the test server, then read its store back to check what each action recorded. The static
 * helpers chain together: openDetail waits for the detail reply, confirm answers the OK popup,
 * reserveFromDetail uses both, and next opens the success screen that the detail starts. The SMS
 * manager's shadow keeps its last message from one test to the next, so forgetSms runs before each
 * test and waitSms polls until a new message appears. reserveSixteen seeds reservations straight
 * into the server store before any screen loads them.
 */
package com.wj.huawu2;

import static com.wj.huawu2.HouseBrowseTest.clickRow;
import static com.wj.huawu2.HouseBrowseTest.count;
import static com.wj.huawu2.HouseBrowseTest.next;
import static com.wj.huawu2.HouseBrowseTest.row;
import static com.wj.huawu2.HouseBrowseTest.text;
import static com.wj.huawu2.HouseBrowseTest.waitList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** Jobs 6–11: follow, reserve, cooperate, my lists, call and SMS, documents by email. */
public class HouseActionsTest extends AppTestCase {

	/** The stand-in SMS manager outlives a test: forget the message of the test before. */
	@Before
	public void forgetSms() {
		// Without this, getLastSentTextMessageParams could still hold an earlier test's message.
		// waitSms would then return at once, and the rotation test's assertNull would see the old
		// message.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/** The detail screen as a house list opens it, once its reply is shown. */
	static HouseDetailActivity openDetail(String houseId, String houseName) {
		// The extras use the houseid and housename keys that list screens put on their intents;
		// other tests assert houseid on intents of that kind.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class);
		HouseDetailActivity detail = Robolectric.buildActivity(HouseDetailActivity.class,
				it.putExtra("houseid", houseId).putExtra("housename", houseName)).setup().get();
		TextView phone = (TextView) detail.findViewById(R.id.houseDetailUpBarPhone);
		// The phone field fills only when the server's detail reply is shown, so callers get a
		// screen that already holds its house data.
		waitUntil("the detail", () -> phone.getText().length() > 0);
		return detail;
	}

	/** Waits for the confirm popup, checks its question and presses OK. */
	static void confirm(String question) {
		// Both isShowing and the OK button are checked because latestPopup can still be an earlier
		// popup with another layout while the confirm popup is on its way.
		waitUntil("the confirm popup", () -> latestPopup() != null && latestPopup().isShowing()
				&& latestPopup().getContentView().findViewById(R.id.popupDialogBtnOK) != null);
		View popup = latestPopup().getContentView();
		// An exact title match tells the reservation question apart from the cooperation question,
		// which uses the same popup.
		assertEquals(question, ((TextView) popup.findViewById(R.id.popupDialogTitle)).getText().toString());
		popup.findViewById(R.id.popupDialogBtnOK).performClick();
	}

	/**
	 * Opens the detail, presses its bottom bar button and confirms the reservation. next then
	 * waits for the screen the detail starts, which is the success screen.
	 */
	static ReserveSuccessActivity reserveFromDetail(String houseId, String houseName) throws Exception {
		HouseDetailActivity detail = openDetail(houseId, houseName);
		detail.findViewById(R.id.houseDetailDnBarBtn).performClick();
		confirm("确定预约该楼盘吗？");
		return next(detail);
	}

	/**
	 * Polls the shadow until a sent text is recorded, then returns its destination and body; this
	 * relies on forgetSms having cleared the previous one.
	 */
	static ShadowSmsManager.TextSmsParams waitSms() {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitUntil("the SMS", () -> sms.getLastSentTextMessageParams() != null);
		return sms.getLastSentTextMessageParams();
	}

	/**
	 * True when any record pairs this user with this house, whatever its id or time; it is used on
	 * both the reservations and the cooperations lists.
	 */
	boolean recorded(java.util.List<Store.Apply> list, int userId, int houseId) {
		return list.stream().anyMatch(a -> a.userId == userId && a.houseId == houseId);
	}

	/**
	 * Follows a house from the detail screen while logged out, then restarts the app and finds the
	 * house in the favourites tab, where the first tab button is hidden.
	 */
	@Test
	public void followStoresHouseAndFavouritesTabListsItAfterRestart() throws Exception {
		runLauncher();
		HouseDetailActivity detail = openDetail("2", "张江科苑");
		assertEquals("关注", text(detail, R.id.commonTopRBtnText));
		// A click on the top right group turns the label from the follow text to the followed text
		// and shows a confirming toast.
		detail.findViewById(R.id.commonTopRBtnGroup).performClick();
		assertEquals("已加入我的关注", ShadowToast.getTextOfLatestToast());
		assertEquals("已关注", text(detail, R.id.commonTopRBtnText));

		// The launch runs again after resetAppState, so the favourites list below must come from
		// what the follow kept, not from the screen just used.
		resetAppState();
		PromotionActivity promo = open(runLauncher());
		promo.findViewById(R.id.commonBottomBtn2Group).performClick();
		MyDistributionActivity mine = open(shadowOf(promo).getNextStartedActivity());
		assertEquals("我的关注", text(mine, R.id.commonTopTitle));
		assertEquals(View.GONE, mine.findViewById(R.id.myDistributionTab1Btn).getVisibility());
		ListView list = waitList(mine, R.id.myDistributionList, 1);
		assertEquals("张江科苑", text(row(list, 0), R.id.listHouse2Name));
		assertEquals("地址：科苑路88号", text(row(list, 0), R.id.listHouse2Class));
	}

	/**
	 * Reserving house 4 adds a store record and shows the agent and the house contact on the
	 * success screen. It also sends an SMS to the house contact that names the agent's mobile and
	 * name and then the house in angle brackets.
	 */
	@Test
	public void reserveFromDetailOpensSuccessAndTextsTheHouseContact() throws Exception {
		startWithStoredLogin("13800000001", "123456", "1");
		ReserveSuccessActivity done = reserveFromDetail("4", "莘庄花园");
		assertTrue(recorded(server.store().reservations, 1, 4));
		assertEquals("莘庄花园", text(done, R.id.reserveSuccessInfoName));
		assertEquals("独立经纪人：张明 13800000001", text(done, R.id.reserveSuccessInfoText1));
		assertEquals("楼盘联系人：黄经理 13900000003", text(done, R.id.reserveSuccessInfoText2));
		// The button is hidden for this account; in the logged-out test below, where the other
		// account reserves, it is visible.
		assertEquals(View.GONE, done.findViewById(R.id.reserveSuccessBtnHighlevel).getVisibility());

		ShadowSmsManager.TextSmsParams sms = waitSms();
		assertEquals("13900000003", sms.getDestinationAddress());
		// Only the start of the body is compared, so text after the house name may vary; the body
		// is passed as the failure message.
		assertTrue(sms.getText(), sms.getText().startsWith("独立经纪人手机号为：13800000001的 张明预约了<莘庄花园>"));
	}

	/**
	 * Rebuilding the success screen from the same intent must not send the SMS again. The first
	 * SMS is consumed and the shadow is cleared before the check.
	 */
	@Test
	public void rotatingTheSuccessPageSendsNoSecondSms() throws Exception {
		startWithStoredLogin("13800000001", "123456", "1");
		ReserveSuccessActivity done = reserveFromDetail("4", "莘庄花园");
		waitSms();
		forgetSms();
		// the page made anew from its saved state, as after a rotation
		Robolectric.buildActivity(ReserveSuccessActivity.class, done.getIntent()).setup(new Bundle());
		// idleFor moves the main looper's clock ahead by a second, so messages posted with a delay
		// inside that second also run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	/**
	 * Pressing the featured row's reserve button while logged out starts the login screen. After
	 * login, the confirm popup appears and the success screen is started from the login screen
	 * itself.
	 */
	@Test
	public void reserveFeaturedHouseLoggedOutGoesThroughLogin() throws Exception {
		PromotionActivity promo = open(runLauncher());
		ListView list = waitList(promo, R.id.promotionHouseList, 17);
		row(list, 0).findViewById(R.id.listHouseInfoDistribution).performClick();
		LoginActivity login = open(shadowOf(promo).getNextStartedActivity());
		((EditText) login.findViewById(R.id.loginMobileEdit)).setText("13800000002");
		((EditText) login.findViewById(R.id.loginPSWEdit)).setText("123456");
		login.findViewById(R.id.loginBtnLogin).performClick();
		confirm("确定预约该楼盘吗？");
		ReserveSuccessActivity done = next(login);

		// An exact count is used rather than recorded(), because the seeded store already holds
		// records for this user and house. A single new reservation must bring the count to three.
		assertEquals(3, server.store().reservations.stream().filter(a -> a.userId == 2 && a.houseId == 1).count());
		assertEquals("锦绣江南", text(done, R.id.reserveSuccessInfoName));
		assertEquals("安居地产安居陆家嘴店：李华 13800000002", text(done, R.id.reserveSuccessInfoText1));
		assertEquals(View.VISIBLE, done.findViewById(R.id.reserveSuccessBtnHighlevel).getVisibility());
		ShadowSmsManager.TextSmsParams sms = waitSms();
		assertEquals("13900000001", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("安居地产安居陆家嘴店手机号为：13800000002的 李华预约了<锦绣江南>"));
	}

	@Test
	public void cooperationOnHouseNotOnSaleIsListedInCooperationTab() throws Exception {
		startWithStoredLogin("13800000002", "123456", "1");
		HouseDetailActivity detail = openDetail("18", "川沙御府");
		assertEquals("我的合作", text(detail, R.id.houseDetailDnBarText));
		detail.findViewById(R.id.houseDetailDnBarBtn).performClick();
		confirm("确定申请合作该楼盘吗？");
		// The reply comes from the server asynchronously, so the test waits on its toast before it
		// reads the store.
		waitUntil("the cooperation reply", () -> "合作申请已提交".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(recorded(server.store().cooperations, 2, 18));

		// A new my-lists screen opens on its default tab; the third tab button then switches it to
		// cooperations.
		MyDistributionActivity mine = Robolectric.buildActivity(MyDistributionActivity.class).setup().get();
		mine.findViewById(R.id.myDistributionTab3Btn).performClick();
		ListView list = (ListView) mine.findViewById(R.id.myDistributionList);
		waitUntil("the cooperation list", () -> count(list) == 2 && "川沙御府".equals(text(row(list, 0), R.id.listHouse2Name)));
		assertEquals("宝山明珠", text(row(list, 1), R.id.listHouse2Name));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.listHouse2DKGroup).getVisibility());
	}

	/** 14 more houses reserved long ago by 李华, who has reserved 锦绣江南 and 莘庄花园: 16 in all. */
	void reserveSixteen() {
		// Houses 2 to 16 are fifteen; skipping 4, which this user has already reserved, leaves
		// fourteen, each with one record. Their ids run from 102 to 116, and every record carries
		// the same fixed time long before today.
		for (int house = 2; house <= 16; house++) {
			if (house == 4) continue;
			Store.Apply a = new Store.Apply();
			a.id = 100 + house;
			a.userId = 2;
			a.houseId = house;
			a.time = "2000-01-01 10:00:00";
			server.store().reservations.add(a);
		}
	}

	@Test
	public void reservationsTabListsReservedHousesWithCountsPaged() throws Exception {
		reserveSixteen();
		startWithStoredLogin("13800000002", "123456", "1");
		MyDistributionActivity mine = Robolectric.buildActivity(MyDistributionActivity.class).setup().get();
		assertEquals("我的分销", text(mine, R.id.commonTopTitle));
		// Sixteen rows: the first page's 15 houses plus the more row.
		ListView list = waitList(mine, R.id.myDistributionList, 16);
		View first = row(list, 0);
		assertEquals("锦绣江南", text(first, R.id.listHouse2Name));
		assertEquals("带看：2组", text(first, R.id.listHouse2DKNum));
		assertEquals("下定：1组", text(first, R.id.listHouse2DoneNum));
		assertEquals("莘庄花园", text(row(list, 1), R.id.listHouse2Name));
		assertEquals("带看：1组", text(row(list, 1), R.id.listHouse2DKNum));
		assertEquals(View.VISIBLE, row(list, 15).findViewById(R.id.listHouse2MoreGroup).getVisibility());

		clickRow(list, 15);
		// The count is still 16 after paging, because the sixteenth house replaces the more row;
		// row 15 therefore no longer shows the more group.
		waitUntil("page 2", () -> count(list) == 16 && row(list, 15).findViewById(R.id.listHouse2MoreGroup).getVisibility() == View.GONE);
		clickRow(list, 0);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals("1", detail.getStringExtra("houseid"));
		assertTrue(detail.getBooleanExtra("tosee", false));
	}

	@Test
	public void reservationsTabKeepsItsMoreRowWhenItsReplyArrivesOnAnotherTab() throws Exception {
		reserveSixteen();
		startWithStoredLogin("13800000002", "123456", "1");
		MyDistributionActivity mine = Robolectric.buildActivity(MyDistributionActivity.class).setup().get();
		mine.findViewById(R.id.myDistributionTab3Btn).performClick();
		ListView list = (ListView) mine.findViewById(R.id.myDistributionList);
		waitUntil("both lists", () -> count(list) == 1
				&& MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListData != null);
		mine.findViewById(R.id.myDistributionTab1Btn).performClick();
		// This is checked at once, without waiting, so the reservations tab must rebuild its rows,
		// more row included, from the data its late reply stored.
		assertEquals(16, count(list));
		assertEquals(View.VISIBLE, row(list, 15).findViewById(R.id.listHouse2MoreGroup).getVisibility());
	}

	@Test
	public void callAndSmsButtonsReachTheHouseAgentAndTheCallCounts() throws Exception {
		startWithStoredLogin("13800000001", "123456", "1");
		HouseDetailActivity detail = openDetail("2", "张江科苑");
		detail.findViewById(R.id.houseDetailUpBarBtnPhone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
		// The call is counted by a server request, so the store is polled rather than read at
		// once.
		waitUntil("the call counted", () -> recorded(server.store().reservations, 1, 2));

		detail.findViewById(R.id.houseDetailUpBarBtnSMS).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
	}

	@Test
	public void emailDocumentsRejectsBadAddressAndSendsGoodOne() throws Exception {
		startWithStoredLogin("13800000001", "123456", "1");
		ReserveSuccessActivity done = reserveFromDetail("1", "锦绣江南");
		waitSms();
		// Each pass presses download again and takes the newest popup before typing into it.
		for (String address : new String[] { "li@example", "li@example.com" }) {
			done.findViewById(R.id.reserveSuccessBtnDownload).performClick();
			PopupWindow popup = latestPopup();
			assertEquals("请输入接收楼盘资料的邮箱地址",
					((TextView) popup.getContentView().findViewById(R.id.popupInputDialogTitle)).getText().toString());
			((EditText) popup.getContentView().findViewById(R.id.popupInputDialogInput)).setText(address);
			popup.getContentView().findViewById(R.id.popupInputDialogBtnOK).performClick();
			// The format toast is checked only for the first, malformed address; the valid
			// address's reply arrives later and is awaited below.
			if (address.equals("li@example"))
				assertEquals("邮箱地址格式错误", ShadowToast.getTextOfLatestToast());
		}
		waitUntil("the email reply", () -> "楼盘资料已发送到您的邮箱".equals(ShadowToast.getTextOfLatestToast()));
		Store.Email sent = server.store().emails.get(0);
		assertEquals(1, server.store().emails.size());
		assertEquals("li@example.com", sent.email);
		assertEquals("1", sent.houseid);
		assertEquals("13800000001", sent.mobile);
	}

	@Test
	public void houseWithoutDocumentsGivesNoticeAndNoAddressPopup() throws Exception {
		startWithStoredLogin("13800000001", "123456", "1");
		ReserveSuccessActivity done = reserveFromDetail("3", "川沙新城");
		PopupWindow before = latestPopup();
		done.findViewById(R.id.reserveSuccessBtnDownload).performClick();
		assertEquals("该楼盘没有可下载资料", ShadowToast.getTextOfLatestToast());
		assertSame(before, latestPopup());
	}
}
