/* Part of the backend stand-in (see BackendServer): the resume endpoints. */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A resume (table resume) belongs to a user (member_id) and holds the basic info; its entries live
 * in resume_work, resume_edu, resume_project, resume_train and resume_skill (field rid). The job
 * objective and the self-assessment are sent without a resume id, so they are kept per user
 * (resume_objective, resume_intro) and shown in every resume of that user. Dates are free text.
 */
class ResumeApi {

	/** One section of entries: its table, the id parameter(s), request parameter -> field. */
	private static final class Section {
		final String table;
		final String[] idParams;
		final String[] params;
		final String[] fields;
		final String bad;
		final String saved;

		Section(String table, String[] idParams, String bad, String saved, String... map) {
			this.table = table;
			this.idParams = idParams;
			this.bad = bad;
			this.saved = saved;
			params = new String[map.length / 2];
			fields = new String[map.length / 2];
			for (int i = 0; i < params.length; i++) {
				params[i] = map[2 * i];
				fields[i] = map[2 * i + 1];
			}
		}

		String[] keys() {
			String[] k = new String[fields.length + 1];
			k[0] = "id";
			System.arraycopy(fields, 0, k, 1, fields.length);
			return k;
		}
	}

	private static final Section WORK = new Section("resume_work", new String[] { "wid" }, "工作经验输入有误", "工作经历保存成功",
			"wcp", "work_company", "wp", "work_position", "st", "start_time", "et", "end_time", "intro", "intro");
	private static final Section EDU = new Section("resume_edu", new String[] { "eid" }, "教育经历输入有误", "教育经历保存成功",
			"sn", "school_name", "mj", "school_depart", "st", "start_time", "et", "end_time", "dg", "school_degree");
	private static final Section PROJECT = new Section("resume_project", new String[] { "pid" }, "项目经验输入有误", "项目经验保存成功",
			"pn", "project_name", "pp", "project_position", "st", "start_time", "et", "end_time", "pd", "project_desc",
			"pl", "project_link");
	private static final Section TRAIN = new Section("resume_train", new String[] { "tid" }, "培训经历输入有误", "培训经历保存成功",
			"tc", "train_company", "to", "train_object", "st", "start", "et", "end", "intro", "intro");
	// the level slider sends the skill's id as sid, the add dialog as tid (always empty there)
	private static final Section SKILL = new Section("resume_skill", new String[] { "sid", "tid" }, "技能输入有误", "技能保存成功",
			"sn", "skill", "level", "level");

	private static final String[] BASE = { "m_name", "m_sex", "m_birth", "m_addr", "m_tel", "m_mail", "m_degree", "m_experience" };

	private static Map<String, String> areas;

