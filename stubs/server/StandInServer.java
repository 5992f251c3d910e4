/*
 * Stand-in for the app's server (the real one cannot be had): keeps accounts, SMS codes, binds,
 * secrets, wishes, uploaded topics with the count of topics each account added, and uploaded
 * files in memory, checks what it is sent and answers from that state. It cannot send an SMS, so
 * it logs each code; tests read it with smsCode(). Each account holds gift counts, sent with its
 * user object; they start at 0, and as nothing in the app earns a gift, tests set them with
 * setGifts(). It answers the sync of a user's drafts (a draft it lacks is to be uploaded, an image
 * to be downloaded must be there) and tells the app's latest version, 1 ("1.0") until tests
 * publish another with setLatestVersion(). The courses it serves come from stubs/server/courses.txt (their covers from
 * stubs/server/covers/), the knowledge points from stubs/server/knowledge.txt, read at start from
 * the project's root.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Serves JSON over HTTP on the loopback address only, from state that lives in memory for as long
 * as the process runs. handle sends every /upload request, whatever its method, to the file store.
 * It answers 405 to any other request that is not a POST, and decodes a POST body as a URL-encoded
 * form that dispatch routes by path to one endpoint method. Every answer except a file download is
 * a JSON object that opens with a "result" word. dispatch holds the same lock as the public
 * methods that tests call. Calls must come in order: a code from /sms must come before /register
 * or step 2 of /reset, and step 3 of /reset is accepted once for each step 2 that passed.
 */
public final class StandInServer {
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final String[][] CATALOGUE = {
		{"chinese", "语文"}, {"math", "数学"}, {"english", "英语"}, {"physics", "物理"}, {"chemistry", "化学"},
		{"biology", "生物"}, {"history", "历史"}, {"politics", "政治"}, {"geography", "地理"}};
	private static final List<String> GUEST_SUBJECTS = List.of("chinese", "math", "english");

	/** One account; absent strings are "". */
	private static final class Account {
		int userId, userType;
		String userName = "", phoneNumber = "", password = "", nickName = "", realName = "", grade = "",
			qrCodeUrl = "", avatarUrl = "", parentName = "";
		final List<Integer> pupils = new ArrayList<>();
		final List<String> subjects = new ArrayList<>();
		int milkCount, juiceCount, biscuitCount, chocolateCount, mysticalGiftCount;
	}

	/** A secret, kept with the account that published it. */
	private static final class Secret {
		int ownerId;
		long createTime, showTime;
		String author, recipient, content, coverName, coverUrl;
	}

	/** A pupil's wish, seen by the pupil and its bound parent; state 0 new, 1 agreed, 2 cashed. */
	private static final class Wish {
		int id, ownerId, condition, state;
		long comeTrueTime, createTime;
		String content, pictures, account, nickName;
	}

	/** A course of the data file; cover is a file of the file store, or "". */
	private record Course(int id, String title, String teacher, String subject, long createTime, String cover) {}

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, Account> accounts = new LinkedHashMap<>();
	private int nextUserId = 1;
	/** Codes still usable, and the last code issued (kept after use), keyed by phone + "|" + type. */
	private final Map<String, String> pendingCodes = new HashMap<>(), issuedCodes = new HashMap<>();
	private final Map<String, Integer> failedLogins = new HashMap<>();
	private final Set<String> resetVerified = new HashSet<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<Secret> secrets = new ArrayList<>();
	private final List<Course> courses = new ArrayList<>();
	/** Knowledge points (subject, level, id, parent id, name), in the data file's order. */
	private final List<String[]> knowledge = new ArrayList<>();
	/** Uploaded topics' fields by account, then by the topic's question key. */
	private final Map<String, Map<String, Map<String, String>>> topics = new HashMap<>();
	private final Map<String, Integer> topicCounts = new HashMap<>();
	private final List<Wish> wishes = new ArrayList<>();
	private int nextWishId = 1;
	private int latestVersionCode = 1;
	private String latestVersionName = "1.0";

