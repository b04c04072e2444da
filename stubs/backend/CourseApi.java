/* Part of the backend stand-in (see BackendServer): the courses endpoints. */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CourseApi {

	/** Rows per page of every course list. */
	static final int PAGE = 5;

	/** The fields of a course row in the lists (all of them, "" where a course has none). */
	static final String[] ROW = { "id", "course_name", "course_photo", "price", "study_num", "expect", "fact", "type",
			"status", "author" };

	static void register(final BackendServer s) {
		// The category tree (shared with the job screens): the groups, or with pid the group's level-2
		// headers and their level-3 children. A course's (and a job's) group_id and key_id point into it.
		s.on("NewVerCourse/assortFilter.json", p -> {
			String pid = p.get("pid");
			if (pid == null) {
				List<Object> gtype = new ArrayList<Object>();
				for (Map<String, String> g : s.table("course_group")) {
					gtype.add(BackendServer.pick(g, "id", "group_name"));
				}
				return BackendServer.obj("error", false, "gtype", gtype);
			}
			List<Object> ctype = new ArrayList<Object>();
			Map<String, Object> ckey = new LinkedHashMap<String, Object>();
			for (Map<String, String> c : s.table("course_career")) {
				if (pid.equals(c.get("parent_id"))) {
					ctype.add(BackendServer.pick(c, "id", "career_name", "parent_id", "keywords"));
					List<Object> keys = new ArrayList<Object>();
					for (Map<String, String> k : s.table("course_key")) {
						if (c.get("id").equals(k.get("career_id"))) {
							keys.add(BackendServer.pick(k, "id", "title"));
						}
					}
					// every header has its (maybe empty) list: the app reads one for each
					ckey.put(c.get("id"), keys);
				}
			}
			return BackendServer.obj("error", false, "ctype", ctype, "ckey", ckey);
		});
		s.on("NewVerCourse/sortFilter.json", p -> {
			List<Object> sort = new ArrayList<Object>();
			for (Map<String, String> o : s.table("course_sort")) {
				sort.add(BackendServer.pick(o, "key", "value"));
			}
			return BackendServer.obj("error", false, "sort", sort);
		});
		s.on("NewVerCourse/fieldFilter.json", p -> {
			List<Object> filed = new ArrayList<Object>();
			List<Object> pub = new ArrayList<Object>();
			for (Map<String, String> f : s.table("course_filter")) {
				("pub".equals(f.get("list")) ? pub : filed).add(BackendServer.pick(f, "key", "value"));
			}
			return BackendServer.obj("error", false, "filed", filed, "pub", pub);
		});
		s.on("NewVerCourse/checkCourse.json", p -> {
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : s.table("course")) {
				if (matches(c, p)) {
					found.add(c);
				}
			}
			sort(found, p.get("sort"));
			return BackendServer.ok(rows(page(found, p.get("page"))));
		});
		s.on("NewVerUcourse/courseStore.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> st : s.table("course_store")) {
				Map<String, String> c = s.find("course", "id", st.get("cid"));
				if (u.get("id").equals(st.get("uid")) && c != null && c.get("type").equals(p.get("type"))) {
					found.add(0, c); // newest first
				}
			}
			return BackendServer.ok(rows(page(found, p.get("page"))));
		});
		s.on("NewVerUcourse/courseOrder.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			// the bought courses: paid orders, newest first
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> o : s.table("course_order")) {
				Map<String, String> c = s.find("course", "id", o.get("cid"));
				if (u.get("id").equals(o.get("uid")) && "1".equals(o.get("paid")) && c != null
						&& c.get("type").equals(p.get("type")) && !found.contains(c)) {
					found.add(0, c);
				}
			}
			return BackendServer.ok(rows(page(found, p.get("page"))));
		});
		s.on("NewVerCourse/courseIntro.json", p -> {
			Map<String, String> c = s.find("course", "id", p.get("cid"));
			if (c == null) {
				return BackendServer.fail("该课程不存在或已下架");
			}
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			Map<String, Object> cs = BackendServer.pick(c, "course_name", "course_photo", "type", "status", "author",
					"study_num", "expect", "fact", "price", "paid", "url", "training_company", "store", "course_all_time",
					"course_training_place", "course_intro", "outline");
			cs.put("paid", paid(s, u, c) ? "1" : "0");
			cs.put("store", stored(s, u, c) != null ? "1" : "0");
			Map<String, String> host = s.find("user", "id", c.get("host"));
			Map<String, Object> ms = BackendServer.obj("user_role", host == null ? "" : host.get("nick_name"),
					"pspace", host == null || host.get("pspace") == null ? "" : host.get("pspace"),
					"avatar", host == null ? "" : host.get("avatar"));
			List<Object> ps = new ArrayList<Object>();
			for (String jobid : split(c.get("jobs"))) {
				Map<String, String> j = s.find("job", "id", jobid);
				if (j != null) {
					ps.add(BackendServer.pick(j, "id", "position_name", "salary", "area_id", "position_type"));
				}
			}
			return BackendServer.obj("error", false, "cs", cs, "ms", ms, "ps", ps);
		});
		// Adds the course to the user's schedule, or takes it out when it is there
		s.on("NewVerUcourse/courseHandle.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> c = s.find("course", "id", p.get("cid"));
			if (c == null) {
				return BackendServer.fail("该课程不存在或已下架");
			}
			Map<String, String> st = stored(s, u, c);
			if (st != null) {
				s.table("course_store").remove(st);
				return BackendServer.obj("error", false, "main", "已移出课表", "store", "0");
			}
			st = new LinkedHashMap<String, String>();
			st.put("uid", u.get("id"));
			st.put("cid", c.get("id"));
			s.table("course_store").add(st);
			return BackendServer.obj("error", false, "main", "加入课表成功", "store", "1");
		});
		s.on("NewVerCourse/courseChapter.json", p -> {
			Map<String, String> c = s.find("course", "id", p.get("cid"));
			List<Object> section = new ArrayList<Object>();
			Map<String, Object> video = new LinkedHashMap<String, Object>();
			boolean none = true;
			for (Map<String, String> sec : s.table("course_section")) {
				if (c != null && c.get("id").equals(sec.get("cid"))) {
					section.add(BackendServer.pick(sec, "id", "title"));
					List<Object> vs = new ArrayList<Object>();
					for (Map<String, String> v : s.table("course_video")) {
						if (sec.get("id").equals(v.get("sid"))) {
							vs.add(BackendServer.pick(v, "id", "video_name"));
						}
					}
					none &= vs.isEmpty();
					video.put(sec.get("id"), vs);
				}
			}
			// the app reads content and is_null before error, so an error carries them too
			Map<String, Object> content = BackendServer.obj("is_null", none, "section", section, "video", video);
			return BackendServer.obj("error", section.isEmpty(), "content", content);
		});
		// A video of a priced course plays only for a user who bought it: otherwise the url is ""
		s.on("NewVerCourse/videoShow.json", p -> {
			Map<String, String> v = s.find("course_video", "id", p.get("vid"));
			Map<String, String> sec = v == null ? null : s.find("course_section", "id", v.get("sid"));
			Map<String, String> c = sec == null ? null : s.find("course", "id", sec.get("cid"));
			String url = "";
			if (c != null && (price(c) <= 0 || paid(s, s.find("user", "access_key", p.get("uid")), c))) {
				url = v.get("swf_url");
			}
			return BackendServer.obj("content", BackendServer.obj("swf_url", url));
		});
		// Oldest first: the app numbers the floors from the top
		s.on("NewVerCourse/courseComment.json", p -> {
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> m : s.table("course_comment")) {
				if (m.get("course_id").equals(p.get("cid"))) {
					Map<String, String> u = s.find("user", "id", m.get("pubid"));
					Map<String, Object> row = BackendServer.pick(m, "id", "course_id", "pubid", "repid", "content", "c_time");
					row.put("avatar", u == null ? "" : u.get("avatar"));
					row.put("nick_name", u == null ? "" : u.get("nick_name"));
					Map<String, String> rep = s.find("course_comment", "id", m.get("repid"));
					Map<String, String> ru = rep == null ? null : s.find("user", "id", rep.get("pubid"));
					row.put("rep_user", ru == null ? "" : ru.get("nick_name"));
					row.put("rep_time", rep == null ? "" : rep.get("c_time"));
					row.put("rep_main", rep == null ? "" : rep.get("content"));
					main.add(row);
				}
			}
			return BackendServer.ok(main);
		});
		// A comment (repid "0") or a reply to the comment repid
		s.on("NewVerCourse/announce.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> c = s.find("course", "id", p.get("cid"));
			String text = p.get("main") == null ? "" : p.get("main").trim();
			String repid = p.get("repid") == null || p.get("repid").isEmpty() ? "0" : p.get("repid");
			Map<String, String> rep = s.find("course_comment", "id", repid);
			if (c == null || text.isEmpty() || !"0".equals(repid) && (rep == null || !c.get("id").equals(rep.get("course_id")))) {
				return BackendServer.fail("发表失败");
			}
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("id", s.nextId("course_comment"));
			m.put("course_id", c.get("id"));
			m.put("pubid", u.get("id"));
			m.put("repid", repid);
			m.put("content", text);
			m.put("c_time", now());
			s.table("course_comment").add(m);
			return BackendServer.ok("发表成功");
		});
		s.on("NewVerCourse/commentReport.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			Map<String, String> m = s.find("course_comment", "id", p.get("id"));
			if (u == null || m == null || !m.get("course_id").equals(p.get("cid")) || p.get("body") == null
					|| p.get("body").trim().isEmpty()) {
				return BackendServer.fail("举报失败");
			}
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("uid", u.get("id"));
			r.put("cid", m.get("course_id"));
			r.put("comment_id", m.get("id"));
			r.put("body", p.get("body").trim());
			r.put("time", now());
			s.table("course_report").add(r);
			return BackendServer.ok("举报成功");
		});
		// An unpaid order; the payment service (not rebuilt) would mark it paid
		s.on("NewVerCourse/orderSubmit.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			Map<String, String> c = s.find("course", "id", p.get("cid"));
			if (u == null) {
				return BackendServer.obj("error", true, "order", "", "main", "请先登录");
			}
			if (c == null || blank(p.get("name")) || blank(p.get("phone")) || blank(p.get("price"))) {
				return BackendServer.obj("error", true, "order", "", "main", "订单信息不完整");
			}
			if (paid(s, u, c)) {
				return BackendServer.obj("error", true, "order", "", "main", "您已购买过此课程");
			}
			Map<String, String> o = new LinkedHashMap<String, String>();
			o.put("id", s.nextId("course_order"));
			o.put("order", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", Integer.parseInt(o.get("id"))));
			o.put("uid", u.get("id"));
			o.put("cid", c.get("id"));
			o.put("ctype", p.get("ctype") == null ? c.get("type") : p.get("ctype"));
			o.put("price", p.get("price"));
			o.put("name", p.get("name"));
			o.put("phone", p.get("phone"));
			o.put("addr", p.get("addr") == null ? "" : p.get("addr"));
			o.put("gid", p.get("gid") == null ? "" : p.get("gid"));
			o.put("paid", "0");
			o.put("time", now());
			s.table("course_order").add(o);
			return BackendServer.obj("error", false, "order", o.get("order"));
		});
		// The user's order for the course: the paid one, else the latest
		s.on("NewVerCourse/orderDetail.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			Map<String, String> found = null;
			for (Map<String, String> o : s.table("course_order")) {
				if (u != null && u.get("id").equals(o.get("uid")) && o.get("cid").equals(p.get("cid"))
						&& (found == null || !"1".equals(found.get("paid")))) {
					found = o;
				}
			}
			if (found == null) {
				return BackendServer.fail("暂无订单信息");
			}
			return BackendServer.ok(BackendServer.pick(found, "order", "name", "phone", "price", "addr"));
		});
	}

	/** The list filters: kind, keyword, category (tk over type; "-1" is none), field filter. */
	static boolean matches(Map<String, String> c, Map<String, String> p) {
		if (!c.get("type").equals(p.get("tv") == null ? "video" : p.get("tv"))) {
			return false;
		}
		if (!blank(p.get("kw")) && !c.get("course_name").toLowerCase().contains(p.get("kw").toLowerCase())) {
			return false;
		}
		String tk = p.get("tk");
		String type = p.get("type");
		if (!blank(tk) && !"-1".equals(tk)) {
			if (!tk.equals(c.get("key_id"))) {
				return false;
			}
		} else if (!blank(type) && !"-1".equals(type) && !type.equals(c.get("group_id"))) {
			return false;
		}
		String filt = p.get("filt");
		if ("free".equals(filt)) {
			return price(c) <= 0;
		}
		if ("charge".equals(filt)) {
			return price(c) > 0;
		}
		return blank(filt) || filt.equals(c.get("pub"));
	}

	static void sort(List<Map<String, String>> list, String key) {
		Comparator<Map<String, String>> by = null;
		if ("new".equals(key)) {
			by = Comparator.comparingInt((Map<String, String> c) -> num(c.get("id"))).reversed();
		} else if ("hot".equals(key)) {
			by = Comparator.comparingInt((Map<String, String> c) -> num(c.get("study_num")) + num(c.get("fact"))).reversed();
		} else if ("low".equals(key)) {
			by = Comparator.comparingDouble(CourseApi::price);
		} else if ("high".equals(key)) {
			by = Comparator.comparingDouble(CourseApi::price).reversed();
		}
		if (by != null) {
			Collections.sort(list, by);
		}
	}

	static List<Map<String, String>> page(List<Map<String, String>> list, String page) {
		int from = (Math.max(num(page), 1) - 1) * PAGE;
		return from >= list.size() ? new ArrayList<Map<String, String>>() : list.subList(from, Math.min(from + PAGE, list.size()));
	}

	static List<Object> rows(List<Map<String, String>> courses) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> c : courses) {
			rows.add(BackendServer.pick(c, ROW));
		}
		return rows;
	}

	static boolean paid(BackendServer s, Map<String, String> u, Map<String, String> c) {
		for (Map<String, String> o : s.table("course_order")) {
			if (u != null && u.get("id").equals(o.get("uid")) && c.get("id").equals(o.get("cid")) && "1".equals(o.get("paid"))) {
				return true;
			}
		}
		return false;
	}

	static Map<String, String> stored(BackendServer s, Map<String, String> u, Map<String, String> c) {
		for (Map<String, String> st : s.table("course_store")) {
			if (u != null && u.get("id").equals(st.get("uid")) && c.get("id").equals(st.get("cid"))) {
				return st;
			}
		}
		return null;
	}

	static double price(Map<String, String> c) {
		try {
			return Double.parseDouble(c.get("price"));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static List<String> split(String ids) {
		List<String> list = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.trim().isEmpty()) {
					list.add(id.trim());
				}
			}
		}
		return list;
	}

	static boolean blank(String v) {
		return v == null || v.trim().isEmpty();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
