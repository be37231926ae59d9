// Stand-in for the app's backend: a project manager's needs (save, detail, submit, business info), the machines
// matched to them, and the picks and prices sent, which become the machine owners' rent orders.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.AccountApi.str;
import static standin.server.StandInServer.*;

/**
 * A need (table "needs", id = need_id) keeps what saveneedparams sent, its rows under "details" (each with its
 * needs_detail_id), "type" (0 managed, 1 direct rent, null until chosen), "status_action" (6 待提交, 0 审核中,
 * 1 审核未通过, 5 报价中 ...) and "quoted_status". An order (table "orders") links need_id, needs_detail_id, machine_id,
 * owner_id, manager_id, money (price per unit), unit (unit_id) and unitname, the need row's total and start_time,
 * order_num and status (0: sent to the owner, waiting for the owner's answer).
 */
class NeedApi {
    /** The app's pay periods; completeneedparamspost sends the 1-based index. */
    private static final String[] PAY_TYPES = {"日结", "周结", "半月结", "月结", "季结", "完工结", "其他"};

    static void register(StandInServer s) {
        s.on("cloud/project/v5.0/need/saveneedparams", NeedApi::save);
        s.on("cloud/project/v5.0/need/needinfo", req -> info(req.store, mine(req)));
        s.on("cloud/project/v5.0/need/submit", req -> {
            Map<String, Object> need = editable(mine(req));
            need.put("type", 0);
            need.put("status_action", 0);
            need.put("fail_reason", "");
            return map();
        });
        s.on("cloud/project/v5.0/need/completeneedparamspost", req -> {
            Map<String, Object> need = editable(mine(req));
            int pay = req.num("pay_type", 0);
            if (pay < 1 || pay > PAY_TYPES.length) throw new Fail("请选择结算周期");
            need.put("pay_type", PAY_TYPES[pay - 1]);
            need.put("standard", req.need("standard", "请选择排放标准"));
            need.put("work_demand", req.param("work_demand"));
            for (JsonElement e : rows(req.param("dtolist"))) {
                JsonObject o = e.getAsJsonObject();
                Map<String, Object> d = detail(need, text(o, "needs_detail_id"));
                d.put("brands", text(o, "brands"));
                d.put("model", text(o, "model"));
            }
            need.put("type", 1);
            return map();
        });
        s.on("cloud/project/v5.0/need/matchmachines", req -> {
            Map<String, Object> need = mine(req);
            List<Object> detail = new ArrayList<>();
            for (Map<String, Object> d : details(need)) {
                List<Object> machines = new ArrayList<>();
                for (Map<String, Object> m : req.store.list("machines"))
                    if (matches(m, d)) machines.add(offer(req.store, m));
                Map<String, String> names = typeNames(req.store, d);
                detail.add(map("needs_detail_id", d.get("needs_detail_id"), "type_name", names.get("type_name"),
                        "type_size_name", names.get("type_size_name"), "machine_num", d.get("number"),
                        "price_unit", unitName(req.store, d.get("unit")), "machine_list", machines));
            }
            return map("need_id", need.get("id"), "detail", detail);
        });
        s.on("cloud/project/v5.0/need/submitpricepost", req -> {
            Map<String, Object> u = req.login(), need = editable(mine(req));
            JsonArray picks = rows(req.param("dtolist"));
            if (picks.size() == 0) throw new Fail("请选择机械");
            List<Map<String, Object>> orders = new ArrayList<>();
            for (JsonElement e : picks) {
                JsonObject o = e.getAsJsonObject();
                Map<String, Object> d = detail(need, text(o, "need_detail_id"));
                Map<String, Object> m = req.store.get("machines", text(o, "machine_id"));
                if (m == null || !matches(m, d)) throw new Fail("该机械不可选");
                double money;
                try { money = Double.parseDouble(text(o, "money")); } catch (NumberFormatException x) { money = 0; }
                if (money <= 0) throw new Fail("请输入" + str(m, "name") + "的报价");
                orders.add(map("need_id", need.get("id"), "needs_detail_id", d.get("needs_detail_id"),
                        "machine_id", m.get("id"), "owner_id", m.get("userid"), "manager_id", u.get("id"),
                        "money", text(o, "money"), "unit", text(o, "unit"), "unitname", unitName(req.store, text(o, "unit")),
                        "total", d.get("total"), "start_time", d.get("start_time"), "status", 0, "create_time", now()));
            }
            for (Map<String, Object> o : orders) req.store.add("orders", o).put("order_num", "DD" + o.get("id"));
            need.put("type", 1);
            need.put("status_action", 5);
            need.put("quoted_status", "2");
            return map();
        });

        // platform: staff review a need handed to the platform (need/submit): pass=1 approves it, otherwise rejects with reason
        s.on("platform/need/review", req -> {
            Map<String, Object> need = req.store.get("needs", req.param("need_id"));
            if (need == null || !Integer.valueOf(0).equals(need.get("status_action"))) throw new Fail("no need under review: " + req.param("need_id"));
            boolean pass = "1".equals(req.param("pass"));
            need.put("status_action", pass ? 5 : 1);
            need.put("quoted_status", pass ? "2" : "");
            need.put("fail_reason", pass ? "" : req.need("reason", "reason missing"));
            return map("need_id", need.get("id"), "status_action", need.get("status_action"));
        });
    }

