// Backend stand-in: the app's REST server is not in this repository, so this small HTTP server on localhost
// (the JDK's own) does its work for real, in memory: it keeps users, meets and their members, files and the
// rest, and answers every request the way the app reads the reply (contract: shared/api.md). Bodies are raw
// "k=v&..." text; updates are POSTs carrying _method=PUT; "//" in a path counts as one slash.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetBackend {
	private static final String ROOT = "/meet/mobile/";

	private final HttpServer server;
	private final String adRule;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> lastIdx = new HashMap<String, Integer>();
	private final Map<Integer, byte[]> fileBytes = new HashMap<Integer, byte[]>();
	private final AtomicInteger requests = new AtomicInteger(), inFlight = new AtomicInteger();
	/** The mails the server was asked to send, as "to: text". */
	public final List<String> mails = new ArrayList<String>();

	/** Starts serving on 127.0.0.1 (port 0 takes a free one), handing out the given ad rule. */
	public MeetBackend(int port, String adRule) throws IOException {
		this.adRule = adRule;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(ROOT, this::exchange);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// The expense types every meet starts with (meetIdx 0).
		String[] types = { "식비", "교통비", "회식비", "기타" };
		for (int i = 0; i < types.length; i++)
			try {
				add("type", "ledgerIdx", new JSONObject().put("meetIdx", 0).put("ledgerText", types[i]).put("icon", i < 3 ? i + 1 : 10));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
	}

	public void stop() {
		server.stop(0);
	}

	/** Requests answered so far, and whether one is being answered now. */
	public int requests() {
		return requests.get();
	}

	public boolean busy() {
		return inFlight.get() > 0;
	}

	/** A copy of a table's rows. */
	public synchronized List<JSONObject> rows(String table) {
		return new ArrayList<JSONObject>(table(table));
	}

	private void exchange(HttpExchange ex) throws IOException {
		inFlight.incrementAndGet();
		try {
			List<String> path = new ArrayList<String>();
			for (String seg : ex.getRequestURI().getRawPath().substring(ROOT.length()).split("/"))
				if (!seg.isEmpty())
					path.add(URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8"));
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> form;
			if (type != null && type.startsWith("multipart/form-data"))
				form = multipart(body, type.substring(type.indexOf("boundary=") + 9));
			else
				form = form(new String(body, StandardCharsets.UTF_8));
			String query = ex.getRequestURI().getRawQuery();
			if (query != null)
				form.putAll(form(query));
			String method = "PUT".equals(form.get("_method")) ? "PUT" : ex.getRequestMethod();
			Object reply;
			synchronized (this) {
				reply = route(method, path, form);
			}
			byte[] out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
			ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			byte[] out = e.toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		} finally {
			requests.incrementAndGet();
			inFlight.decrementAndGet();
		}
	}

	/** k=v&k=v with percent-encoded values; a piece without '=' belongs to the value before it (a raw '&'). */
	static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String last = null;
		for (String piece : body.split("&", -1)) {
			int eq = piece.indexOf('=');
			if (eq < 0 && last != null)
				form.put(last, form.get(last) + "&" + URLDecoder.decode(piece, "UTF-8"));
			else if (eq >= 0)
				form.put(last = piece.substring(0, eq), URLDecoder.decode(piece.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	/** The text parts of a multipart body, and the file part's bytes kept as ISO-8859-1 text under "file". */
	static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head)
				continue;
			String value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			form.put(part.lastIndexOf("filename=\"", head) >= 0 ? "file" : key, value);
		}
		return form;
	}

	private Object route(String method, List<String> p, Map<String, String> f) throws JSONException, ParseException {
		String at = p.size() > 1 ? p.get(1) : "";
		switch (method + " " + (p.isEmpty() ? "" : p.get(0))) {
		case "GET ad":
			return new JSONObject().put("adRule", new JSONArray().put(new JSONObject().put("adRule", adRule)));
		case "GET user":
			if (at.equals("sync"))
				return result(syncUser(p.get(2), p.get(3), p.get(4)));
			if (at.equals("regid_list")) {
				JSONArray ids = new JSONArray();
				for (JSONObject m : where("member", "meetIdx", p.get(2))) {
					JSONObject u = first("user", "userIdx", m.get("userIdx"));
					if (u != null && !u.getString("userRegId").isEmpty())
						ids.put(new JSONObject().put("userRegId", u.getString("userRegId")));
				}
				return new JSONObject().put("regIdList", ids);
			}
			if (at.equals("list") || at.equals("mng")) {
				JSONArray members = new JSONArray();
				JSONObject meet = first("meet", "meetIdx", p.get(2));
				for (JSONObject m : where("member", "meetIdx", p.get(2)))
					if (at.equals("list") || m.getInt("userIdx") != 0)
						members.put(memberView(m, meet));
				return new JSONObject().put("memberList", members);
			}
			JSONObject user = first("user", "userNumber", at);
			return new JSONObject().put("userInfo", user == null ? new JSONArray() : new JSONArray().put(userView(user)));
		case "POST user":
			if (first("user", "userNumber", f.get("userNumber")) != null)
				return result(false);
			add("user", "userIdx", new JSONObject().put("userNumber", f.get("userNumber")).put("userMail", f.get("userMail"))
					.put("userNick", f.get("userNick")).put("userName", f.get("userName")).put("userRegId", f.get("userRegId"))
					.put("userStat", "").put("userImg", 0).put("userBlock", "N"));
			return result(true);
		case "PUT user":
			JSONObject me = first("user", "userIdx", f.get("userIdx"));
			if (me == null)
				return result(false);
			if (at.equals("regid"))
				me.put("userRegId", f.get("userRegId"));
			else if (at.equals("num"))
				renumber(me, f.get("userChangeNumber"));
			else
				me.put("userMail", f.get("userMail")).put("userNick", f.get("userNick")).put("userName", f.get("userName"))
						.put("userStat", f.get("userStat")).put("userImg", number(f.get("userImg")));
			return result(true);
		case "POST send":
			JSONObject mailed = first("user", "userNumber", f.get("userNumber"));
			if (mailed == null || !mailed.getString("userMail").equals(f.get("userEmail")))
				return result(false);
			mails.add(f.get("userEmail") + ": " + f.get("userNumberPrev") + " -> " + f.get("userNumber"));
			return result(true);
		case "GET meet":
			if (at.equals("detail")) {
				JSONObject meet = first("meet", "meetIdx", p.get(2));
				return new JSONObject().put("meet_detail", meet == null ? new JSONArray() : new JSONArray().put(meetDetail(meet)));
			}
			JSONArray meets = new JSONArray();
			for (JSONObject m : where("member", "userIdx", at)) {
				JSONObject meet = first("meet", "meetIdx", m.get("meetIdx"));
				JSONObject mng = first("user", "userIdx", meet.get("mngIdx"));
				meets.put(new JSONObject().put("meetIdx", meet.get("meetIdx")).put("meetName", meet.get("meetName"))
						.put("meetStDate", meet.get("meetStDate")).put("meetLineInfo", meet.get("meetLineInfo"))
						.put("mngName", mng == null ? "" : mng.get("userName"))
						.put("meetMemCount", String.valueOf(where("member", "meetIdx", meet.get("meetIdx")).size())));
			}
			return new JSONObject().put("meetList", meets);
		case "POST meet":
			JSONObject meet = at.equals("update") ? first("meet", "meetIdx", f.get("meetIdx")) : new JSONObject();
			if (meet == null)
				return result(false);
			if (p.size() > 2) {
				for (JSONObject m : where("member", "meetIdx", f.get("meetIdx")))
					if (m.getInt("userIdx") != 0 && m.getString("userIdx").equals(f.get("userIdx"))) {
						meet.put("mngIdx", m.getInt("userIdx"));
						return result(true);
					}
				return result(false);
			}
			if (at.equals("memlist")) {
				int added = 0;
				for (String entry : f.get("meetName").split("\\|")) {
					int a = entry.indexOf(','), b = entry.lastIndexOf(',');
					if (a < 0 || a == b)
						continue;
					String number = entry.substring(b + 1).replaceAll("\\D", "").replaceFirst("^82", "0");
					boolean member = false;
					for (JSONObject m : where("member", "meetIdx", entry.substring(0, a)))
						member |= m.getString("number").equals(number);
					if (member)
						continue;
					JSONObject known = first("user", "userNumber", number);
					add("member", "memIdx", new JSONObject().put("meetIdx", number(entry.substring(0, a))).put("name", entry.substring(a + 1, b))
							.put("number", number).put("userIdx", known == null ? 0 : known.getInt("userIdx")));
					added++;
				}
				return result(added > 0);
			}
			meet.put("meetName", f.get("meetName")).put("meetStDate", millis(f.get("meetStDate")))
					.put("meetMaxUser", number(f.get("meetMaxUser"))).put("meetLineInfo", f.get("meetLineInfo"))
					.put("meetLineNoti", f.get("meetLineNoti")).put("meetYearCnt", number(f.get("meetYearCnt")))
					.put("meetFee", number(f.get("meetFee"))).put("meetTargetAmount", number(f.get("meetTargetAmount")));
			if (!at.equals("update")) {
				add("meet", "meetIdx", meet.put("mngIdx", number(f.get("userIdx"))));
				add("member", "memIdx", new JSONObject().put("meetIdx", meet.getInt("meetIdx")).put("userIdx", number(f.get("userIdx")))
						.put("name", f.get("userName")).put("number", f.get("userNumber")));
			}
			return result(true);
		case "DELETE meet":
			if (at.equals("del"))
				return result(remove("meet", "meetIdx", p.get(2)) + remove("member", "meetIdx", p.get(2)) > 0);
			int removed = 0;
			for (JSONObject m : where("member", "meetIdx", p.get(2)))
				if (m.getString("number").equals(at) && table("member").remove(m))
					removed++;
			return result(removed > 0);
		case "GET his":
			if (at.equals("count")) {
				int count = 0;
				for (JSONObject his : where("his", "meetIdx", p.get(3)))
					count += his.getString("hiYear").equals(p.get(2)) ? 1 : 0;
				return new JSONObject().put("count", new JSONArray().put(new JSONObject().put("count", count)));
			}
			if (at.equals("comment"))
				return comments("his", p.get(2), number(p.get(3)));
			if (at.equals("detail")) {
				JSONArray details = new JSONArray();
				for (JSONObject d : page(where("detail", "hiIdx", p.get(2)), number(p.get(3)))) {
					JSONObject author = withFile(first("user", "userIdx", d.get("userIdx")), "userImg", "userFilePath", "userFileName", JSONObject.NULL);
					details.put(withFile(d, "hidtImg", "filePath", "fileName", JSONObject.NULL).put("regisIdx", d.get("userIdx"))
							.put("userName", author.get("userName")).put("userFilePath", author.get("userFilePath"))
							.put("userFileName", author.get("userFileName")));
				}
				return new JSONObject().put("detailList", details);
			}
			if (at.equals("attend")) {
				JSONArray attendList = new JSONArray();
				for (JSONObject a : where("attend", "hiIdx", p.get(2))) {
					if (!a.getString("attend").equals(p.get(3)))
						continue;
					int yes = 0, no = 0;
					for (JSONObject mine : where("attend", "userIdx", a.get("userIdx")))
						if (mine.get("meetIdx").equals(a.get("meetIdx"))) {
							yes += mine.getInt("attend");
							no += 1 - mine.getInt("attend");
						}
					attendList.put(withFile(first("user", "userIdx", a.get("userIdx")), "userImg", "filePath", "fileName", JSONObject.NULL)
							.put("attendTotal", yes).put("attendNotTotal", no));
				}
				return new JSONObject().put("attendList", attendList);
			}
			JSONArray hisList = new JSONArray();
			for (JSONObject his : newestFirst(where("his", "meetIdx", at))) {
				int attend = 0, not = 0, mine = 2;
				for (JSONObject a : where("attend", "hiIdx", his.get("hiIdx"))) {
					attend += a.getInt("attend");
					not += 1 - a.getInt("attend");
					if (a.getString("userIdx").equals(p.get(2)))
						mine = a.getInt("attend");
				}
				hisList.put(withFile(his, "hiImg", "filePath", "fileName", JSONObject.NULL).put("attend", attend).put("attendNot", not)
						.put("attendTotal", attend + not).put("myAttend", mine));
			}
			return new JSONObject().put("hisList", hisList);
		case "POST his":
		case "PUT his":
			if (at.equals("comment"))
				return addComment("his", f);
			if (at.equals("attend")) {
				JSONObject answer = null;
				for (JSONObject a : where("attend", "hiIdx", f.get("hiIdx")))
					answer = a.getString("userIdx").equals(f.get("userIdx")) ? a : answer;
				if (answer == null)
					table("attend").add(answer = new JSONObject().put("hiIdx", number(f.get("hiIdx"))).put("userIdx", number(f.get("userIdx")))
							.put("meetIdx", number(f.get("meetIdx"))));
				answer.put("attend", number(f.get("attend")));
				return result(true);
			}
			boolean detail = at.equals("detail");
			String idKey = detail ? "hidtIdx" : "hiIdx";
			JSONObject row = method.equals("PUT") ? first(detail ? "detail" : "his", idKey, f.get(idKey)) : new JSONObject();
			if (row == null)
				return result(false);
			String image = detail ? "hidtImg" : "hiImg";
			if (method.equals("POST") || number(f.get(image)) != 0)
				row.put(image, number(f.get(image)));
			if (detail)
				row.put("hidtContent", f.get("hidtContent"));
			else
				row.put("hiTitle", f.get("hiTitle")).put("hiContent", f.get("hiContent")).put("hiDate", f.get("hiDate"))
						.put("hiPlace", f.get("hiPlace"));
			if (method.equals("POST")) {
				row.put("userIdx", number(f.get("userIdx"))).put("regisDate", System.currentTimeMillis());
				if (detail)
					row.put("hiIdx", number(f.get("hiIdx")));
				else
					row.put("meetIdx", number(f.get("meetIdx"))).put("hiYear", f.get("hiYear")).put("hiCount", number(f.get("hiCount")));
				add(detail ? "detail" : "his", idKey, row);
			}
			return result(true);
		case "GET noti":
			if (at.equals("comment"))
				return comments("noti", p.get(2), number(p.get(3)));
			return new JSONObject().put("noti", new JSONArray(newestFirst(where("noti", "meetIdx", at))));
		case "POST noti":
			if (at.equals("comment"))
				return addComment("noti", f);
			if (f.get("notiTitle").isEmpty() || f.get("notiContent").isEmpty())
				return result(false);
			add("noti", "notiIdx", new JSONObject().put("meetIdx", number(f.get("meetIdx"))).put("userIdx", number(f.get("userIdx")))
					.put("notiTitle", f.get("notiTitle")).put("notiContent", f.get("notiContent")).put("notiImg", number(f.get("notiImg")))
					.put("regisDate", System.currentTimeMillis()));
			return result(true);
		case "DELETE noti":
			return result(remove("noti", "notiIdx", at) + remove("notiComment", "contentIdx", at) > 0);
		case "GET vote":
			JSONArray votes = new JSONArray();
			for (JSONObject vote : newestFirst(where("vote", "meetIdx", at)))
				votes.put(voteView(vote, p.get(2)));
			return new JSONObject().put("vote", votes);
		case "POST vote":
			if (at.equals("candidate")) {
				JSONObject vote = first("vote", "voteIdx", f.get("voteIdx"));
				if (vote == null || where("candidate", "voteIdx", f.get("voteIdx")).size() >= 5)
					return result(false);
				add("candidate", "candiIdx", new JSONObject().put("voteIdx", vote.getInt("voteIdx")).put("candiText", f.get("candiText")));
				return result(true);
			}
			if (at.equals("select")) {
				JSONObject candidate = first("candidate", "candiIdx", f.get("candiIdx"));
				JSONObject vote = first("vote", "voteIdx", f.get("voteIdx"));
				if (candidate == null || vote == null || !candidate.get("voteIdx").equals(vote.get("voteIdx"))
						|| vote.getLong("voteEnd") <= System.currentTimeMillis())
					return result(false);
				for (JSONObject ballot : where("ballot", "voteIdx", f.get("voteIdx")))
					if (ballot.getString("userIdx").equals(f.get("userIdx")))
						return result(false);
				table("ballot").add(new JSONObject().put("voteIdx", vote.getInt("voteIdx")).put("userIdx", number(f.get("userIdx")))
						.put("candiIdx", candidate.getInt("candiIdx")));
				return result(true);
			}
			JSONObject vote = add("vote", "voteIdx", new JSONObject().put("meetIdx", number(f.get("meetIdx"))).put("voteTitle", f.get("voteTitle"))
					.put("voteEnd", millis(f.get("voteEnd"))).put("userIdx", number(f.get("userIdx"))));
			return new JSONObject().put("result", new JSONArray().put(new JSONObject().put("voteIdx", vote.getInt("voteIdx"))));
		case "DELETE vote":
			return result(remove("vote", "voteIdx", at) + remove("candidate", "voteIdx", at) + remove("ballot", "voteIdx", at) > 0);
		case "GET ledger":
			if (at.equals("count")) {
				int count = 0;
				for (JSONObject his : where("his", "meetIdx", p.get(3)))
					count += his.getString("hiYear").equals(p.get(2)) ? 1 : 0;
				return new JSONObject().put("count", new JSONArray().put(new JSONObject().put("count", Math.max(1, count))));
			}
			if (at.equals("expense") && p.get(2).equals("type")) {
				JSONArray types = new JSONArray();
				for (JSONObject type : table("type"))
					if (!type.has("deleted") && (type.getInt("meetIdx") == 0 || type.getString("meetIdx").equals(p.get(3))))
						types.put(type);
				return new JSONObject().put("type", types);
			}
			boolean special = at.equals("fee") && p.get(2).equals("special");
			List<String> round = p.subList(special ? 3 : at.matches("\\d+") ? 1 : 2, p.size());
			List<JSONObject> fees = new ArrayList<JSONObject>(), expenses = new ArrayList<JSONObject>();
			for (JSONObject fee : where("fee", "meetIdx", round.get(0)))
				if (fee.getString("hiYear").equals(round.get(1)) && fee.getString("hiCount").equals(round.get(2)))
					fees.add(fee);
			for (JSONObject exp : where("expense", "meetIdx", round.get(0)))
				if (exp.getString("hiYear").equals(round.get(1)) && exp.getString("hiCount").equals(round.get(2)))
					expenses.add(exp);
			JSONArray list = new JSONArray();
			if (special) {
				for (JSONObject fee : fees)
					if (fee.getInt("memIdx") == 0)
						list.put(new JSONObject().put("feeIdx", fee.get("feeIdx")).put("feeName", fee.get("feeDesc")).put("feeAmount", fee.get("feeAmount")));
				return new JSONObject().put("special_fee", list);
			}
			if (at.equals("fee")) {
				for (JSONObject m : where("member", "meetIdx", round.get(0))) {
					JSONObject fee = null;
					for (JSONObject f0 : fees)
						fee = f0.get("memIdx").equals(m.get("memIdx")) ? f0 : fee;
					list.put(new JSONObject().put("memIdx", m.get("memIdx")).put("feeName", memberView(m, first("meet", "meetIdx", round.get(0))).get("userName"))
							.put("feeIdx", fee == null ? 0 : fee.get("feeIdx")).put("feeType", fee == null ? -1 : fee.get("feeType"))
							.put("feeAmount", fee == null ? 0 : fee.get("feeAmount")).put("feeFailAmount", fee == null ? 0 : fee.get("feeFailAmount")));
				}
				return new JSONObject().put("fee", list);
			}
			if (at.equals("expense")) {
				for (JSONObject exp : expenses) {
					JSONObject type = first("type", "ledgerIdx", exp.get("expType"));
					list.put(withFile(exp, "expImg", "filePath", "fileName", "").put("ledgerText", type == null ? "" : type.get("ledgerText"))
							.put("icon", type == null ? 10 : type.get("icon")));
				}
				return new JSONObject().put("expense", list);
			}
			int income = 0, spent = 0;
			for (JSONObject fee : fees)
				income += fee.getInt("feeAmount");
			for (JSONObject exp : expenses)
				spent += exp.getInt("expAmount");
			String date = "";
			for (JSONObject his : where("his", "meetIdx", round.get(0)))
				if (his.getString("hiYear").equals(round.get(1)) && his.getString("hiCount").equals(round.get(2)))
					date = his.getString("hiDate");
			return new JSONObject().put("ledger", new JSONArray().put(new JSONObject().put("monthFee", income).put("monthExpense", spent)
					.put("hiDate", date).put("balanceTotal", balance(round.get(0)))));
		case "POST ledger":
			if (at.equals("expense") && p.get(2).equals("type")) {
				if (f.get("ledgerText").isEmpty())
					return result(false);
				add("type", "ledgerIdx", new JSONObject().put("meetIdx", number(f.get("meetIdx"))).put("ledgerText", f.get("ledgerText"))
						.put("icon", number(f.get("icon"))));
				return result(true);
			}
			if (at.equals("expense")) {
				add("expense", "expIdx", new JSONObject().put("meetIdx", number(f.get("meetIdx"))).put("hiYear", f.get("hiYear"))
						.put("hiCount", f.get("hiCount")).put("expDesc", f.get("expDesc")).put("expAmount", number(f.get("expAmount")))
						.put("expDate", f.get("expDate")).put("expImg", number(f.get("expImg"))).put("expType", number(f.get("expType")))
						.put("userIdx", number(f.get("userIdx"))));
				return result(true);
			}
			JSONObject fee = null;
			if (number(f.get("memIdx")) != 0)
				for (JSONObject f0 : where("fee", "memIdx", f.get("memIdx")))
					if (f0.getString("hiYear").equals(f.get("hiYear")) && f0.getString("hiCount").equals(f.get("hiCount")))
						fee = f0;
			if (fee == null)
				fee = add("fee", "feeIdx", new JSONObject().put("meetIdx", number(f.get("meetIdx"))).put("memIdx", number(f.get("memIdx")))
						.put("hiYear", f.get("hiYear")).put("hiCount", f.get("hiCount")).put("userIdx", number(f.get("userIdx")))
						.put("regisDate", System.currentTimeMillis()));
			return feeAmounts(fee.put("feeDesc", f.get("feeDesc")), f);
		case "PUT ledger":
			if (at.equals("expense")) {
				JSONObject type = first("type", "ledgerIdx", f.get("ledgerIdx"));
				return result(type != null && type.getInt("meetIdx") != 0 && type.put("deleted", 1) != null);
			}
			JSONObject record = first("fee", "feeIdx", f.get("feeIdx"));
			return record == null ? result(false) : feeAmounts(record, f);
		case "DELETE ledger":
			return result(remove(at.equals("fee") ? "fee" : "expense", at.equals("fee") ? "feeIdx" : "expIdx", p.get(2)) > 0);
		case "POST upload":
			JSONObject file = add("file", "imgIdx", new JSONObject().put("type", f.get("type")));
			file.put("filePath", "/upload/" + f.get("type")).put("fileName", file.getInt("imgIdx") + ".jpg");
			fileBytes.put(file.getInt("imgIdx"), f.get("file").getBytes(StandardCharsets.ISO_8859_1));
			return new JSONObject().put("fileIdx", new JSONArray().put(new JSONObject().put("imgIdx", file.getInt("imgIdx"))));
		case "GET download":
			for (JSONObject stored : table("file"))
				if (stored.getString("filePath").equals(f.get("filePath")) && stored.getString("fileName").equals(f.get("fileName")))
					return fileBytes.get(stored.getInt("imgIdx"));
			return null;
		}
		return null;
	}

	/** A vote as vote/{meetIdx}/{userIdx} returns it: its creator, its candidates in slots 1-5 and their counts. */
	private JSONObject voteView(JSONObject vote, String userIdx) throws JSONException {
		JSONObject creator = withFile(first("user", "userIdx", vote.get("userIdx")), "userImg", "filePath", "fileName", "");
		JSONObject view = new JSONObject(vote.toString()).put("regisIdx", vote.get("userIdx")).put("userName", creator.get("userName"))
				.put("filePath", creator.get("filePath")).put("fileName", creator.get("fileName")).put("mySelect", 0);
		List<JSONObject> candidates = where("candidate", "voteIdx", vote.get("voteIdx"));
		for (int slot = 1; slot <= 5; slot++) {
			JSONObject c = slot <= candidates.size() ? candidates.get(slot - 1) : null;
			int count = 0;
			for (JSONObject ballot : where("ballot", "voteIdx", vote.get("voteIdx")))
				if (c != null && ballot.get("candiIdx").equals(c.get("candiIdx"))) {
					count++;
					if (ballot.getString("userIdx").equals(userIdx))
						view.put("mySelect", c.getInt("candiIdx"));
				}
			view.put("candiIdx" + slot, c == null ? 0 : c.getInt("candiIdx")).put("candiText" + slot, c == null ? "" : c.get("candiText"))
					.put("result" + slot, count);
		}
		return view;
	}

	/** A page of ten comments on the notice or history entry, newest first. */
	private JSONObject comments(String kind, String idx, int page) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : page(where(kind + "Comment", "contentIdx", idx), page)) {
			JSONObject author = withFile(first("user", "userIdx", c.get("userIdx")), "userImg", "userFilePath", "userFileName", JSONObject.NULL);
			list.put(new JSONObject().put("userName", author.get("userName")).put("cmtContent", c.get("cmtContent"))
					.put("regisDate", c.get("regisDate")).put("userFilePath", author.get("userFilePath"))
					.put("userFileName", author.get("userFileName")));
		}
		return new JSONObject().put("commentList", list);
	}

	private JSONObject addComment(String kind, Map<String, String> f) throws JSONException {
		if (f.get("cmtContent") == null || f.get("cmtContent").isEmpty() || first("user", "userIdx", f.get("userIdx")) == null)
			return result(false);
		add(kind + "Comment", "cmtIdx", new JSONObject().put("contentIdx", number(f.get("contentIdx"))).put("userIdx", number(f.get("userIdx")))
				.put("cmtContent", f.get("cmtContent")).put("regisDate", System.currentTimeMillis()));
		return result(true);
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		java.util.Collections.reverse(rows);
		return rows;
	}

	/** Page n (from 1) of ten rows, newest first; past the end, none. */
	private static List<JSONObject> page(List<JSONObject> rows, int page) {
		newestFirst(rows);
		int from = Math.max(page - 1, 0) * 10;
		return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(from + 10, rows.size()));
	}

	private boolean syncUser(String number, String userIdx, String name) throws JSONException {
		JSONObject user = first("user", "userIdx", userIdx);
		if (user == null || !user.getString("userNumber").equals(number))
			return false;
		for (JSONObject m : where("member", "number", number))
			m.put("userIdx", user.getInt("userIdx")).put("name", name);
		return true;
	}

	private void renumber(JSONObject user, String number) throws JSONException {
		for (JSONObject m : where("member", "userIdx", user.get("userIdx")))
			m.put("number", number);
		user.put("userNumber", number);
	}

	/** A user as user/{number} returns it: its picture's file joined in, JSON null where it has none. */
	private JSONObject userView(JSONObject user) throws JSONException {
		return withFile(user, "userImg", "filePath", "fileName", JSONObject.NULL);
	}

	/** A copy of the row with the file its imageKey names joined in under pathKey and nameKey, or none. */
	private JSONObject withFile(JSONObject row, String imageKey, String pathKey, String nameKey, Object none) throws JSONException {
		JSONObject view = new JSONObject(row.toString());
		JSONObject file = first("file", "imgIdx", row.opt(imageKey));
		view.put(pathKey, file == null ? none : file.get("filePath"));
		view.put(nameKey, file == null ? none : file.get("fileName"));
		return view;
	}

	/** A member of the meet as user/list and user/mng return it: the linked user's own values where it has one. */
	private JSONObject memberView(JSONObject member, JSONObject meet) throws JSONException {
		JSONObject user = first("user", "userIdx", member.get("userIdx"));
		JSONObject view = user == null ? new JSONObject().put("userName", member.get("name")).put("userNumber", member.get("number"))
				.put("userStat", "").put("userImg", 0) : new JSONObject(user.toString());
		return withFile(view, "userImg", "filePath", "fileName", "").put("userIdx", member.getInt("userIdx"))
				.put("mng", member.getInt("userIdx") != 0 && member.get("userIdx").equals(meet.get("mngIdx")) ? 1 : 0);
	}

	private JSONObject meetDetail(JSONObject meet) throws JSONException {
		return new JSONObject(meet.toString()).put("totalMem", String.valueOf(where("member", "meetIdx", meet.get("meetIdx")).size()))
				.put("balanceTotal", balance(meet.getString("meetIdx")));
	}

	private static JSONObject feeAmounts(JSONObject fee, Map<String, String> f) throws JSONException {
		fee.put("feeType", number(f.get("feeType"))).put("feeAmount", number(f.get("feeAmount"))).put("feeFailAmount", number(f.get("feeFailAmount")));
		return result(true);
	}

	/** All fees paid into the meet less all its expenses. */
	private int balance(String meetIdx) throws JSONException {
		int balance = 0;
		for (JSONObject fee : where("fee", "meetIdx", meetIdx))
			balance += fee.getInt("feeAmount");
		for (JSONObject exp : where("expense", "meetIdx", meetIdx))
			balance -= exp.getInt("expAmount");
		return balance;
	}

	private List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null)
			tables.put(name, rows = new ArrayList<JSONObject>());
		return rows;
	}

	/** Adds a row under the table's next index. */
	private JSONObject add(String table, String idKey, JSONObject row) throws JSONException {
		int idx = lastIdx.containsKey(table) ? lastIdx.get(table) + 1 : 1;
		lastIdx.put(table, idx);
		table(table).add(row.put(idKey, idx));
		return row;
	}

	/** Removes the table's rows whose key has the value; how many. */
	private int remove(String table, String key, Object value) {
		List<JSONObject> gone = where(table, key, value);
		table(table).removeAll(gone);
		return gone.size();
	}

	private List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table))
			if (String.valueOf(row.opt(key)).equals(String.valueOf(value)))
				found.add(row);
		return found;
	}

	private JSONObject first(String table, String key, Object value) {
		List<JSONObject> found = where(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static JSONObject result(boolean ok) throws JSONException {
		return new JSONObject().put("result", ok ? 1 : 0);
	}

	/** A number field as sent; anything that is not one (the text "null" among them) counts as 0. */
	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** "y-M-d" or "y-M-d H:m" as sent, in epoch milliseconds. */
	static long millis(String date) throws ParseException {
		return new SimpleDateFormat(date.contains(":") ? "yyyy-M-d H:m" : "yyyy-M-d").parse(date.trim()).getTime();
	}
}
