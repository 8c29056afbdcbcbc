/*
 * Exercises the registration and account-edit screens against the stub server. It covers a member
 * who picks company and store from offered names, and an agency typed in new and then confirmed.
 * It also covers an individual whose field checks run in order before any request, and a
 * registration from a house that reserves it and closes the login beneath. Edits of member and
 * store accounts are proved by logging in again. Pickers run as separate activities, and pick
 * hands their results back to the form by hand.
 */
package com.wj.huawu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** Jobs 13 and 14: register as individual or agency; edit the account. */
public class AccountRegisterTest extends AccountTestCase {

	private RegisterActivity registerFromMore() throws Exception {
		runLauncher();
		MoreActivity more = more();
		click(more, R.id.moreRegisterGroup);
		return next(more);
	}

	/**
	 * Sets all four text fields, so each call overwrites what the previous one typed.
	 */
	private static void fill(RegisterActivity reg, String mobile, String name, String psw, String repsw) {
		type(reg, R.id.registerMobileEdit, mobile);
		type(reg, R.id.registerRealnameEdit, name);
		type(reg, R.id.registerPSWEdit, psw);
		type(reg, R.id.registerRePSWEdit, repsw);
	}

	/** Opens a picker row of RegisterActivity, lets `user` act in AutoCompletionActivity, returns its result. */
	private static void pick(RegisterActivity reg, int row, java.util.function.Consumer<AutoCompletionActivity> user) throws Exception {
		Intent request = clickForResult(reg, row);
		AutoCompletionActivity auto = open(request);
		user.accept(auto);
		// Only a finished picker has a result to pass back, so the user action must end it.
		assertTrue(auto.isFinishing());
		returnResult(reg, request, auto);
	}


	/**
	 * A successful registration logs in and moves to recommendations, as a plain login does.
	 */
	private static void waitForRecommend(RegisterActivity reg) {
		waitUntil("the registration", reg::isFinishing);
		assertEquals(RecommendActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login().isLogin);
	}

	@Test
	public void registersAnAgentPickingCompanyAndStoreFromTheOfferedNames() throws Exception {
		RegisterActivity reg = registerFromMore();
		pick(reg, R.id.registerCompanyGroup, auto -> pickOffered(auto, "安居", "安居地产"));
		assertEquals("安居地产", text(reg, R.id.registerCompanyName));
		pick(reg, R.id.registerStoreGroup, auto -> pickOffered(auto, "安居", "安居莘庄店"));
		assertEquals("安居莘庄店", text(reg, R.id.registerStoreName));
		fill(reg, "13900000100", "钱多", "abcdef", "abcdef");
		click(reg, R.id.registerBtnregister);
		waitForRecommend(reg);

		Store.User u = server.store().userByMobile("13900000100");
		assertEquals("钱多", u.realName);
		// The picked company and store are linked to the user by id, not by name.
		assertEquals(1, u.companyId);
		assertEquals(2, u.storeId);
		assertEquals("" + u.id, login().adminid);
		assertEquals("安居莘庄店", login().storeName);
	}

	@Test
	public void registersAnAgencyTypedNewAfterConfirmingIt() throws Exception {
		RegisterActivity reg = registerFromMore();
		// A name that is not offered, typed and confirmed with the top-right button, comes back as
		// a new entry.
		pick(reg, R.id.registerCompanyGroup, auto -> {
			((EditText) auto.findViewById(R.id.autoCompleteEdit)).setText("新城地产");
			click(auto, R.id.commonTopRBtnGroup);
		});
		pick(reg, R.id.registerStoreGroup, auto -> {
			((EditText) auto.findViewById(R.id.autoCompleteEdit)).setText("新城一店");
			click(auto, R.id.commonTopRBtnGroup);
		});
		fill(reg, "13900000101", "孙新", "abcdef", "abcdef");
		click(reg, R.id.registerBtnregister);
		// A new company name needs confirmation in a dialog before the request is sent.
		assertEquals("确定新增中介公司“新城地产“吗",
				((TextView) latestPopup().getContentView().findViewById(R.id.popupDialogTitle)).getText().toString());
		press(R.id.popupDialogBtnOK);
		waitForRecommend(reg);

		Store.User u = server.store().userByMobile("13900000101");
		assertEquals("新城地产", server.store().company(u.companyId).name);
		assertEquals("新城一店", server.store().branch(u.storeId).name);
		assertEquals(u.companyId, login().companyId);
		assertEquals(u.storeId, login().storeId);
		// the new company and store are offered by the pickers from now on
		int index = MainDataMan.g_mainDataMan.GetVersionDataIndexByName(3, "新城地产");
		assertEquals("新城一店", MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(3, index).names.get(0));
	}

