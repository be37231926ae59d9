// Stand-in for the app's backend: verification of a person (ID card), of a company (business licence) and
// requests to join a verified company. Each is waiting until a platform call approves or rejects it.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.StandInServer.*;

class AuthApi {
    // status codes as the app reads them (AuthStatus): none, waiting, failed, verified
    static final int NONE = 0, WAITING = 1, FAILED = 2, SUCCESS = 3;
    static final String PERSON = "person_verify", COMPANY = "company_verify", JOIN = "company_join";
    static final String[] ID_CARD = {"id_card_name", "id_card_birth", "id_card_address", "id_card_number", "id_card_sex",
            "id_card_front", "id_card_back", "id_card_nationality"};
    static final String[] LICENCE = {"file_url", "reg_num", "address", "business", "person", "name", "type", "establish_date",
            "company_name", "bank_name", "bank_num"};

    static void register(StandInServer s) {
        s.on("cloud/uc/v5.1/verify/status", req -> {
            Map<String, Object> p = mine(req, PERSON), c = mine(req, COMPANY), j = mine(req, JOIN);
            return map("is_user_status", status(p), "msg", msg(p), "is_company_status", status(c), "company_msg", msg(c),
                    "is_company", status(j), "attend_company_msg", msg(j));
        });
        // Reading the card's text is a service the stand-in can't offer: only the stored photo comes back.
        s.on("cloud/uc/v5.0/verify/idCard/front", req -> {
            req.login();
            return map("id_card_front", req.need("file", "请选择图片"), "name", "", "number", "", "sex", "", "birth", "",
                    "address", "", "nationality", "");
        });
        s.on("cloud/uc/v5.1/verify/idcard/submit", req -> {
            Map<String, Object> u = req.login();
            Map<String, Object> p = open(req, PERSON, "实名认证");
            req.need("id_card_front", "请上传身份证正面照");
            req.need("id_card_name", "请输入真实姓名");
            if (!req.param("id_card_number").trim().matches("\\d{17}[\\dXx]")) throw new Fail("请输入正确的身份证号");
            for (String k : ID_CARD) p.put(k, req.param(k).trim());
            waiting(req, PERSON, p);
            u.put("action", String.valueOf(WAITING));
            return new Reply(1, "提交成功", null);
        });
        s.on("cloud/uc/v5.1/verify/idcard/info", req -> {
            Map<String, Object> p = verified(req, PERSON, "尚未通过实名认证");
            String name = str(p, "id_card_name"), no = str(p, "id_card_number");
            return map("name", name.charAt(0) + "*".repeat(name.length() - 1),
                    "sfzh", no.substring(0, 4) + "*".repeat(no.length() - 8) + no.substring(no.length() - 4));
        });
        // As with the ID card, the licence's text is not read: only file_url carries a value, and
        // every other LICENCE field comes back as an empty string.
        s.on("cloud/uc/v5.1/verify/enterprise/license", req -> {
            req.login();
            Map<String, Object> info = map("file_url", req.need("file", "请选择图片"));
            for (String k : LICENCE) info.putIfAbsent(k, "");
            return info;
        });
        s.on("cloud/uc/v5.1/verify/enterprise/submit", req -> {
            req.login();
            if (status(mine(req, PERSON)) != SUCCESS) throw new Fail("请先完成实名认证");
            Map<String, Object> c = open(req, COMPANY, "企业认证");
            req.need("file_url", "请先上传营业执照");
            req.need("name", "请输入公司名称");
            req.need("reg_num", "请输入统一社会信用代码");
            for (String k : LICENCE) c.put(k, req.param(k).trim());
            waiting(req, COMPANY, c);
            return new Reply(1, "提交成功", map());
        });
        s.on("cloud/uc/v5.1/verify/enterprise/info", req -> {
            Map<String, Object> c = verified(req, COMPANY, "尚未通过企业认证");
            return map("enterprisemap", map("enterprise_name", c.get("name"), "enterprise_uscc", c.get("reg_num"),
                    "enterprise_type", c.get("type"), "enterprise_corporation", c.get("person"), "enterprise_area", c.get("address"),
                    "enterprise_scope", c.get("business"), "enterprise_founded_time", c.get("establish_date"),
                    "enterprise_account_name", c.get("company_name"), "enterprise_bank_name", c.get("bank_name"),
                    "enterprise_bank_num", c.get("bank_num"), "enterprise_company_yyzz", c.get("file_url")));
        });
        s.on("cloud/uc/v5.1/verify/enterprise/apply/search", req -> {
            req.login();
            String text = req.param("comname").trim();
            List<Map<String, Object>> coms = new ArrayList<>();
            for (Map<String, Object> c : req.store.find(COMPANY, "status", SUCCESS))
                if (str(c, "name").contains(text)) coms.add(map("company_id", c.get("id"), "name", c.get("name")));
            return map("coms", coms);
        });
        s.on("cloud/uc/v5.1/verify/enterprise/apply/submit", req -> {
            req.login();
            if (status(mine(req, PERSON)) != SUCCESS) throw new Fail("请先完成实名认证");
            Map<String, Object> c = req.store.get(COMPANY, req.param("company_id"));
            if (c == null || status(c) != SUCCESS) throw new Fail("请先选择要加入的公司");
            Map<String, Object> j = open(req, JOIN, "加入申请");
            j.put("company_id", c.get("id"));
            j.put("reason", req.param("reason").trim());
            waiting(req, JOIN, j);
            return new Reply(1, "提交成功", map());
        });
        s.on("cloud/uc/v5.1/verify/enterprise/apply/info", req -> {
            Map<String, Object> u = req.login(), j = mine(req, JOIN);
            if (j == null) throw new Fail("尚未申请加入公司");
            Map<String, Object> p = mine(req, PERSON);
            return map("company_name", str(req.store.get(COMPANY, j.get("company_id")), "name"),
                    "user_name", p != null ? str(p, "id_card_name") : str(u, "name"), "user_phone", str(u, "phone"),
                    "bumen_name", str(j, "bumen_name"), "position_name", str(j, "position_name"), "role_name", str(j, "role_name"));
        });

        // platform: staff approve (pass=1) or reject (with a reason) a waiting request of the user userid;
        // a join request is the company's to answer, which may name the department and position.
        s.on("platform/verify/person", req -> decide(req, PERSON));
        s.on("platform/verify/company", req -> decide(req, COMPANY));
        s.on("platform/verify/attend", req -> decide(req, JOIN));
    }

