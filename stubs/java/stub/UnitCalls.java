/* Part of the stand-in for the app's server, which can't be had (see StubServer): its unit calls (requestsearch, smartsearch, house_leixing_detail, macth_list). */
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.obj;
import static stub.StubServer.ok;
import static stub.StubServer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Unit types (户型): requestsearch, smartsearch, house_leixing_detail, macth_list. */
final class UnitCalls {
	static void register(Map<String, StubServer.Call> m) {
		m.put("requestsearch", UnitCalls::requestsearch);
		m.put("smartsearch", UnitCalls::smartsearch);
		m.put("house_leixing_detail", UnitCalls::detail);
		m.put("macth_list", UnitCalls::matchList);
	}

	static String layout(Store.Unit u) { return u.room + "室" + u.hall + "厅" + u.toilet + "卫"; }
	static String decoration(Store.Unit u) { return u.decorated ? "精装修" : "毛坯"; }

	/** Does a price band [min, max) meet the total price range [lo, hi] (万)? */
	static boolean inBand(Store s, int band, int lo, int hi) {
		Store.Item b = Store.item(s.prices, band);
		return b != null && b.min <= hi && b.max > lo;
	}

	/** Does a viewing record fit a price range and room count (room 0 = any)? */
	static boolean fits(Store s, Store.Record d, int lo, int hi, int room) {
		return inBand(s, d.band, lo, hi) && (room == 0 || d.room == room);
	}

	/** How many of the user's viewing records fit the unit's price range and room count. */
	static int match(Store s, Store.User u, Store.Unit unit) {
		int n = 0;
		if (u != null)
			for (Store.Record d : s.records) if (d.userId == u.id && fits(s, d, unit.minPrice, unit.maxPrice, unit.room)) n++;
		return n;
	}

	/** Houses with a unit that fits every given filter (ids, counts, flags; "" or "0" = any). */
	static Map<String, Object> requestsearch(StubServer.Req r) {
		Store s = r.s;
		int price = r.num("price"), room = r.num("room"), hall = r.num("hall"), toilet = r.num("toliet"),
				rail = r.num("track"), type = r.num("leixing"), area = r.num("district"), plate = r.num("section");
		boolean school = r.num("school") != 0, decorated = r.num("decoration") != 0;
		List<Store.House> l = new ArrayList<>();
		for (Store.House h : s.houses) {
			if (area > 0 && h.area != area || plate > 0 && h.plate != plate) continue;
			for (Store.Unit u : s.unitsOf(h.id)) {
				if ((price == 0 || inBand(s, price, u.minPrice, u.maxPrice)) && (room == 0 || u.room == room)
						&& (hall == 0 || u.hall == hall) && (toilet == 0 || u.toilet == toilet)
						&& (rail == 0 || u.rail == rail) && (type == 0 || u.type == type)
						&& (!school || u.school) && (!decorated || u.decorated)) {
					l.add(h);
					break;
				}
			}
		}
		return ok("data", HouseCalls.rows(s, l));
	}

	private static String sms(Store.House h, Store.Unit u) {
		return h.name + " " + u.name + "：" + layout(u) + "，" + u.area + "平米，总价" + u.minPrice + "-" + u.maxPrice
				+ "万。咨询" + h.agentName + " " + h.agentMobile;
	}

	/** Units of the houses on sale, in the records' order, each with its match count (the app orders them). */
	static Map<String, Object> smartsearch(StubServer.Req r) {
		Store s = r.s;
		Store.User me = r.user();
		List<Store.Unit> units = new ArrayList<>();
		for (Store.Unit u : s.units) if (s.house(u.houseId) != null && s.house(u.houseId).onSale) units.add(u);
		List<Object> l = new ArrayList<>();
		for (Store.Unit u : units) {
			Store.House h = s.house(u.houseId);
			l.add(obj("house_id", str(h.id), "example_id", str(u.id), "house_name", h.name,
					"house_district", Store.name(s.areas, h.area), "house_Section", Store.name(s.plates, h.plate),
					"house_pic", h.pic, "room", str(u.room), "hall", str(u.hall), "toliet", str(u.toilet),
					"total_minprice", str(u.minPrice), "total_maxprice", str(u.maxPrice), "total_area", str(u.area),
					"example_type", Store.name(s.houseTypes, u.type), "fenxiao", str(HouseCalls.fenxiao(s, h)),
					"match", str(match(s, me, u)), "house_sms", sms(h, u), "room_image", u.pic));
		}
		return ok("data", l);
	}

