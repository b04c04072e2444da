/* Part of the backend stand-in (see BackendServer): the elite circle endpoints. */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables: elite_banner (img, uri), elite_type (id, group_name: specialties), elite_member (one
 * application per user: member_id, name, sex, birth, deg, wl, cr, ga, sign, cp, mail, ad,
 * is_real 0 rejected / 1 received / 2 in review / 3 approved, c_time, u_time, f_time),
 * elite_lecturer_type (id, value), elite_lecturer (as elite_member with type, hw and pass),
 * elite_post (questions type 1 and projects type 2 in one id space: member_id, title, intro,
 * cost or price, cat, essence, ep "1" anonymous, c_time), elite_reply (answers and applications:
 * pid, member_id, body, praise, is_take, is_cover "0" anonymous, resume, c_time), elite_feed
 * (comments on an answer: sid, pid, member_id, pname, body, c_time), elite_praise (sid,
 * member_id), elite_score (id = points, name), elite_image (uploads; the picture rows serve them),
 * elite_report. Collections go to the shared table store (member_id, aid, pointer "elite", title,
 * atype, typeid, c_time), which the personal space lists. Points live on the user row (integral).
 */
class EliteApi {

	static final int PAGE = 5;
	static final int USER_PAGE = 4;
	static final int HOME_ELITES = 8;
	static final Pattern IMAGE_PATH = Pattern.compile("/xiaoqiqiao/elite/[^/\\s<>\"]+?\\.jpg");