    /** saveneedparams: a new need for the logged-in project manager, or an update of the one need_id names. */
    private static Object save(Req req) {
        Map<String, Object> u = req.login();
        String id = req.param("need_id").trim();
        Map<String, Object> need = id.isEmpty() ? new LinkedHashMap<>() : editable(mine(req));
        String name = req.need("project_name", "请填写项目名称");
        JsonArray dto = rows(req.param("dtolist"));
        if (dto.size() == 0) throw new Fail("请至少选择一个类型的机械");
        List<Map<String, Object>> details = new ArrayList<>();
        for (JsonElement e : dto) {
            JsonObject o = e.getAsJsonObject();
            details.add(map("needs_detail_id", req.store.nextId(), "type_id", num(o, "type_id"), "type_size", num(o, "type_size"),
                    "number", num(o, "number"), "norm", text(o, "norm"), "start_time", text(o, "start_time"),
                    "unit", num(o, "unit"), "total", text(o, "total"), "description", text(o, "description")));
        }
        need.put("userid", u.get("id"));
        need.put("project_name", name);
        for (String k : new String[]{"contacts", "contacts_number", "address", "xax", "yax", "engineering_name", "engineering_id",
                "project_type", "pay_type", "work_condition", "replay_end_time", "expect_period", "expect_period_units", "tenders_url"})
            need.put(k, req.param(k));
        List<String> img = new ArrayList<>();
        for (String s : req.param("img").split(",")) if (!s.trim().isEmpty()) img.add(s.trim());
        need.put("img", img);
        need.put("details", details);
        need.put("type", null);
        need.put("status_action", 6);
        need.put("quoted_status", "");
        need.put("fail_reason", "");
        if (id.isEmpty()) {
            need.put("create_time", now());
            req.store.add("needs", need);
            need.put("advance_order_num", "XQ" + need.get("id"));
        }
        return map("need_id", need.get("id"));
    }

