/*
 * Stand-in for the hotel company's booking services, which can't be reached from here: the SOAP
 * webservices (search, rate details, reserve, reservations, cancel, authenticate, forgot password),
 * the customer-account JSON API (sign-up), the place suggestions, the CMS (config, banners), the
 * weather forecast, the TripAdvisor proxy, the kiosk API, the hotel pictures and the web payment
 * page. A small HTTP server on 127.0.0.1 that answers from hotels.json (beside this file) and from
 * what it has been sent: searches, prices, bookings and accounts are computed and kept in memory.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer implements HttpHandler {

	static final String SOAP_TYPE = "application/soap+xml; charset=utf-8";
	static final String NS = "http://booking.example/m/";
	/**
	 * Search pages hold at most five hotels; with 12 matches, the begin call and two page requests
	 * deliver 5, 5 and 2, and moreResortsAvailable is false only after the last.
	 */
	static final int PAGE = 5;
	/**
	 * In metres: a coordinate search keeps only hotels within 50 km and answers NoResort when none
	 * are, with no widening.
	 */
	static final double RADIUS = 50000;
	static final int CANCEL_HOUR = 18;
	static final String[] CARDS = { "VI", "Visa", "MC", "Mastercard", "AX", "American Express" };

	// ---- data (hotels.json) ----
	static class Data { List<Feature> features; List<Country> countries; List<City> cities; List<Hotel> hotels;
		List<Member> members; List<Corporate> corporates; List<Corporate> promoCodes; }
	static class Feature { String code, description; }
	static class Country { String code, en, fr, currency, zone; double vat, cityTax, lat, lng; }
	static class City { String name, fr, country; double lat, lng; }
	static class Hotel { String code, brand, name, address, postalCode, city, country, phone, email, tagLine, description,
		restaurant, rooms, cafe, features; double lat, lng, breakfast; boolean newGen, pms, leCafe, payOnline, promo;
		int pictures, site; List<Stock> roomTypes; List<Review> reviews; }
	static class Stock { String type; double price; int count; }
	static class Review { String title, text, user, date, lang; int rating; }
	static class Member { String email, password, firstName, lastName, phoneNumber, cardNumber, cardType, program, points, status;
		int title; long nameId, membershipId; }
	static class Corporate { String id, code, company; double discount; }

	// ---- state ----
	static class Scenario { String id; double lat, lng; LocalDate arrival; int nights, adults, children, delivered; double discount;
		long nameId; List<Hotel> hotels; }
	static class Booking { long conf; String state, cancelNo, paymentId, hotel, roomType, rate, first, last, email, phone, login, card;
		long nameId; LocalDate arrival; int nights, adults, children, adultsBk, childrenBk; double total; boolean paid; }

	private final int port;
	private final Data data;
	private HttpServer server;
	private ExecutorService executor;
	/**
	 * All searches, bookings and kiosk devices live only in these maps in memory; nothing expires,
	 * stop() does not clear them, and a new server object starts empty.
	 */
	private final Map<String, Scenario> scenarios = new HashMap<String, Scenario>();
	private final Map<Long, Booking> bookings = new LinkedHashMap<Long, Booking>();
	private final Map<String, Booking> inFlight = new HashMap<String, Booking>();
	private final Map<String, String> devices = new HashMap<String, String>();
	/**
	 * Counted per server object, so each fresh server hands out 40000001 and 90000001 again.
	 */
	private long nextConf = 40000001, nextCancel = 90000001;
	private int nextScenario = 1;
	private Scenario lastSearch;

	public StandInServer(int port) {
		this.port = port;
		File f = new File(System.getProperty("user.dir"), "stubs/server/server/hotels.json");
		try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(r, Data.class);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + f, e);
		}
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Rooms of this type still free on the night of arrival (yyyy-MM-dd). */
	public synchronized int roomsLeft(String resortCode, String roomType, String arrival) {
		Hotel h = hotel(resortCode);
		return free(h, stock(h, roomType), LocalDate.parse(arrival), 1);
	}

	/** The loyalty member's name id the last search was made for (0: none). */
	public synchronized long lastSearchNameId() {
		return lastSearch == null ? 0 : lastSearch.nameId;
	}

	/** The booking with this confirmation number, as field name to value, or null. */
	public synchronized Map<String, String> booking(String confirmationNumber) {
		Booking b = bookings.get(Long.valueOf(confirmationNumber));
		if (b == null)
			return null;
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("state", b.state);
		m.put("resort", b.hotel);
		m.put("roomType", b.roomType);
		m.put("rate", b.rate);
		m.put("arrival", b.arrival.toString());
		m.put("nights", "" + b.nights);
		m.put("firstName", b.first);
		m.put("lastName", b.last);
		m.put("login", b.login);
		m.put("total", money(b.total, country(hotel(b.hotel)).currency, "en"));
		m.put("cancellationNumber", b.cancelNo);
		m.put("paymentId", b.paymentId);
		return m;
	}

	/** The registered account with this e-mail, as field name to value, or null. */
	public synchronized Map<String, String> member(String email) {
		Member a = account(email);
		if (a == null)
			return null;
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("title", "" + a.title);
		m.put("firstName", a.firstName);
		m.put("lastName", a.lastName);
		m.put("phoneNumber", a.phoneNumber);
		return m;
	}

	String base() {
		return "http://localhost:" + port + "/";
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/ws/") && method.equals("POST")) {
				send(ex, 200, SOAP_TYPE, soap(read(ex)));
			} else if (path.equals("/users") && method.equals("POST")) {
				send(ex, 200, "application/json; charset=utf-8", signUp(read(ex)));
			} else if (path.startsWith("/img/")) {
				// Any path under /img/ answers a 16x16 one-colour PNG whose colour comes from the
				// path's hash, so each picture URL resolves and keeps its colour between calls.
				send(ex, 200, "image/png", png(path.hashCode()));
			} else if (path.startsWith("/pay/")) {
				String page = pay(path.substring(5));
				send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", html("Payment", page == null ? "Unknown payment." : page));
			} else if (path.startsWith("/hotel/") && hotel(path.substring(7)) != null) {
				Hotel h = hotel(path.substring(7));
				send(ex, 200, "text/html; charset=utf-8", html(h.name, h.description + "<br/>" + h.address + ", " + h.postalCode + " " + h.city));
			} else if (path.equals("/legal") || path.equals("/terms") || path.equals("/passforyou")) {
				send(ex, 200, "text/html; charset=utf-8", html(path.substring(1), page(path)));
			} else if (path.equals("/kiosk/page")) {
				String page = kioskPage(q);
				send(ex, page == null ? 403 : 200, "text/html; charset=utf-8", html("Concierge", page == null ? "Invalid signature." : page));
			} else {
				Object json = json(path, q);
				if (json == null)
					send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure inside a handler becomes a 500 whose body is the exception's text, never
			// a SOAP fault.
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String read(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
		}
		ex.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + body + "</p></body></html>";
	}

	private String page(String path) {
		if (path.equals("/legal"))
			return "Campanile mobile app. Publisher: Calnevia Hotels, " + data.hotels.size() + " hotels in " + data.cities.size() + " cities.";
		if (path.equals("/terms"))
			return "Terms of sale: flexible rates can be cancelled free of charge until " + CANCEL_HOUR
					+ ":00 (hotel time) on the day of arrival; non-refundable rates are paid at booking and cannot be cancelled.";
		return "PassForYou: one point per euro spent, a free night every 10 nights.";
	}

	// ---------------------------------------------------------------- JSON calls

	private Object json(String path, Map<String, String> q) {
		if (path.equals("/places"))
			return places(q.get("lang"), q.get("q"));
		if (path.equals("/cms/config"))
			return map("status", map("code", 200), "response", map("settings", map(
					"inapp", map("current_update", "1", "min_update", "0"),
					"webview", map("legal_notice", base() + "legal", "terms_and_conditions", base() + "terms", "passforyou_ad", base() + "passforyou"))));
		if (path.equals("/cms/banners"))
			return banners();
		if (path.equals("/forecast"))
			return forecast(Double.parseDouble(q.get("lat")), q.get("time"));
		if (path.equals("/tripadvisor/item"))
			return tripAdvisorItem(hotel(q.get("code")));
		if (path.equals("/tripadvisor/reviews"))
			return tripAdvisorReviews(hotel(q.get("code")));
		if (path.equals("/kiosk/register"))
			return kioskRegister(q);
		if (path.equals("/kiosk/site")) {
			Hotel h = hotel(q.get("resort"));
			List<Object> list = new ArrayList<Object>();
			if (h != null)
				list.add(map("id", h.site));
			return map("error", h == null, "list", list);
		}
		return null;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private Object places(String lang, String text) {
		String t = norm(text == null ? "" : text);
		List<Object> list = new ArrayList<Object>();
		for (City c : data.cities) {
			Country k = country(c.country);
			boolean fr = "fr".equals(lang);
			String name = fr && c.fr != null ? c.fr : c.name;
			if (!t.isEmpty() && (norm(c.name).contains(t) || norm(name).contains(t) || norm(k.en).contains(t) || norm(k.fr).contains(t)))
				list.add(map("title", name + ", " + (fr ? k.fr : k.en), "field_coordinates_lat", c.lat, "field_coordinates_lon", c.lng));
		}
		return map("acName", list);
	}

	private Object banners() {
		List<Object> home = new ArrayList<Object>();
		for (int i = 0; i < data.cities.size(); i++) {
			City c = data.cities.get(i);
			int n = 0;
			for (Hotel h : data.hotels)
				if (h.city.equals(c.name))
					n++;
			if (n == 0)
				continue;
			home.add(map("id", i + 1, "picture", base() + "img/banner/" + c.name.toLowerCase() + ".png", "link_type", "other", "link_value", "",
					"description", n + (n > 1 ? " hotels in " : " hotel in ") + c.name));
		}
		home.add(map("id", 10, "picture", base() + "img/banner/passforyou.png", "link_type", "in-app-webview", "link_value", base() + "passforyou",
				"description", "Join PassForYou"));
		Object fav = map("id", 11, "picture", base() + "img/banner/favorite.png", "link_type", "external", "link_value", base() + "terms", "description", "Book direct, best price");
		Object search = map("id", 12, "picture", base() + "img/banner/search.png", "link_type", "in-app-webview", "link_value", base() + "passforyou", "description", "Earn points on every stay");
		return map("status", map("code", 200), "response", map("locations", new Object[] {
				map("type", "homepage", "banners", home), map("type", "favorite", "banners", new Object[] { fav }),
				map("type", "search", "banners", new Object[] { search }) }));
	}

	/** Deterministic weather: mean temperature from latitude and season, sky from the day and latitude. */
	private Object forecast(double lat, String time) {
		LocalDateTime t;
		try {
			t = LocalDateTime.parse(time);
		} catch (Exception e) {
			t = LocalDateTime.now();
		}
		int day = t.getDayOfYear();
		double season = -Math.cos(2 * Math.PI * (day - 15) / 365.0) * (lat >= 0 ? 1 : -1);
		double mean = 32 - 0.4 * Math.abs(lat) + 8 * season;
		double min = Math.round((mean - 4 - (day % 3)) * 10) / 10.0, max = Math.round((mean + 4 + (day % 4)) * 10) / 10.0;
		String[] sky = { "clear-day", "partly-cloudy-day", "cloudy", "rain", "wind", "fog" };
		String icon = sky[Math.floorMod(day + (int) Math.round(lat * 10), sky.length)];
		if (min < 0 && icon.equals("rain"))
			icon = "snow";
		else if (min < 2 && icon.equals("fog"))
			icon = "sleet";
		else if (max > 26 && icon.equals("cloudy"))
			icon = "thunderstorm";
		if (t.getHour() < 7 || t.getHour() >= 21)
			icon = icon.replace("-day", "-night");
		long epoch = t.toLocalDate().atStartOfDay(ZoneId.of("UTC")).toEpochSecond();
		return map("daily", map("data", new Object[] { map("time", epoch, "icon", icon, "temperatureMin", min, "temperatureMax", max) }));
	}

	private Object tripAdvisorItem(Hotel h) {
		if (h == null || h.reviews == null || h.reviews.isEmpty())
			return map("rating", "", "num_reviews", "0", "rating_image_url", "");
		double sum = 0;
		for (Review r : h.reviews)
			sum += r.rating;
		String rating = String.valueOf(Math.round(sum / h.reviews.size() * 2) / 2.0);
		return map("rating", rating, "num_reviews", "" + h.reviews.size(), "rating_image_url", base() + "img/ta/" + rating + ".svg");
	}

	private Object tripAdvisorReviews(Hotel h) {
		List<Object> list = new ArrayList<Object>();
		if (h != null && h.reviews != null)
			for (int i = 0; i < h.reviews.size(); i++) {
				Review r = h.reviews.get(i);
				list.add(map("id", h.code + "-" + (i + 1), "lang", r.lang, "published_date", r.date + "T10:00:00+0200",
						"rating_image_url", base() + "img/ta/" + r.rating + ".0.png", "text", r.text, "title", r.title, "user", map("username", r.user)));
			}
		return map("data", list);
	}

	private synchronized Object kioskRegister(Map<String, String> q) {
		String id = "dev" + (devices.size() + 1);
		String secret = sha1(id + q.get("model") + q.get("sdk") + q.get("lang")).substring(0, 32);
		devices.put(id, secret);
		return map("id", id, "secret", secret);
	}

	private synchronized String kioskPage(Map<String, String> q) {
		String secret = devices.get(q.get("id"));
		if (secret == null || !sha1(q.get("site") + q.get("id") + secret + q.get("time")).equals(q.get("hash")))
			return null;
		for (Hotel h : data.hotels)
			if (String.valueOf(h.site).equals(q.get("site")))
				return "Welcome to " + h.name + ". Reception: " + h.phone + ". Breakfast from 6:30.";
		return "No hotel stay found for this device.";
	}

	private synchronized String signUp(String body) {
		Member a = new Gson().fromJson(body, Member.class);
		int status = 1;
		if (a.email == null || !a.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			status = 6;
		else if (a.phoneNumber == null || a.phoneNumber.replaceAll("\\D", "").length() < 6)
			status = 5;
		else if (a.firstName == null || a.firstName.trim().isEmpty())
			status = 7;
		else if (a.lastName == null || a.lastName.trim().isEmpty())
			status = 8;
		else if (account(a.email) != null)
			status = 4;
		if (status != 1)
			return new Gson().toJson(map("status", status, "userId", 0, "success", false, "message", "Registration refused", "extra", map("perfmonResultList", new Object[0])));
		long max = 0;
		for (Member m : data.members)
			max = Math.max(max, m.nameId);
		a.nameId = max + 1;
		a.membershipId = a.nameId + 300000;
		a.cardNumber = "9250" + String.format("%09d", a.nameId);
		a.cardType = "PFY";
		a.program = "PassForYou";
		a.points = "0";
		a.status = "Classic";
		data.members.add(a);
		return new Gson().toJson(map("status", 1, "userId", a.nameId, "success", true, "message", "User created", "extra", map("perfmonResultList", new Object[0])));
	}

	// ---------------------------------------------------------------- SOAP

	synchronized String soap(String xml) {
		// The service is picked by the local name of the first element inside Body, whatever its
		// prefix; the reply uses the first culture attribute anywhere in the message, or fr.
		Matcher m = Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>\\s*(<(?:[\\w.-]+:)?(\\w+))", Pattern.DOTALL).matcher(xml);
		if (!m.find())
			return envelope("<soap:Fault><soap:Reason>No Body</soap:Reason></soap:Fault>");
		String service = m.group(2);
		String req = xml.substring(m.start(1));
		Matcher c = Pattern.compile("culture=\"([^\"]*)\"").matcher(xml);
		String culture = c.find() ? c.group(1) : "fr";
		String res;
		if (service.equals("AsyncSearchBeginRequest"))
			res = searchBegin(req, culture);
		else if (service.equals("AsyncSearchContinueRequest"))
			res = searchContinue(req, culture);
		else if (service.equals("GetResortsInfosRequest"))
			res = resortInfos(req, culture);
		else if (service.equals("RateDetailsRequest"))
			res = rateDetails(req, culture);
		else if (service.equals("AsyncReserveBeginRequest"))
			res = reserveBegin(req, culture);
		else if (service.equals("AsyncReserveContinueRequest"))
			res = reserveContinue(req, culture);
		else if (service.equals("GetReservationsRequest") || service.equals("GetReservationsForAccountRequest"))
			res = reservations(req, culture, service.equals("GetReservationsForAccountRequest"));
		else if (service.equals("CancelReservationRequest"))
			res = cancel(req);
		else if (service.equals("AuthenticateRequest"))
			res = authenticate(req);
		else if (service.equals("ForgotRequest"))
			res = "<ForgotPasswordResult>" + (account(text(req, "Login")) != null ? "PasswordSent" : "UnknownEmail") + "</ForgotPasswordResult>";
		else
			res = "<soap:Fault><soap:Reason>Unknown service " + service + "</soap:Reason></soap:Fault>";
		return envelope(res);
	}

	private static String envelope(String inner) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ inner + "</soap:Body></soap:Envelope>";
	}

	// --- search

	private String searchBegin(String req, String culture) {
		String sid = attr(open(req, "AsyncSearchBeginRequest"), "scenarioId");
		// A scenario id with no Arrival asks for the next page of an earlier search; an unknown id
		// answers NoResort.
		if (sid != null && text(req, "Arrival") == null) {
			Scenario s = scenarios.get(sid);
			return s == null ? searchStatus("AsyncSearchBeginResult", "NoResort") : page(s, "", culture);
		}
		String loc = open(req, "Location");
		Scenario s = new Scenario();
		StringBuilder locations = new StringBuilder();
		if (attr(loc, "latitude") != null) {
			s.lat = Double.parseDouble(attr(loc, "latitude"));
			s.lng = Double.parseDouble(attr(loc, "longitude"));
			s.hotels = new ArrayList<Hotel>();
			for (Hotel h : data.hotels)
				if (distance(h, s.lat, s.lng) <= RADIUS)
					s.hotels.add(h);
		} else {
			String place = text(req, "Location");
			// Only text before the first comma is matched, so "Paris, France" searches as Paris.
			place = place == null ? "" : place.split(",")[0];
			List<Object> hits = matchPlaces(place, attr(loc, "countryCode"));
			if (hits.isEmpty())
				return searchStatus("AsyncSearchBeginResult", "UnknownLocation");
			if (hits.size() > 1) {
				for (Object p : hits)
					location(locations, p, false, culture);
				return "<AsyncSearchBeginResult xmlns=\"" + NS + "\" status=\"AmbiguousLocation\" newResultsInMs=\"0\" moreResortsAvailable=\"false\">"
						+ locations + "</AsyncSearchBeginResult>";
			}
			Object p = hits.get(0);
			// correct is true when the typed text, ignoring case and accents, differs from the
			// place's name in this culture, as when "pari" matched Paris by prefix.
			location(locations, p, !norm(place).equals(norm(placeName(p, culture))), culture);
			s.hotels = new ArrayList<Hotel>();
			for (Hotel h : data.hotels)
				if (p instanceof City ? h.city.equalsIgnoreCase(((City) p).name) : h.country.equals(((Country) p).code))
					s.hotels.add(h);
			s.lat = p instanceof City ? ((City) p).lat : ((Country) p).lat;
			s.lng = p instanceof City ? ((City) p).lng : ((Country) p).lng;
		}
		if (s.hotels.isEmpty())
			return searchStatus("AsyncSearchBeginResult", "NoResort");
		final Scenario fs = s;
		Collections.sort(s.hotels, new Comparator<Hotel>() {
			public int compare(Hotel a, Hotel b) {
				return Double.compare(distance(a, fs.lat, fs.lng), distance(b, fs.lat, fs.lng));
			}
		});
		s.arrival = LocalDate.parse(text(req, "Arrival"));
		s.nights = Math.max(1, intOf(text(req, "Duration"), 1));
		String room = open(req, "Room");
		s.adults = Math.max(1, intOf(attr(room, "adults"), 1));
		s.children = intOf(attr(room, "children"), 0);
		s.discount = Math.max(discount(data.corporates, text(req, "CorporateId")), discount(data.promoCodes, attr(room, "promotionalCode")));
		s.nameId = longOf(text(req, "NameId"));
		// Ids join a per-server counter with the low 24 bits of nanoTime in hex.
		s.id = "SC" + (nextScenario++) + "-" + Long.toHexString(System.nanoTime() & 0xffffff);
		scenarios.put(s.id, s);
		lastSearch = s;
		return page(s, locations.toString(), culture);
	}

	private static double discount(List<Corporate> list, String code) {
		if (code != null)
			for (Corporate c : list)
				if (code.trim().equalsIgnoreCase(c.id != null ? c.id : c.code))
					return c.discount;
		return 0;
	}

	private static String searchStatus(String element, String status) {
		return "<" + element + " xmlns=\"" + NS + "\" status=\"" + status + "\" newResultsInMs=\"0\" moreResortsAvailable=\"false\"/>";
	}

	/** The next page of a scenario: resort infos, availability comes with continue. */
	private String page(Scenario s, String locations, String culture) {
		int from = s.delivered;
		s.delivered = Math.min(s.hotels.size(), from + PAGE);
		StringBuilder sb = new StringBuilder("<AsyncSearchBeginResult xmlns=\"" + NS + "\" status=\"Results\" scenarioId=\"" + s.id
				+ "\" newResultsInMs=\"0\" moreResortsAvailable=\"" + (s.delivered < s.hotels.size()) + "\">").append(locations);
		for (int i = from; i < s.delivered; i++) {
			Hotel h = s.hotels.get(i);
			sb.append("<Result resortCode=\"").append(h.code).append("\" distance=\"").append((int) distance(h, s.lat, s.lng)).append("\">");
			resort(sb, h, culture);
			sb.append("</Result>");
		}
		features(sb);
		return sb.append("</AsyncSearchBeginResult>").toString();
	}

	private String searchContinue(String req, String culture) {
		String open = open(req, "AsyncSearchContinueRequest");
		Scenario s = scenarios.get(attr(open, "scenarioId"));
		if (s == null)
			return searchStatus("AsyncSearchContinueResult", "Timeout");
		StringBuilder sb = new StringBuilder("<AsyncSearchContinueResult xmlns=\"" + NS + "\" status=\"Results\" scenarioId=\"" + s.id
				+ "\" newResultsInMs=\"0\" moreResortsAvailable=\"" + (s.delivered < s.hotels.size()) + "\">");
		// Prices only the last maxResults hotels already paged out (8 when absent), so after the
		// second page of five it prices hotels 2 to 9 counting from 0.
		for (int i = Math.max(0, s.delivered - intOf(attr(open, "maxResults"), 8)); i < s.delivered; i++)
			availability(sb, s, s.hotels.get(i), culture);
		return sb.append("</AsyncSearchContinueResult>").toString();
	}

	private void availability(StringBuilder sb, Scenario s, Hotel h, String culture) {
		Country k = country(h);
		StringBuilder rooms = new StringBuilder();
		LinkedHashSet<String> rates = new LinkedHashSet<String>();
		double min = Double.MAX_VALUE;
		Stock best = null;
		for (Stock r : h.roomTypes)
			if (fits(s, r) && free(h, r, s.arrival, s.nights) > 0 && (best == null || r.price < best.price))
				best = r;
		for (Stock r : h.roomTypes) {
			int free = fits(s, r) ? free(h, r, s.arrival, s.nights) : 0;
			if (free <= 0)
				continue;
			for (String rate : rates(h)) {
				rates.add(rate);
				double night = nightly(s, r, rate), total = night * s.nights;
				min = Math.min(min, total);
				rooms.append("<Room rateCode=\"").append(rate).append("\" roomType=\"").append(r.type).append("\" vatIncluded=\"true\" totalPrice=\"")
						.append(money(total, k.currency, culture)).append("\" dailyPrice=\"").append(money(night, k.currency, culture)).append('"');
				if (rate.equals("PRNR"))
					rooms.append(" comparedTotalPrice=\"").append(money(nightly(s, r, "PRBA") * s.nights, k.currency, culture))
							.append("\" comparedDailyPrice=\"").append(money(nightly(s, r, "PRBA"), k.currency, culture)).append('"');
				// Colour by free count: above 5 green, 3 to 5 orange, 1 or 2 red.
				rooms.append(" bestMatch=\"").append(r == best && rate.equals("PRBA")).append("\" roomsCount=\"").append(free)
						.append("\" roomsCountColor=\"").append(free > 5 ? "green" : free > 2 ? "orange" : "red").append("\" rateIncludesBreakfast=\"false\">")
						.append("<AvailableAdultBreakfast productCode=\"BKA\" currency=\"").append(k.currency).append("\" unitPrice=\"")
						.append(money(h.breakfast * s.nights, k.currency, culture)).append("\"/>");
				if (s.children > 0)
					rooms.append("<AvailableChildBreakfast productCode=\"BKC\" currency=\"").append(k.currency).append("\" unitPrice=\"")
							.append(money(h.breakfast / 2 * s.nights, k.currency, culture)).append("\"/>");
				rooms.append("</Room>");
			}
		}
		sb.append("<Result resortCode=\"").append(h.code).append("\" distance=\"").append((int) distance(h, s.lat, s.lng))
				.append("\" isAvailable=\"").append(rooms.length() > 0).append('"');
		if (rooms.length() > 0)
			sb.append(" minPrice=\"").append(money(min, k.currency, culture)).append('"');
		sb.append('>').append(rooms);
		for (String rate : rates)
			sb.append("<Rate code=\"").append(rate).append("\"><Description>").append(rateName(rate)).append("</Description><LongInfo>")
					.append(esc(rateInfo(h, rate))).append("</LongInfo></Rate>");
		sb.append("</Result>");
	}

	private List<Object> matchPlaces(String text, String countryCode) {
		String t = norm(text);
		List<Object> all = new ArrayList<Object>(data.cities);
		all.addAll(data.countries);
		List<Object> hits = new ArrayList<Object>();
		// Up to three passes on case- and accent-free names, exact, then prefix, then substring,
		// stop at the first pass with any hit; cities are listed before countries.
		for (int pass = 0; pass < 3 && hits.isEmpty() && !t.isEmpty(); pass++)
			for (Object p : all) {
				for (String n : p instanceof City ? new String[] { ((City) p).name, ((City) p).fr == null ? ((City) p).name : ((City) p).fr } : new String[] { ((Country) p).en, ((Country) p).fr }) {
					String nn = norm(n);
					if (pass == 0 ? nn.equals(t) : pass == 1 ? nn.startsWith(t) : nn.contains(t)) {
						hits.add(p);
						break;
					}
				}
			}
		// A known country code narrows several hits to that country, unless none of them lie in
		// it.
		if (hits.size() > 1 && country(countryCode) != null) {
			List<Object> inCountry = new ArrayList<Object>();
			for (Object p : hits)
				if (countryCode.equals(p instanceof City ? ((City) p).country : ((Country) p).code))
					inCountry.add(p);
			if (!inCountry.isEmpty())
				return inCountry;
		}
		return hits;
	}

	private String placeName(Object p, String culture) {
		if (p instanceof City)
			return culture.startsWith("fr") && ((City) p).fr != null ? ((City) p).fr : ((City) p).name;
		return countryName((Country) p, culture);
	}

	private void location(StringBuilder sb, Object p, boolean correct, String culture) {
		sb.append("<Location latitude=\"").append(p instanceof City ? ((City) p).lat : ((Country) p).lat).append("\" longitude=\"")
				.append(p instanceof City ? ((City) p).lng : ((Country) p).lng).append("\" correct=\"").append(correct).append("\"><Address>")
				.append(esc(placeName(p, culture))).append("</Address>");
		sb.append("<Area>").append(esc(countryName(p instanceof City ? country(((City) p).country) : (Country) p, culture)))
				.append("</Area></Location>");
	}

	private static String countryName(Country k, String culture) {
		return culture.startsWith("fr") ? k.fr : k.en;
	}

	// --- resort infos

	private String resortInfos(String req, String culture) {
		StringBuilder sb = new StringBuilder("<GetResortsInfosResult xmlns=\"" + NS + "\">");
		for (String code : all(req, "Resort"))
			if (hotel(code) != null)
				resort(sb, hotel(code), culture);
		features(sb);
		return sb.append("</GetResortsInfosResult>").toString();
	}

	private void resort(StringBuilder sb, Hotel h, String culture) {
		sb.append("<Resort code=\"").append(h.code).append("\" latitude=\"").append(h.lat).append("\" longitude=\"").append(h.lng)
				.append("\" wifi=\"").append(h.features.contains("wifi")).append("\" BAR=\"true\" brand=\"").append(h.brand)
				.append("\" usePeluni=\"").append(h.payOnline).append("\" newGen=\"").append(h.newGen).append("\" PMS=\"").append(h.pms)
				.append("\" LeCafe=\"").append(h.leCafe).append("\">");
		el(sb, "Name", h.name);
		el(sb, "Address", h.address);
		String city = h.city;
		for (City c : data.cities)
			if (c.name.equals(h.city))
				city = placeName(c, culture);
		el(sb, "City", h.country.equals("FR") ? h.postalCode + " " + city : city + " " + h.postalCode);
		sb.append("<Country code=\"").append(h.country).append("\"/>");
		el(sb, "Email", h.email);
		el(sb, "Telephone", h.phone);
		el(sb, "TagLine", h.tagLine);
		el(sb, "Description", h.description);
		el(sb, "Restaurant", h.restaurant);
		el(sb, "Rooms", h.rooms);
		el(sb, "Cafe", h.cafe);
		el(sb, "WebAddress", base().substring(7) + "hotel/" + h.code);
		el(sb, "Features", h.features);
		for (int i = 1; i <= h.pictures; i++)
			el(sb, "Picture", base() + "img/photo/" + h.code + "-" + i + ".png");
		sb.append("</Resort>");
	}

	private void features(StringBuilder sb) {
		for (Feature f : data.features)
			sb.append("<Feature code=\"").append(f.code).append("\">").append(esc(f.description)).append("</Feature>");
	}

	// --- rate details

	private String rateDetails(String req, String culture) {
		Scenario s = scenarios.get(attr(open(req, "RateDetailsRequest"), "scenarioId"));
		String head = "<RateDetailsResult xmlns=\"" + NS + "\" status=\"";
		if (s == null)
			return head + "Timeout\"/>";
		Hotel h = hotel(text(req, "ResortCode"));
		Stock r = stock(h, text(req, "RoomType"));
		String rate = text(req, "RateCode");
		if (r == null || !rates(h).contains(rate) || !fits(s, r) || free(h, r, s.arrival, s.nights) <= 0)
			return head + "Unavailable\"/>";
		Country k = country(h);
		double total = nightly(s, r, rate) * s.nights;
		StringBuilder sb = new StringBuilder(head + "Available\">");
		if (h.payOnline)
			sb.append("<Guarantee ccRequired=\"false\" code=\"WEB\"/>");
		else
			sb.append("<Guarantee ccRequired=\"true\" cvcRequired=\"").append(rate.equals("PRNR")).append("\" code=\"")
					.append(rate.equals("PRNR") ? "PRE" : "GCC").append("\"/>");
		for (int i = 0; i < CARDS.length; i += 2)
			sb.append("<CreditCardType code=\"").append(CARDS[i]).append("\">").append(CARDS[i + 1]).append("</CreditCardType>");
		amounts(sb, total, k, culture);
		el(sb, "TermsAndConditions", base() + "terms");
		el(sb, "RateTerms", "<b>" + rateName(rate) + "</b><br/>" + rateInfo(h, rate));
		if (k.cityTax > 0)
			el(sb, "CityTaxLabel", "City tax: " + money(k.cityTax, k.currency, culture) + " per person per night, payable at the hotel");
		return sb.append("</RateDetailsResult>").toString();
	}

	private void amounts(StringBuilder sb, double total, Country k, String culture) {
		// The total is taken as VAT-inclusive: at 10% VAT, 110.00 gives 100.00 ex VAT and 10.00
		// VAT.
		double exVat = Math.round(total / (1 + k.vat / 100) * 100) / 100.0;
		el(sb, "Total", money(total, k.currency, culture));
		el(sb, "TotalExVAT", money(exVat, k.currency, culture));
		el(sb, "VAT", money(total - exVat, k.currency, culture));
	}

	// --- reserve

	private String reserveBegin(String req, String culture) {
		String open = open(req, "AsyncReserveBeginRequest");
		String sid = attr(open, "scenarioId");
		Scenario s = scenarios.get(sid);
		if (s == null)
			return reserveError("AsyncReserveBeginResult", "Your search has expired, please search again.");
		Hotel h = hotel(text(req, "ResortCode"));
		Stock r = stock(h, text(req, "RoomType"));
		String rate = text(req, "RateCode");
		if (r == null || !rates(h).contains(rate) || !fits(s, r) || free(h, r, s.arrival, s.nights) <= 0)
			return "<AsyncReserveBeginResult xmlns=\"" + NS + "\" status=\"Unavailable\"/>";
		Booking b = new Booking();
		long nameId = longOf(text(req, "NameId"));
		Member m = null;
		if (nameId != 0) {
			for (Member x : data.members)
				if (x.nameId == nameId)
					m = x;
			if (m == null)
				return reserveError("AsyncReserveBeginResult", "Unknown loyalty member.");
		} else if (text(req, "Login") != null) {
			m = account(text(req, "Login"));
			if (m == null || !m.password.equals(text(req, "Password")))
				return reserveError("AsyncReserveBeginResult", "Your account login failed, please sign in again.");
		}
		b.first = text(req, "FirstName");
		b.last = text(req, "LastName");
		if (m != null) {
			b.nameId = m.nameId;
			b.login = m.password != null ? m.email : null;
			if (b.last == null || b.last.isEmpty()) {
				b.first = m.firstName;
				b.last = m.lastName;
			}
		}
		if (b.last == null || b.last.trim().isEmpty())
			return reserveError("AsyncReserveBeginResult", "The guest's last name is missing.");
		b.email = text(req, "Email");
		b.phone = text(req, "Phone");
		// Card checks run only when the hotel does not pay online; a pay-online booking is held in
		// PAYMENT until its page is fetched.
		if (!h.payOnline) {
			String card = text(req, "CcNumber") == null ? "" : text(req, "CcNumber").replace(" ", "");
			String type = text(req, "CcType"), cvc = text(req, "CcCvc"), exp = text(req, "CcExpiration");
			if (!luhn(card))
				return reserveError("AsyncReserveBeginResult", "The card number is not valid.");
			if (type == null || !"|VI|MC|AX|".contains("|" + type + "|"))
				return reserveError("AsyncReserveBeginResult", "This card type is not accepted.");
			try {
				if (YearMonth.parse(exp).isBefore(YearMonth.now()))
					return reserveError("AsyncReserveBeginResult", "The card has expired.");
			} catch (Exception e) {
				return reserveError("AsyncReserveBeginResult", "The card expiry date is not valid.");
			}
			// A CVC is required only for PRNR: four digits for AX, three otherwise.
			if (rate.equals("PRNR") && (cvc == null || !cvc.matches(type.equals("AX") ? "\\d{4}" : "\\d{3}")))
				return reserveError("AsyncReserveBeginResult", "The security code is not valid.");
			b.card = card.substring(card.length() - 4);
		}
		b.conf = nextConf++;
		b.hotel = h.code;
		b.roomType = r.type;
		b.rate = rate;
		b.arrival = s.arrival;
		b.nights = s.nights;
		b.adults = s.adults;
		b.children = s.children;
		b.adultsBk = Math.min(s.adults, intOf(attr(open, "adultsBreakfasts"), 0));
		b.childrenBk = Math.min(s.children, intOf(attr(open, "childrenBreakfasts"), 0));
		// Example: nightly 80.00, breakfast 8.00, one adult and one child breakfast, 2 nights: (80
		// + 8 × 1.5) × 2 = 184.00.
		b.total = Math.round((nightly(s, r, rate) + h.breakfast * (b.adultsBk + b.childrenBk / 2.0)) * s.nights * 100) / 100.0;
		bookings.put(b.conf, b);
		// reserveContinue finds the booking again by scenario id, resort, room type and rate, so a
		// second begin with the same four replaces the earlier entry here while both stay in
		// bookings holding rooms.
		inFlight.put(sid + "|" + h.code + "|" + r.type + "|" + rate, b);
		if (h.payOnline) {
			b.state = "PAYMENT";
			b.paymentId = "P" + b.conf;
			String url = base() + "pay/" + b.paymentId;
			StringBuilder sb = new StringBuilder("<AsyncReserveBeginResult xmlns=\"" + NS + "\" status=\"PaymentRequired\">");
			el(sb, "PaymentId", b.paymentId);
			el(sb, "PaymentUrl", url);
			el(sb, "PaymentPurpose", "Booking " + b.conf + ", " + h.name);
			el(sb, "PaymentNumber", "1");
			el(sb, "PaymentsCount", "1");
			el(sb, "LastName", b.last);
			el(sb, "Total", money(b.total, country(h).currency, culture));
			return sb.append("</AsyncReserveBeginResult>").toString();
		}
		b.state = "CONFIRMED";
		return "<AsyncReserveBeginResult xmlns=\"" + NS + "\" status=\"InProgress\" newResultsInMs=\"50\"/>";
	}

	private static String reserveError(String element, String message) {
		return "<" + element + " xmlns=\"" + NS + "\" status=\"Error\"><Message>" + esc(message) + "</Message></" + element + ">";
	}

	private String reserveContinue(String req, String culture) {
		String key = attr(open(req, "AsyncReserveContinueRequest"), "scenarioId") + "|" + text(req, "ResortCode") + "|" + text(req, "RoomType")
				+ "|" + text(req, "RateCode");
		Booking b = inFlight.get(key);
		if (b == null)
			return reserveError("AsyncReserveContinueResult", "No booking is in progress.");
		// Polling with the matching PaymentId stays InProgress until the page is fetched; a
		// continue without it drops the booking, which then frees its room.
		if (b.state.equals("PAYMENT") && !b.paid) {
			if (b.paymentId.equals(text(req, "PaymentId")))
				return "<AsyncReserveContinueResult xmlns=\"" + NS + "\" status=\"InProgress\" newResultsInMs=\"1000\"/>";
			b.state = "DROPPED";
			inFlight.remove(key);
			return reserveError("AsyncReserveContinueResult", "cancel");
		}
		inFlight.remove(key);
		b.state = "CONFIRMED";
		Hotel h = hotel(b.hotel);
		Country k = country(h);
		StringBuilder sb = new StringBuilder("<AsyncReserveContinueResult xmlns=\"" + NS + "\" status=\"Confirmed\">");
		el(sb, "ConfirmationNumber", "" + b.conf);
		el(sb, "DisplayedConfirmationNumber", h.brand + "-" + b.conf);
		el(sb, "LastName", b.last);
		if (b.nameId != 0)
			el(sb, "NameId", "" + b.nameId);
		amounts(sb, b.total, k, culture);
		if (b.paid)
			el(sb, "Receipt", "Online payment " + b.paymentId + " of " + money(b.total, k.currency, culture) + " received.");
		else if (b.rate.equals("PRNR"))
			el(sb, "Receipt", "Prepayment of " + money(b.total, k.currency, culture) + " charged to the card ending in " + b.card + ".");
		return sb.append("</AsyncReserveContinueResult>").toString();
	}

	/** The payment page: a GET pays the booking waiting for this payment. */
	private synchronized String pay(String paymentId) {
		// Fetching the page is enough to pay; nothing is asked, and a fetch after confirmation
		// finds no booking in PAYMENT and gives 404.
		for (Booking b : bookings.values())
			if (paymentId.equals(b.paymentId) && b.state.equals("PAYMENT")) {
				b.paid = true;
				return "Payment of " + money(b.total, country(hotel(b.hotel)).currency, "en") + " accepted for " + hotel(b.hotel).name
						+ ". You can return to the app.";
			}
		return null;
	}

	// --- reservations and cancel

	private String reservations(String req, String culture, boolean forAccount) {
		List<Booking> found = new ArrayList<Booking>();
		if (forAccount) {
			Member m = account(text(req, "Login"));
			if (m != null && m.password.equals(text(req, "Password")))
				for (Booking b : bookings.values())
					if (listed(b) && (m.email.equalsIgnoreCase(b.login) || m.nameId == b.nameId))
						found.add(b);
		} else {
			for (String r : all(req, "Request")) {
				String conf = text(r, "ConfirmationNumber"), last = text(r, "LastName");
				Booking b = conf != null && conf.matches("\\d{1,18}") ? bookings.get(Long.valueOf(conf)) : null;
				if (b != null && listed(b) && b.last.equalsIgnoreCase(last) && !found.contains(b))
					found.add(b);
			}
		}
		StringBuilder sb = new StringBuilder("<GetReservationsResult xmlns=\"" + NS + "\"><Reservations>");
		LinkedHashSet<Hotel> hotels = new LinkedHashSet<Hotel>();
		for (Booking b : found) {
			Hotel h = hotel(b.hotel);
			hotels.add(h);
			sb.append("<Reservation confirmationNumber=\"").append(b.conf).append("\" displayedConfirmationNumber=\"").append(h.brand).append('-')
					.append(b.conf).append("\" nameId=\"").append(b.nameId).append("\" arrival=\"").append(b.arrival).append("\" nights=\"")
					.append(b.nights).append("\" resortCode=\"").append(h.code).append("\" cancellable=\"").append(b.state.equals("CONFIRMED")
							&& b.rate.equals("PRBA") && !tooLate(b)).append('"');
			if (b.cancelNo != null)
				sb.append(" cancellationNumber=\"").append(b.cancelNo).append('"');
			sb.append('>');
			el(sb, "GuestLastName", b.last);
			el(sb, "GuestFirstName", b.first);
			el(sb, "CancellationPolicy", rateInfo(h, b.rate));
			sb.append("<Amount>");
			amounts(sb, b.total, country(h), culture);
			sb.append("</Amount><Rooms><Room roomType=\"").append(b.roomType).append("\" adults=\"").append(b.adults).append("\" children=\"")
					.append(b.children).append("\" adultsBreakfasts=\"").append(b.adultsBk).append("\" childrenBreakfasts=\"").append(b.childrenBk)
					.append("\"><RateName>").append(rateName(b.rate)).append("</RateName></Room></Rooms></Reservation>");
		}
		sb.append("</Reservations><Resorts>");
		for (Hotel h : hotels)
			resort(sb, h, culture);
		sb.append("</Resorts>");
		features(sb);
		return sb.append("</GetReservationsResult>").toString();
	}

	private static boolean listed(Booking b) {
		return b.state.equals("CONFIRMED") || b.state.equals("CANCELLED");
	}

	private boolean tooLate(Booking b) {
		ZoneId zone = ZoneId.of(country(hotel(b.hotel)).zone);
		// Cancellation closes at 18:00 local time of the hotel's country on the arrival day,
		// whatever the server's own zone.
		return !ZonedDateTime.now(zone).isBefore(b.arrival.atTime(CANCEL_HOUR, 0).atZone(zone));
	}

	private String cancel(String req) {
		String conf = text(req, "ConfirmationNumber"), last = text(req, "LastName"), resort = text(req, "Resort");
		Booking b = conf != null && conf.matches("\\d{1,18}") ? bookings.get(Long.valueOf(conf)) : null;
		String status;
		if (b == null || !listed(b) || (resort != null && !resort.equalsIgnoreCase(b.hotel))
				|| !(b.last.equalsIgnoreCase(last) || (b.nameId != 0 && b.nameId == longOf(text(req, "NameId")))))
			status = "NotFound";
		else if (b.state.equals("CANCELLED"))
			status = "Cancelled";
		else if (!b.rate.equals("PRBA") || tooLate(b))
			status = "TooLate";
		else {
			b.state = "CANCELLED";
			b.cancelNo = "" + nextCancel++;
			status = "Cancelled";
		}
		return "<CancelReservationResult xmlns=\"" + NS + "\" status=\"" + status + "\""
				+ (status.equals("Cancelled") ? " cancellationNumber=\"" + b.cancelNo + "\"" : "") + "/>";
	}

	// --- accounts

	private String authenticate(String req) {
		String login = text(req, "Login"), corporate = text(req, "CorporateId"), card = text(req, "LoyaltyCardNumber"), last = text(req, "LastName");
		Member m = null;
		if (login != null) {
			m = account(login);
			if (m != null && !m.password.equals(text(req, "Password")))
				m = null;
		} else if (corporate != null) {
			for (Corporate c : data.corporates)
				if (c.id.equalsIgnoreCase(corporate.trim()))
					return "<AuthenticateResult xmlns=\"" + NS + "\" status=\"Authenticated\"><CorporateId>" + esc(c.id) + "</CorporateId><CompanyName>"
							+ esc(c.company) + "</CompanyName></AuthenticateResult>";
		} else if (card != null && last != null) {
			for (Member x : data.members)
				if (card.trim().equalsIgnoreCase(x.cardNumber) && last.trim().equalsIgnoreCase(x.lastName))
					m = x;
		}
		if (m == null)
			return "<AuthenticateResult xmlns=\"" + NS + "\" status=\"Unknown\"/>";
		StringBuilder sb = new StringBuilder("<AuthenticateResult xmlns=\"" + NS + "\" status=\"Authenticated\" loyaltyCardType=\"")
				.append(m.cardType).append("\" loyaltyCardNumber=\"").append(m.cardNumber).append("\" loyaltyProgram=\"").append(m.program).append("\">");
		el(sb, "NameId", "" + m.nameId);
		el(sb, "MembershipId", "" + m.membershipId);
		el(sb, "LastName", m.lastName);
		el(sb, "FirstName", m.firstName);
		if (login != null)
			el(sb, "Title", "" + m.title);
		el(sb, "Email", m.email);
		el(sb, "Telephone", m.phoneNumber);
		el(sb, "LoyaltyPoints", m.points);
		el(sb, "LoyaltyStatus", m.status);
		return sb.append("</AuthenticateResult>").toString();
	}

	private Member account(String email) {
		if (email != null)
			for (Member m : data.members)
				if (m.password != null && m.email.equalsIgnoreCase(email.trim()))
					return m;
		return null;
	}

	// ---------------------------------------------------------------- prices and rooms

	private static List<String> rates(Hotel h) {
		List<String> l = new ArrayList<String>();
		l.add("PRBA");
		if (h.promo && !h.payOnline)
			l.add("PRNR");
		return l;
	}

	private static String rateName(String rate) {
		return rate.equals("PRNR") ? "Non-Refundable Rate" : "Flexible Rate";
	}

	private static String rateInfo(Hotel h, String rate) {
		if (rate.equals("PRNR"))
			return "Paid in full at booking. This booking cannot be cancelled or changed.";
		return "Free cancellation until " + CANCEL_HOUR + ":00 (hotel time) on the day of arrival. "
				+ (h.payOnline ? "Paid online on the secure payment page when booking." : "Guaranteed by card, paid at the hotel.");
	}

	private static int capacity(String type) {
		if (type.startsWith("SGL"))
			return 1;
		if (type.startsWith("DBL") || type.startsWith("TWN"))
			return 2;
		// Capacity from the type prefix: SGL 1, DBL or TWN 2, T21 or T31 3, anything else 4.
		return type.startsWith("T21") || type.startsWith("T31") ? 3 : 4;
	}

	private static boolean fits(Scenario s, Stock r) {
		return capacity(r.type) >= s.adults + s.children;
	}

	private static double nightly(Scenario s, Stock r, String rate) {
		// Example: price 100.00, 10% discount, PRNR: 100 × 0.9 × 0.85 = 76.50.
		double p = r.price * (1 - s.discount / 100) * (rate.equals("PRNR") ? 0.85 : 1);
		return Math.round(p * 100) / 100.0;
	}

	/** Rooms of a type left over every night of the stay, after the bookings that hold one. */
	private int free(Hotel h, Stock r, LocalDate arrival, int nights) {
		// Arrivals before today in the hotel's zone have no rooms.
		if (r == null || arrival.isBefore(LocalDate.now(ZoneId.of(country(h).zone))))
			return 0;
		int most = 0;
		for (int i = 0; i < nights; i++) {
			LocalDate d = arrival.plusDays(i);
			int used = 0;
			for (Booking b : bookings.values())
				if ((b.state.equals("CONFIRMED") || b.state.equals("PAYMENT")) && b.hotel.equals(h.code) && b.roomType.equals(r.type)
						&& !d.isBefore(b.arrival) && d.isBefore(b.arrival.plusDays(b.nights)))
					used++;
			// Rooms left are the stock minus the busiest night: with 3 rooms and bookings covering
			// nights 1 and 2 once and night 2 again, 3 − 2 = 1.
			most = Math.max(most, used);
		}
		return r.count - most;
	}

	private static String money(double v, String currency, String culture) {
		String s = String.format(Locale.ROOT, "%.2f", v);
		if (!culture.startsWith("en") && !culture.startsWith("zh"))
			s = s.replace('.', ',');
		return s + " " + currency;
	}

	static boolean luhn(String n) {
		if (!n.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = n.charAt(n.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	// ---------------------------------------------------------------- lookups

	private Hotel hotel(String code) {
		if (code != null)
			for (Hotel h : data.hotels)
				if (h.code.equalsIgnoreCase(code.trim()))
					return h;
		return null;
	}

	private static Stock stock(Hotel h, String type) {
		if (h != null && type != null)
			for (Stock r : h.roomTypes)
				if (r.type.equals(type.trim()))
					return r;
		return null;
	}

	private Country country(Hotel h) {
		return country(h.country);
	}

	private Country country(String code) {
		for (Country k : data.countries)
			if (k.code.equals(code))
				return k;
		return null;
	}

	private static double distance(Hotel h, double lat, double lng) {
		double dLat = Math.toRadians(h.lat - lat), dLng = Math.toRadians(h.lng - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(h.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------------------------------------------------------------- lenient XML

	private static String text(String xml, String name) {
		// A regex, not an XML parser: it takes the first element of that local name anywhere in
		// the text, including nested ones, and does not unwrap CDATA.
		Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?" + name + "\\s*>", Pattern.DOTALL).matcher(xml);
		return m.find() ? unesc(m.group(1).trim()) : null;
	}

	private static List<String> all(String xml, String name) {
		Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?" + name + "\\s*>", Pattern.DOTALL).matcher(xml);
		List<String> l = new ArrayList<String>();
		while (m.find())
			l.add(m.group(1).trim());
		return l;
	}

	/** The first opening tag of an element, with its attributes. */
	private static String open(String xml, String name) {
		Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?=[\\s/>])[^>]*>").matcher(xml);
		return m.find() ? m.group() : null;
	}

	private static String attr(String tag, String name) {
		if (tag == null)
			return null;
		Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
		return m.find() ? unesc(m.group(1)) : null;
	}

	private static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void el(StringBuilder sb, String name, String value) {
		if (value != null)
			sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
	}

	private static int intOf(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static long longOf(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String norm(String s) {
		return Normalizer.normalize(s.trim().toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	private static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- images

	/** A 16x16 PNG of one colour taken from the seed. */
	static byte[] png(int seed) throws IOException {
		int w = 16, h = 16;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int o = y * (1 + w * 3) + 1 + x * 3;
				// Each channel keeps bit 0x40 set, so no channel falls below 64.
				raw[o] = (byte) (0x40 | (seed >> 16));
				raw[o + 1] = (byte) (0x40 | (seed >> 8));
				raw[o + 2] = (byte) (0x40 | seed);
			}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(body.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		d.writeInt((int) crc.getValue());
	}
}