    private static Map<String, Object> decide(Req req, String table) {
        Map<String, Object> u = req.store.get("users", req.need("userid", "userid missing"));
        Map<String, Object> r = u == null ? null : req.store.first(table, "userid", u.get("id"));
        if (status(r) != WAITING) throw new Fail("no waiting request of user " + req.param("userid"));
        boolean pass = "1".equals(req.param("pass"));
        r.put("status", pass ? SUCCESS : FAILED);
        r.put("msg", pass ? "" : req.need("reason", "reason missing"));
        if (table.equals(PERSON)) u.put("action", String.valueOf(status(r)));
        if (table.equals(COMPANY)) u.put("company_action", pass ? "1" : "0");
        if (table.equals(JOIN)) for (String k : new String[]{"bumen_name", "position_name", "role_name"}) r.put(k, req.param(k));
        if (pass && !table.equals(PERSON)) {
            Map<String, Object> c = table.equals(COMPANY) ? r : req.store.get(COMPANY, r.get("company_id"));
            u.put("company_id", c.get("id"));
            u.put("company_name", c.get("name"));
        }
        return r;
    }

    /** The user's request of a kind, or null. */
    private static Map<String, Object> mine(Req req, String table) {
        return req.store.first(table, "userid", req.login().get("id"));
    }

    /** The user's request to fill in: a new one (kept by waiting), or the failed one again; refused while waiting or once verified. */
    private static Map<String, Object> open(Req req, String table, String what) {
        Map<String, Object> r = mine(req, table);
        if (status(r) == WAITING) throw new Fail(what + "审核中，请耐心等待");
        if (status(r) == SUCCESS) throw new Fail(what + "已通过，无需重复提交");
        return r != null ? r : map("userid", req.login().get("id"));
    }

    private static Map<String, Object> verified(Req req, String table, String message) {
        Map<String, Object> r = mine(req, table);
        if (status(r) != SUCCESS) throw new Fail(message);
        return r;
    }

    private static void waiting(Req req, String table, Map<String, Object> r) {
        r.put("status", WAITING);
        r.put("msg", "");
        if (r.get("id") == null) req.store.add(table, r);
    }

    private static int status(Map<String, Object> r) {
        return r == null ? NONE : (Integer) r.get("status");
    }

    private static String msg(Map<String, Object> r) {
        return r == null ? "" : str(r, "msg");
    }

    private static String str(Map<String, Object> m, String key) {
        return m == null ? "" : AccountApi.str(m, key);
    }
}
