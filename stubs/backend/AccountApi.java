/* Part of the backend stand-in (see BackendServer): start, home and account endpoints. */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class AccountApi {

	static void register(final BackendServer s) {
		s.on("NewVerUcenter/index.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("用户不存在");
			}
			return BackendServer.ok(BackendServer.pick(u, "nick_name", "avatar", "mobile_phone", "member_id"));
		});
		s.on("Release/NewVersionCode.json", p -> {
			Map<String, Object> apk = BackendServer.pick(s.table("apk").isEmpty() ? null : s.table("apk").get(0), "code", "url", "size", "info");
			// the app reads code with getInt: a number
			apk.put("code", "".equals(apk.get("code")) ? 0 : Integer.parseInt((String) apk.get("code")));
			return BackendServer.obj("apk", apk);
		});
		s.on("NewVerHome/index.json", p -> {
			List<Object> main = new ArrayList<Object>();
			for (Map<String, String> b : s.table("banner")) {
				main.add(BackendServer.pick(b, "img", "uri"));
			}
			return BackendServer.ok(main);
		});
		s.on("NewVerHome/homeMain.json", p -> {
			// no uid is fine (logged out); a key nobody holds is a stale session
			String uid = p.get("uid");
			if (uid != null && !uid.isEmpty() && s.find("user", "access_key", uid) == null) {
				return BackendServer.fail("登录已失效，请重新登录");
			}
			Map<String, String> top = null;
			for (Map<String, String> h : s.table("headline")) {
				top = h;
			}
			List<Object> jobs = new ArrayList<Object>();
			for (Map<String, String> j : s.table("job")) {
				if ("1".equals(j.get("recommend"))) {
					jobs.add(BackendServer.pick(j, "id", "position_name", "salary", "area_id", "position_type"));
				}
			}
			List<Object> course = new ArrayList<Object>();
			for (Map<String, String> c : s.table("course")) {
				if ("1".equals(c.get("featured"))) {
					course.add(BackendServer.pick(c, "id", "course_name", "course_photo", "price", "study_num", "expect",
							"fact", "type", "status", "author"));
				}
			}
			return BackendServer.obj("error", false, "top", BackendServer.pick(top, "id", "title", "url"), "jobs", jobs,
					"course", course);
		});
		s.on("NewVerJoinUs/login.json", p -> {
			Map<String, String> u = s.find("user", "mobile_phone", p.get("un"));
			if (u == null) {
				u = s.find("user", "nick_name", p.get("un"));
			}
			if (u == null || !u.get("pwd").equals(p.get("shadow"))) {
				return BackendServer.fail("用户名或密码错误");
			}
			return BackendServer.obj("error", false, "access_key", u.get("access_key"), "phone", u.get("mobile_phone"));
		});
		s.on("NewVerJoinUs/checkCode.json", p -> {
			s.smsCodes.put(p.get("phone"), p.get("code"));
			System.out.println("backend: SMS to " + p.get("phone") + ": " + p.get("code"));
			return BackendServer.obj("main", "验证码已发送");
		});
		s.on("NewVerJoinUs/registe.json", p -> {
			String phone = p.get("phone");
			if (phone == null || phone.isEmpty() || p.get("pwd") == null || p.get("pwd").isEmpty()) {
				return BackendServer.fail("手机号和密码不可为空");
			}
			if (s.find("user", "mobile_phone", phone) != null) {
				return BackendServer.fail("该手机号已注册");
			}
			Map<String, String> u = new LinkedHashMap<String, String>();
			u.put("id", s.nextId("user"));
			u.put("member_id", u.get("id"));
			u.put("mobile_phone", phone);
			u.put("pwd", p.get("pwd"));
			u.put("visit", p.get("visit") == null ? "" : p.get("visit"));
			u.put("nick_name", "");
			u.put("avatar", "");
			u.put("access_key", UUID.randomUUID().toString().replace("-", ""));
			s.table("user").add(u);
			return BackendServer.obj("error", false, "main", "注册成功", "access_key", u.get("access_key"));
		});
		s.on("NewVerJoinUs/secondStep.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			u.put("ep", p.get("ep"));
			u.put("pt", p.get("pt"));
			u.put("salary", p.get("salary"));
			u.put("addr", p.get("addr"));
			return BackendServer.ok("保存成功");
		});
		s.on("NewVerJoinUs/keyGrab.json", p -> {
			List<Object> type = new ArrayList<Object>();
			for (Map<String, String> t : s.table("keytype")) {
				type.add(BackendServer.pick(t, "id", "group_name"));
			}
			List<Object> keys = new ArrayList<Object>();
			for (Map<String, String> k : s.table("key")) {
				keys.add(BackendServer.pick(k, "id", "pid", "title"));
			}
			return BackendServer.obj("error", false, "type", type, "keys", keys);
		});
		s.on("NewVerJoinUs/thirdStep.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("请先登录");
			}
			if (p.get("key") == null || p.get("key").isEmpty()) {
				return BackendServer.fail("请选择关键词");
			}
			u.put("keys", p.get("key"));
			return BackendServer.ok("提交成功");
		});
		s.on("NewVerJoinUs/validPhone.json", p -> {
			Map<String, String> u = s.find("user", "mobile_phone", p.get("phone"));
			if (u == null) {
				return BackendServer.fail("该手机号未注册");
			}
			return BackendServer.ok(u.get("access_key"));
		});
		s.on("NewVerJoinUs/changePwd.json", p -> {
			Map<String, String> u = s.find("user", "access_key", p.get("uid"));
			if (u == null) {
				return BackendServer.fail("用户不存在");
			}
			if (p.get("newpass") == null || p.get("newpass").isEmpty()) {
				return BackendServer.fail("新密码不可为空");
			}
			u.put("pwd", p.get("newpass"));
			return BackendServer.ok("密码修改成功");
		});
	}
}
