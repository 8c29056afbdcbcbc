/* Part of the stand-in for the app's server, which can't be had (see StubServer): its report calls (store_report, house_report, reg_report, store_statistics). */
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.obj;
import static stub.StubServer.ok;
import static stub.StubServer.page;
import static stub.StubServer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reports over [date1, date2] (time1/time2 for store_statistics): agents registered, viewing
 * records (by viewing time), reservations, and signed deals (by signing time). Lists under "date".
 */
final class ReportCalls {
	static void register(Map<String, StubServer.Call> m) {
		m.put("store_report", ReportCalls::storeReport);
		m.put("house_report", ReportCalls::houseReport);
		m.put("reg_report", ReportCalls::regReport);
		m.put("store_statistics", ReportCalls::storeStatistics);
	}

	/** A time range; a bare end date covers its whole day. */
	static final class Range {
		final String from, to;
		Range(String from, String to) {
			this.from = from;
			this.to = to.length() == 10 ? to + " 23:59:59" : to;
		}
		boolean has(String t) {
			return t != null && (from.isEmpty() || t.compareTo(from) >= 0) && (to.isEmpty() || t.compareTo(to) <= 0);
		}
	}

	/** Counts for a set of agents, optionally on one house: {registered, records, reservations, signed}. */
	static int[] count(Store s, List<Store.User> agents, Store.House house, Range rg) {
		int[] n = new int[4];
		for (Store.User u : agents) {
			if (u.loginType == 1 && u.grade == 1 && rg.has(u.regTime)) n[0]++;
			for (Store.Record d : s.records)
				if (d.userId == u.id && (house == null || house.name.equals(d.houseName))) {
					if (rg.has(d.dktime)) n[1]++;
					if (d.state == 4 && rg.has(d.signTime)) n[3]++;
				}
			for (Store.Apply a : s.reservations)
				if (a.userId == u.id && (house == null || a.houseId == house.id) && rg.has(a.time)) n[2]++;
		}
		return n;
	}

	/** Sorts rows of {row, counts} by the given count indexes, highest first, and returns the rows. */
	private static List<Object> ranked(List<Object[]> rows, int... by) {
		rows.sort((a, b) -> {
			for (int i : by) {
				int c = ((int[]) b[1])[i] - ((int[]) a[1])[i];
				if (c != 0) return c;
			}
			return 0;
		});
		List<Object> l = new ArrayList<>();
		for (Object[] row : rows) l.add(row[0]);
		return l;
	}

	/** The stores of the user's company whose name contains search_key. */
	static Map<String, Object> storeReport(StubServer.Req r) {
		Store s = r.s;
		Store.User me = r.user();
		if (me == null) return fail("请先登录");
		Range rg = new Range(r.get("date1"), r.get("date2"));
		Store.Company c = s.company(me.companyId);
		List<Object[]> rows = new ArrayList<>();
		for (Store.Branch b : s.stores) {
			if (c == null || b.companyId != c.id || !b.name.contains(r.get("search_key"))) continue;
			int[] n = count(s, s.staff(b.id), null, rg);
			rows.add(new Object[] { obj("CompanyID", str(c.id), "WhereStoresID", str(b.id), "company_name", c.name,
					"store_name", b.name, "reg_count", str(n[0]), "house_count", str(n[1]), "qy_count", str(n[3])), n });
		}
		return ok("date", page(ranked(rows, 1, 3, 0), r.num("p")));
	}

	/** Houses the store's agents worked on in the range (store_id, else the user's store). */
	static Map<String, Object> houseReport(StubServer.Req r) {
		Store s = r.s;
		Store.User me = r.user();
		if (me == null) return fail("请先登录");
		Range rg = new Range(r.get("date1"), r.get("date2"));
		List<Store.User> staff = s.staff(r.num("store_id") > 0 ? r.num("store_id") : me.storeId);
		List<Object[]> rows = new ArrayList<>();
		for (Store.House h : s.houses) {
			int[] n = count(s, staff, h, rg);
			if (n[1] + n[2] + n[3] > 0)
				rows.add(new Object[] { obj("house_name", h.name, "house_count", str(n[1]), "order_count", str(n[2]),
						"qy_count", str(n[3])), n });
		}
		return ok("date", page(ranked(rows, 1, 2, 3), r.num("p")));
	}

	/** Agents of the user's store (of the company when the user has no store). */
	static List<Store.User> agents(Store s, Store.User me) {
		List<Store.User> l = new ArrayList<>();
		for (Store.User u : s.users)
			if (u.loginType == 1 && u.grade == 1 && (me.storeId > 0 ? u.storeId == me.storeId : me.companyId > 0 && u.companyId == me.companyId))
				l.add(u);
		return l;
	}

	static Map<String, Object> regReport(StubServer.Req r) {
		Store s = r.s;
		Store.User me = r.user();
		if (me == null) return fail("请先登录");
		Range rg = new Range(r.get("date1"), r.get("date2"));
		List<Object[]> rows = new ArrayList<>();
		for (Store.User u : agents(s, me)) {
			int[] n = count(s, List.of(u), null, rg);
			rows.add(new Object[] { obj("RealName", u.realName, "house_count", str(n[1]), "order_count", str(n[2]),
					"qy_count", str(n[3])), n });
		}
		return ok("date", page(ranked(rows, 1, 2, 3), r.num("p")));
	}

	/** The user's store: agents registered, viewing records, reservations. */
	static Map<String, Object> storeStatistics(StubServer.Req r) {
		Store s = r.s;
		Store.User me = r.user();
		// the app reads the three counts even from a refusal: a missing one would hide the msg
		if (me == null) return ok("result", 0, "msg", "请先登录", "reg_num", null, "visit_num", null, "order_num", null);
		int[] n = count(s, s.staff(me.storeId), null, new Range(r.get("time1"), r.get("time2")));
		return ok("reg_num", str(n[0]), "visit_num", str(n[1]), "order_num", str(n[2]));
	}
}