	/** A unit as housedetail's roomdata shows it. */
	static Map<String, Object> unitRow(Store.Unit u) {
		return obj("example_id", str(u.id), "example_name", u.name, "example_floor_layout", layout(u),
				"example_drawingroom", u.hall + "厅", "example_toilet", u.toilet + "卫", "example_decoration",
				decoration(u), "total_minprice", str(u.minPrice), "total_maxprice", str(u.maxPrice), "room_image", u.pic);
	}

	/** A unit with its house; the master bedroom is estimated from area and rooms, fittings follow the decoration. */
	static Map<String, Object> detail(StubServer.Req r) {
		Store s = r.s;
		Store.Unit u = s.unit(r.num("example_id"));
		Store.House h = u == null ? null : s.house(u.houseId);
		if (h == null) return fail("户型不存在");
		long money = 0, area = 0;
		for (Store.Unit x : s.unitsOf(h.id)) {
			money += (x.minPrice + x.maxPrice) * 5000L;
			area += x.area;
		}
		boolean dec = u.decorated;
		Map<String, Object> d = HouseCalls.row(s, h);
		d.putAll(unitRow(u));
		d.putAll(obj("house_discount", h.discount, "house_address", h.address,
				"house_sale_begintime", HouseCalls.day(h.saleBegin), "house_sale_overtime", HouseCalls.day(h.saleOver),
				"house_sms", sms(h, u), "house_average_price", str(area == 0 ? 0 : money / area), "house_data", h.data,
				"example_all_area", str(u.area), "example_master_bedroom", "约" + u.area * 2 / (u.room + 3) + "平米",
				"example_cabinet", dec ? "品牌整体橱柜" : "无", "example_bath", dec ? "品牌卫浴" : "无",
				"example_appliance", dec ? "品牌厨电" : "无", "example_floorstuff", dec ? "实木复合地板" : "无", "example_salenum", str(u.saleNum), "room", str(u.room),
				"total_area", str(u.area), "match", str(match(s, r.user(), u))));
		return ok("data", d);
	}

	/**
	 * The user's viewing records that fit the price range and room count: data = those on the given
	 * house, data1 = those on other houses; data2 = the user.
	 */
	static Map<String, Object> matchList(StubServer.Req r) {
		Store s = r.s;
		Store.User me = r.user();
		if (me == null) return fail("请先登录");
		int lo = r.get("total_minprice").isEmpty() ? 0 : r.num("total_minprice");
		int hi = r.get("total_maxprice").isEmpty() ? Integer.MAX_VALUE : r.num("total_maxprice");
		Store.House h = s.house(r.num("houseid"));
		List<Object> here = new ArrayList<>(), other = new ArrayList<>();
		List<Store.Record> recs = new ArrayList<>(s.records);
		recs.sort((a, b) -> b.dktime.compareTo(a.dktime));
		for (Store.Record d : recs) {
			if (d.userId != me.id || !fits(s, d, lo, hi, r.num("room"))) continue;
			if (h != null && h.name.equals(d.houseName))
				here.add(obj("customersname", d.customer, "customersmobile", d.phone, "house_name", d.houseName, "dktime", d.dktime));
			else
				other.add(obj("customer_name", d.customer, "customer_phone", d.phone, "house_name", d.houseName, "dktime", d.dktime));
		}
		return ok("data", here, "data1", other, "data2", obj("user_realnanme", me.realName, "user_mobile", me.mobile));
	}
}
