/* Part of the stand-in for the app's server, which can't be had (see StubServer): its account calls (login, registration, modifyregister, edit_store_user, addstore). */
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.obj;
import static stub.StubServer.ok;
import static stub.StubServer.str;

import java.util.Map;

/** Accounts: login, registration, modifyregister, edit_store_user, addstore. */
final class AccountCalls {
	static void register(Map<String, StubServer.Call> m) {
		m.put("login", withKeys(AccountCalls::login, "grade_type", null));
		m.put("registration", withKeys(AccountCalls::registration, "data", null));
		m.put("modifyregister", AccountCalls::modifyregister);
		m.put("edit_store_user", AccountCalls::editStoreUser);
		m.put("addstore", withKeys(AccountCalls::addstore, "data", obj("store_name", null, "store_id", null)));
	}

	/** The keys that MainDataMan's parser of a call reads outside any try, sent (as given) where a reply lacks them. */
	private static StubServer.Call withKeys(StubServer.Call call, Object... kv) {
		return r -> {
			Map<String, Object> reply = call.handle(r);
			for (int i = 0; i + 1 < kv.length; i += 2) reply.putIfAbsent((String) kv[i], kv[i + 1]);
			return reply;
		};
	}

	/** type 1 = member account (agent or company head), 2 = store account. */
	static Map<String, Object> login(StubServer.Req r) {
		Store.User u = r.s.userByMobile(r.get("m"));
		int type = r.get("type").isEmpty() ? 1 : r.num("type");
		if (u == null || !u.password.equals(r.get("p")) || u.loginType != type) return fail("手机号或密码错误");
		u.device = r.get("mobile_mark");
		Store.Company c = r.s.company(u.companyId);
		Store.Branch b = r.s.branch(u.storeId);
		return ok("grade_type", str(u.grade), "data", obj("id", str(u.id), "RealName", u.realName,
				"CompanyID", str(u.companyId), "WhereStoresID", str(u.storeId),
				"Company_name", c == null ? null : c.name, "Store_name", b == null ? null : b.name));
	}

	/** type 1 individual, 2 agency (a company or store given by name with id 0 is created). */
	static Map<String, Object> registration(StubServer.Req r) {
		Store s = r.s;
		String m = r.get("m");
		if (m.isEmpty() || r.get("p").isEmpty() || r.get("RealName").isEmpty()) return fail("请填写手机号、密码和真实姓名");
		if (s.userByMobile(m) != null) return fail("该手机号已注册");
		Store.User u = new Store.User();
		String err = join(r, u);
		if (err != null) return fail(err);
		u.id = Store.nextId(s.users, x -> x.id);
		u.loginType = 1;
		u.grade = 1;
		u.mobile = m;
		u.password = r.get("p");
		u.realName = r.get("RealName");
		u.regTime = Store.now();
		u.referrer = r.get("ty_mobile");
		u.device = r.get("mobile_mark");
		s.users.add(u);
		return ok("msg", "注册成功", "data", str(u.id), "companyid", str(u.companyId), "storeid", str(u.storeId));
	}

	/** Edits the member account named by m (the app sends no adminid; the mobile can't be changed). */
	static Map<String, Object> modifyregister(StubServer.Req r) {
		Store.User u = r.s.userByMobile(r.get("m"));
		if (u == null || u.loginType != 1) return fail("该账号不存在");
		if (r.get("p").isEmpty() || r.get("RealName").isEmpty()) return fail("请填写密码和真实姓名");
		String err = join(r, u);
		if (err != null) return fail(err);
		u.password = r.get("p");
		u.realName = r.get("RealName");
		return ok("msg", "修改成功", "companyid", str(u.companyId), "storeid", str(u.storeId));
	}

	/** Sets the user's company and store from type/company/store/companyid/storeid; null or an error. */
	private static String join(StubServer.Req r, Store.User u) {
		Store s = r.s;
		if (!"2".equals(r.get("type"))) {
			u.companyId = 0;
			u.storeId = 0;
			return null;
		}
		String cname = r.get("company"), sname = r.get("store");
		Store.Company c = r.num("companyid") > 0 ? s.company(r.num("companyid"))
				: Store.find(s.companies, x -> x.name.equals(cname));
		if (c == null && (r.num("companyid") > 0 || cname.isEmpty())) return "中介公司不存在";
		Store.Branch b = null;
		if (c != null) {
			int cid = c.id;
			b = r.num("storeid") > 0 ? s.branch(r.num("storeid"))
					: Store.find(s.stores, x -> x.companyId == cid && x.name.equals(sname));
			if (b != null && b.companyId != cid) return "门店不属于该公司";
		}
		if (b == null && (r.num("storeid") > 0 || sname.isEmpty())) return "中介门店不存在";
		if (c == null) {
			c = new Store.Company();
			c.id = Store.nextId(s.companies, x -> x.id);
			c.name = cname;
			s.companies.add(c);
			s.dataVersion++;
		}
		if (b == null) b = newBranch(s, c.id, sname, 0, 0);
		u.companyId = c.id;
		u.storeId = b.id;
		return null;
	}

	private static Store.Branch newBranch(Store s, int companyId, String name, int area, int plate) {
		Store.Branch b = new Store.Branch();
		b.id = Store.nextId(s.stores, x -> x.id);
		b.companyId = companyId;
		b.name = name;
		b.areaId = area;
		b.plateId = plate;
		s.stores.add(b);
		s.dataVersion++;
		return b;
	}

	/** The store account renames itself: store_user = real name, m = new mobile, store_pwd. */
	static Map<String, Object> editStoreUser(StubServer.Req r) {
		Store.User u = r.user();
		if (u == null || u.loginType != 2) return fail("请先以门店账号登录");
		String m = r.get("m");
		if (m.isEmpty() || r.get("store_pwd").isEmpty()) return fail("请填写账号和密码");
		Store.User other = r.s.userByMobile(m);
		if (other != null && other != u) return fail("该手机号已被使用");
		u.mobile = m;
		u.password = r.get("store_pwd");
		if (!r.get("store_user").isEmpty()) u.realName = r.get("store_user");
		return ok("msg", "修改成功");
	}

	/** A company head opens a store and its store account (login type 2, grade 3). */
	static Map<String, Object> addstore(StubServer.Req r) {
		Store s = r.s;
		Store.User head = r.user();
		if (head == null || head.grade != 2) return fail("只有公司负责人可以申请门店");
		int cid = r.num("company_id") > 0 ? r.num("company_id") : head.companyId;
		if (s.company(cid) == null) return fail("中介公司不存在");
		String name = r.get("store_name"), mobile = r.get("mobilenumber");
		if (name.isEmpty() || mobile.isEmpty() || r.get("password").isEmpty()) return fail("请填写门店名称、账号和密码");
		if (Store.find(s.stores, b -> b.companyId == cid && b.name.equals(name)) != null) return fail("该门店已存在");
		if (s.userByMobile(mobile) != null) return fail("该手机号已被使用");
		Store.Branch b = newBranch(s, cid, name, r.num("area_id"), r.num("broad_id"));
		Store.User u = new Store.User();
		u.id = Store.nextId(s.users, x -> x.id);
		u.loginType = 2;
		u.grade = 3;
		u.mobile = mobile;
		u.password = r.get("password");
		u.realName = r.get("store_user").isEmpty() ? name : r.get("store_user");
		u.companyId = cid;
		u.storeId = b.id;
		u.regTime = Store.now();
		u.referrer = r.get("user_mobile");
		s.users.add(u);
		return ok("msg", "门店已创建", "data", obj("store_name", b.name, "store_id", str(b.id)));
	}
}
