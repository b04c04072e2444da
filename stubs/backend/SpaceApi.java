/* Part of the backend stand-in (see BackendServer): the personal space, friends and messages endpoints. */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Tables (all ids are strings of digits; people are named by member_id):
 * space_follow  id, from (follower), to (followed), c_time
 * space_dyna    id, member_id, content, url (picture urls joined by ","), c_time (also the square's 24-hour feed)
 * space_dyna_feed id, did (dynamic), member_id (replier), fid (reply answered, "" for the dynamic), content, c_time
 * space_upload  id (the token dynaImagesInsert returns), member_id, url
 * space_chat    id, from_id, to_id, content, c_time (one store for both chat screens)
 * space_sysmsg  id, member_id ("" = every user), content, c_time
 * Profile fields live on the user row: nick_name, avatar, signature, birth, job, graduate, major.
 * Read or written here, kept by other areas: forum_post (articles), forum_type (categories), and the
 * collections forum_store (posts, square) and store (elite), both: id, member_id, pointer, aid, typeid, title, atype.
 */
class SpaceApi {

	static final int DYNA_PAGE = 5;
	static final int CHAT_PAGE = 10;
	/** Where uploaded dynamic pictures are published (kept as picture rows). */
	static final String DYNA_PICS = "xiaoqiqiao/dyna/";

	/** The collection tables and the prefix that keeps their ids apart in surface.store (sent back by storeDel). */
	static final String[][] STORES = { { "forum_store", "p" }, { "store", "e" } };

	static void register(final BackendServer s) {
		s.on("NewVerUspace/surface.json", p -> {
			// uid: the access_key (own space) or a member id (someone else's space)
			Map<String, String> u = person(s, p.get("uid"));
			if (u == null) {
				return BackendServer.fail("该用户不存在");
			}
			String mid = u.get("member_id");
			Map<String, String> viewer = s.find("user", "access_key", p.get("pay"));
			Map<String, Object> user = BackendServer.pick(u, "nick_name", "avatar", "signature", "birth", "job", "graduate",
					"major", "member_id");
			user.put("fri", String.valueOf(rows(s, "space_follow", "to", mid).size()));
			user.put("att", String.valueOf(rows(s, "space_follow", "from", mid).size()));
			user.put("isf", viewer != null && follows(s, viewer.get("member_id"), mid) ? "1" : "0");
			List<Map<String, String>> dynas = newestFirst(rows(s, "space_dyna", "member_id", mid));
			Map<String, Object> dyna = BackendServer.obj("url", "", "content", "", "c_time", "");
			if (!dynas.isEmpty()) {
				List<String> pics = pics(dynas.get(0));
				dyna = BackendServer.obj("url", pics.isEmpty() ? "" : pics.get(0), "content", dynas.get(0).get("content"),
						"c_time", dynas.get(0).get("c_time"));
			}
			List<Object> article = new ArrayList<Object>();
			for (Map<String, String> a : newestFirst(rows(s, "forum_post", "member_id", mid))) {
				article.add(BackendServer.pick(a, "id", "pt_id", "title", "c_time"));
			}
			List<Object> store = new ArrayList<Object>();
			for (String[] t : STORES) {
				for (Map<String, String> c : rows(s, t[0], "member_id", mid)) {
					Map<String, Object> row = BackendServer.pick(c, "id", "aid", "pointer", "title", "atype", "typeid");
					row.put("id", t[1] + c.get("id"));
					row.put("c_time", c.get("c_time"));
					store.add(row);
				}
			}
			// newest first; rows without a time came after the seeded ones
			Collections.sort(store, (x, y) -> time(y).compareTo(time(x)));
			for (Object row : store) {
				((Map<?, ?>) row).remove("c_time");
			}
			return BackendServer.obj("error", false, "user", user, "dyna", dyna, "article", article, "store", store);
		});
		s.on("NewVerUspace/storeDel.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			List<String> ids = split(p.get("sid"), ",");
			int n = 0;
			for (String[] t : STORES) {
				for (Iterator<Map<String, String>> it = s.table(t[0]).iterator(); it.hasNext();) {
					Map<String, String> c = it.next();
					if (u.get("member_id").equals(c.get("member_id")) && ids.contains(t[1] + c.get("id"))) {
						it.remove();
						n++;
					}
				}
			}
			return n == 0 ? BackendServer.fail("收藏不存在或已删除") : BackendServer.ok("成功删除" + n + "条收藏");
		});
		s.on("NewVerUcenter/userBaseInfo.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			String[] fields = { "birth", "sign", "cur", "school", "major", "nick" };
			for (String f : fields) {
				if (blank(p.get(f))) {
					return BackendServer.fail("资料填写不完整");
				}
			}
			// login accepts the nickname as user name, so it must stay unique
			for (Map<String, String> other : s.table("user")) {
				if (other != u && p.get("nick").equals(other.get("nick_name"))) {
					return BackendServer.fail("该昵称已被使用");
				}
			}
			u.put("birth", p.get("birth"));
			u.put("signature", p.get("sign"));
			u.put("job", p.get("cur"));
			u.put("graduate", p.get("school"));
			u.put("major", p.get("major"));
			u.put("nick_name", p.get("nick"));
			return BackendServer.ok("资料保存成功");
		});
		s.on("NewVerUspace/dynaList.json", p -> {
			Map<String, String> u = person(s, p.get("uid"));
			if (u == null) {
				return BackendServer.fail("该用户不存在");
			}
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> d : page(newestFirst(rows(s, "space_dyna", "member_id", u.get("member_id"))), p.get("page"), DYNA_PAGE)) {
				Map<String, Object> theme = BackendServer.obj("id", d.get("id"), "member_id", u.get("member_id"), "uname", name(u),
						"content", d.get("content"), "time", d.get("c_time"), "avatar", nz(u.get("avatar")), "url", pics(d));
				List<Object> feed = new ArrayList<Object>();
				for (Map<String, String> f : rows(s, "space_dyna_feed", "did", d.get("id"))) {
					feed.add(BackendServer.obj("id", f.get("id"), "sname", name(s.find("user", "member_id", f.get("member_id"))),
							"content", f.get("content"), "pname", repliedName(s, f)));
				}
				main.add(BackendServer.obj("theme", theme, "feed", feed));
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerUspace/dynaInfo.json", p -> {
			// found by did alone: uid may be the key, the author's member id or absent
			Map<String, String> d = s.find("space_dyna", "id", p.get("did"));
			if (d == null) {
				return BackendServer.fail("该动态不存在");
			}
			Map<String, String> author = s.find("user", "member_id", d.get("member_id"));
			Map<String, Object> theme = BackendServer.obj("avatar", nz(author == null ? null : author.get("avatar")), "uname",
					name(author), "c_time", d.get("c_time"), "content", d.get("content"), "url", pics(d));
			List<Object> feed = new ArrayList<Object>();
			for (Map<String, String> f : rows(s, "space_dyna_feed", "did", d.get("id"))) {
				Map<String, String> r = s.find("user", "member_id", f.get("member_id"));
				feed.add(BackendServer.obj("id", f.get("id"), "sname", name(r), "pname", repliedName(s, f), "content",
						f.get("content"), "avatar", nz(r == null ? null : r.get("avatar")), "c_time", f.get("c_time")));
			}
			return BackendServer.obj("error", false, "theme", theme, "feed", feed);
		});
		s.on("NewVerUspace/dynaFeedback.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> d = s.find("space_dyna", "id", p.get("did"));
			if (d == null) {
				return BackendServer.fail("该动态不存在");
			}
			if (blank(p.get("body"))) {
				return BackendServer.fail("评论内容不可为空");
			}
			String fid = blank(p.get("fid")) ? "" : p.get("fid");
			Map<String, String> answered = s.find("space_dyna_feed", "id", fid);
			if (!fid.isEmpty() && (answered == null || !d.get("id").equals(answered.get("did")))) {
				return BackendServer.fail("回复的评论不存在");
			}
			s.table("space_dyna_feed").add(row("id", s.nextId("space_dyna_feed"), "did", d.get("id"), "member_id", u.get("member_id"),
					"fid", fid, "content", p.get("body"), "c_time", now()));
			return BackendServer.ok("评论成功");
		});
		s.on("NewVerUspace/dynaImagesInsert.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			List<String> images = split(p.get("stream"), ",");
			if (images.isEmpty() || images.size() > 4) {
				return BackendServer.fail("请上传1至4张图片");
			}
			String token = s.nextId("space_upload");
			List<String> urls = new ArrayList<String>();
			for (String b64 : images) {
				try {
					// Android's Base64.DEFAULT breaks lines: whitespace is dropped before decoding
					if (Base64.getDecoder().decode(b64.replaceAll("\\s", "")).length == 0) {
						return BackendServer.fail("图片数据有误");
					}
				} catch (IllegalArgumentException e) {
					return BackendServer.fail("图片数据有误");
				}
				String name = DYNA_PICS + token + "_" + (urls.size() + 1) + ".jpg";
				s.table("picture").removeIf(r -> r.get("path").equals("/" + name)); // a token used before
				s.table("picture").add(row("path", "/" + name, "data", b64));
				urls.add(s.base + name);
			}
			// uploading again replaces this user's pictures not yet used by a dynamic
			removeAll(s, "space_upload", "member_id", u.get("member_id"));
			s.table("space_upload").add(row("id", token, "member_id", u.get("member_id"), "url", join(urls, ",")));
			return BackendServer.ok(token);
		});
		s.on("NewVerUspace/dynaEdit.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			String text = p.get("main");
			if (blank(text)) {
				return BackendServer.fail("动态输入不可为空");
			}
			if (text.length() > 200) {
				return BackendServer.fail("动态内容长度不可超过200个字符");
			}
			String pics = "";
			if (!blank(p.get("url"))) {
				Map<String, String> up = s.find("space_upload", "id", p.get("url"));
				if (up == null || !u.get("member_id").equals(up.get("member_id"))) {
					return BackendServer.fail("动态图片已失效，请重新上传");
				}
				pics = up.get("url");
				s.table("space_upload").remove(up);
			}
			s.table("space_dyna").add(row("id", s.nextId("space_dyna"), "member_id", u.get("member_id"), "content", text,
					"url", pics, "c_time", now()));
			return BackendServer.ok("动态发布成功");
		});
		s.on("NewVerUspace/cancelDyna.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			Map<String, String> up = s.find("space_upload", "id", p.get("url"));
			if (u == null || up == null || !u.get("member_id").equals(up.get("member_id"))) {
				return BackendServer.fail("没有可放弃的图片");
			}
			s.table("space_upload").remove(up);
			return BackendServer.ok("已放弃本次动态");
		});
		s.on("NewVerUspace/dealRel.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> f = s.find("user", "member_id", p.get("fid"));
			if (f == null) {
				return BackendServer.fail("该用户不存在");
			}
			String me = u.get("member_id");
			String other = f.get("member_id");
			if (me.equals(other)) {
				return BackendServer.fail("不能关注自己");
			}
			if ("add".equals(p.get("deal"))) {
				if (follows(s, me, other)) {
					return BackendServer.ok("已关注");
				}
				s.table("space_follow").add(row("id", s.nextId("space_follow"), "from", me, "to", other, "c_time", now()));
				return BackendServer.ok("关注成功");
			}
			if ("del".equals(p.get("deal"))) {
				for (Iterator<Map<String, String>> it = s.table("space_follow").iterator(); it.hasNext();) {
					Map<String, String> r = it.next();
					if (me.equals(r.get("from")) && other.equals(r.get("to"))) {
						it.remove();
						return BackendServer.ok("已取消关注");
					}
				}
				return BackendServer.fail("您还未关注该用户");
			}
			return BackendServer.fail("未知操作");
		});
		s.on("NewVerUspace/friends.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			String me = u.get("member_id");
			// self=1: whom I follow; otherwise: who follows me
			boolean mine = "1".equals(p.get("self"));
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> r : newestFirst(rows(s, "space_follow", mine ? "from" : "to", me))) {
				String mid = r.get(mine ? "to" : "from");
				Map<String, String> o = s.find("user", "member_id", mid);
				main.add(BackendServer.obj("mid", mid, "nick_name", nz(o == null ? null : o.get("nick_name")), "pspace",
						nz(o == null ? null : o.get("signature")), "mark", mine ? (follows(s, mid, me) ? "1" : "0")
								: (follows(s, me, mid) ? "1" : "0"), "avatar", nz(o == null ? null : o.get("avatar"))));
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerUspace/chatRecord.json", p -> chat(s, p.get("uid"), p.get("fid"), p.get("page"), "title", "send_id"));
		s.on("NewVerUmsn/userTalks.json", p -> chat(s, p.get("uid"), p.get("tid"), p.get("page"), "content", "from_id"));
		s.on("NewVerUspace/chatOper.json", p -> send(s, p.get("uid"), p.get("fid"), p.get("body")));
		s.on("NewVerUmsn/talking.json", p -> send(s, p.get("uid"), p.get("tid"), p.get("main")));
		s.on("NewVerUmsn/userMsn.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			// my conversations, newest first: the partner and the last message either way
			String me = u.get("member_id");
			List<String> seen = new ArrayList<String>();
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> m : newestFirst(s.table("space_chat"))) {
				String tid = me.equals(m.get("from_id")) ? m.get("to_id") : me.equals(m.get("to_id")) ? m.get("from_id") : null;
				if (tid != null && !seen.contains(tid)) {
					seen.add(tid);
					main.add(BackendServer.obj("tid", tid, "nick_name", name(s.find("user", "member_id", tid)), "content",
							m.get("content"), "c_time", m.get("c_time")));
				}
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerUmsn/systemMsn.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> m : s.table("space_sysmsg")) {
				if (blank(m.get("member_id")) || u.get("member_id").equals(m.get("member_id"))) {
					main.add(BackendServer.pick(m, "content", "c_time"));
				}
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerSns/postType.json", p -> {
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> t : s.table("forum_type")) {
				main.add(BackendServer.pick(t, "id", "title"));
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerSns/imgOfPost.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			String names = p.get("names");
			if (names == null || !names.matches("\\d+\\.jpg")) {
				return BackendServer.fail("图片名称有误");
			}
			try {
				if (blank(p.get("stream")) || Base64.getDecoder().decode(p.get("stream").replaceAll("\\s", "")).length == 0) {
					return BackendServer.fail("图片数据有误");
				}
			} catch (IllegalArgumentException e) {
				return BackendServer.fail("图片数据有误");
			}
			String path = "/xiaoqiqiao/forum/" + names;
			s.table("forum_image").add(row("id", s.nextId("forum_image"), "member_id", u.get("member_id"), "path", path));
			s.table("picture").add(row("path", path, "data", p.get("stream")));
			return BackendServer.ok(path);
		});
		s.on("NewVerSns/createPost.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			String title = p.get("title");
			if (blank(title)) {
				return BackendServer.fail("文章标题输入不可为空");
			}
			if (title.length() > 80) {
				return BackendServer.fail("文章标题长度不可超过80个字符");
			}
			if (s.find("forum_type", "id", p.get("ptype")) == null) {
				return BackendServer.fail("请先选择分类");
			}
			s.table("forum_post").add(row("id", s.nextId("forum_post"), "pt_id", p.get("ptype"), "member_id",
					u.get("member_id"), "title", title, "body", nz(p.get("body")), "c_time", now(), "read_num", "0"));
			return BackendServer.ok("文章发布成功");
		});
	}

	/** A conversation page, newest first (page 1 = the latest messages); text and sender under the caller's keys. */
	private static Object chat(BackendServer s, String uid, String partner, String page, String textKey, String fromKey) {
		Map<String, String> u = s.find("user", "access_key", uid);
		if (u == null) {
			return BackendServer.fail("请先登录");
		}
		Map<String, String> f = s.find("user", "member_id", partner);
		if (f == null || f == u) {
			return BackendServer.fail("该用户不存在");
		}
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : s.table("space_chat")) {
			if (between(m, u.get("member_id"), f.get("member_id"))) {
				all.add(m);
			}
		}
		List<Object> main = new ArrayList<Object>();
		for (Map<String, String> m : page(newestFirst(all), page, CHAT_PAGE)) {
			main.add(BackendServer.obj("id", m.get("id"), textKey, m.get("content"), fromKey, m.get("from_id"), "c_time",
					m.get("c_time")));
		}
		return BackendServer.obj("error", false, "main", main, "img",
				BackendServer.obj("cur", nz(u.get("avatar")), "fri", nz(f.get("avatar"))));
	}

	private static Object send(BackendServer s, String uid, String partner, String text) {
		Map<String, String> u = s.find("user", "access_key", uid);
		if (u == null) {
			return BackendServer.fail("请先登录");
		}
		Map<String, String> f = s.find("user", "member_id", partner);
		if (f == null || f == u) {
			return BackendServer.fail("该用户不存在");
		}
		if (blank(text)) {
			return BackendServer.fail("输入内容不可为空");
		}
		s.table("space_chat").add(row("id", s.nextId("space_chat"), "from_id", u.get("member_id"), "to_id",
				f.get("member_id"), "content", text, "c_time", now()));
		return BackendServer.ok("发送成功");
	}

	private static boolean between(Map<String, String> m, String a, String b) {
		return a.equals(m.get("from_id")) && b.equals(m.get("to_id")) || b.equals(m.get("from_id")) && a.equals(m.get("to_id"));
	}

	/** A user by access_key or, failing that, by member id. */
	static Map<String, String> person(BackendServer s, String uid) {
		Map<String, String> u = s.find("user", "access_key", uid);
		return u != null ? u : s.find("user", "member_id", uid);
	}

	static boolean follows(BackendServer s, String from, String to) {
		for (Map<String, String> r : s.table("space_follow")) {
			if (r.get("from").equals(from) && r.get("to").equals(to)) {
				return true;
			}
		}
		return false;
	}

	/** Name of the author of the reply that f answers, "" when f answers the dynamic itself. */
	private static String repliedName(BackendServer s, Map<String, String> f) {
		Map<String, String> answered = s.find("space_dyna_feed", "id", f.get("fid"));
		return answered == null ? "" : name(s.find("user", "member_id", answered.get("member_id")));
	}

	private static String time(Object row) {
		Object t = ((Map<?, ?>) row).get("c_time");
		return t == null || "".equals(t) ? "9999" : t.toString();
	}

	private static String name(Map<String, String> u) {
		return u == null ? "" : nz(u.get("nick_name"));
	}

	static List<String> pics(Map<String, String> d) {
		return split(d.get("url"), ",");
	}

	static List<Map<String, String>> rows(BackendServer s, String table, String field, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : s.table(table)) {
			if (value != null && value.equals(r.get(field))) {
				out.add(r);
			}
		}
		return out;
	}

	private static void removeAll(BackendServer s, String table, String field, String value) {
		s.table(table).removeAll(rows(s, table, field, value));
	}

	/** Newest first by c_time, then by numeric id. */
	static List<Map<String, String>> newestFirst(List<Map<String, String>> list) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>(list);
		Collections.sort(out, (a, b) -> {
			int c = nz(b.get("c_time")).compareTo(nz(a.get("c_time")));
			return c != 0 ? c : Long.compare(num(b.get("id")), num(a.get("id")));
		});
		return out;
	}

	/** One page (1-based, missing or bad = 1); past the end an empty list. */
	static <T> List<T> page(List<T> list, String page, int size) {
		int n = 1;
		try {
			n = Math.max(1, Integer.parseInt(page));
		} catch (RuntimeException e) {
			// not set: the first page
		}
		int from = (n - 1) * size;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static List<String> split(String s, String sep) {
		List<String> out = new ArrayList<String>();
		if (s != null) {
			for (String part : s.split(sep)) {
				if (!part.trim().isEmpty()) {
					out.add(part.trim());
				}
			}
		}
		return out;
	}

	private static String join(List<String> list, String sep) {
		return String.join(sep, list);
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
