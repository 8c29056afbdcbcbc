/* Part of the stand-in for the app's server, which can't be had (see StubServer): its house calls (houselist, indexhouseinfo, search, housedetail, favourites, reservations, cooperation, emailto). */
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.obj;
import static stub.StubServer.ok;
import static stub.StubServer.page;
import static stub.StubServer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Houses: lists, search, detail, favourites, reservations, cooperation, documents by email. */
final class HouseCalls {
	/** Descriptive housedetail fields, taken from the seed's info lines (null when not given). */
	static final String[] DETAIL_INFO = { "house_region", "house_by_underground", "house_by_viaduct",
			"house_by_speedway", "house_flat_area", "house_villa_area", "house_design", "house_fitment",
			"house_lookout", "house_supermarket", "house_school", "house_sport", "house_restaurant", "house_hospital",
			"house_district_comparison", "house_product_comparison", "house_city_plan", "house_scarceresources" };

	static void register(Map<String, StubServer.Call> m) {
		m.put("houselist", r -> ok("data", rows(r.s, page(r.s.houses, r.num("p")))));
		m.put("indexhouseinfo", HouseCalls::indexhouseinfo);
		m.put("search", HouseCalls::search);
		m.put("housedetail", HouseCalls::housedetail);
		m.put("myfavorite", HouseCalls::myfavorite);
		m.put("addreservation", HouseCalls::addreservation);
		m.put("reservation_list", HouseCalls::reservationList);
		m.put("applycooperation", HouseCalls::applycooperation);
		m.put("cooperationlist", HouseCalls::cooperationlist);
		m.put("emailto", HouseCalls::emailto);
	}

	/** Price and area ranges of a house, from its units: {less price, most price, less area, most area}. */
	static int[] ranges(Store s, Store.House h) {
		int[] v = { Integer.MAX_VALUE, 0, Integer.MAX_VALUE, 0 };
		for (Store.Unit u : s.unitsOf(h.id)) {
			v[0] = Math.min(v[0], u.minPrice);
			v[1] = Math.max(v[1], u.maxPrice);
			v[2] = Math.min(v[2], u.area);
			v[3] = Math.max(v[3], u.area);
		}
		if (v[1] == 0) v[0] = v[2] = 0;
		return v;
	}

	/** Units of the house that can be sold through agents (套可分销). */
	static int fenxiao(Store s, Store.House h) {
		int n = 0;
		for (Store.Unit u : s.unitsOf(h.id)) n += u.saleNum;
		return n;
	}

	static String day(String time) { return time == null ? null : time.substring(0, 10); }

	/** A house as houselist / search / requestsearch rows show it (area and plate by name). */
	static Map<String, Object> row(Store s, Store.House h) {
		int[] v = ranges(s, h);
		return obj("house_id", str(h.id), "house_name", h.name, "house_less_price", str(v[0]),
				"house_most_price", str(v[1]), "house_less_area", str(v[2]), "house_most_area", str(v[3]),
				"house_district", Store.name(s.areas, h.area), "house_Section", Store.name(s.plates, h.plate),
				"house_leixing", Store.name(s.houseTypes, h.type), "fenxiao", str(fenxiao(s, h)), "house_pic", h.pic);
	}

	static List<Object> rows(Store s, List<Store.House> houses) {
		List<Object> l = new ArrayList<>();
		for (Store.House h : houses) l.add(row(s, h));
		return l;
	}

	/** A house as myfavorite / cooperationlist / reservation_list rows show it. */
	static Map<String, Object> favRow(Store s, Store.House h) {
		int[] v = ranges(s, h);
		return obj("house_id", str(h.id), "house_name", h.name, "house_less_price", str(v[0]),
				"house_less_area", str(v[2]), "house_most_area", str(v[3]), "house_address", h.address,
				"promote_rule", h.promote, "house_pic", h.pic);
	}

	static Map<String, Object> indexhouseinfo(StubServer.Req r) {
		Store.House h = Store.find(r.s.houses, x -> x.featured);
		if (h == null) return fail("暂无推荐楼盘");
		Map<String, Object> d = row(r.s, h);
		d.put("house_discount", h.discount);
		d.put("house_data", h.data);
		return ok("data", d);
	}

	/** By keyword in the name, or by area (district) and plate (section) ids ("" / "0" = any). */
	static Map<String, Object> search(StubServer.Req r) {
		String kw = r.get("keyword");
		int area = r.num("district"), plate = r.num("section");
		List<Store.House> l = new ArrayList<>();
		for (Store.House h : r.s.houses)
			if (h.name.contains(kw) && (area == 0 || h.area == area) && (plate == 0 || h.plate == plate)) l.add(h);
		return ok("data", rows(r.s, l));
	}

