/*
 * Part of the backend stand-in (see BackendServer): the square, headline, stars, sign-in, wallet and coupons endpoints.
 *
 * Tables (seed section "# == square =="):
 *   forum_type    id(pt_id; "0" = 新手指南), title, ico, logo
 *   forum_sort    id, title            sub-category strip of a board (sort order / filter)
 *   forum_st      id, title            sub-category strip of 新手指南 (forum_post.st)
 *   forum_post    id, pt_id, st, member_id, title, body(HTML), c_time, is_pop, is_recommend ("" = no), read_num, url
 *   forum_reply   id, pid(post id), member_id, content, c_time
 *   forum_report  id, member_id, reply_id, rid, body, c_time
 *   headline_active id, type("1" 活动广场 / "2" 华为专区), top("1" = banner), cell_img, url, bbs_type, summary
 *   star_growth   member_id, kind(sign/...), num, text, c_time    (growth points; each forum_post adds 1 too)
 *   star_points   member_id, kind(get/use), num, text, c_time     (积分)
 *   star_invite   member_id, code, appimg
 *   wallet_cash   member_id, cash
 *   wallet_coupon id, member_id, is_use, begin, end, enough, ranged, coupon, coupon_user_type, coupon_user_course, alone_course
 * Users are the shared `user` rows; member id = user id. Read from the space area (SpaceApi): the dynamics
 * space_dyna / space_dyna_feed (the square's 24-hour feed) and the collections forum_store (storePost writes
 * pointer "posts" rows there); its createPost adds forum_post rows.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SquareApi {

	/** Rows per page of the paged lists. */
	static final int PAGE = 5;

	static void register(final BackendServer s) {
		// ---- communication square ----
		s.on("NewVerSns/sns.json", p -> {
			List<Object> forum = new ArrayList<Object>();
			for (Map<String, String> b : s.table("forum_type")) {
				if ("0".equals(b.get("id"))) {
					continue; // the newbie guide has its own entry
				}
				Map<String, String> latest = null;
				int today = 0;
				for (Map<String, String> post : s.table("forum_post")) {
					if (b.get("id").equals(post.get("pt_id"))) {
						if (latest == null || post.get("c_time").compareTo(latest.get("c_time")) > 0) {
							latest = post;
						}
						if (post.get("c_time").startsWith(today())) {
							today++;
						}
					}
				}
				forum.add(BackendServer.obj("pt_id", b.get("id"), "item", b.get("title"), "title", latest == null ? "" : latest.get("title"),
						"num", String.valueOf(today), "c_time", latest == null ? "" : latest.get("c_time"), "ico", str(b.get("ico"))));
			}
			List<Object> dialog = new ArrayList<Object>();
			for (Map<String, String> d : page(newestFirst(s.table("space_dyna")), page(p))) {
				Map<String, String> author = s.find("user", "member_id", d.get("member_id"));
				List<Object> feed = new ArrayList<Object>();
				for (Map<String, String> f : s.table("space_dyna_feed")) {
					if (d.get("id").equals(f.get("did"))) {
						feed.add(BackendServer.obj("id", f.get("id"), "sname", nick(s, f.get("member_id")), "content", str(f.get("content")),
								"pname", f.get("fid") == null || f.get("fid").isEmpty() ? "" : nick(s, memberOf(s, "space_dyna_feed", f.get("fid")))));
					}
				}
				dialog.add(BackendServer.obj("theme", BackendServer.obj("id", d.get("id"), "member_id", str(d.get("member_id")),
						"uname", nick(s, d.get("member_id")), "content", str(d.get("content")), "c_time", str(d.get("c_time")),
						"avatar", author == null ? "" : str(author.get("avatar")), "url", SpaceApi.pics(d)), "feed", feed));
			}
			return BackendServer.obj("error", false, "forum", forum, "dialog", dialog);
		});
		s.on("NewVerSns/checkType.json", p -> {
			List<Object> type = new ArrayList<Object>();
			for (Map<String, String> b : s.table("forum_type")) {
				type.add(BackendServer.pick(b, "id", "title"));
			}
			return BackendServer.obj("error", false, "type", type, "sort", pairs(s, "forum_sort"), "st", pairs(s, "forum_st"));
		});
		s.on("NewVerSns/groupPosts.json", p -> {
			Map<String, String> board = s.find("forum_type", "id", p.get("type"));
			if (board == null) {
				return BackendServer.obj("error", true, "num", 0, "url", "", "main", "该版块不存在");
			}
			String st = p.get("st");
			String sort = p.get("sort") == null || p.get("sort").isEmpty() ? "r" : p.get("sort");
			List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
			for (Map<String, String> post : s.table("forum_post")) {
				if (!board.get("id").equals(post.get("pt_id"))) {
					continue;
				}
				if ("0".equals(board.get("id")) && st != null && !st.isEmpty() && !"0".equals(st) && !st.equals(post.get("st"))) {
					continue;
				}
				if ("e".equals(sort) && !flag(post.get("is_recommend"))) {
					continue;
				}
				posts.add(post);
			}
			sortPosts(s, posts, sort);
			return BackendServer.obj("error", false, "num", posts.size(), "url", str(board.get("logo")), "main",
					postRows(s, page(posts, page(p)), true));
		});
		s.on("NewVerSns/postCheckOut.json", p -> {
			String kw = p.get("kw") == null ? "" : p.get("kw").trim();
			if (kw.isEmpty()) {
				return BackendServer.fail("搜索内容不可为空");
			}
			String type = p.get("type");
			List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
			for (Map<String, String> post : s.table("forum_post")) {
				boolean inBoard = type == null || type.isEmpty() || type.equals(post.get("pt_id"));
				String text = post.get("title") + "\n" + str(post.get("body")).replaceAll("<[^>]*>", "");
				if (inBoard && text.toLowerCase().contains(kw.toLowerCase())) {
					posts.add(post);
				}
			}
			sortPosts(s, posts, "n");
			return BackendServer.ok(postRows(s, page(posts, page(p)), true));
		});
		s.on("NewVerSns/essencePost.json", p -> {
			List<Object> types = new ArrayList<Object>();
			String first = null;
			for (Map<String, String> b : s.table("forum_type")) {
				if (!"0".equals(b.get("id"))) {
					types.add(BackendServer.pick(b, "id", "title"));
					first = first == null ? b.get("id") : first;
				}
			}
			// no type: the first tab's posts (the app then opens them with that tab's id)
			String type = p.get("type") == null || p.get("type").isEmpty() ? first : p.get("type");
			Map<String, String> board = s.find("forum_type", "id", type);
			if (board == null) {
				return BackendServer.obj("error", true, "num", 0, "types", types, "posts", new ArrayList<Object>());
			}
			List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
			for (Map<String, String> post : s.table("forum_post")) {
				if (type.equals(post.get("pt_id")) && flag(post.get("is_recommend"))) {
					posts.add(post);
				}
			}
			sortPosts(s, posts, "n");
			return BackendServer.obj("error", false, "num", posts.size(), "types", types, "posts", postRows(s, page(posts, page(p)), false));
		});
		s.on("NewVerSns/postDetail.json", p -> {
			Map<String, String> post = s.find("forum_post", "id", p.get("rid"));
			if (post == null) {
				return BackendServer.fail("该帖子不存在或已被删除");
			}
			int page = page(p);
			if (page == 1) {
				post.put("read_num", String.valueOf(num(post.get("read_num")) + 1));
			}
			Map<String, String> author = s.find("user", "member_id", post.get("member_id"));
			Map<String, String> viewer = user(s, p.get("uid"));
			Map<String, String> board = s.find("forum_type", "id", post.get("pt_id"));
			Map<String, Object> infos = BackendServer.obj("title", post.get("title"), "item", board == null ? "" : board.get("title"),
					"read_num", str(post.get("read_num")), "reply_num", String.valueOf(replies(s, post.get("id")).size()), "url", str(post.get("url")),
					"member_id", str(post.get("member_id")), "avatar", author == null ? "" : str(author.get("avatar")),
					"store", viewer != null && stored(s, viewer.get("member_id"), post.get("id")) != null ? "1" : "0",
					"nick_name", nick(s, post.get("member_id")), "c_time", post.get("c_time"), "body", str(post.get("body")));
			List<Object> rep = new ArrayList<Object>();
			for (Map<String, String> r : page(replies(s, post.get("id")), page)) {
				Map<String, String> u = s.find("user", "member_id", r.get("member_id"));
				rep.add(BackendServer.obj("pid", r.get("pid"), "id", r.get("id"), "authorid", str(r.get("member_id")), "c_time", r.get("c_time"),
						"content", str(r.get("content")), "nick_name", nick(s, r.get("member_id")), "avatar", u == null ? "" : str(u.get("avatar"))));
			}
			return BackendServer.obj("error", false, "infos", infos, "rep", rep);
		});
		s.on("NewVerSns/postReply.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> post = s.find("forum_post", "id", p.get("pid"));
			if (post == null) {
				return BackendServer.fail("该帖子不存在或已被删除");
			}
			String body = p.get("body") == null ? "" : p.get("body").trim();
			if (body.isEmpty()) {
				return BackendServer.fail("回复内容不可为空");
			}
			s.table("forum_reply").add(row("id", s.nextId("forum_reply"), "pid", post.get("id"), "member_id", u.get("member_id"), "content", body,
					"c_time", now()));
			return BackendServer.ok("回复成功");
		});
		s.on("NewVerSns/storePost.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> post = s.find("forum_post", "id", p.get("pid"));
			if (post == null) {
				return BackendServer.fail("该帖子不存在或已被删除");
			}
			// a second tap takes the collection back
			Map<String, String> old = stored(s, u.get("member_id"), post.get("id"));
			if (old != null) {
				s.table("forum_store").remove(old);
				return BackendServer.fail("已取消收藏");
			}
			Map<String, String> board = s.find("forum_type", "id", post.get("pt_id"));
			s.table("forum_store").add(row("id", s.nextId("forum_store"), "member_id", u.get("member_id"), "pointer", "posts", "aid", post.get("id"),
					"typeid", post.get("pt_id"), "title", post.get("title"), "atype", board == null ? "交流广场" : board.get("title"), "c_time", now()));
			return BackendServer.ok("收藏成功");
		});
		s.on("NewVerSns/postReport.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> reply = s.find("forum_reply", "id", p.get("id"));
			if (reply == null || !reply.get("pid").equals(p.get("rid"))) {
				return BackendServer.fail("该回复不存在");
			}
			String body = p.get("body") == null ? "" : p.get("body").trim();
			if (body.isEmpty()) {
				return BackendServer.fail("举报理由不可为空");
			}
			for (Map<String, String> r : s.table("forum_report")) {
				if (u.get("member_id").equals(r.get("member_id")) && reply.get("id").equals(r.get("reply_id"))) {
					return BackendServer.fail("您已举报过该回复");
				}
			}
			s.table("forum_report").add(row("id", s.nextId("forum_report"), "member_id", u.get("member_id"), "reply_id", reply.get("id"),
					"rid", reply.get("pid"), "body", body, "c_time", now()));
			return BackendServer.ok("举报成功");
		});

		// ---- today's headline: activity square / Huawei zone ----
		s.on("NewVerSundry/adCampaign.json", p -> {
			String type = p.get("type");
			if (!"1".equals(type) && !"2".equals(type)) {
				return BackendServer.fail("参数错误");
			}
			List<Object> top = new ArrayList<Object>();
			List<Object> active = new ArrayList<Object>();
			for (Map<String, String> a : s.table("headline_active")) {
				if (type.equals(a.get("type"))) {
					if ("1".equals(a.get("top"))) {
						top.add(BackendServer.pick(a, "id", "cell_img", "url"));
					}
					active.add(BackendServer.pick(a, "id", "bbs_type", "cell_img", "summary", "url"));
				}
			}
			return BackendServer.obj("error", false, "top", top, "active", active);
		});

		// ---- stars, points, invitation, sign-in ----
		s.on("NewVerUlevel/levelHome.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.obj("error", true, "main", BackendServer.obj("num", ""));
			}
			return BackendServer.ok(BackendServer.obj("num", growthText(s, u.get("member_id"))));
		});
		s.on("NewVerSundry/signCount.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> last = lastSign(s, u.get("member_id"));
			List<Object> level = new ArrayList<Object>();
			for (String[] line : growthLines(s, u.get("member_id"))) {
				level.add(line[0] + " " + line[1] + " <font color=\"#ff6600\">成长+" + line[2] + "</font>");
			}
			return BackendServer.obj("error", false, "info", BackendServer.obj("num", growthText(s, u.get("member_id")),
					"time", last == null ? "" : last.get("c_time"), "sign", last != null && last.get("c_time").startsWith(today()) ? "1" : "0"),
					"level", level);
		});
		s.on("NewVerSundry/signIn.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> last = lastSign(s, u.get("member_id"));
			if (last != null && last.get("c_time").startsWith(today())) {
				return BackendServer.fail("今日已签到，明天再来吧");
			}
			String now = now();
			s.table("star_growth").add(row("member_id", u.get("member_id"), "kind", "sign", "num", "1", "text", "每日签到", "c_time", now));
			s.table("star_points").add(row("member_id", u.get("member_id"), "kind", "get", "num", "5", "text", "每日签到", "c_time", now));
			return BackendServer.ok("签到成功，成长+1，积分+5");
		});
		s.on("NewVerUlevel/integralHome.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.obj("error", true, "main", BackendServer.obj("ts", ""));
			}
			int ts = 0;
			for (Map<String, String> r : s.table("star_points")) {
				if (u.get("member_id").equals(r.get("member_id"))) {
					ts += "use".equals(r.get("kind")) ? -num(r.get("num")) : num(r.get("num"));
				}
			}
			return BackendServer.ok(BackendServer.obj("ts", String.valueOf(ts)));
		});
		s.on("NewVerUlevel/inteObtain.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			String type = p.get("type");
			if (!"get".equals(type) && !"use".equals(type)) {
				return BackendServer.fail("参数错误");
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> r : newestFirst(s.table("star_points"))) {
				if (u.get("member_id").equals(r.get("member_id")) && type.equals(r.get("kind"))) {
					list.add(r.get("c_time") + " " + r.get("text") + ("get".equals(type) ? " +" : " -") + r.get("num") + "积分");
				}
			}
			return BackendServer.obj("error", false, "list", list);
		});
		s.on("NewVerSundry/invite.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.obj("error", true, "main", BackendServer.obj("appimg", "", "code", ""));
			}
			Map<String, String> inv = s.find("star_invite", "member_id", u.get("member_id"));
			if (inv == null) {
				// every member gets a code of its own on first ask
				inv = row("member_id", u.get("member_id"), "code", String.format("QX%06d", num(u.get("member_id"))), "appimg", "");
				s.table("star_invite").add(inv);
			}
			return BackendServer.ok(BackendServer.pick(inv, "appimg", "code"));
		});

		// ---- wallet and coupons ----
		s.on("NewVerUlevel/cashHome.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> w = s.find("wallet_cash", "member_id", u.get("member_id"));
			return BackendServer.ok(BackendServer.obj("cash", w == null ? "0.00" : w.get("cash")));
		});
		s.on("NewVerUlevel/couponHome.json", p -> {
			Map<String, String> u = user(s, p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			String type = p.get("type") == null || p.get("type").isEmpty() ? "all" : p.get("type");
			if (!"all".equals(type) && !"valid".equals(type) && !"used".equals(type) && !"invalid".equals(type)) {
				return BackendServer.fail("参数错误");
			}
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> c : s.table("wallet_coupon")) {
				if (!u.get("member_id").equals(c.get("member_id"))) {
					continue;
				}
				boolean used = "1".equals(c.get("is_use"));
				// a used coupon counts as used, not as lapsed: never both flags
				boolean expired = !used && str(c.get("end")).compareTo(today()) < 0;
				if ("valid".equals(type) && (used || expired) || "used".equals(type) && !used || "invalid".equals(type) && !expired) {
					continue;
				}
				Map<String, Object> row = BackendServer.pick(c, "begin", "end", "enough", "ranged", "coupon", "coupon_user_course",
						"alone_course", "coupon_user_type");
				row.put("coupon_id", c.get("id"));
				row.put("is_use", used ? "1" : "0");
				row.put("expire", expired ? "1" : "0");
				main.add(row);
			}
			return BackendServer.ok(main);
		});
	}

	// ---- helpers ----

	static Map<String, String> user(BackendServer s, String uid) {
		return uid == null || uid.isEmpty() ? null : s.find("user", "access_key", uid);
	}

	static String nick(BackendServer s, String memberId) {
		Map<String, String> u = s.find("user", "member_id", memberId);
		return u == null ? "" : str(u.get("nick_name"));
	}

	static String memberOf(BackendServer s, String table, String id) {
		Map<String, String> r = s.find(table, "id", id);
		return r == null ? null : r.get("member_id");
	}

	static List<Object> pairs(BackendServer s, String table) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> r : s.table(table)) {
			list.add(BackendServer.pick(r, "id", "title"));
		}
		return list;
	}

	static List<Map<String, String>> replies(BackendServer s, String postId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : s.table("forum_reply")) {
			if (postId.equals(r.get("pid"))) {
				list.add(r);
			}
		}
		// oldest first: floor numbers
		Collections.sort(list, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = a.get("c_time").compareTo(b.get("c_time"));
				return c != 0 ? c : num(a.get("id")) - num(b.get("id"));
			}
		});
		return list;
	}

	static Map<String, String> stored(BackendServer s, String memberId, String postId) {
		for (Map<String, String> r : s.table("forum_store")) {
			if (memberId.equals(r.get("member_id")) && postId.equals(r.get("aid")) && "posts".equals(r.get("pointer"))) {
				return r;
			}
		}
		return null;
	}

	/** Top posts first, then: r latest activity (post or reply), h most replies, n/e newest. */
	static void sortPosts(final BackendServer s, List<Map<String, String>> posts, final String sort) {
		Collections.sort(posts, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = Boolean.compare(flag(b.get("is_pop")), flag(a.get("is_pop")));
				if (c == 0 && "h".equals(sort)) {
					c = replies(s, b.get("id")).size() - replies(s, a.get("id")).size();
				}
				if (c == 0 && "r".equals(sort)) {
					c = active(s, b).compareTo(active(s, a));
				}
				if (c == 0) {
					c = b.get("c_time").compareTo(a.get("c_time"));
				}
				return c != 0 ? c : num(b.get("id")) - num(a.get("id"));
			}
		});
	}

	static String active(BackendServer s, Map<String, String> post) {
		String t = post.get("c_time");
		for (Map<String, String> r : replies(s, post.get("id"))) {
			t = r.get("c_time").compareTo(t) > 0 ? r.get("c_time") : t;
		}
		return t;
	}

	static List<Object> postRows(BackendServer s, List<Map<String, String>> posts, boolean withBoard) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> post : posts) {
			Map<String, String> u = s.find("user", "member_id", post.get("member_id"));
			Map<String, Object> row = BackendServer.obj("title", post.get("title"), "c_time", post.get("c_time"),
					"is_pop", flag(post.get("is_pop")) ? "1" : "", "is_recommend", flag(post.get("is_recommend")) ? "1" : "",
					"reply_num", String.valueOf(replies(s, post.get("id")).size()), "id", post.get("id"), "nick_name", nick(s, post.get("member_id")),
					"avatar", u == null ? "" : str(u.get("avatar")));
			if (withBoard) {
				row.put("pt_id", post.get("pt_id"));
			}
			rows.add(row);
		}
		return rows;
	}

	/** Growth lines of a member, newest first: {time, text, points}. Each square post counts 1. */
	static List<String[]> growthLines(BackendServer s, String memberId) {
		List<String[]> lines = new ArrayList<String[]>();
		for (Map<String, String> g : s.table("star_growth")) {
			if (memberId.equals(g.get("member_id"))) {
				lines.add(new String[] { g.get("c_time"), g.get("text"), g.get("num") });
			}
		}
		for (Map<String, String> post : s.table("forum_post")) {
			if (memberId.equals(post.get("member_id"))) {
				lines.add(new String[] { post.get("c_time"), "在交流广场发表帖子《" + post.get("title") + "》", "1" });
			}
		}
		Collections.sort(lines, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return b[0].compareTo(a[0]);
			}
		});
		return lines;
	}

	static int growth(BackendServer s, String memberId) {
		int n = 0;
		for (String[] line : growthLines(s, memberId)) {
			n += num(line[2]);
		}
		return n;
	}

	/** "" while a member has no growth points yet (the sign-in screen then says so). */
	static String growthText(BackendServer s, String memberId) {
		int n = growth(s, memberId);
		return n == 0 ? "" : String.valueOf(n);
	}

	static Map<String, String> lastSign(BackendServer s, String memberId) {
		Map<String, String> last = null;
		for (Map<String, String> g : s.table("star_growth")) {
			if (memberId.equals(g.get("member_id")) && "sign".equals(g.get("kind")) && (last == null || g.get("c_time").compareTo(last.get("c_time")) > 0)) {
				last = g;
			}
		}
		return last;
	}

	static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(rows);
		Collections.sort(list, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return str(b.get("c_time")).compareTo(str(a.get("c_time")));
			}
		});
		return list;
	}

	static int page(Map<String, String> p) {
		return Math.max(1, num(p.get("page")));
	}

	static <T> List<T> page(List<T> list, int page) {
		int from = Math.min(list.size(), (page - 1) * PAGE);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + PAGE)));
	}

	static boolean flag(String v) {
		return v != null && !v.isEmpty() && !"0".equals(v) && !"null".equals(v);
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String str(String v) {
		return v == null ? "" : v;
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