	private StandInServer(int port) throws IOException {
		loadCourses(Path.of("stubs", "server"));
		for (String line : Files.readAllLines(Path.of("stubs", "server", "knowledge.txt"), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#")) knowledge.add(line.split("\t"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last code issued for that phone and type ("register" or "retrievePassword"), or null. */
	public synchronized String smsCode(String phone, String type) {
		return issuedCodes.get(phone + "|" + type);
	}

	/** Sets the gift counts of the account with that name. */
	public synchronized void setGifts(String userName, int milk, int juice, int biscuit, int chocolate, int mystical) {
		Account a = byName(userName);
		a.milkCount = milk;
		a.juiceCount = juice;
		a.biscuitCount = biscuit;
		a.chocolateCount = chocolate;
		a.mysticalGiftCount = mystical;
	}

	/** Publishes a new latest version of the app. */
	public synchronized void setLatestVersion(int code, String name) {
		latestVersionCode = code;
		latestVersionName = name;
	}

	public static void main(String[] args) {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("StandInServer listening on http://127.0.0.1:" + server.port() + "/");
	}

	// ---- HTTP plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			int status = 200;
			String body;
			if ("/upload".equals(ex.getRequestURI().getPath())) {
				upload(ex);
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				status = 405;
				body = result("method_not_allowed").end();
			} else {
				try {
					Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					body = dispatch(ex.getRequestURI().getPath(), form);
				} catch (IllegalArgumentException e) { // malformed %-escape
					status = 400;
					body = result("bad_request").end();
				}
				if (body == null) {
					status = 404;
					body = result("not_found").end();
				}
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(status, bytes.length);
			ex.getResponseBody().write(bytes);
		}
	}

	/**
	 * Files: POST /upload?name=N stores the body under N; GET /upload?name=N (or ?file_id=N) sends
	 * it back, 404 when there is none.
	 */
	private void upload(HttpExchange ex) throws IOException {
		Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
		String name = query.containsKey("name") ? query.get("name") : get(query, "file_id");
		byte[] bytes;
		if ("POST".equals(ex.getRequestMethod())) {
			putFile(name, ex.getRequestBody().readAllBytes());
			bytes = result("ok").end().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else if ((bytes = file(name)) == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.sendResponseHeaders(name.isEmpty() ? 400 : 200, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	/** The file stored under that name, or null. */
	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	public synchronized void putFile(String name, byte[] bytes) {
		if (!name.isEmpty())
			files.put(name, bytes);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	/** Answers the JSON body for a path, or null for an unknown path. */
	private synchronized String dispatch(String path, Map<String, String> f) {
		switch (path) {
			case "/sms": return sms(f);
			case "/register": return register(f);
			case "/login": return login(f);
			case "/subjects": return subjects(f);
			case "/userinfo": return userinfo(f);
			case "/bind": return bind(f);
			case "/reset": return reset(f);
			case "/secrets": return secrets(f);
			case "/publishSecret": return publishSecret(f);
			case "/courses": return courses(f);
			case "/knowledge": return knowledge(f);
			case "/topic": return topic(f);
			case "/topicCount": return topicCount(f);
			case "/wish": return wish(f);
			case "/sync": return sync(f);
			case "/version": return result("ok").raw(",").field("versionCode", latestVersionCode)
				.field("versionName", latestVersionName, true).end();
			default: return null;
		}
	}

	// ---- endpoints ----

	private String sms(Map<String, String> f) {
		String phone = get(f, "phone"), type = get(f, "type");
		if (!PHONE.matcher(phone).matches()) return result("bad_phone").end();
		String code = String.format("%06d", random.nextInt(1_000_000));
		pendingCodes.put(phone + "|" + type, code);
		issuedCodes.put(phone + "|" + type, code);
		System.out.println("SMS code for " + phone + " (" + type + "): " + code);
		return result("ok").end();
	}

	private String register(Map<String, String> f) {
		String name = get(f, "userName"), phone = get(f, "phoneNumber"), code = get(f, "code");
		if (PHONE.matcher(name).matches()) return result("phone_as_name").end();
		if (byName(name) != null) return result("name_taken").end();
		if (accounts.values().stream().anyMatch(a -> !a.phoneNumber.isEmpty() && a.phoneNumber.equals(phone)))
			return result("phone_registered").end();
		if (!takeCode(phone, "register", code)) return result("bad_code").end();
		Account a = create("2".equals(get(f, "type")) ? 2 : 1, name, get(f, "password"));
		a.phoneNumber = phone;
		a.grade = get(f, "grade");
		return result("ok").user(a).end();
	}

	private String login(Map<String, String> f) {
		String name = get(f, "userName");
		if (failedLogins.getOrDefault(name, 0) >= 5) return result("locked").end();
		Account a = byName(name);
		if (a == null || !a.password.equals(get(f, "password"))) {
			failedLogins.merge(name, 1, Integer::sum);
			return result("wrong").end();
		}
		failedLogins.remove(name);
		return result("ok").user(a).end();
	}

	private String subjects(Map<String, String> f) {
		List<String> ids;
		if ("-1".equals(get(f, "userId"))) ids = GUEST_SUBJECTS;
		else {
			Account a = byId(get(f, "userId"));
			if (a == null) return result("unknown_user").end();
			ids = a.subjects;
		}
		Json j = result("ok").raw(",\"subjects\":[");
		for (int i = 0; i < ids.size(); i++) {
			j.raw(i > 0 ? ",{" : "{").field("id", ids.get(i), false).field("name", subjectName(ids.get(i)), true).raw("}");
		}
		return j.raw("]").end();
	}

	private String userinfo(Map<String, String> f) {
		Account a = byId(get(f, "userId"));
		if (a == null) return result("unknown_user").end();
		if (f.containsKey("nickName")) a.nickName = f.get("nickName");
		if (f.containsKey("realName")) a.realName = f.get("realName");
		if (f.containsKey("grade")) a.grade = f.get("grade");
		if (f.containsKey("qrCodeUrl")) a.qrCodeUrl = f.get("qrCodeUrl");
		if (f.containsKey("avatarUrl")) a.avatarUrl = f.get("avatarUrl");
		return result("ok").user(a).end();
	}

	private String bind(Map<String, String> f) {
		Account parent = byId(get(f, "userId"));
		if (parent == null || parent.userType != 2) return result("wrong").end();
		String name = get(f, "userName"), password = get(f, "password");
		Account pupil;
		String word;
		if ("true".equals(get(f, "exists"))) {
			pupil = byName(name);
			if (pupil == null || pupil.userType != 1 || !pupil.password.equals(password)) return result("wrong").end();
			if (!pupil.parentName.isEmpty()) return result("already_bound").end();
			word = "bound";
		} else {
			if (byName(name) != null) return result("name_taken").end();
			pupil = create(1, name, password);
			word = "created";
		}
		parent.pupils.add(pupil.userId);
		pupil.parentName = parent.userName;
		return result(word).user(pupil).end();
	}

	private String reset(Map<String, String> f) {
		String name = get(f, "userName");
		Account a = byName(name);
		switch (get(f, "step")) {
			case "1":
				return result(a == null ? "unknown_user" : "ok").end();
			case "2":
				String phone = get(f, "phone");
				if (a == null) return result("unknown_user").end();
				if (phone.isEmpty() || !phone.equals(a.phoneNumber)) return result("phone_mismatch").end();
				if (!takeCode(phone, "retrievePassword", get(f, "code"))) return result("bad_code").end();
				resetVerified.add(name);
				return result("ok").end();
			case "3":
				if (a == null || !resetVerified.remove(name)) return result("failed").end();
				a.password = get(f, "password");
				failedLogins.remove(name);
				return result("ok").end();
			default:
				return result("failed").end();
		}
	}

	// ---- secrets and courses ----

	/**
	 * Reads the courses (title, teacher, subject, created, optional cover; tab-separated, '#'
	 * starts a comment) and puts each cover into the file store under its file name.
	 */
	private void loadCourses(Path dir) throws IOException {
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		for (String line : Files.readAllLines(dir.resolve("courses.txt"), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] c = line.split("\t");
			String cover = c.length > 4 ? c[4] : "";
			if (!cover.isEmpty() && file(cover) == null) putFile(cover, Files.readAllBytes(dir.resolve("covers").resolve(cover)));
			long created = LocalDateTime.parse(c[3], format).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			courses.add(new Course(courses.size() + 1, c[0], c[1], c[2], created, cover));
		}
	}

	/**
	 * The secrets a user may see, newest first: the ones they published, and those of their family
	 * (their bound pupils or parent) once the show time has come (0: at once).
	 */
	private String secrets(Map<String, String> f) {
		Account a = byId(get(f, "userId"));
		if (a == null) return result("unknown_user").end();
		long now = System.currentTimeMillis();
		Json j = result("ok").raw(",\"secrets\":[");
		boolean first = true;
		for (int i = secrets.size() - 1; i >= 0; i--) {
			Secret s = secrets.get(i);
			Account owner = accounts.get(s.ownerId);
			boolean family = a.pupils.contains(s.ownerId) || owner.pupils.contains(a.userId);
			if (s.ownerId != a.userId && !(family && s.showTime <= now)) continue;
			j.raw(first ? "{" : ",{").field("author", s.author, false).field("recipient", s.recipient, true)
				.field("content", s.content, true).field("coverName", s.coverName, true)
				.field("coverUrl", s.coverUrl, true).raw(",").field("createTime", s.createTime).raw(",")
				.field("showTime", s.showTime).raw("}");
			first = false;
		}
		return j.raw("]").end();
	}

	private String publishSecret(Map<String, String> f) {
		Account a = byId(get(f, "userId"));
		if (a == null) return result("unknown_user").end();
		if (get(f, "content").isBlank()) return result("empty").end();
		Secret s = new Secret();
		s.ownerId = a.userId;
		s.author = get(f, "author");
		s.recipient = get(f, "recipient");
		s.content = get(f, "content");
		s.coverName = get(f, "coverName");
		s.coverUrl = get(f, "coverUrl");
		try {
			s.createTime = Long.parseLong(get(f, "createTime"));
			s.showTime = Long.parseLong(get(f, "showTime"));
		} catch (NumberFormatException e) {
			return result("bad_time").end();
		}
		secrets.add(s);
		return result("ok").end();
	}

	/** A page of the courses; pageSize -1 asks for all of them. */
	private String courses(Map<String, String> f) {
		if (byId(get(f, "userId")) == null) return result("unknown_user").end();
		int page, size;
		try {
			page = Integer.parseInt(get(f, "page"));
			size = Integer.parseInt(get(f, "pageSize"));
		} catch (NumberFormatException e) {
			return result("bad_page").end();
		}
		if (page < 1) return result("bad_page").end();
		int from = size < 0 ? 0 : Math.min(courses.size(), (page - 1) * size);
		int to = size < 0 ? courses.size() : Math.min(courses.size(), from + size);
		Json j = result("ok").raw(",\"courses\":[");
		for (int i = from; i < to; i++) {
			Course c = courses.get(i);
			j.raw(i > from ? ",{" : "{").field("id", c.id()).field("title", c.title(), true)
				.field("teacherName", c.teacher(), true).field("subjectName", c.subject(), true)
				.raw(",").field("createTime", c.createTime()).field("coverFileId", c.cover(), true).raw("}");
		}
		return j.raw("]").end();
	}

	// ---- wishes ----

	/** Type 1 publishes a wish, 2 lists the user's wishes, 3 updates or (delete=true) deletes one. */
	private String wish(Map<String, String> f) {
		Account a = byId(get(f, "userId"));
		if (a == null) return result("unknown_user").end();
		switch (get(f, "type")) {
			case "1": return publishWish(a, f);
			case "2": return listWishes(a);
			case "3": return updateWish(a, f);
			default: return result("bad_type").end();
		}
	}

	/** Only a pupil with a bound parent publishes; the wish needs content and a time to come. */
	private String publishWish(Account a, Map<String, String> f) {
		if (a.userType != 1 || a.parentName.isEmpty()) return result("no_parent").end();
		if (get(f, "content").isBlank()) return result("empty").end();
		Wish w = new Wish();
		try {
			w.condition = Integer.parseInt(get(f, "condition"));
			w.comeTrueTime = Long.parseLong(get(f, "comeTrueTime"));
			w.createTime = Long.parseLong(get(f, "createTime"));
		} catch (NumberFormatException e) {
			return result("bad_number").end();
		}
		if (w.comeTrueTime <= System.currentTimeMillis()) return result("past_time").end();
		w.id = nextWishId++;
		w.ownerId = a.userId;
		w.content = get(f, "content");
		w.pictures = get(f, "pictures");
		w.account = get(f, "account");
		w.nickName = get(f, "nickName");
		wishes.add(w);
		return result("ok").end();
	}

	/** A pupil's own wishes, or a parent's pupils' wishes, newest first. */
	private String listWishes(Account a) {
		Json j = result("ok").raw(",\"wishes\":[");
		boolean first = true;
		for (int i = wishes.size() - 1; i >= 0; i--) {
			Wish w = wishes.get(i);
			if (w.ownerId != a.userId && !a.pupils.contains(w.ownerId)) continue;
			j.raw(first ? "{" : ",{").field("id", w.id).field("content", w.content, true).raw(",")
				.field("condition", w.condition).raw(",").field("comeTrueTime", w.comeTrueTime).raw(",")
				.field("createTime", w.createTime).raw(",").field("state", w.state)
				.field("pictures", w.pictures, true).field("account", w.account, true)
				.field("nickName", w.nickName, true).raw("}");
			first = false;
		}
		return j.raw("]").end();
	}

	/**
	 * Changes a wish of the user's family, with its condition and time unless cashing it. The
	 * parent agrees (state 1) to a wish not cashed, or changes an agreed one; the pupil cashes
	 * (state 2) an agreed wish; either changes a new wish (state 0). Either may delete it.
	 */
	private String updateWish(Account a, Map<String, String> f) {
		Wish w = null;
		for (Wish each : wishes) if (String.valueOf(each.id).equals(get(f, "id"))) w = each;
		if (w == null || (w.ownerId != a.userId && !a.pupils.contains(w.ownerId))) return result("not_found").end();
		if ("true".equals(get(f, "delete"))) {
			wishes.remove(w);
			return result("ok").end();
		}
		int state, condition;
		long comeTrueTime;
		try {
			state = Integer.parseInt(get(f, "state"));
			condition = Integer.parseInt(get(f, "condition"));
			comeTrueTime = Long.parseLong(get(f, "comeTrueTime"));
		} catch (NumberFormatException e) {
			return result("bad_number").end();
		}
		boolean parent = a.userType == 2;
		boolean allowed = state == 1 ? parent && w.state < 2
			: state == 2 ? !parent && w.state == 1
			: state == 0 && w.state == 0;
		if (!allowed) return result("refused").end();
		if (state != 2) {
			w.condition = condition;
			w.comeTrueTime = comeTrueTime;
		}
		w.state = state;
		return result("ok").end();
	}

	// ---- topics ----

	/** The topic an account uploaded under that question key (its form fields), or null. */
	public synchronized Map<String, String> topic(String account, String topUrlKey) {
		return topics.getOrDefault(account, Map.of()).get(topUrlKey);
	}

	/** How many topics the account said it added. */
	public synchronized int topicCount(String account) {
		return topicCounts.getOrDefault(account, 0);
	}

	/** A subject's knowledge points for the grade's level: 高中 is senior high, any other junior. */
	private String knowledge(Map<String, String> f) {
		String subject = get(f, "subject"), level = "高中".equals(get(f, "grade")) ? "senior" : "junior";
		Json j = result("ok").raw(",\"nodes\":[");
		boolean first = true;
		for (String[] k : knowledge) {
			if (!k[0].equals(subject) || !k[1].equals(level)) continue;
			j.raw(first ? "{" : ",{").field("id", k[2], false).field("parentId", k[3], true).field("name", k[4], true).raw("}");
			first = false;
		}
		return j.raw("]").end();
	}

	/** Stores a topic of the account: upload type 1 adds a new one, any other adds or replaces one. */
	private String topic(Map<String, String> f) {
		String account = get(f, "account"), key = get(f, "topUrlKey"), type = get(f, "uploadType");
		Account a = byName(account);
		if (a == null || !String.valueOf(a.userId).equals(get(f, "userId"))) return result("unknown_user").end();
		if (key.isEmpty()) return result("bad_topic").end();
		Map<String, Map<String, String>> own = topics.computeIfAbsent(account, k -> new LinkedHashMap<>());
		if (type.equals("1") && own.containsKey(key)) return result("exists").end();
		own.put(key, new HashMap<>(f));
		return result("ok").end();
	}

	/**
	 * The sync of a draft (flag other than 1): "ok" when the account lacks the topic, which the app
	 * then uploads, "exists" when it has it. Of one of its images (flag 1): "ok" for an upload
	 * (sync type 1), and for a download when the file is there, else "no_file".
	 */
	private String sync(Map<String, String> f) {
		String account = get(f, "account"), key = get(f, "topUrlKey"), url = get(f, "url");
		Account a = byName(account);
		if (a == null || !String.valueOf(a.userId).equals(get(f, "userId"))) return result("unknown_user").end();
		if (key.isEmpty()) return result("bad_topic").end();
		if (!"1".equals(get(f, "flag"))) return result(topic(account, key) != null ? "exists" : "ok").end();
		if (url.isEmpty()) return result("bad_file").end();
		return result("2".equals(get(f, "syncType")) && !files.containsKey(url) ? "no_file" : "ok").end();
	}

	private String topicCount(Map<String, String> f) {
		String account = get(f, "account");
		if (byName(account) == null) return result("unknown_user").end();
		try {
			int count = Integer.parseInt(get(f, "count"));
			if (count < 0) return result("bad_count").end();
			topicCounts.merge(account, count, Integer::sum);
		} catch (NumberFormatException e) {
			return result("bad_count").end();
		}
		return result("ok").end();
	}

	// ---- state helpers ----

	private Account create(int userType, String userName, String password) {
		Account a = new Account();
		a.userId = nextUserId++;
		a.userType = userType;
		a.userName = userName;
		a.password = password;
		for (String[] s : CATALOGUE) a.subjects.add(s[0]);
		accounts.put(a.userId, a);
		return a;
	}

	/** Consumes the pending code for (phone, type) if it equals the given non-empty code. */
	private boolean takeCode(String phone, String type, String code) {
		String key = phone + "|" + type;
		if (code.isEmpty() || !code.equals(pendingCodes.get(key))) return false;
		pendingCodes.remove(key);
		return true;
	}

	private Account byName(String name) {
		for (Account a : accounts.values()) if (a.userName.equals(name)) return a;
		return null;
	}

	private Account byId(String id) {
		try {
			return accounts.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String subjectName(String id) {
		for (String[] s : CATALOGUE) if (s[0].equals(id)) return s[1];
		return id;
	}

	private static String get(Map<String, String> f, String key) {
		return f.getOrDefault(key, "");
	}

	// ---- JSON writing ----

	private static Json result(String word) {
		return new Json().raw("{").field("result", word, false);
	}

	/** Appends JSON to a buffer; strings are escaped, non-ASCII is written as is (the answer is UTF-8). */
	private static final class Json {
		private final StringBuilder sb = new StringBuilder();

		Json raw(String s) {
			sb.append(s);
			return this;
		}

		Json field(String key, String value, boolean comma) {
			if (comma) sb.append(',');
			str(key).append(':');
			str(value);
			return this;
		}

		Json field(String key, long value) {
			str(key).append(':').append(value);
			return this;
		}

		/** The account as the app reads it; parentName is a pupil's bound parent, or a parent's own name. */
		Json user(Account a) {
			sb.append(",\"user\":{");
			field("userId", a.userId).raw(",").field("userType", a.userType).raw(",").field("loginType", 1)
				.field("userName", a.userName, true).field("nickName", a.nickName, true)
				.field("realName", a.realName, true).field("parentName", a.userType == 1 ? a.parentName : a.userName, true)
				.field("account", a.userName, true).field("grade", a.grade, true)
				.field("phoneNumber", a.phoneNumber, true).field("qrCodeUrl", a.qrCodeUrl, true)
				.field("avatarUrl", a.avatarUrl, true);
			raw(",").field("milkCount", a.milkCount).raw(",").field("juiceCount", a.juiceCount).raw(",")
				.field("biscuitCount", a.biscuitCount).raw(",").field("chocolateCount", a.chocolateCount).raw(",")
				.field("mysticalGiftCount", a.mysticalGiftCount);
			sb.append('}');
			return this;
		}

		String end() {
			return sb.append('}').toString();
		}

		private StringBuilder str(String s) {
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
					case '"': sb.append("\\\""); break;
					case '\\': sb.append("\\\\"); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					case '\t': sb.append("\\t"); break;
					case '\b': sb.append("\\b"); break;
					case '\f': sb.append("\\f"); break;
					default:
						if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
						else sb.append(c);
				}
			}
			return sb.append('"');
		}
	}
}
