/* Part of the stand-in for the app's server, which can't be had (see StubServer): its customer calls (addnewdk, modifydk, dklog_list, orderresult, order_detail). */
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.obj;
import static stub.StubServer.ok;
import static stub.StubServer.page;
import static stub.StubServer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Viewing records and customer tracking: addnewdk, modifydk, dklog_list, orderresult, order_detail. */
final class CustomerCalls {
	/** Display texts of the tracking states 1..5. */
	static final String[] STATES = { "", "已带看", "已预约", "已认购", "已签约", "已失效" };

	static void register(Map<String, StubServer.Call> m) {
		m.put("addnewdk", r -> save(r, false));
		m.put("modifydk", r -> save(r, true));
		m.put("dklog_list", CustomerCalls::dklogList);
		m.put("orderresult", CustomerCalls::orderresult);
		m.put("order_detail", CustomerCalls::orderDetail);
	}

	/** "yyyy-MM-dd HH:mm" (or with seconds, or a bare date) as "yyyy-MM-dd HH:mm:ss"; null if malformed. */
	static String time(String t) {
		if (t.matches("\\d{4}-\\d\\d-\\d\\d")) return t + " 00:00:00";
		if (t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")) return t + ":00";
		return t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") ? t : null;
	}

	/** addnewdk (a new record at state 1) or modifydk (edits the user's record "id"). */
	static Map<String, Object> save(StubServer.Req r, boolean modify) {
		Store s = r.s;
		Store.User me = r.user();
		if (me == null) return fail("请先登录");
		Store.Record d = modify ? s.record(r.num("id")) : new Store.Record();
		if (d == null || modify && d.userId != me.id) return fail("带看记录不存在");
		String when = time(r.get("dktime"));
		if (when == null) return fail("带看时间格式错误");
		if (r.get("customer_name").isEmpty() || r.get("customer_phone").isEmpty() || r.get("house_name").isEmpty())
			return fail("请填写客户姓名、电话和楼盘");
		d.houseName = r.get("house_name");
		d.area = r.num("house_district");
		d.plate = r.num("house_section");
		d.room = r.num("room");
		d.hall = r.num("hall");
		d.toilet = r.num("toliet");
		d.band = r.num("house_price");
		d.customer = r.get("customer_name");
		d.phone = r.get("customer_phone");
		d.dktime = when;
		if (!modify) {
			d.id = Store.nextId(s.records, x -> x.id);
			d.userId = me.id;
			d.state = 1;
			s.records.add(d);
		}
		return ok("msg", modify ? "修改成功" : "添加成功");
	}

	static List<Store.Record> newestFirst(List<Store.Record> l) {
		l.sort((a, b) -> a.dktime.equals(b.dktime) ? b.id - a.id : b.dktime.compareTo(a.dktime));
		return l;
	}

	/** Tracking order, newest first by the time the app reads as a record's own: sign_time, else datetime. */
	static List<Store.Record> latestFirst(List<Store.Record> l) {
		l.sort((a, b) -> {
			String x = a.signTime != null ? a.signTime : a.dktime, y = b.signTime != null ? b.signTime : b.dktime;
			return x.equals(y) ? b.id - a.id : y.compareTo(x);
		});
		return l;
	}

	/** The user's viewing records, newest first, with area, plate and price band names. */
	static Map<String, Object> dklogList(StubServer.Req r) {
		Store s = r.s;
		Store.User me = r.user();
		if (me == null) return fail("请先登录");
		List<Store.Record> mine = new ArrayList<>();
		for (Store.Record d : s.records) if (d.userId == me.id) mine.add(d);
		List<Object> l = new ArrayList<>();
		for (Store.Record d : newestFirst(mine))
			l.add(obj("id", str(d.id), "house_name", d.houseName, "house_district", str(d.area),
					"house_section", str(d.plate), "room", str(d.room), "hall", str(d.hall), "toliet", str(d.toilet),
					"house_price", str(d.band), "customer_name", d.customer, "customer_phone", d.phone,
					"dktime", d.dktime, "house_district_name", Store.name(s.areas, d.area),
					"house_Section_name", Store.name(s.plates, d.plate), "house_price_name", Store.name(s.prices, d.band)));
		return ok("data", l);
	}

	/** Own records for an agent; the store's for a store manager (3); the company's for a company head (2). */
	static boolean visible(Store s, Store.User me, Store.Record d) {
		Store.User agent = s.user(d.userId);
		if (d.userId == me.id) return true;
		if (agent == null) return false;
		if (me.grade == 3) return me.storeId > 0 && agent.storeId == me.storeId;
		return me.grade == 2 && me.companyId > 0 && agent.companyId == me.companyId;
	}

	static Map<String, Object> orderresult(StubServer.Req r) {
		Store s = r.s;
		Store.User me = r.user();
		if (me == null) return fail("请先登录");
		String t1 = r.get("time1"), t2 = r.get("time2");
		List<Store.Record> l = new ArrayList<>();
		for (Store.Record d : s.records) {
			Store.User agent = s.user(d.userId);
			String agentName = agent == null ? "" : agent.realName;
			if (visible(s, me, d) && d.customer.contains(r.get("customer_name"))
					&& (r.num("state") == 0 || d.state == r.num("state")) && agentName.contains(r.get("zj_name"))
					&& d.houseName.contains(r.get("house_name")) && (t1.isEmpty() || d.dktime.compareTo(t1) >= 0)
					&& (t2.isEmpty() || d.dktime.compareTo(t2.length() == 10 ? t2 + " 23:59:59" : t2) <= 0)
					&& (r.num("area_id") == 0 || d.area == r.num("area_id"))
					&& (r.num("broad_id") == 0 || d.plate == r.num("broad_id")))
				l.add(d);
		}
		List<Object> rows = new ArrayList<>();
		for (Store.Record d : page(latestFirst(l), r.num("p"))) {
			Store.User agent = s.user(d.userId);
			rows.add(obj("id", str(d.id), "person", d.customer, "state", STATES[d.state],
					"levels", d.orderTime == null ? "1" : "2", "house_name", d.houseName,
					"RealName", agent == null ? null : agent.realName, "datetime", d.dktime, "sign_time", d.signTime));
		}
		return ok("data", rows);
	}

	/** One record; order_time is set once the customer reserved (levels 2), null for a plain viewing. */
	static Map<String, Object> orderDetail(StubServer.Req r) {
		Store s = r.s;
		Store.User me = r.user();
		if (me == null) return fail("请先登录");
		Store.Record d = s.record(r.num("id"));
		if (d == null || !visible(s, me, d)) return fail("记录不存在");
		Store.User agent = s.user(d.userId);
		Store.Company c = agent == null ? null : s.company(agent.companyId);
		Store.Branch b = agent == null ? null : s.branch(agent.storeId);
		String cs = c == null ? null : b == null ? c.name : c.name + " " + b.name;
		return ok("data", obj("customer_name", d.customer, "customer_phone", d.phone, "house_name", d.houseName,
				"realname", agent == null ? null : agent.realName, "mobilenumber", agent == null ? null : agent.mobile,
				"company_store", cs, "room", d.room + "室" + d.hall + "厅" + d.toilet + "卫", "dktime", d.dktime,
				"order_time", d.orderTime, "state", STATES[d.state]));
	}
}
