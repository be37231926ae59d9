// Stand-in for the app's backend: job boards (resumes "findjob", positions "recruit"), favourites, news, feature flag.
package standin.server;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static standin.server.StandInServer.*;

/**
 * Serves two job boards through one generic builder, a news list by type, and a feature flag read
 * straight from stored data. The builder, board, is called once for "findjob", whose records live
 * in resumes, and once for "recruit", whose records live in positions; its column argument picks
 * which form-field names of FIELDS the edit form reads. Edit creates a record, or updates one only
 * for its owner. Board lists filter by salary, post and an area prefix, and show the newest
 * records first by reversing the store's order. Info adds one view for anyone but the owner, keep
 * toggles a favourite in {kind}_keeps, and del removes a record together with its favourites. The
 * helper named turns coded fields into display names using the option lists in info_common.
 */
class InfoApi {
    /** Stored field, form field of findjob/edit, form field of recruit/edit, message when required and missing. */
    private static final String[][] FIELDS = {
            {"post", "job_post", "recruit_post", "请选择工作职责"},
            {"machine_type", "job_machine_type", "recruit_machineType", "请选择机械类型"},
            {"salary", "job_salary", "recruit_salary", "请选择薪资条件"},
            {"statement", "job_statement", "recruit_statement", "请选择支付方式"},
            {"work_nature", "job_work_nature", "recruit_workNature", "请选择工作方式"},
            {"experience", "job_experience", "recruit_experience", "请选择经验要求"},
            {"need_type", "job_need_type", "recruit_needType", "请选择项目类型"},
            {"contact_name", "job_contact_name", "recruit_contactName", "请输入联系人姓名"},
            {"contact_phone", "job_contact_phone", "recruit_contactPhone", "请输入联系方式"},
            {"address", "job_address", "recruit_address", "请选择项目地址"},
            {"deadline", "job_deadline", "recruit_deadline", "请选择有效日期"},
            {"welfare", "job_welfare", "recruit_welfare", null},
            {"people_number", null, "recruit_peopleNumber", null},
            {"adcode", "job_adcode", "recruit_adcode", null},
            {"point", "job_point", "recruit_point", null},
            {"info", "job_info", "recruit_info", null},
    };
    /** Stored fields shown by name, with the common-data list that names them. */
    private static final String[][] NAMED = {{"post", "post"}, {"machine_type", "machine_type"}, {"salary", "salary"},
            {"statement", "statement"}, {"work_nature", "work_nature"}, {"experience", "experience"},
            {"need_type", "need_tag"}, {"deadline", "deadline"}, {"people_number", "people_number"}};

    static void register(StandInServer s) {
        board(s, "findjob", "resumes", 1, "求职 ");
        board(s, "recruit", "positions", 2, "招聘 ");
        s.on("cloud/common/v5.0/index/successfulCaseList", req -> {
            JsonElement news = req.store.data("news").getAsJsonObject().get(req.param("type"));
            List<JsonElement> items = new ArrayList<>();
            if (news != null) news.getAsJsonArray().forEach(items::add);
            return page(items, req);
        });
        s.on("cloud/common/v5.0/appconfig/scc/showqz", req -> req.store.data("showqz"));
    }