	static void register(final BackendServer s) {
		s.on("NewVerSelite/index.json", p -> {
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> b : s.table("elite_banner")) {
				main.add(BackendServer.pick(b, "img", "uri"));
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerSelite/elite.json", p -> {
			List<Object> elite = new ArrayList<Object>();
			for (Map<String, String> m : approved(s, null)) {
				if (elite.size() < HOME_ELITES) {
					elite.add(eliteUser(s, m));
				}
			}
			List<Map<String, String>> hot = posts(s, "1");
			sort(s, hot, "h");
			List<Map<String, String>> latest = posts(s, "2");
			sort(s, latest, "n");
			return BackendServer.obj("error", false, "elite", elite, "post", rows(s, page(hot, "1", 4)),
					"project", rows(s, page(latest, "1", 4)));
		});
		s.on("NewVerSelite/eliteList.json", p -> {
			String type = "2".equals(p.get("type")) ? "2" : "1";
			List<Map<String, String>> list = posts(s, type);
			if ("hc".equals(p.get("key"))) {
				for (int i = list.size() - 1; i >= 0; i--) {
					if (!"1".equals(list.get(i).get("essence"))) {
						list.remove(i);
					}
				}
			}
			sort(s, list, p.get("key"));
			return BackendServer.ok(rows(s, page(list, p.get("page"), PAGE)));
		});
		s.on("NewVerSelite/eliteCheck.json", p -> {
			String type = "2".equals(p.get("type")) ? "2" : "1";
			String kw = p.get("kw") == null ? "" : p.get("kw").trim().toLowerCase();
			if (kw.isEmpty()) {
				return BackendServer.fail("请先填写搜索条件");
			}
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> post : posts(s, type)) {
				if (post.get("title").toLowerCase().contains(kw)) {
					list.add(post);
				}
			}
			sort(s, list, "n");
			return BackendServer.ok(rows(s, page(list, p.get("page"), PAGE)));
		});
		s.on("NewVerSelite/epostDetail.json", p -> detail(s, p, "1"));
		s.on("NewVerSelite/eitemDetail.json", p -> detail(s, p, "2"));
		s.on("NewVerSelite/eliteStore.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> post = s.find("elite_post", "id", p.get("pid"));
			if (post == null) {
				return BackendServer.fail("该内容不存在");
			}
			Map<String, String> st = stored(s, u, post.get("id"));
			if (st != null) {
				s.table("store").remove(st);
				return BackendServer.fail("已取消收藏");
			}
			st = new LinkedHashMap<String, String>();
			st.put("id", s.nextId("store"));
			st.put("member_id", u.get("member_id"));
			st.put("aid", post.get("id"));
			st.put("pointer", "elite");
			st.put("title", post.get("title"));
			st.put("atype", "2".equals(post.get("type")) ? "众包项目" : "精英问答");
			st.put("typeid", post.get("type"));
			st.put("c_time", now());
			s.table("store").add(st);
			return BackendServer.ok("收藏成功");
		});
		s.on("NewVerSelite/eliteImg.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			String name = p.get("name");
			byte[] data;
			try {
				data = Base64.getMimeDecoder().decode(p.get("stream") == null ? "" : p.get("stream"));
			} catch (IllegalArgumentException e) {
				data = new byte[0];
			}
			if (name == null || !name.matches("[0-9A-Za-z_]+\\.jpg") || data.length == 0) {
				return BackendServer.fail("上传失败");
			}
			Map<String, String> img = new LinkedHashMap<String, String>();
			img.put("id", s.nextId("elite_image"));
			img.put("member_id", u.get("member_id"));
			img.put("path", "/xiaoqiqiao/elite/" + name);
			img.put("size", String.valueOf(data.length));
			s.table("elite_image").add(img);
			// the picture itself, served at the path the posted text carries
			s.table("picture").add(SpaceApi.row("path", img.get("path"), "data", Base64.getEncoder().encodeToString(data)));
			return BackendServer.ok(img.get("path"));
		});
		s.on("NewVerSelite/askEdit.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			String title = p.get("title") == null ? "" : p.get("title").trim();
			if (title.isEmpty()) {
				return BackendServer.fail("问题概述不可为空");
			}
			Map<String, String> score = s.find("elite_score", "id", p.get("score"));
			if (score == null) {
				return BackendServer.fail("请选择悬赏积分");
			}
			int cost = Integer.parseInt(score.get("id"));
			int integral = integral(u);
			if (integral < cost) {
				return BackendServer.fail("您的积分不足");
			}
			u.put("integral", String.valueOf(integral - cost));
			Map<String, String> q = new LinkedHashMap<String, String>();
			q.put("id", s.nextId("elite_post"));
			q.put("type", "1");
			q.put("member_id", u.get("member_id"));
			q.put("title", title);
			q.put("intro", html(p.get("body")));
			q.put("cost", String.valueOf(cost));
			q.put("cat", "精英问答");
			q.put("essence", "0");
			q.put("ep", "1".equals(p.get("ep")) ? "1" : "0");
			q.put("c_time", now());
			s.table("elite_post").add(q);
			return BackendServer.ok("提问成功");
		});
		s.on("NewVerSelite/answerEdit.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> post = s.find("elite_post", "id", p.get("pid"));
			if (post == null) {
				return BackendServer.fail("该内容不存在");
			}
			String body = p.get("body") == null ? "" : p.get("body").trim();
			if (body.isEmpty()) {
				return BackendServer.fail("内容不可为空");
			}
			String resume = p.get("resume");
			if ("2".equals(post.get("type"))) {
				if (resume == null || resume.isEmpty()) {
					return BackendServer.fail("请先选择一份简历");
				}
				for (Map<String, String> r : replies(s, post.get("id"))) {
					if (u.get("member_id").equals(r.get("member_id"))) {
						return BackendServer.fail("您已申请过该项目");
					}
				}
			}
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("id", s.nextId("elite_reply"));
			r.put("pid", post.get("id"));
			r.put("member_id", u.get("member_id"));
			r.put("body", html(body));
			r.put("praise", "0");
			r.put("is_take", "0");
			// a missing cover (the apply form never sets one) is not anonymous
			r.put("is_cover", "0".equals(p.get("cover")) ? "0" : "1");
			r.put("resume", resume == null ? "" : resume);
			r.put("c_time", now());
			s.table("elite_reply").add(r);
			return BackendServer.ok("提交成功");
		});
		s.on("NewVerSelite/question.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			int asked = 0;
			for (Map<String, String> q : posts(s, "1")) {
				if (u.get("member_id").equals(q.get("member_id"))) {
					asked++;
				}
			}
			int answered = 0;
			for (Map<String, String> r : s.table("elite_reply")) {
				Map<String, String> q = s.find("elite_post", "id", r.get("pid"));
				if (u.get("member_id").equals(r.get("member_id")) && q != null && "1".equals(q.get("type"))) {
					answered++;
				}
			}
			return BackendServer.ok(BackendServer.obj("score", BackendServer.obj("integral", String.valueOf(integral(u))),
					"elite", String.valueOf(approved(s, null).size()), "mc", String.valueOf(asked), "ms",
					String.valueOf(answered)));
		});
		s.on("NewVerSelite/scoreArr.json", p -> {
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> sc : s.table("elite_score")) {
				main.add(BackendServer.pick(sc, "id", "name"));
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerSelite/elitePraise.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> r = s.find("elite_reply", "id", p.get("sid"));
			if (r == null || !r.get("pid").equals(p.get("aid"))) {
				return BackendServer.fail("该条内容不存在");
			}
			for (Map<String, String> pr : s.table("elite_praise")) {
				if (r.get("id").equals(pr.get("sid")) && u.get("member_id").equals(pr.get("member_id"))) {
					return BackendServer.fail("您已经赞过了");
				}
			}
			Map<String, String> pr = new LinkedHashMap<String, String>();
			pr.put("sid", r.get("id"));
			pr.put("member_id", u.get("member_id"));
			s.table("elite_praise").add(pr);
			r.put("praise", String.valueOf(Integer.parseInt(r.get("praise")) + 1));
			return BackendServer.ok("点赞成功");
		});
		s.on("NewVerSelite/elitePickup.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> q = s.find("elite_post", "id", p.get("pid"));
			Map<String, String> r = s.find("elite_reply", "id", p.get("sid"));
			if (q == null || r == null || !q.get("id").equals(r.get("pid"))) {
				return BackendServer.fail("该回答不存在");
			}
			if (!u.get("member_id").equals(q.get("member_id"))) {
				return BackendServer.fail("只有提问者才能采纳答案");
			}
			for (Map<String, String> other : replies(s, q.get("id"))) {
				if ("1".equals(other.get("is_take"))) {
					return BackendServer.fail("该问题已采纳过答案");
				}
			}
			r.put("is_take", "1");
			// the reward goes to the adopted answerer
			Map<String, String> answerer = s.find("user", "member_id", r.get("member_id"));
			if (answerer != null) {
				answerer.put("integral", String.valueOf(integral(answerer) + Integer.parseInt(q.get("cost"))));
			}
			return BackendServer.ok("采纳成功");
		});
		s.on("NewVerSelite/eliteReply.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> r = s.find("elite_reply", "id", p.get("sid"));
			if (r == null || !r.get("pid").equals(p.get("pid"))) {
				return BackendServer.fail("该回答不存在");
			}
			String body = p.get("body") == null ? "" : p.get("body").trim();
			if (body.isEmpty()) {
				return BackendServer.fail("请先输入回复内容");
			}
			String pname = "";
			String fid = p.get("fid");
			if (fid != null && !fid.isEmpty() && !"0".equals(fid)) {
				Map<String, String> to = s.find("elite_feed", "id", fid);
				if (to == null || !r.get("id").equals(to.get("sid"))) {
					return BackendServer.fail("该评论不存在");
				}
				pname = name(s.find("user", "member_id", to.get("member_id")));
			}
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("id", s.nextId("elite_feed"));
			f.put("sid", r.get("id"));
			f.put("pid", r.get("pid"));
			f.put("member_id", u.get("member_id"));
			f.put("pname", pname);
			f.put("body", body);
			f.put("c_time", now());
			s.table("elite_feed").add(f);
			return BackendServer.ok("回复成功");
		});
		s.on("NewVerSelite/eliteReport.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> f = s.find("elite_feed", "id", p.get("fid"));
			if (f == null || !f.get("sid").equals(p.get("sid"))) {
				return BackendServer.fail("该评论不存在");
			}
			String body = p.get("body") == null ? "" : p.get("body").trim();
			if (body.isEmpty()) {
				return BackendServer.fail("请先输入举报理由");
			}
			Map<String, String> rep = new LinkedHashMap<String, String>();
			rep.put("id", s.nextId("elite_report"));
			rep.put("member_id", u.get("member_id"));
			rep.put("pid", f.get("pid"));
			rep.put("sid", f.get("sid"));
			rep.put("fid", f.get("id"));
			rep.put("body", body);
			rep.put("c_time", now());
			s.table("elite_report").add(rep);
			return BackendServer.ok("举报成功");
		});
		s.on("NewVerSelite/eliteUsers.json", p -> {
			List<Object> type = new ArrayList<Object>();
			for (Map<String, String> t : s.table("elite_type")) {
				type.add(BackendServer.pick(t, "id", "group_name"));
			}
			List<Object> user = new ArrayList<Object>();
			for (Map<String, String> m : page(approved(s, p.get("type")), p.get("page"), USER_PAGE)) {
				user.add(eliteUser(s, m));
			}
			return BackendServer.obj("error", false, "type", type, "user", user);
		});
		s.on("NewVerSelite/joinElite.json", p -> application(s, p, "elite_member", "is_real", p.get("real")));
		s.on("NewVerSelite/submitApply.json", p -> submit(s, p, "elite_member", "is_real", "ga", "sign"));
		s.on("NewVerUcenter/applyMaster.json", p -> application(s, p, "elite_lecturer", "pass", p.get("pass")));
		s.on("NewVerUcenter/submitRequest.json", p -> submit(s, p, "elite_lecturer", "pass", "type", "hw"));
	}

	/** a question (type 1) or a project (type 2) with one page of its answers/applications. */
	static Object detail(BackendServer s, Map<String, String> p, String type) {
		Map<String, String> post = s.find("elite_post", "id", p.get("pid"));
		if (post == null || !type.equals(post.get("type"))) {
			return BackendServer.fail("1".equals(type) ? "该问答不存在或已删除" : "该项目不存在或已删除");
		}
		Map<String, String> u = s.find("user", "access_key", p.get("uid"));
		Map<String, String> author = s.find("user", "member_id", post.get("member_id"));
		boolean hidden = "1".equals(post.get("ep"));
		boolean mine = u != null && u.get("member_id").equals(post.get("member_id"));
		Map<String, Object> main = BackendServer.pick(post, "title");
		main.put("type", nz(post.get("cat")));
		main.put("1".equals(type) ? "cost" : "price", value(post));
		main.put("is_author", mine ? "1" : "0");
		main.put("reply_num", String.valueOf(replies(s, post.get("id")).size()));
		main.put("member_id", hidden ? "" : post.get("member_id"));
		main.put("url", s.base + "elite/" + ("1".equals(type) ? "question/" : "project/") + post.get("id"));
		main.put("avatar", hidden || author == null ? "" : author.get("avatar"));
		main.put("store", u != null && stored(s, u, post.get("id")) != null ? "1" : "0");
		main.put("1".equals(type) ? "nick_name" : "uname", hidden ? "匿名用户" : name(author));
		main.put("c_time", post.get("c_time"));
		main.put("intro", post.get("intro"));
		List<Map<String, String>> list = replies(s, post.get("id"));
		if ("time".equals(p.get("sort"))) {
			Collections.sort(list, Comparator.comparing((Map<String, String> r) -> r.get("c_time")).reversed());
		} else {
			// default: the adopted answer first, then the most liked, then the earliest
			Collections.sort(list, Comparator.comparing((Map<String, String> r) -> "1".equals(r.get("is_take")) ? 0 : 1)
					.thenComparing(r -> -Integer.parseInt(r.get("praise")))
					.thenComparing(r -> Integer.parseInt(r.get("id"))));
		}
		List<Object> reply = new ArrayList<Object>();
		for (Map<String, String> r : page(list, p.get("page"), PAGE)) {
			Map<String, String> who = s.find("user", "member_id", r.get("member_id"));
			boolean anonymous = "0".equals(r.get("is_cover"));
			List<Object> feed = new ArrayList<Object>();
			for (Map<String, String> f : s.table("elite_feed")) {
				if (r.get("id").equals(f.get("sid"))) {
					feed.add(BackendServer.obj("id", f.get("id"), "mname", name(s.find("user", "member_id", f.get("member_id"))),
							"body", f.get("body"), "pname", f.get("pname"), "c_time", f.get("c_time")));
				}
			}
			Map<String, Object> row = BackendServer.obj("member_id", anonymous ? "" : r.get("member_id"), "body", r.get("body"),
					"praise", r.get("praise"), "discuss", String.valueOf(feed.size()), "nick_name",
					anonymous ? "匿名用户" : name(who), "id", r.get("id"), "is_take", r.get("is_take"), "is_cover",
					r.get("is_cover"), "c_time", r.get("c_time"), "avatar", anonymous || who == null ? "" : who.get("avatar"));
			if ("1".equals(type)) {
				row.put("feed", feed);
			}
			reply.add(row);
		}
		return BackendServer.obj("error", false, "main", main, "1".equals(type) ? "reply" : "apply", reply);
	}

	/** the user's application state, or the form to fill in. */
	static Object application(BackendServer s, Map<String, String> p, String table, String state, String again) {
		Map<String, String> u = s.find("user", "access_key", p.get("uid"));
		if (u == null) {
			return BackendServer.obj("error", true, "status", false, "main", "请先登录");
		}
		Map<String, String> a = s.find(table, "member_id", u.get("member_id"));
		if (a != null && !"0".equals(again)) {
			return BackendServer.obj("error", true, "status", true, "main",
					BackendServer.pick(a, state, "c_time", "u_time", "f_time"));
		}
		List<Object> types = new ArrayList<Object>();
		boolean elite = "elite_member".equals(table);
		for (Map<String, String> t : s.table(elite ? "elite_type" : "elite_lecturer_type")) {
			types.add(BackendServer.pick(t, "id", elite ? "group_name" : "value"));
		}
		Map<String, Object> infos = BackendServer.pick(u, "real_name", "sex", "mobile_phone", "mail");
		if (a != null) {
			// a re-application starts from what was sent last time
			infos = BackendServer.obj("real_name", a.get("name"), "sex", a.get("sex"), "mobile_phone", a.get("cp"), "mail",
					a.get("mail"));
		}
		return BackendServer.obj("error", false, "infos", infos, "types", types);
	}

	/** stores an application; extra1/extra2 are the fields only one of the two forms has. */
	static Object submit(BackendServer s, Map<String, String> p, String table, String state, String extra1, String extra2) {
		Map<String, String> u = s.find("user", "access_key", p.get("uid"));
		if (u == null) {
			return BackendServer.obj("error", true, "main", "请先登录", "time", "");
		}
		for (String k : new String[] { "name", "sex", "birth", "deg", "wl", "cr", extra1, extra2, "cp", "mail", "ad" }) {
			if (p.get(k) == null || p.get(k).trim().isEmpty()) {
				return BackendServer.obj("error", true, "main", "请填写完整信息", "time", "");
			}
		}
		boolean elite = "elite_member".equals(table);
		if (s.find(elite ? "elite_type" : "elite_lecturer_type", "id", p.get(extra1)) == null) {
			return BackendServer.obj("error", true, "main", elite ? "请选择擅长领域" : "请选择讲师类型", "time", "");
		}
		Map<String, String> a = s.find(table, "member_id", u.get("member_id"));
		if (a != null && !"0".equals(a.get(state))) {
			return BackendServer.obj("error", true, "main", "3".equals(a.get(state)) ? "您的申请已通过" : "您的申请正在审核中",
					"time", "");
		}
		if (a == null) {
			a = new LinkedHashMap<String, String>();
			a.put("id", s.nextId(table));
			a.put("member_id", u.get("member_id"));
			s.table(table).add(a);
		}
		for (String k : new String[] { "name", "sex", "birth", "deg", "wl", "cr", extra1, extra2, "cp", "mail", "ad" }) {
			a.put(k, p.get(k).trim());
		}
		a.put(state, "1");
		a.put("c_time", now());
		a.put("u_time", "");
		a.put("f_time", "");
		return BackendServer.obj("error", false, "time", a.get("c_time"));
	}

	// ---- helpers ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String nz(String v) {
		return v == null ? "" : v;
	}

	static int integral(Map<String, String> u) {
		try {
			return Integer.parseInt(u.get("integral"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String name(Map<String, String> u) {
		if (u == null) {
			return "";
		}
		String n = u.get("nick_name");
		return n == null || n.isEmpty() ? (u.get("real_name") == null ? "" : u.get("real_name")) : n;
	}

	static String value(Map<String, String> post) {
		return "2".equals(post.get("type")) ? post.get("price") : post.get("cost");
	}

	/** Posted text: escaped, with the uploaded image paths the client appends made into img tags. */
	static String html(String body) {
		String text = (body == null ? "" : body).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		Matcher m = IMAGE_PATH.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement("<img src=\"" + m.group() + "\"/>"));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	static List<Map<String, String>> posts(BackendServer s, String type) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> post : s.table("elite_post")) {
			if (type.equals(post.get("type"))) {
				list.add(post);
			}
		}
		return list;
	}

	static List<Map<String, String>> replies(BackendServer s, String pid) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : s.table("elite_reply")) {
			if (r.get("pid").equals(pid)) {
				list.add(r);
			}
		}
		return list;
	}

	/** n newest, h most answers, hp highest price, hc (already filtered to essence) newest. */
	static void sort(BackendServer s, List<Map<String, String>> list, String key) {
		Comparator<Map<String, String>> newest = Comparator.comparing((Map<String, String> q) -> q.get("c_time"))
				.thenComparing(q -> Integer.parseInt(q.get("id"))).reversed();
		if ("h".equals(key)) {
			Collections.sort(list, Comparator.comparing((Map<String, String> q) -> -replies(s, q.get("id")).size())
					.thenComparing(newest));
		} else if ("hp".equals(key)) {
			Collections.sort(list, Comparator.comparing((Map<String, String> q) -> -Integer.parseInt(value(q)))
					.thenComparing(newest));
		} else {
			Collections.sort(list, newest);
		}
	}

	static <T> List<T> page(List<T> list, String page, int size) {
		int n;
		try {
			n = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			n = 1;
		}
		int from = Math.min(list.size(), (n - 1) * size);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	/** List rows: cost carries the price for projects too (the search screen reads cost for both). */
	static List<Object> rows(BackendServer s, List<Map<String, String>> list) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> q : list) {
			out.add(BackendServer.obj("id", q.get("id"), "title", q.get("title"), "c_time", q.get("c_time"), "cost", value(q),
					"price", value(q), "reply_num", String.valueOf(replies(s, q.get("id")).size())));
		}
		return out;
	}

	/** Approved elites, of one specialty when type is given, newest approval first. */
	static List<Map<String, String>> approved(BackendServer s, String type) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : s.table("elite_member")) {
			if ("3".equals(m.get("is_real")) && (type == null || type.equals(m.get("ga")))) {
				list.add(m);
			}
		}
		Collections.sort(list, Comparator.comparing((Map<String, String> m) -> nz(m.get("f_time"))).reversed());
		return list;
	}

	static Map<String, Object> eliteUser(BackendServer s, Map<String, String> m) {
		Map<String, String> u = s.find("user", "member_id", m.get("member_id"));
		return BackendServer.obj("member_id", m.get("member_id"), "uname", m.get("name"), "elite_title", m.get("sign"),
				"avatar", u == null ? "" : u.get("avatar"));
	}

	static Map<String, String> stored(BackendServer s, Map<String, String> u, String aid) {
		for (Map<String, String> st : s.table("store")) {
			if ("elite".equals(st.get("pointer")) && aid.equals(st.get("aid")) && u.get("member_id").equals(st.get("member_id"))) {
				return st;
			}
		}
		return null;
	}
}
