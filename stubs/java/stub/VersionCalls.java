/* Part of the stand-in for the app's server, which can't be had (see StubServer): its version calls (getversion, getversiondata, Soft_action). */
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.obj;
import static stub.StubServer.ok;
import static stub.StubServer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Version data for the start-up screen: getversion, getversiondata, Soft_action. */
final class VersionCalls {
	static void register(Map<String, StubServer.Call> m) {
		m.put("getversion", VersionCalls::getversion);
		m.put("getversiondata", VersionCalls::getversiondata);
		m.put("Soft_action", VersionCalls::softAction);
	}

	/** One version string for every kind; the newest app package and where to fetch it. */
	static Map<String, Object> getversion(StubServer.Req r) {
		return ok("data", obj("versions", str(r.s.dataVersion), "softversions", r.s.softVersion,
				"softversionsurl", r.s.softFile == null ? null : r.base + "files/" + r.s.softFile));
	}

	static Map<String, Object> getversiondata(StubServer.Req r) {
		Store s = r.s;
		List<Object> data = new ArrayList<>();
		switch (r.num("type")) {
		case 1: for (Store.House h : s.houses) data.add(obj("house_id", str(h.id), "house_name", h.name)); break;
		case 2:
			for (Store.Unit u : s.units)
				data.add(obj("example_id", str(u.id), "example_name", u.name, "info_id", str(u.houseId)));
			break;
		case 3: for (Store.Company c : s.companies) data.add(obj("id", str(c.id), "company_name", c.name)); break;
		case 4:
			for (Store.Branch b : s.stores)
				data.add(obj("id", str(b.id), "store_name", b.name, "companyid", str(b.companyId)));
			break;
		case 5: names(s.areas, data); break;
		case 6:
			for (Store.Item a : s.areas) {
				List<Object> list = new ArrayList<>();
				for (Store.Item p : s.plates) if (p.parent == a.id) list.add(obj("id", str(p.id), "name", p.name));
				data.add(obj("id", str(a.id), "list", list));
			}
			break;
		case 7: names(s.prices, data); break;
		case 8: names(s.houseTypes, data); break;
		case 9: names(s.rails, data); break;
		default: return fail("未知的数据类型");
		}
		return ok("data", data);
	}

	private static void names(List<Store.Item> items, List<Object> data) {
		for (Store.Item i : items) data.add(obj("id", str(i.id), "name", i.name));
	}

	/** Records the device that started the app. */
	static Map<String, Object> softAction(StubServer.Req r) {
		Store.Device d = new Store.Device();
		d.mobileMark = r.get("mobile_mark");
		d.useSouce = r.get("use_souce");
		d.time = Store.now();
		r.s.devices.add(d);
		return ok();
	}
}
