/* Part of the stand-in for the app's server, which can't be had (see StubServer): its records, kept in memory and seeded from stubs/data.txt. */
package stub;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in server's records, in memory, loaded from the seed file (stubs/data.txt). */
public final class Store {
	/** An area, plate (parent = area id), price band (min/max in 万), house type or rail line. */
	public static final class Item { public int id, parent, min, max; public String name; }
	public static final class Company { public int id; public String name; }
	public static final class Branch { public int id, companyId, areaId, plateId; public String name; }
	public static final class House {
		public int id, area, plate, type;
		public boolean onSale, featured;
		public String name, saleBegin, saleOver, agentName, agentMobile, discount, data, promote, pic, address;
		public final Map<String, String> info = new LinkedHashMap<>();
	}
	public static final class Unit {
		public int id, houseId, room, hall, toilet, minPrice, maxPrice, area, type, rail, saleNum;
		public boolean decorated, school;
		public String name, pic;
	}
	public static final class User {
		public int id, loginType, grade, companyId, storeId;
		public String mobile, password, realName, regTime, referrer, device;
	}
	/** A viewing record (带看记录) and its tracking state 1..5. */
	public static final class Record {
		public int id, userId, area, plate, band, room, hall, toilet, state;
		public String customer, phone, houseName, dktime, orderTime, signTime;
	}
	/** A reservation (addreservation) or a cooperation application (applycooperation). */
	public static final class Apply { public int id, userId, houseId; public String time; }
	public static final class Email { public String adminid, houseid, email, mobile, time; }
	public static final class Device { public String mobileMark, useSouce, time; }

	public final List<Company> companies = new ArrayList<>();
	public final List<Branch> stores = new ArrayList<>();
	public final List<Item> areas = new ArrayList<>(), plates = new ArrayList<>(), prices = new ArrayList<>(),
			houseTypes = new ArrayList<>(), rails = new ArrayList<>();
	public final List<House> houses = new ArrayList<>();
	public final List<Unit> units = new ArrayList<>();
	public final List<User> users = new ArrayList<>();
	public final List<Record> records = new ArrayList<>();
	public final List<Apply> reservations = new ArrayList<>(), cooperations = new ArrayList<>();
	public final List<Email> emails = new ArrayList<>();
	public final List<Device> devices = new ArrayList<>();
	public int dataVersion = 1;
	public String softVersion = "0", softFile = null;
	/** Directory of the files the data names (pictures, update package). */
	public final File filesDir;

	private Store(File filesDir) { this.filesDir = filesDir; }

	/** The seed file: system property stub.data, else stubs/data.txt under the working directory. */
	public static File seedFile() { return new File(System.getProperty("stub.data", "stubs/data.txt")); }

