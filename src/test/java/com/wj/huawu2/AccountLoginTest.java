/*
 * Drives the login screen end to end against a stub server. It covers a member login and a store
 * login that fill the shared login record, local refusals of empty fields, and the server's
 * refusal of a wrong password. It also covers the follow-up from a house: logging in offers to
 * reserve a house on sale, or to apply for cooperation on one not on sale. Checks read both the
 * app's state and the stub store's records, so a pass shows each request reached the server.
 */
package com.wj.huawu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** Job 12: log in as member or store; from a house, reserve or apply for cooperation. */
public class AccountLoginTest extends AccountTestCase {

	/**
	 * Reaches the login screen as a user does, from the More tab's login row, and fills both
	 * fields without pressing login, so a test can choose the login type first.
	 */
	private LoginActivity loginScreen(String mobile, String psw) throws Exception {
		runLauncher();
		MoreActivity more = more();
		click(more, R.id.moreLoginGroup);
		LoginActivity login = next(more);
		type(login, R.id.loginMobileEdit, mobile);
		type(login, R.id.loginPSWEdit, psw);
		return login;
	}

	/** LoginActivity as HouseDetailActivity opens it for a logged-out user. */
	private LoginActivity loginFromHouse(Store.House h, boolean toSell) throws Exception {
		runLauncher();
		// houseid travels as a string, and tosell chooses between a reservation (true) and a
		// cooperation request (false).
		Intent it = new Intent().setClassName("com.wj.huawu2", LoginActivity.class.getName())
				.putExtra("houseid", "" + h.id).putExtra("tosell", toSell).putExtra("housename", h.name);
		LoginActivity login = open(it);
		type(login, R.id.loginMobileEdit, "13800000002");
		type(login, R.id.loginPSWEdit, "123456");
		click(login, R.id.loginBtnLogin);
		// Only a pop-up holding a dialog title counts, so a pop-up without that view, such as the
		// progress spinner, is waited past.
		waitUntil("the follow-up dialog", () -> latestPopup() != null
				&& latestPopup().getContentView().findViewById(R.id.popupDialogTitle) != null);
		return login;
	}

	@Test
	public void logsInAsMemberAndAsStore() throws Exception {
		LoginActivity login = loginScreen("13800000002", "123456");
		click(login, R.id.loginBtnLogin);
		waitUntil("the login", login::isFinishing);
		// With no house in the intent, a successful login goes on to the recommendations screen.
		assertEquals(RecommendActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login().isLogin);
		assertEquals("1", login().loginType);
		assertEquals("李华", login().realName);
		assertEquals("安居地产", login().companyName);
		assertEquals("安居陆家嘴店", login().storeName);
		// adminid holds the server's user id as text.
		assertEquals("" + server.store().userByMobile("13800000002").id, login().adminid);

		LoginActivity store = loginScreen("13800000004", "123456");
		// The second radio group switches to a store login, which the record shows as loginType
		// "2", against "1" for a member.
		click(store, R.id.loginRadio02Group);
		click(store, R.id.loginBtnLogin);
		waitUntil("the store login", store::isFinishing);
		assertEquals("2", login().loginType);
		assertTrue(login().IsGradeDianzhang());
		assertEquals("刘店长", login().realName);
	}

	@Test
	public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = loginScreen("", "123456");
		click(login, R.id.loginBtnLogin);
		// Empty fields are caught before any request: the toast appears at once and no progress
		// pop-up opens.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(PopupMenuMan.isPopupProgMenuShow());

		type(login, R.id.loginMobileEdit, "13800000002");
		type(login, R.id.loginPSWEdit, "");
		click(login, R.id.loginBtnLogin);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(PopupMenuMan.isPopupProgMenuShow());

		type(login, R.id.loginPSWEdit, "999999");
		click(login, R.id.loginBtnLogin);
		// This time the request does go out, so the test waits for the spinner to close before
		// reading the server's message.
		waitUntil("the refusal", () -> !PopupMenuMan.isPopupProgMenuShow());
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login().isLogin);
		// A refused login keeps the screen open for another try.
		assertFalse(login.isFinishing());
	}

	@Test
	public void fromAHouseTheLoginReservesIt() throws Exception {
		Store.House h = server.store().house(2);
		LoginActivity login = loginFromHouse(h, true);
		assertEquals(login.getString(R.string.house_reservesure),
				((TextView) latestPopup().getContentView().findViewById(R.id.popupDialogTitle)).getText().toString());
		press(R.id.popupDialogBtnOK);
		waitUntil("the reservation", login::isFinishing);

		Intent done = shadowOf(login).getNextStartedActivity();
		assertEquals(ReserveSuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(h.agentName, done.getStringExtra("username"));
		assertEquals(h.agentMobile, done.getStringExtra("usermobile"));
		assertEquals(h.name, done.getStringExtra("housename"));
		int user = server.store().userByMobile("13800000002").id;
		// The reservation must be stored on the server for this user and this house, not only
		// reported by the screen.
		assertTrue(server.store().reservations.stream().anyMatch(r -> r.userId == user && r.houseId == h.id));
	}

	@Test
	public void fromAHouseNotOnSaleTheLoginAppliesForCooperation() throws Exception {
		Store.House h = server.store().house(17);
		LoginActivity login = loginFromHouse(h, false);
		assertEquals(login.getString(R.string.house_cooperation),
				((TextView) latestPopup().getContentView().findViewById(R.id.popupDialogTitle)).getText().toString());
		press(R.id.popupDialogBtnOK);
		waitUntil("the application", login::isFinishing);

		// The cooperation request ends with a toast instead of a new screen.
		assertEquals(login.getString(R.string.house_cooperationok), ShadowToast.getTextOfLatestToast());
		int user = server.store().userByMobile("13800000002").id;
		assertTrue(server.store().cooperations.stream().anyMatch(r -> r.userId == user && r.houseId == h.id));
	}
}
