/* Part of the backend stand-in (see BackendServer): the positions endpoints. */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Tables: job (a position: company_id; group_id and key_id in the category tree that CourseApi's
 * assortFilter serves from course_group/course_career/course_key; pos = area id of the app's
 * newarea.json, area_id = area name; sal = salary band 1..10; ind = industry id; hot/rec for the
 * recruitment home), job_tile (a category tile's icon), company, company_img, job_banner,
 * job_hotkey, job_salary, job_industry, job_collect, job_apply, job_msg. A job's related courses
 * are the courses whose "jobs" name it.
 */
class PositionApi {

	/** Rows a job list page holds. */
	static final int PAGE_SIZE = 10;

	static void register(final BackendServer s) {
		// recruitment home: banner, category tiles, hot and recommended jobs
		s.on("NewVerRecruit/index.json", p -> {
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> b : s.table("job_banner")) {
				main.add(BackendServer.pick(b, "img", "uri"));
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerRecruit/courseType.json", p -> {
			List<Object> main = new ArrayList<Object>();
			// the category tree's groups (see CourseApi's assortFilter), each with its tile icon
			for (Map<String, String> g : s.table("course_group")) {
				Map<String, Object> tile = BackendServer.pick(g, "id", "group_name");
				tile.putAll(BackendServer.pick(s.find("job_tile", "group_id", g.get("id")), "mobile_ico"));
				main.add(tile);
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerRecruit/recruitRecommend.json", p -> {
			// no uid is fine (logged out); a key nobody holds is a stale session
			if (!empty(p.get("uid")) && user(s, p) == null) {
				return BackendServer.fail("登录已失效，请重新登录");
			}
			List<Object> hot = new ArrayList<Object>();
			List<Object> rec = new ArrayList<Object>();
			for (Map<String, String> j : newestFirst(s.table("job"))) {
				if ("1".equals(j.get("hot"))) {
					hot.add(BackendServer.pick(j, "id", "position_name", "salary", "area_id", "position_type", "experience"));
				}
				if ("1".equals(j.get("rec"))) {
					rec.add(jobRow(s, j));
				}
			}
			return BackendServer.obj("error", false, "hot", hot, "rec", rec);
		});

		// job search: AND of the filters sent, newest first, PAGE_SIZE a page
		s.on("NewVerRecruit/checkRecruit.json", p -> {
			String tk = p.get("tk");
			String type = p.get("type");
			String pos = p.get("pos");
			String sal = p.get("sal");
			String ind = p.get("ind");
			String kw = p.get("kw") == null ? "" : p.get("kw").trim().toLowerCase();
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> j : newestFirst(s.table("job"))) {
				Map<String, String> c = s.find("company", "id", j.get("company_id"));
				String company = c == null ? "" : c.get("company_name");
				if ((all(tk) || tk.equals(j.get("key_id"))) && (all(type) || type.equals(j.get("group_id")))
						&& (empty(pos) || pos.equals(j.get("pos")))
						&& (all(sal) || "0".equals(sal) || sal.equals(j.get("sal"))) // the row index: 0 is 不限
						&& (empty(ind) || ind.equals(j.get("ind")))
						&& (kw.isEmpty() || String.valueOf(j.get("position_name")).toLowerCase().contains(kw)
								|| company.toLowerCase().contains(kw))) {
					found.add(j);
				}
			}
			int page = 1;
			try {
				page = Math.max(1, Integer.parseInt(p.get("page")));
			} catch (NumberFormatException e) {
				// no or bad page: the first
			}
			List<Object> main = new ArrayList<Object>();
			for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
				main.add(jobRow(s, found.get(i)));
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerRecruit/hotKeys.json", p -> {
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> k : s.table("job_hotkey")) {
				main.add(BackendServer.pick(k, "word"));
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerRecruit/salaryFilt.json", p -> {
			Map<String, Object> main = new LinkedHashMap<String, Object>();
			for (Map<String, String> b : s.table("job_salary")) {
				main.put(b.get("key"), b.get("label"));
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerRecruit/industryFilt.json", p -> {
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> i : s.table("job_industry")) {
				main.add(BackendServer.pick(i, "id", "industry_name"));
			}
			return BackendServer.ok(main);
		});

		// one job with its company and related courses
		s.on("NewVerRecruit/positionInfo.json", p -> {
			Map<String, String> j = s.find("job", "id", p.get("pid"));
			if (j == null) {
				return BackendServer.fail("职位不存在");
			}
			Map<String, String> c = s.find("company", "id", j.get("company_id"));
			Map<String, Object> pd = BackendServer.pick(j, "position_name", "salary", "area_id", "experience", "education",
					"position_type");
			pd.putAll(BackendServer.pick(c, "company_name"));
			pd.put("area", c == null ? "" : c.get("address"));
			pd.putAll(BackendServer.pick(c, "company_type", "company_size"));
			pd.putAll(BackendServer.pick(j, "position_detail"));
			pd.put("member_id", j.get("company_id"));
			pd.putAll(BackendServer.pick(j, "url"));
			pd.putAll(BackendServer.pick(c, "logo"));
			List<Object> cd = new ArrayList<Object>();
			// the courses that name this job among their related jobs
			for (Map<String, String> course : s.table("course")) {
				if (split(course.get("jobs")).contains(j.get("id"))) {
					cd.add(BackendServer.pick(course, "id", "course_name", "course_photo", "type"));
				}
			}
			return BackendServer.obj("error", false, "pd", pd, "cd", cd);
		});

		// a company's profile, gallery and open positions
		s.on("NewVerRecruit/companyIntro.json", p -> {
			Map<String, String> c = s.find("company", "id", p.get("cid"));
			if (c == null) {
				return BackendServer.fail("公司不存在");
			}
			Map<String, Object> ci = BackendServer.pick(c, "company_name", "company_type", "company_size", "introduction",
					"logo");
			ci.put("area_id", c.get("address"));
			Map<String, Object> imgs = new LinkedHashMap<String, Object>();
			for (Map<String, String> img : s.table("company_img")) {
				if (c.get("id").equals(img.get("company_id"))) {
					imgs.put(String.valueOf(imgs.size() + 1), img.get("img"));
				}
			}
			return BackendServer.obj("error", false, "ci", ci, "ca", BackendServer.obj("count", imgs.size(), "imgs", imgs));
		});
		s.on("NewVerRecruit/companyRecruit.json", p -> {
			Map<String, String> c = s.find("company", "id", p.get("cid"));
			if (c == null) {
				return BackendServer.fail("公司不存在");
			}
			String type = p.get("type");
			List<Object> cg = new ArrayList<Object>();
			cg.add(BackendServer.obj("id", "-1", "group_name", "全部"));
			List<String> groups = new ArrayList<String>();
			List<Object> rs = new ArrayList<Object>();
			for (Map<String, String> j : newestFirst(s.table("job"))) {
				if (!c.get("id").equals(j.get("company_id"))) {
					continue;
				}
				Map<String, String> g = s.find("course_group", "id", j.get("group_id"));
				if (g != null && !groups.contains(g.get("id"))) {
					groups.add(g.get("id"));
					cg.add(BackendServer.pick(g, "id", "group_name"));
				}
				if (all(type) || type.equals(j.get("group_id"))) {
					rs.add(BackendServer.pick(j, "id", "area_id", "position_name", "experience", "salary", "position_type",
							"c_time"));
				}
			}
			return BackendServer.obj("error", false, "cg", cg, "rs", rs);
		});

		// favourites
		s.on("NewVerUjob/collectJob.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> j = s.find("job", "id", p.get("pid"));
			if (j == null) {
				return BackendServer.fail("职位不存在");
			}
			if (mine(s, "job_collect", u, j.get("id")) != null) {
				return BackendServer.fail("您已收藏过该职位");
			}
			s.table("job_collect").add(row("uid", u.get("id"), "job_id", j.get("id"), "c_time", now()));
			return BackendServer.ok("收藏成功");
		});
		s.on("NewVerUjob/listJobs.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			return BackendServer.ok(myJobs(s, "job_collect", u));
		});
		s.on("NewVerUjob/delJob.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> c = mine(s, "job_collect", u, p.get("pid"));
			if (c == null) {
				return BackendServer.fail("该职位不在您的收藏中");
			}
			s.table("job_collect").remove(c);
			return BackendServer.ok("已取消收藏");
		});

		// applications: apply with one of my resumes, then follow its status
		s.on("NewVerUjob/applyJob.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> j = s.find("job", "id", p.get("pid"));
			if (j == null) {
				return BackendServer.fail("职位不存在");
			}
			// a resume of ResumeApi's table, owned through member_id
			Map<String, String> r = s.find("resume", "id", p.get("rid"));
			if (r == null || !u.get("id").equals(r.get("member_id"))) {
				return BackendServer.fail("请选择您自己的简历");
			}
			if (mine(s, "job_apply", u, j.get("id")) != null) {
				return BackendServer.fail("您已申请过该职位");
			}
			if (!j.get("company_id").equals(p.get("cid"))) {
				return BackendServer.fail("职位与公司不符");
			}
			s.table("job_apply").add(row("uid", u.get("id"), "job_id", j.get("id"), "company_id", j.get("company_id"),
					"resume_id", r.get("id"), "status", "1", "c_time", now()));
			return BackendServer.ok("申请成功");
		});
		s.on("NewVerUjob/listApplies.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			return BackendServer.ok(myJobs(s, "job_apply", u));
		});

		// messages companies sent to me
		s.on("NewVerUmsn/positionMsn.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> m : s.table("job_msg")) {
				if (u.get("id").equals(m.get("uid"))) {
					Map<String, String> c = s.find("company", "id", m.get("from_id"));
					Map<String, Object> row = BackendServer.pick(m, "title", "content", "from_id");
					row.putAll(BackendServer.pick(c, "logo", "company_name"));
					row.putAll(BackendServer.pick(m, "c_time"));
					main.add(row);
				}
			}
			return BackendServer.ok(main);
		});
	}

	/** A job as the lists show it (JobRow). */
	private static Map<String, Object> jobRow(BackendServer s, Map<String, String> j) {
		Map<String, String> c = s.find("company", "id", j.get("company_id"));
		Map<String, Object> row = BackendServer.pick(j, "id", "position_name", "salary", "area_id", "position_type");
		row.putAll(BackendServer.pick(c, "company_name"));
		row.putAll(BackendServer.pick(j, "experience"));
		row.putAll(BackendServer.pick(c, "logo"));
		row.putAll(BackendServer.pick(j, "c_time"));
		return row;
	}

	/** The user's favourites or applications: the job row, the time of the action, the company id (and status). */
	private static List<Object> myJobs(BackendServer s, String table, Map<String, String> u) {
		List<Object> main = new ArrayList<Object>();
		for (Map<String, String> m : s.table(table)) {
			Map<String, String> j = s.find("job", "id", m.get("job_id"));
			if (u.get("id").equals(m.get("uid")) && j != null) {
				Map<String, Object> row = jobRow(s, j);
				row.put("c_time", m.get("c_time"));
				row.put("member_id", j.get("company_id"));
				if (m.containsKey("status")) {
					row.put("status", m.get("status"));
				}
				main.add(row);
			}
		}
		return main;
	}

	private static Map<String, String> mine(BackendServer s, String table, Map<String, String> u, String jobId) {
		for (Map<String, String> m : s.table(table)) {
			if (u.get("id").equals(m.get("uid")) && m.get("job_id").equals(jobId)) {
				return m;
			}
		}
		return null;
	}

	private static Map<String, String> user(BackendServer s, Map<String, String> p) {
		return empty(p.get("uid")) ? null : s.find("user", "access_key", p.get("uid"));
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> jobs) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(jobs);
		Collections.sort(sorted, (a, b) -> String.valueOf(b.get("c_time")).compareTo(String.valueOf(a.get("c_time"))));
		return sorted;
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static List<String> split(String ids) {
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

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static boolean empty(String v) {
		return v == null || v.isEmpty() || "null".equals(v);
	}

	/** A filter that is not set, or set to "all" (-1). */
	private static boolean all(String v) {
		return empty(v) || "-1".equals(v);
	}
}