	@Test
	public void registersAnIndividualAndTheCheckedFieldsComeFirst() throws Exception {
		RegisterActivity reg = registerFromMore();
		fill(reg, "13900000102", "周一", "abcdef", "abcdef");
		click(reg, R.id.registerBtnregister);
		// The company is required for the type selected at first; the individual type is chosen
		// below.
		assertEquals("请输入中介公司", ShadowToast.getTextOfLatestToast());

		click(reg, R.id.registerRadio02Group);
		// Choosing an individual hides the company and store rows, so their checks no longer
		// apply.
		assertEquals(android.view.View.GONE, reg.findViewById(R.id.registerCompanyAllGroup).getVisibility());
		// A three-letter password is refused, while six letters pass further down.
		fill(reg, "13900000102", "周一", "abc", "abc");
		click(reg, R.id.registerBtnregister);
		assertEquals("输入密码无效", ShadowToast.getTextOfLatestToast());
		fill(reg, "13900000102", "周一", "abcdef", "abcdeg");
		click(reg, R.id.registerBtnregister);
		assertEquals("输入密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		// All three refusals are local: no progress pop-up opens.
		assertFalse(PopupMenuMan.isPopupProgMenuShow());

		// An already registered mobile passes the local checks and is refused by the server.
		fill(reg, "13800000001", "周一", "abcdef", "abcdef");
		click(reg, R.id.registerBtnregister);
		waitUntil("the refusal", () -> !PopupMenuMan.isPopupProgMenuShow());
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

		fill(reg, "13900000102", "周一", "abcdef", "abcdef");
		click(reg, R.id.registerBtnregister);
		waitForRecommend(reg);
		Store.User u = server.store().userByMobile("13900000102");
		// An individual is stored with company id 0.
		assertEquals(0, u.companyId);
		assertEquals("abcdef", u.password);
	}

	/** RegisterActivity reached from Login on a house: after the reservation, Login closes too. */
	@Test
	public void registeringFromAHouseReservesItAndClosesTheLoginUnderneath() throws Exception {
		runLauncher();
		Store.House h = server.store().house(4);
		Intent it = new Intent().setClassName("com.wj.huawu2", LoginActivity.class.getName())
				.putExtra("houseid", "" + h.id).putExtra("tosell", true).putExtra("housename", h.name);
		LoginActivity login = open(it);
		// The register screen is opened for a result, so it can tell the login underneath to
		// close.
		Intent request = clickForResult(login, R.id.loginBtnRegister);
		RegisterActivity reg = open(request);
		click(reg, R.id.registerRadio02Group);
		fill(reg, "13900000103", "郑二", "abcdef", "abcdef");
		click(reg, R.id.registerBtnregister);
		waitUntil("the follow-up dialog", () -> latestPopup() != null
				&& latestPopup().getContentView().findViewById(R.id.popupDialogBtnOK) != null);
		// OK accepts the reservation dialog shown after registering.
		press(R.id.popupDialogBtnOK);
		waitUntil("the reservation", reg::isFinishing);

		assertEquals(ReserveSuccessActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		int user = server.store().userByMobile("13900000103").id;
		assertTrue(server.store().reservations.stream().anyMatch(r -> r.userId == user && r.houseId == h.id));
		// Handing the register screen's result back makes the login finish as well.
		returnResult(login, request, reg);
		assertTrue(login.isFinishing());
	}

	@Test
	public void editsAMemberAccountAndTheNextLoginAnswersTheNewData() throws Exception {
		startWithStoredLogin("13800000002", "123456", "1");
		MoreActivity more = more();
		// For a logged-in member, the account row opens the register form in edit mode, titled for
		// editing and prefilled from the login record.
		click(more, R.id.moreAccountManGroup);
		RegisterActivity reg = next(more);
		assertEquals(reg.getString(R.string.register_edit), text(reg, R.id.commonTopTitle));
		assertEquals("李华", text(reg, R.id.registerRealnameEdit));
		assertEquals("安居陆家嘴店", text(reg, R.id.registerStoreName));
		type(reg, R.id.registerRealnameEdit, "李华强");
		type(reg, R.id.registerPSWEdit, "654321");
		type(reg, R.id.registerRePSWEdit, "654321");
		click(reg, R.id.registerBtnregister);
		waitUntil("the edit", reg::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		click(more, R.id.moreExitAccountGroup);
		press(R.id.popupDialogBtnOK);
		click(more, R.id.moreLoginGroup);
		LoginActivity login = next(more);
		// Only the password is typed; the test relies on the mobile the form already holds.
		type(login, R.id.loginPSWEdit, "654321");
		click(login, R.id.loginBtnLogin);
		waitUntil("the login", login::isFinishing);
		assertEquals("李华强", login().realName);
		assertEquals("安居陆家嘴店", login().storeName);
	}

	@Test
	public void editsAStoreAccountAndItLogsInWithTheNewMobile() throws Exception {
		startWithStoredLogin("13800000004", "123456", "2");
		MoreActivity more = more();
		click(more, R.id.moreAccountManGroup);
		// A store login's account row opens Register2Activity instead of the member form.
		Register2Activity reg = next(more);
		assertEquals("安居地产", text(reg, R.id.register2CompanyEdit));
		assertEquals("13800000004", text(reg, R.id.register2MobileEdit));
		type(reg, R.id.register2RealnameEdit, "刘新");
		type(reg, R.id.register2MobileEdit, "13800000044");
		type(reg, R.id.register2PSWEdit, "654321");
		type(reg, R.id.register2RePSWEdit, "654321");
		click(reg, R.id.register2Btnregister);
		waitUntil("the edit", reg::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Changing the mobile also updates loginName in the local record.
		assertEquals("13800000044", login().loginName);

		click(more, R.id.moreExitAccountGroup);
		press(R.id.popupDialogBtnOK);
		click(more, R.id.moreLoginGroup);
		LoginActivity login = next(more);
		type(login, R.id.loginPSWEdit, "654321");
		click(login, R.id.loginRadio02Group);
		click(login, R.id.loginBtnLogin);
		waitUntil("the login", login::isFinishing);
		assertEquals("刘新", login().realName);
		// The id matches the account now found by the new mobile, so the edit changed the same
		// user rather than making a new one.
		assertEquals(server.store().userByMobile("13800000044").id + "", login().adminid);
	}
}