    /** The endpoints of one board under cloud/machine/v5.0/{kind}/; col is the column of FIELDS its edit form uses. */
    private static void board(StandInServer s, String kind, String table, int col, String title) {
        String p = "cloud/machine/v5.0/" + kind + "/", keeps = kind + "_keeps";
        s.on(p + "commoninfo", req -> req.store.data("info_common"));
        s.on(p + "edit", req -> {
            Map<String, Object> u = req.login();
            String id = req.param(col == 1 ? "job_id" : "recruit_id");
            Map<String, Object> r = id.isEmpty() ? map("userid", u.get("id"), "create_time", now(), "access_count", 0)
                    : req.store.get(table, id);
            if (r == null || !u.get("id").equals(r.get("userid"))) throw new Fail("信息不存在");
            for (String[] f : FIELDS) if (f[col] != null) {
                String v = f[3] == null ? req.param(f[col]) : req.need(f[col], f[3]);
                r.put(f[0], v);
            }
            r.put("update_time", now());
            if (id.isEmpty()) req.store.add(table, r);
            return map("id", r.get("id"));
        });
        s.on(p + (col == 1 ? "joblist" : "recruitlist"), req -> {
            String salary = req.param("salary"), post = req.param("post"), area = req.param("adcode").replaceFirst("(00)+$", "");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : newest(req.store.list(table)))
                if ((salary.isEmpty() || salary.equals(r.get("salary"))) && (post.isEmpty() || post.equals(r.get("post")))
                        && String.valueOf(r.get("adcode")).startsWith(area))
                    out.add(boardItem(req, r, title));
            return page(out, req);
        });
        s.on(p + "list", req -> page(favItems(req, req.store.find(table, "userid", req.login().get("id"))), req));
        s.on(p + "favorite", req -> {
            List<Map<String, Object>> kept = new ArrayList<>();
            for (Map<String, Object> k : req.store.find(keeps, "userid", req.login().get("id"))) kept.add(req.store.get(table, k.get("item")));
            return page(favItems(req, kept), req);
        });
        s.on(p + "info", req -> {
            Map<String, Object> r = req.store.get(table, req.param("id")), u = req.user();
            if (r == null) throw new Fail("信息不存在");
            if (u == null || !u.get("id").equals(r.get("userid"))) r.put("access_count", (Integer) r.get("access_count") + 1);
            Map<String, Object> d = named(req, r);
            d.put("key_id", r.get("id"));
            d.put("name", title + d.get("post_val"));
            d.put("short_address", r.get("address"));
            d.put("tag_img", "");
            d.put("status", 1);
            d.put("keep", u != null && keep(req, keeps, u, r) != null ? 1 : 0);
            return d;
        });
        s.on(p + "keep", req -> {
            Map<String, Object> u = req.login(), r = req.store.get(table, req.param("id"));
            if (r == null) throw new Fail("信息不存在");
            Map<String, Object> k = keep(req, keeps, u, r);
            if (k != null) req.store.remove(keeps, k.get("id"));
            else req.store.add(keeps, map("userid", u.get("id"), "item", r.get("id")));
            return map("keep", k == null ? 1 : 0);
        });
        s.on(p + "del", req -> {
            Map<String, Object> u = req.login(), r = req.store.get(table, req.param("id"));
            if (r == null || !u.get("id").equals(r.get("userid"))) throw new Fail("信息不存在");
            req.store.remove(table, r.get("id"));
            for (Map<String, Object> k : req.store.find(keeps, "item", r.get("id"))) req.store.remove(keeps, k.get("id"));
            return map();
        });
    }

    private static Map<String, Object> keep(Req req, String keeps, Map<String, Object> u, Map<String, Object> r) {
        for (Map<String, Object> k : req.store.find(keeps, "userid", u.get("id"))) if (r.get("id").equals(k.get("item"))) return k;
        return null;
    }

    /** A copy of the record with each coded field's name as {field}_val; welfare names joined by ",". */
    private static Map<String, Object> named(Req req, Map<String, Object> r) {
        Map<String, Object> d = map();
        d.putAll(r);
        Map<?, ?> common = GSON.fromJson(req.store.data("info_common"), Map.class);
        for (String[] n : NAMED) d.put(n[0] + "_val", name(common.get(n[1]), String.valueOf(r.get(n[0]))));
        List<String> welfare = new ArrayList<>();
        for (String key : String.valueOf(r.get("welfare")).split(",")) if (!key.isEmpty()) welfare.add(name(common.get("welfare"), key));
        d.put("welfare_val", String.join(",", welfare));
        for (String[] f : FIELDS) d.putIfAbsent(f[0], "");
        return d;
    }

    private static String name(Object options, String key) {
        for (Object o : (List<?>) options) if (key.equals(((Map<?, ?>) o).get("key_id"))) return String.valueOf(((Map<?, ?>) o).get("name"));
        return "";
    }

    /** A row of the public boards (TopJobDesc). */
    private static Map<String, Object> boardItem(Req req, Map<String, Object> r, String title) {
        Map<String, Object> d = named(req, r);
        return map("need_id", r.get("id"), "need_name", d.get("post_val"), "name", title + d.get("post_val"),
                "area", r.get("address"), "adcode", r.get("adcode"), "salary", d.get("salary_val"),
                "work_demand", d.get("experience_val") + "|" + d.get("salary_val"), "created_at", r.get("create_time"),
                "create_time", r.get("create_time"), "updated_at", r.get("update_time"), "access_count", r.get("access_count"),
                "tag_img", "", "img", "", "phone", r.get("contact_phone"));
    }

    /** Rows of one's own and favourite lists (TopFavDesc), newest first. */
    private static List<Object> favItems(Req req, List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : newest(rows)) {
            Map<String, Object> d = named(req, r);
            out.add(map("key_id", r.get("id"), "name", d.get("post_val"), "need_type", d.get("need_type_val"),
                    "address", r.get("address"), "create_time", r.get("create_time"), "access_count", r.get("access_count"), "img", ""));
        }
        return out;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> l = new ArrayList<>(rows);
        Collections.reverse(l);
        return l;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