	static void register(final BackendServer s) {
		s.on("NewVerUresume/exhibitResumes.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			// only saved (named) resumes; an unnamed one is a draft still open in the create screen
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> r : s.table("resume")) {
				if (u.get("id").equals(r.get("member_id")) && has(r.get("resume_name"))) {
					Map<String, Object> row = BackendServer.pick(r, "id", "resume_name", "c_time", "is_default");
					row.put("percent", String.valueOf(percent(s, r)));
					main.add(0, row);
				}
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerUresume/resumeCreate.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> r;
			if (!has(p.get("rid"))) {
				r = new LinkedHashMap<String, String>();
				r.put("id", s.nextId("resume"));
				r.put("member_id", u.get("id"));
				r.put("resume_name", "");
				r.put("c_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				r.put("is_default", "0");
				for (String f : BASE) {
					r.put(f, "");
				}
				r.put("m_photo", "");
				s.table("resume").add(r);
			} else {
				r = own(s, u, p.get("rid"));
				if (r == null) {
					return BackendServer.fail("简历不存在或已删除");
				}
			}
			Map<String, Object> base = BackendServer.pick(r, "m_name", "m_photo", "m_sex", "m_birth", "m_addr", "m_tel",
					"m_mail", "m_degree", "m_experience");
			base.put("m_addr", areaName(r.get("m_addr")));
			Map<String, String> o = s.find("resume_objective", "member_id", u.get("id"));
			Map<String, Object> object = BackendServer.pick(o, "item", "work_addr", "work_type", "salary");
			object.put("work_addr", o == null ? "" : areaName(o.get("area_id")));
			Map<String, Object> reply = BackendServer.obj("error", false, "rid", r.get("id"), "base", base, "object", object);
			reply.put("we", entries(s, WORK, r.get("id"), false));
			reply.put("ep", entries(s, EDU, r.get("id"), false));
			reply.put("pm", entries(s, PROJECT, r.get("id"), false));
			reply.put("train", entries(s, TRAIN, r.get("id"), false));
			reply.put("skill", entries(s, SKILL, r.get("id"), false));
			reply.put("intro", BackendServer.pick(s.find("resume_intro", "member_id", u.get("id")), "desp"));
			return reply;
		});
		s.on("NewVerUresume/updateResume.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> r = own(s, u, p.get("rid"));
			if (r == null) {
				return BackendServer.fail("简历不存在或已删除");
			}
			if ("1".equals(p.get("default"))) {
				if (!has(r.get("resume_name")) || percent(s, r) < 80) {
					return BackendServer.fail("此简历完善度不够80%，不可设置成默认简历");
				}
				for (Map<String, String> other : s.table("resume")) {
					if (u.get("id").equals(other.get("member_id"))) {
						other.put("is_default", other == r ? "1" : "0");
					}
				}
				return BackendServer.ok("默认简历设置成功");
			}
			String rn = p.get("rn") == null ? "" : p.get("rn").trim();
			if (rn.isEmpty()) {
				return BackendServer.fail("简历名称不可为空");
			}
			r.put("resume_name", rn);
			return BackendServer.ok("简历保存成功");
		});
		s.on("NewVerUresume/resumeCancel.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> r = own(s, u, p.get("rid"));
			if (r == null) {
				return BackendServer.fail("简历不存在或已删除");
			}
			s.table("resume").remove(r);
			for (Section sec : new Section[] { WORK, EDU, PROJECT, TRAIN, SKILL }) {
				for (Iterator<Map<String, String>> it = s.table(sec.table).iterator(); it.hasNext();) {
					if (r.get("id").equals(it.next().get("rid"))) {
						it.remove();
					}
				}
			}
			return BackendServer.ok("简历已删除");
		});
		s.on("NewVerUresume/changeAvatar.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> r = own(s, u, p.get("rid"));
			if (r == null) {
				return BackendServer.fail("简历不存在或已删除");
			}
			byte[] img;
			try {
				img = Base64.getMimeDecoder().decode(p.get("img") == null ? "" : p.get("img"));
			} catch (IllegalArgumentException e) {
				img = new byte[0];
			}
			if (img.length == 0) {
				return BackendServer.fail("图片上传失败");
			}
			r.put("m_photo_data", Base64.getEncoder().encodeToString(img));
			int v = has(r.get("m_photo_v")) ? Integer.parseInt(r.get("m_photo_v")) + 1 : 1;
			r.put("m_photo_v", String.valueOf(v));
			// the photo's own url (a new one per upload, so image caches don't keep the old picture)
			r.put("m_photo", s.base + "NewVerUresume/photo.jpg?rid=" + r.get("id") + "&v=" + v);
			return BackendServer.ok("头像上传成功");
		});
		// the uploaded photo itself (the image loader of the editor and the preview fetches m_photo)
		s.on("NewVerUresume/photo.jpg", p -> {
			Map<String, String> r = s.find("resume", "id", p.get("rid"));
			if (r == null || !has(r.get("m_photo_data"))) {
				return BackendServer.fail("图片不存在");
			}
			return Base64.getDecoder().decode(r.get("m_photo_data"));
		});
		s.on("NewVerUresume/baseEdit.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			Map<String, String> r = own(s, u, p.get("rid"));
			if (r == null) {
				return BackendServer.fail("简历不存在或已删除");
			}
			String[] params = { "name", "sex", "birth", "area", "phone", "mail", "degree", "experience" };
			for (String k : new String[] { "name", "sex", "phone", "mail" }) {
				if (!has(p.get(k))) {
					return BackendServer.fail("基本信息输入有误");
				}
			}
			if (!code(p.get("sex"), 2) || (p.get("degree") != null && !code(p.get("degree"), 11))
					|| (p.get("experience") != null && !code(p.get("experience"), 6))
					|| (p.get("area") != null && !areas().containsKey(p.get("area")))) {
				return BackendServer.fail("基本信息输入有误");
			}
			// fields not sent (pickers left untouched) keep their stored value
			for (int i = 0; i < params.length; i++) {
				if (p.get(params[i]) != null) {
					r.put(BASE[i], p.get(params[i]).trim());
				}
			}
			return BackendServer.ok("基本信息保存成功");
		});
		s.on("NewVerUresume/objective.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			String intro = p.get("intro") == null ? "" : p.get("intro");
			if (!has(p.get("item")) || !code(p.get("type"), 3) || !code(p.get("salary"), 10)
					|| !areas().containsKey(p.get("area"))) {
				return BackendServer.fail("求职意向输入有误");
			}
			if (intro.length() > 200) {
				return BackendServer.fail("补充说明长度不可超过200个字符");
			}
			Map<String, String> o = s.find("resume_objective", "member_id", u.get("id"));
			if (o == null) {
				o = new LinkedHashMap<String, String>();
				o.put("member_id", u.get("id"));
				s.table("resume_objective").add(o);
			}
			o.put("item", p.get("item").trim());
			o.put("work_type", p.get("type"));
			o.put("area_id", p.get("area"));
			o.put("salary", p.get("salary"));
			o.put("intro", intro);
			return BackendServer.ok("求职意向保存成功");
		});
		s.on("NewVerUresume/selfEvaluation.json", p -> {
			Map<String, String> u = user(s, p);
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			if (!has(p.get("intro"))) {
				return BackendServer.fail("自我评价输入不可为空");
			}
			if (p.get("intro").length() > 1500) {
				return BackendServer.fail("自我评价长度不可超过1500个字符");
			}
			Map<String, String> o = s.find("resume_intro", "member_id", u.get("id"));
			if (o == null) {
				o = new LinkedHashMap<String, String>();
				o.put("member_id", u.get("id"));
				s.table("resume_intro").add(o);
			}
			o.put("desp", p.get("intro"));
			return BackendServer.ok("自我评价保存成功");
		});
		section(s, WORK, "workExperience", "weEdit", "weDelete");
		section(s, EDU, "beEducated", "eduEdit", "eduDelete");
		section(s, PROJECT, "project", "objEdit", "objDelete");
		section(s, TRAIN, "train", "trainEdit", "trainDelete");
		section(s, SKILL, "skill", "skillEdit", "skillDelete");
	}

	/** The list, edit (create when the id is empty or absent) and delete endpoints of one section. */
	private static void section(final BackendServer s, final Section sec, String list, String edit, String delete) {
		s.on("NewVerUresume/" + list + ".json", p -> {
			Map<String, String> r = resume(s, p);
			if (r == null) {
				return BackendServer.fail("简历不存在或已删除");
			}
			return BackendServer.ok(entries(s, sec, r.get("id"), true));
		});
		s.on("NewVerUresume/" + edit + ".json", p -> {
			Map<String, String> r = resume(s, p);
			if (r == null) {
				return BackendServer.fail("简历不存在或已删除");
			}
			String bad = check(sec, p);
			if (bad != null) {
				return BackendServer.fail(bad);
			}
			String id = entryId(sec, p);
			Map<String, String> e;
			if (id == null) {
				e = new LinkedHashMap<String, String>();
				e.put("id", s.nextId(sec.table));
				e.put("rid", r.get("id"));
				s.table(sec.table).add(e);
			} else {
				e = entry(s, sec, r, id);
				if (e == null) {
					return BackendServer.fail("检索已删除或不存在");
				}
			}
			for (int i = 0; i < sec.params.length; i++) {
				String v = p.get(sec.params[i]);
				e.put(sec.fields[i], v == null ? "" : v.trim());
			}
			return BackendServer.ok(sec.saved);
		});
		s.on("NewVerUresume/" + delete + ".json", p -> {
			Map<String, String> r = resume(s, p);
			if (r == null) {
				return BackendServer.fail("简历不存在或已删除");
			}
			String id = entryId(sec, p);
			Map<String, String> e = id == null ? null : entry(s, sec, r, id);
			if (e == null) {
				return BackendServer.fail("检索已删除或不存在");
			}
			s.table(sec.table).remove(e);
			return BackendServer.ok("删除成功");
		});
	}

	/** The reason an edit is refused, or null. */
	private static String check(Section sec, Map<String, String> p) {
		for (String k : sec.params) {
			if (!"pl".equals(k) && !has(p.get(k))) {
				return sec.bad;
			}
		}
		if (sec == EDU && !code(p.get("dg"), 11) || sec == SKILL && !code(p.get("level"), 5)) {
			return sec.bad;
		}
		if (sec == SKILL && p.get("sn").length() > 20) {
			return "技能长度不可大于20个字符~";
		}
		if (sec == WORK && p.get("intro").length() > 800) {
			return "工作内容长度不可超过800个字符";
		}
		if (sec == PROJECT && p.get("pd").length() > 800) {
			return "项目描述长度不可超过800个字符";
		}
		if (sec == PROJECT && p.get("pl") != null && p.get("pl").length() > 100) {
			return "项目链接长度不可超过100个字符";
		}
		if (sec == TRAIN && p.get("intro").length() > 800) {
			return "培训成果长度不可超过800个字符";
		}
		return null;
	}

	private static String entryId(Section sec, Map<String, String> p) {
		for (String k : sec.idParams) {
			if (has(p.get(k))) {
				return p.get(k);
			}
		}
		return null;
	}

	private static Map<String, String> entry(BackendServer s, Section sec, Map<String, String> r, String id) {
		for (Map<String, String> e : s.table(sec.table)) {
			if (id.equals(e.get("id")) && r.get("id").equals(e.get("rid"))) {
				return e;
			}
		}
		return null;
	}

	private static List<Object> entries(BackendServer s, Section sec, String rid, boolean withId) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> e : s.table(sec.table)) {
			if (rid.equals(e.get("rid"))) {
				list.add(BackendServer.pick(e, withId ? sec.keys() : sec.fields));
			}
		}
		return list;
	}

	/** Completeness 0..100: basic info 30 (by filled fields), objective 15, work 15, education 15, projects 5, training 5, skills 5, self-assessment 10. */
	static int percent(BackendServer s, Map<String, String> r) {
		int filled = 0;
		for (String f : BASE) {
			if (has(r.get(f))) {
				filled++;
			}
		}
		int p = 30 * filled / BASE.length;
		Map<String, String> o = s.find("resume_objective", "member_id", r.get("member_id"));
		if (o != null && has(o.get("item"))) {
			p += 15;
		}
		Map<String, String> i = s.find("resume_intro", "member_id", r.get("member_id"));
		if (i != null && has(i.get("desp"))) {
			p += 10;
		}
		int[] weights = { 15, 15, 5, 5, 5 };
		Section[] secs = { WORK, EDU, PROJECT, TRAIN, SKILL };
		for (int k = 0; k < secs.length; k++) {
			if (s.find(secs[k].table, "rid", r.get("id")) != null) {
				p += weights[k];
			}
		}
		return p;
	}

	/** The logged-in user (uid = access_key), or null. */
	private static Map<String, String> user(BackendServer s, Map<String, String> p) {
		String uid = p.get("uid");
		return has(uid) ? s.find("user", "access_key", uid) : null;
	}

	/** The user's resume with this id, or null. */
	private static Map<String, String> own(BackendServer s, Map<String, String> u, String rid) {
		Map<String, String> r = s.find("resume", "id", rid);
		return r != null && u.get("id").equals(r.get("member_id")) ? r : null;
	}

	/** The resume named by rid when it belongs to the logged-in user, or null. */
	private static Map<String, String> resume(BackendServer s, Map<String, String> p) {
		Map<String, String> u = user(s, p);
		return u == null ? null : own(s, u, p.get("rid"));
	}

	private static boolean has(String v) {
		return v != null && !v.trim().isEmpty() && !"null".equals(v);
	}

	/** "1".."max" */
	private static boolean code(String v, int max) {
		if (v == null || !v.matches("\\d{1,2}")) {
			return false;
		}
		int n = Integer.parseInt(v);
		return n >= 1 && n <= max;
	}

	/** City name of an id of the app's area table (assets/newarea.json); other text as it is. */
	private static String areaName(String id) {
		String name = id == null ? null : areas().get(id);
		return name != null ? name : id == null ? "" : id;
	}

	private static synchronized Map<String, String> areas() {
		if (areas == null) {
			areas = new HashMap<String, String>();
			try {
				InputStream in = new FileInputStream(System.getProperty("bridge.areas", "src/main/assets/newarea.json"));
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
				Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"area_name\"\\s*:\\s*\"([^\"]*)\"")
						.matcher(buf.toString("UTF-8"));
				while (m.find()) {
					areas.put(m.group(1), m.group(2));
				}
			} catch (IOException e) {
				System.out.println("backend: no area table: " + e);
			}
		}
		return areas;
	}
}