	static Map<String, Object> housedetail(StubServer.Req r) {
		Store s = r.s;
		Store.House h = s.house(r.num("houseid"));
		if (h == null) return fail("楼盘不存在");
		Map<String, Object> d = row(s, h);
		d.putAll(obj("house_discount", h.discount, "house_sale_begintime", day(h.saleBegin),
				"house_sale_overtime", day(h.saleOver), "house_data", h.data, "house_tosale", h.onSale ? "1" : "0",
				"promote_rule", h.promote, "user_realnanme", h.agentName, "user_mobile", h.agentMobile));
		for (String k : DETAIL_INFO) d.put(k, h.info.get(k));
		List<Object> rooms = new ArrayList<>();
		for (Store.Unit u : s.unitsOf(h.id)) rooms.add(UnitCalls.unitRow(u));
		return ok("data", d, "roomdata", rooms);
	}

	/** houseid = "id,id,…": those houses, in that order. */
	static Map<String, Object> myfavorite(StubServer.Req r) {
		List<Object> l = new ArrayList<>();
		for (String id : r.get("houseid").split(",")) {
			Store.House h = r.s.house(Store.num(id));
			if (h != null) l.add(favRow(r.s, h));
		}
		return ok("data", l);
	}

	private static void apply(List<Store.Apply> list, Store.User u, Store.House h) {
		Store.Apply a = new Store.Apply();
		a.id = Store.nextId(list, x -> x.id);
		a.userId = u.id;
		a.houseId = h.id;
		a.time = Store.now();
		list.add(a);
	}

	/** Records a reservation by the user and answers the house's agent. */
	static Map<String, Object> addreservation(StubServer.Req r) {
		Store.User u = r.user();
		if (u == null) return fail("请先登录");
		Store.House h = r.s.house(r.num("houseid"));
		if (h == null) return fail("楼盘不存在");
		if (!h.onSale) return fail("该楼盘尚未开售，请申请合作");
		apply(r.s.reservations, u, h);
		return ok("msg", "预约成功", "data", obj("user_realnanme", h.agentName, "user_mobile", h.agentMobile));
	}

	/** Houses of the user's applications, each once, latest application first. */
	private static List<Store.House> housesOf(Store s, List<Store.Apply> list, int userId) {
		List<Store.House> l = new ArrayList<>();
		for (Store.Apply a : list) {
			Store.House h = s.house(a.houseId);
			if (a.userId == userId && h != null && !l.contains(h)) l.add(h);
		}
		l.sort((a, b) -> latest(list, userId, b).compareTo(latest(list, userId, a)));
		return l;
	}

	private static String latest(List<Store.Apply> list, int userId, Store.House h) {
		String t = "";
		for (Store.Apply a : list) if (a.userId == userId && a.houseId == h.id && a.time.compareTo(t) > 0) t = a.time;
		return t;
	}

	/** Houses the user reserved; apply_num = the user's viewing records there, deposit_num = those subscribed or signed. */
	static Map<String, Object> reservationList(StubServer.Req r) {
		Store.User u = r.user();
		if (u == null) return fail("请先登录");
		List<Object> l = new ArrayList<>();
		for (Store.House h : page(housesOf(r.s, r.s.reservations, u.id), r.num("p"))) {
			int seen = 0, done = 0;
			for (Store.Record d : r.s.records)
				if (d.userId == u.id && h.name.equals(d.houseName)) {
					seen++;
					if (d.state == 3 || d.state == 4) done++;
				}
			Map<String, Object> row = favRow(r.s, h);
			row.put("deposit_num", str(done));
			row.put("apply_num", str(seen));
			l.add(row);
		}
		return ok("data", l);
	}

	static Map<String, Object> applycooperation(StubServer.Req r) {
		Store.User u = r.user();
		if (u == null) return fail("请先登录");
		Store.House h = r.s.house(r.num("houseid"));
		if (h == null) return fail("楼盘不存在");
		if (Store.find(r.s.cooperations, a -> a.userId == u.id && a.houseId == h.id) == null)
			apply(r.s.cooperations, u, h);
		return ok("msg", "合作申请已提交");
	}

	static Map<String, Object> cooperationlist(StubServer.Req r) {
		Store.User u = r.user();
		if (u == null) return fail("请先登录");
		List<Object> l = new ArrayList<>();
		for (Store.House h : housesOf(r.s, r.s.cooperations, u.id)) l.add(favRow(r.s, h));
		return ok("data", l);
	}

	/** Records the request to mail the house's documents (no mail is sent). */
	static Map<String, Object> emailto(StubServer.Req r) {
		Store.House h = r.s.house(r.num("houseid"));
		if (h == null) return fail("楼盘不存在");
		if (h.data == null) return fail("该楼盘暂无资料");
		if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱地址格式错误");
		Store.Email e = new Store.Email();
		e.adminid = r.get("adminid");
		e.houseid = r.get("houseid");
		e.email = r.get("email");
		e.mobile = r.get("mobile");
		e.time = Store.now();
		r.s.emails.add(e);
		return ok("msg", "资料将发送到" + e.email);
	}
}