	public static Store load(File seed) {
		List<String> lines;
		try {
			lines = Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Store s = new Store(new File(seed.getAbsoluteFile().getParentFile(), "files"));
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "soft": s.softVersion = f[1]; s.softFile = f[2]; break;
			case "dataversion": s.dataVersion = num(f[1]); break;
			case "company": { Company c = new Company(); c.id = num(f[1]); c.name = f[2]; s.companies.add(c); break; }
			case "store": {
				Branch b = new Branch(); b.id = num(f[1]); b.companyId = num(f[2]); b.name = f[3];
				b.areaId = num(f[4]); b.plateId = num(f[5]); s.stores.add(b); break;
			}
			case "area": s.areas.add(item(f[1], "0", f[2], "0", "0")); break;
			case "plate": s.plates.add(item(f[1], f[2], f[3], "0", "0")); break;
			case "price": s.prices.add(item(f[1], "0", f[2], f[3], f[4])); break;
			case "htype": s.houseTypes.add(item(f[1], "0", f[2], "0", "0")); break;
			case "rail": s.rails.add(item(f[1], "0", f[2], "0", "0")); break;
			case "house": {
				House h = new House(); h.id = num(f[1]); h.name = f[2]; h.area = num(f[3]); h.plate = num(f[4]);
				h.type = num(f[5]); h.saleBegin = when(f[6]); h.saleOver = when(f[7]); h.onSale = "1".equals(f[8]);
				h.agentName = f[9]; h.agentMobile = f[10]; h.discount = blank(f[11]); h.data = blank(f[12]);
				h.promote = blank(f[13]); h.pic = f[14]; h.featured = "1".equals(f[15]); h.address = f[16];
				s.houses.add(h); break;
			}
			case "info": s.house(num(f[1])).info.put(f[2], f[3]); break;
			case "unit": {
				Unit u = new Unit(); u.id = num(f[1]); u.houseId = num(f[2]); u.name = f[3]; u.room = num(f[4]);
				u.hall = num(f[5]); u.toilet = num(f[6]); u.minPrice = num(f[7]); u.maxPrice = num(f[8]);
				u.area = num(f[9]); u.decorated = "1".equals(f[10]); u.type = num(f[11]); u.school = "1".equals(f[12]);
				u.rail = num(f[13]); u.saleNum = num(f[14]); u.pic = f[15]; s.units.add(u); break;
			}
			case "user": {
				User u = new User(); u.id = num(f[1]); u.loginType = num(f[2]); u.grade = num(f[3]); u.mobile = f[4];
				u.password = f[5]; u.realName = f[6]; u.companyId = num(f[7]); u.storeId = num(f[8]);
				u.regTime = when(f[9]); s.users.add(u); break;
			}
			case "dk": {
				Record r = new Record(); r.id = num(f[1]); r.userId = num(f[2]); r.customer = f[3]; r.phone = f[4];
				r.houseName = f[5]; r.area = num(f[6]); r.plate = num(f[7]); r.band = num(f[8]); r.room = num(f[9]);
				r.hall = num(f[10]); r.toilet = num(f[11]); r.dktime = when(f[12]); r.state = num(f[13]);
				r.orderTime = when(f[14]); r.signTime = when(f[15]); s.records.add(r); break;
			}
			case "res": s.reservations.add(apply(f)); break;
			case "coop": s.cooperations.add(apply(f)); break;
			default: throw new IllegalArgumentException("unknown seed line: " + line);
			}
		}
		return s;
	}

	private static Item item(String id, String parent, String name, String min, String max) {
		Item i = new Item(); i.id = num(id); i.parent = num(parent); i.name = name; i.min = num(min); i.max = num(max);
		return i;
	}

	private static Apply apply(String[] f) {
		Apply a = new Apply(); a.id = num(f[1]); a.userId = num(f[2]); a.houseId = num(f[3]); a.time = when(f[4]);
		return a;
	}

	private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)d(?: (\\d\\d:\\d\\d))?");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** "-3d 09:00" → that moment as "yyyy-MM-dd HH:mm:ss", counted from today; "" → null. */
	static String when(String offset) {
		if (offset.isEmpty()) return null;
		Matcher m = OFFSET.matcher(offset);
		if (!m.matches()) throw new IllegalArgumentException("bad time offset: " + offset);
		String day = LocalDate.now().plusDays(Long.parseLong(m.group(1).replace("+", ""))).toString();
		return day + " " + (m.group(2) == null ? "00:00" : m.group(2)) + ":00";
	}

	public static String now() { return LocalDateTime.now().format(TIME); }

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String blank(String v) { return v == null || v.isEmpty() ? null : v; }

	static <T> T find(List<T> list, java.util.function.Predicate<T> p) {
		for (T t : list) if (p.test(t)) return t;
		return null;
	}

	public User user(int id) { return find(users, u -> u.id == id); }
	public User userByMobile(String m) { return find(users, u -> u.mobile.equals(m)); }
	public House house(int id) { return find(houses, h -> h.id == id); }
	public House houseByName(String name) { return find(houses, h -> h.name.equals(name)); }
	public Unit unit(int id) { return find(units, u -> u.id == id); }
	public Company company(int id) { return find(companies, c -> c.id == id); }
	public Branch branch(int id) { return find(stores, b -> b.id == id); }
	public Record record(int id) { return find(records, r -> r.id == id); }
	public static Item item(List<Item> list, int id) { return find(list, i -> i.id == id); }
	public static String name(List<Item> list, int id) { Item i = item(list, id); return i == null ? null : i.name; }

	public List<Unit> unitsOf(int houseId) {
		List<Unit> l = new ArrayList<>();
		for (Unit u : units) if (u.houseId == houseId) l.add(u);
		return l;
	}

	/** Users belonging to a store. */
	public List<User> staff(int storeId) {
		List<User> l = new ArrayList<>();
		for (User u : users) if (storeId > 0 && u.storeId == storeId) l.add(u);
		return l;
	}

	/** Next free id of a list of records, by a getter of their ids. */
	static <T> int nextId(List<T> list, java.util.function.ToIntFunction<T> id) {
		int max = 0;
		for (T t : list) max = Math.max(max, id.applyAsInt(t));
		return max + 1;
	}
}
