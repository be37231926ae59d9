// Stand-in for the app's backend: accounts and login (name/password, SMS code, WeChat), user info, uploads, cancellation, tax certificates, app version.
package standin.server;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.Map;

import static standin.server.StandInServer.*;

class AccountApi {
    static void register(StandInServer s) {
        s.on("cloud/uc/v5.0/userpwdlogin", req -> {
            String name = req.need("username", "用户名不能为空"), pwd = req.need("pwd", "密码不能为空");
            Map<String, Object> u = req.store.first("users", "username", name);
            if (u == null || !pwd.equals(u.get("pwd"))) throw new Fail("用户名或密码错误");
            return loginInfo(req.store, u);
        });
        s.on("cloud/uc/v5.0/sendCode", req -> {
            req.store.sendCode(phone(req));
            return map();
        });
        s.on("cloud/uc/v5.0/phoneLogin", req -> loginInfo(req.store, byCode(req)));
        s.on("cloud/uc/v5.0/wx/logintoapp", req -> {
            // The stand-in's WeChat: the auth code names the WeChat account, whose open_id is derived from it.
            String openId = "wx-" + req.need("code", "微信授权失败");
            Map<String, Object> u = req.store.first("users", "wx_open_id", openId);
            if (u == null) throw new Fail(101, "请绑定手机号", map("open_id", openId));
            return new Reply(1, "登录成功", map("open_id", openId, "login_info", loginInfo(req.store, u)));
        });
        s.on("cloud/uc/v5.0/wx/bind", req -> {
            String openId = req.need("open_id", "微信授权已失效，请重新登录");
            Map<String, Object> bound = req.store.first("users", "wx_open_id", openId);
            Map<String, Object> u = byCode(req);
            if (bound != null && bound != u) throw new Fail("该微信已绑定其他手机号");
            if (u.get("wx_open_id") != null && !openId.equals(u.get("wx_open_id"))) throw new Fail("该手机号已绑定其他微信");
            u.put("wx_open_id", openId);
            return map("open_id", openId, "login_info", loginInfo(req.store, u));
        });
        s.on("cloud/project/v5.0/need/getuserinformation", req -> {
            Map<String, Object> u = req.login();
            return map("phone", str(u, "phone"), "name", str(u, "name"), "company_name", str(u, "company_name"),
                    "is_project", req.store.find("needs", "userid", u.get("id")).isEmpty() ? 0 : 1);
        });
        s.on("cloud/uc/v5.0/head/edit", req -> {
            Map<String, Object> img = image(req);
            req.login().put("img_url", img.get("img_url"));
            return img;
        });
        s.on("cloud/machine/v5.0/create/updateImg", AccountApi::image);
        s.on("cloud/machine/v5.0/create/updatefile", AccountApi::image);
        s.on("cloud/uc/v5.0/cancel/submit", req -> {
            Map<String, Object> u = req.login();
            Map<String, Object> c = req.store.first("cancellations", "userid", u.get("id"));
            return c != null ? c : req.store.add("cancellations", map("userid", u.get("id"), "phone", str(u, "phone"), "time", System.currentTimeMillis()));
        });
        s.on("cloud/uc/v5.0/dutypaid/list", req -> req.store.find("dutypaid", "userid", req.login().get("id")));
        s.on("cloud/common/v5.0/app/up", req -> {
            JsonObject rel = req.store.data("app_version").getAsJsonObject().deepCopy();
            String ver = req.param("ver").isEmpty() ? String.valueOf(req.exchange.getRequestHeaders().getFirst("ver")) : req.param("ver");
            // the app sends ver as a header; without one the version can't be told, so nothing is offered
            rel.addProperty("status", !ver.matches("[\\d.]+") || compare(ver, rel.get("ver").getAsString()) >= 0 ? 1 : compare(ver, rel.get("min_ver").getAsString()) < 0 ? 3 : 2);
            return rel;
        });

        // platform: staff create a name/password account; a test reads the SMS code last sent to a phone; a release is published
        s.on("platform/account", req -> {
            String name = req.need("username", "username missing");
            if (req.store.first("users", "username", name) != null) throw new Fail("username taken: " + name);
            return loginInfo(null, req.store.add("users", map("username", name, "pwd", req.need("pwd", "pwd missing"),
                    "name", req.param("name"), "phone", req.param("phone"))));
        });
        s.on("platform/smscode", req -> {
            String code = req.store.lastCode(req.param("phone"));
            if (code == null) throw new Fail("no code sent to " + req.param("phone"));
            return map("phone", req.param("phone"), "code", code);
        });
        // platform: a tax certificate issued to a user (by userid or phone), with its PDF
        s.on("platform/dutypaid", req -> {
            Map<String, Object> u = req.param("userid").isEmpty() ? req.store.first("users", "phone", req.param("phone")) : req.store.get("users", req.param("userid"));
            if (u == null) throw new Fail("no such user");
            String company = req.need("company", "company missing"), year = req.need("year", "year missing"), quarter = req.need("quarter", "quarter missing");
            String url = req.server.saveUpload(pdf("Tax certificate " + year + " Q" + quarter + ", user " + u.get("id")), "certificate.pdf");
            return req.store.add("dutypaid", map("userid", u.get("id"), "company", company, "year", year, "quarter", quarter, "url", url));
        });
        s.on("platform/release", req -> {
            JsonObject rel = new JsonObject();
            rel.addProperty("ver", req.need("ver", "ver missing"));
            rel.addProperty("show_ver", req.params.getOrDefault("show_ver", req.param("ver")));
            rel.addProperty("min_ver", req.params.getOrDefault("min_ver", "0"));
            rel.addProperty("info", req.param("info"));
            // without a file the release ships the app file of the current one
            JsonObject cur = req.store.data("app_version").getAsJsonObject();
            rel.addProperty("url", req.param("file").isEmpty() ? cur.get("url").getAsString() : req.param("file"));
            rel.addProperty("len", req.param("file").isEmpty() ? cur.get("len").getAsLong() : Files.size(req.server.uploadPath(req.param("file"))) / 1024);
            req.store.putData("app_version", rel);
            return rel;
        });
    }