    /** A need in the app's PreNeedInfo shape. */
    static Map<String, Object> info(Store store, Map<String, Object> need) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> d : details(need)) {
            Map<String, String> names = typeNames(store, d);
            rows.add(map("needs_detail_id", d.get("needs_detail_id"), "type_num", d.get("type_id"), "type_name", names.get("type_name"),
                    "type_size_num", d.get("type_size"), "type_size_name", names.get("type_size_name"), "two_menu_name", names.get("two_menu_name"),
                    "machine_num", d.get("number"), "description", d.get("description"), "machine_norm", d.get("norm"),
                    "start_time", d.get("start_time"), "total", d.get("total"), "unit", d.get("unit"), "unit_ZH", unitName(store, d.get("unit"))));
        }
        return map("need_id", need.get("id"), "need_name", need.get("project_name"), "contacts", need.get("contacts"),
                "contacts_number", need.get("contacts_number"), "need_address", need.get("address"),
                "need_address_xax", need.get("xax"), "need_address_yax", need.get("yax"), "need_address_adcode", "",
                "need_work_condition", need.get("work_condition"), "need_pay_type", need.get("pay_type"), "need_img", need.get("img"),
                "replay_end_time", need.get("replay_end_time"), "replay_endTime", need.get("replay_end_time"),
                "expect_period", need.get("expect_period"), "expect_period_units", need.get("expect_period_units"),
                "engineering_id", need.get("engineering_id"), "engineering_name", need.get("engineering_name"),
                "tenders_url", need.get("tenders_url"), "need_voice_fileUrl", "", "is_sign", "", "is_tax", "", "is_project", 1,
                "need_detail", rows);
    }

    /** The logged-in user's need named by need_id. */
    static Map<String, Object> mine(Req req) {
        Map<String, Object> u = req.login(), need = req.store.get("needs", req.param("need_id").trim());
        if (need == null || !u.get("id").equals(need.get("userid"))) throw new Fail("需求不存在");
        return need;
    }

    /** Only a need not yet handed on (待提交) or sent back by the platform (审核未通过) may change. */
    private static Map<String, Object> editable(Map<String, Object> need) {
        Object st = need.get("status_action");
        if (!Integer.valueOf(6).equals(st) && !Integer.valueOf(1).equals(st)) throw new Fail("需求已提交，不能修改");
        return need;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> details(Map<String, Object> need) { return (List<Map<String, Object>>) need.get("details"); }

    private static Map<String, Object> detail(Map<String, Object> need, String detailId) {
        for (Map<String, Object> d : details(need)) if (d.get("needs_detail_id").equals(detailId)) return d;
        throw new Fail("需求明细不存在");
    }

    /** An approved machine of the row's type, and of its brand and model when the manager chose them. */
    private static boolean matches(Map<String, Object> m, Map<String, Object> d) {
        return "2".equals(str(m, "status")) && str(m, "type_id").equals(str(d, "type_id"))
                && (str(d, "brands").isEmpty() || str(d, "brands").equals(str(m, "brand")))
                && (str(d, "model").isEmpty() || str(d, "model").equals(str(m, "model")));
    }

    /** A machine in the app's match list shape (needs.model.Machine). */
    private static Map<String, Object> offer(Store store, Map<String, Object> m) {
        String day = "", month = "";
        Object prices = m.get("quoted_price");
        if (prices instanceof List) for (Object p : (List<?>) prices) {
            Map<?, ?> q = (Map<?, ?>) p;
            String unit = unitName(store, q.get("unit")), price = String.valueOf(q.get("price")).replaceAll("\\.0$", "");
            if (unit.contains("天") || unit.contains("日")) day = price;
            else if (unit.contains("月")) month = price;
        }
        return map("machine_id", m.get("id"), "machine_name", str(m, "name"), "machine_jxzjimg", str(m, "jxzj").split(",")[0],
                "machine_brands", str(m, "brand"), "machine_model", str(m, "model"), "machine_standard", str(m, "standard"),
                "machine_msg", "", "machine_user_id", str(m, "userid"), "day_quoted_price", day, "month_quoted_price", month,
                "machine_address", str(m, "address"), "create_time", str(m, "create_time"));
    }

    /** type_name, two_menu_name and type_size_name of a row, from the machine type catalogue. */
    static Map<String, String> typeNames(Store store, Map<String, Object> d) {
        Map<String, String> out = new LinkedHashMap<>(Map.of("type_name", "", "two_menu_name", "", "type_size_name", ""));
        for (JsonElement t : list(store, "types")) {
            JsonObject type = t.getAsJsonObject();
            if (!type.get("type_id").getAsString().equals(str(d, "type_id"))) continue;
            out.put("type_name", type.get("name").getAsString());
            for (JsonElement mn : type.getAsJsonArray("menu"))
                for (JsonElement sz : mn.getAsJsonObject().getAsJsonArray("size"))
                    if (sz.getAsJsonObject().get("size_id").getAsString().equals(str(d, "type_size"))) {
                        out.put("two_menu_name", mn.getAsJsonObject().get("name").getAsString());
                        out.put("type_size_name", sz.getAsJsonObject().get("name").getAsString());
                    }
        }
        return out;
    }

    /** The name of a unit id, from the platform's unit list. */
    static String unitName(Store store, Object id) {
        String key = id instanceof Number ? String.valueOf(((Number) id).intValue()) : String.valueOf(id);
        for (JsonElement u : list(store, "units"))
            if (u.getAsJsonObject().get("unit_id").getAsString().equals(key)) return u.getAsJsonObject().get("name").getAsString();
        return "";
    }

    /** A list of the machine catalogue (data.json "machine_catalogue", the machines area's). */
    private static JsonArray list(Store store, String key) {
        return store.data("machine_catalogue").getAsJsonObject().getAsJsonArray(key);
    }

    private static JsonArray rows(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
        }
        return new JsonArray();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try { return (int) Double.parseDouble(text(o, key)); } catch (NumberFormatException e) { return 0; }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