    /** What the app keeps as its login (UserInfo), with a new session when store is given. */
    static Map<String, Object> loginInfo(Store store, Map<String, Object> u) {
        Map<String, Object> info = map("userid", u.get("id"), "t", store == null ? "" : store.newSession(u),
                "bind_status", u.get("wx_open_id") == null ? "0" : "1");
        for (String k : new String[]{"name", "phone", "img_url", "action", "company_action", "company_id", "company_name", "roleid", "invite_code"})
            info.put(k, str(u, k));
        return info;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static String phone(Req req) {
        String phone = req.param("phone").trim();
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return phone;
    }

    /** The user of a phone whose SMS code is right; a first login creates the user. */
    private static Map<String, Object> byCode(Req req) {
        String phone = phone(req);
        if (!req.store.checkCode(phone, req.param("code").trim())) throw new Fail("验证码错误");
        Map<String, Object> u = req.store.first("users", "phone", phone);
        return u != null ? u : req.store.add("users", map("phone", phone, "name", ""));
    }

    /** An uploaded "file" part, in the app's ImageResult shape. */
    private static Map<String, Object> image(Req req) {
        req.login();
        String url = req.need("file", "请选择文件");
        return map("url", url, "img_url", url, "thumb_url", url);
    }

    /** A one-page PDF showing line (ASCII). */
    static byte[] pdf(String line) {
        String[] obj = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 420 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                null, "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        String text = "BT /F1 14 Tf 30 100 Td (" + line.replaceAll("[()\\\\]", "") + ") Tj ET";
        obj[3] = "<</Length " + text.length() + ">>stream\n" + text + "\nendstream";
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < obj.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int at = b.length();
        return b.append(xref).append("trailer<</Size 6/Root 1 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n")
                .toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] v, int i) {
        try { return i < v.length ? Integer.parseInt(v[i].replaceAll("\\D", "")) : 0; } catch (NumberFormatException e) { return 0; }
    }
}
