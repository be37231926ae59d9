// Stand-in for the app's backend: the machine catalogue, an owner's machines (save, edit, lists, detail, delete,
// counts), the platform's review, and the projects the owner's machines were rented to (machinepm/*) with the
// platform's contracts, statements and payments.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.AccountApi.str;
import static standin.server.StandInServer.*;

/*
 * Store records read or written here (other areas use the same fields):
 * machines:   userid (owner), name, brand, model, lat, lon, address, type_id, size_id (Integer), jxzj, jxjb (comma urls),
 *             cpmp, jxhgz, machine_code, purchase_time, video, affect_quotation, other_support, standard, driver,
 *             driver_phone, user_referrer, quoted_price (List of {price: Double, unit: Integer unit_id}),
 *             status (0 未提交, 1 审核中, 2 审核通过, 3 审核未通过, 4 禁用), fail_msg, create_time
 * needs:      userid (the project manager), project_name, address, adcode_city, work_demand (List<String> or "a,b"),
 *             pay_type (label or "1".."7"), work_condition, create_time
 * orders:     need_id, machine_id, money (price per unit), unitname, total (quantity), start_time, order_num,
 *             contract_id (set when a contract is issued for it; from then on the need is one of the owner's projects)
 * contracts:  need_id, owner (the machine owner's userid), contract_num, contract_time, contract_a_time,
 *             contract_b_time, tax_rate ("9%"), attachment_name, url
 * statements: contract_id, need_id, order_id, statement_num, statement_time, count, money, penalty_money, penalty_msg,
 *             attachment_name, attachment_url
 * payments:   contract_id, need_id, order_id, statement_id, statement_num, money, pay_type, pay_time, pay_img
 * invoices:   contract_id, money
 */
class MachineApi {
    /**
     * Serves the machine catalogue, an owner's machines, the projects those machines are rented
     * to, and platform calls that review machines and issue contracts, statements and payments.
     * Menus, sizes and units are read from the stored machine_catalogue data. Save puts a machine
     * back to status 0, submit sets it to 1, and platform/machine/review sets it to 2 or 3. A
     * machine counts as working only once it is approved and one of its orders has a contract_id.
     * Project endpoints gather only orders of the caller's machines that are under contract, so
     * platform/contract must run on an order before statements or payments can be issued for it.
     * platform/contract reuses one contract per need and owner. A statement's money is the order's
     * price times count; a payment without a money value defaults to the latest statement's money
     * minus its penalty. Number fields are read through num, which turns missing or unparsable
     * values into 0.
     */
    private static final String[] PAY_TYPES = {"日结", "周结", "半月结", "月结", "季结", "完工结", "其他"};

    static void register(StandInServer s) {
        s.on("cloud/machine/v5.0/type/menu", req -> typeMenu(req.store));
        s.on("cloud/uc/v5.0/web/mc/machinetypemenu", req -> typeMenu(req.store));
        s.on("cloud/machine/v5.0/create/modelmenu", req -> map("name", "", "unitArray", new ArrayList<>(),
                "brands", size(req.store, req.num("size", 0))[0].get("brands")));
        s.on("cloud/machine/v5.0/create/getname", req -> {
            JsonObject[] t = size(req.store, req.num("size", 0));
            List<Object> units = new ArrayList<>();
            for (JsonElement u : t[0].getAsJsonArray("units")) units.add(map("unit_id", u.getAsInt(), "name", unitName(req.store, u.getAsInt())));
            return map("name", t[2].get("name").getAsString(), "unitArray", units, "brands", new ArrayList<>());
        });
        s.on("cloud/machine/v5.0/create/savebase", MachineApi::save);
        s.on("cloud/machine/v5.0/create/submit", req -> {
            Map<String, Object> m = mine(req, req.param("machineId"));
            m.put("status", 1);
            return map("login_num", req.login().get("id"), "machine_id", m.get("id"), "machine_iswork", iswork(req.store, m), "machine_status", 1);
        });
        s.on("cloud/machine/v5.0/create/getmachinegoedit", req -> editInfo(req.store, mine(req)));
        s.on("cloud/machine/v5.0/create/del", req -> {
            Map<String, Object> m = mine(req);
            if (iswork(req.store, m) == 1) throw new Fail("机械正在使用中，不能删除");
            req.store.remove("machines", m.get("id"));
            return map();
        });
        s.on("cloud/machine/v5.0/machinesbutler/getmachineList", MachineApi::list);
        s.on("cloud/machine/v5.0/machinesbutler/getmachine", req -> {
            Map<String, Object> m = req.store.get("machines", req.param("machine_id"));
            // An approved machine is public (the home page's recommendations); others only for their owner.
            Map<String, Object> u = num(m == null ? null : m.get("status")) == 2 ? null : req.login();
            if (m == null || u != null && !u.get("id").equals(m.get("userid"))) throw new Fail("机械不存在");
            return detail(req.store, m);
        });
        s.on("cloud/machine/v5.0/machinesbutler/getmachinesandcount", req -> {
            List<Map<String, Object>> all = req.store.find("machines", "userid", req.login().get("id"));
            int fail = 0, work = 0, free = 0;
            for (Map<String, Object> m : all) {
                int st = (int) num(m.get("status")), w = iswork(req.store, m);
                if (st == 3) fail++;
                if (w == 1) work++;
                if (w == 2) free++;
            }
            return map("machines_count", all.size(), "machines_fail", fail, "work_machines_count", work,
                    "free_machines_count", free, "iot_machines_count", 0, "is_owner", all.isEmpty() ? 0 : 1);
        });

        s.on("cloud/project/v5.0/machinepm/needlist", MachineApi::projects);
        s.on("cloud/project/v5.0/machinepm/needdetail", req -> {
            Map<String, Object> need = myNeed(req);
            String uid = (String) req.login().get("id");
            double contracted = 0, stated = 0, paid = 0, invoiced = 0;
            for (Map<String, Object> c : contracts(req.store, need, uid)) {
                contracted += total(req.store, c);
                for (Map<String, Object> st : req.store.find("statements", "contract_id", c.get("id"))) stated += num(st.get("money"));
                for (Map<String, Object> p : req.store.find("payments", "contract_id", c.get("id"))) paid += num(p.get("money"));
                for (Map<String, Object> i : req.store.find("invoices", "contract_id", c.get("id"))) invoiced += num(i.get("money"));
            }
            List<String> nums = new ArrayList<>();
            for (Map<String, Object> o : orders(req.store, need, uid)) nums.add(orderNum(o));
            Map<String, Object> pm = req.store.get("users", need.get("userid"));
            return map("list", map("need_id", need.get("id"), "project_name", str(need, "project_name"), "name", pm == null ? "" : party(pm),
                    "create_time", str(need, "create_time"), "adcode_city", city(need), "work_demand", demand(req.store, need, uid),
                    "order_num", String.join(",", nums), "contract_money", contracted, "statement_money", stated,
                    "title_money", invoiced, "paya_money", paid, "pay_type", payType(need), "work_condition", str(need, "work_condition")));
        });
        s.on("cloud/project/v5.0/machinepm/needcontranctdetail", req -> {
            Map<String, Object> need = myNeed(req);
            List<Map<String, Object>> cs = contracts(req.store, need, (String) req.login().get("id"));
            return map("list", cs.isEmpty() ? null : contract(req.store, cs.get(cs.size() - 1)));
        });
        s.on("cloud/project/v5.0/machinepm/statementlist", req -> {
            Map<String, Object> need = myNeed(req);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : contracts(req.store, need, (String) req.login().get("id")))
                for (Map<String, Object> st : req.store.find("statements", "contract_id", c.get("id")))
                    list.add(map("statement_id", st.get("id"), "bname", party(req.store.get("users", c.get("owner"))),
                            "statement_time", str(st, "statement_time"), "statement_num", str(st, "statement_num"),
                            "statement_money", num(st.get("money")), "penalty_money", num(st.get("penalty_money")),
                            "attachment_name", str(st, "attachment_name"), "attachment_url", str(st, "attachment_url")));
            return map("list", list);
        });
        s.on("cloud/project/v5.0/machinepm/statementdesc", MachineApi::statement);
        s.on("cloud/project/v5.0/machinepm/getpaymachinelist", req -> {
            Map<String, Object> need = myNeed(req);
            Map<String, Object> pm = req.store.get("users", need.get("userid"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : contracts(req.store, need, (String) req.login().get("id")))
                for (Map<String, Object> p : req.store.find("payments", "contract_id", c.get("id")))
                    list.add(map("contract_id", c.get("id"), "statement_num", str(p, "statement_num"), "money", num(p.get("money")),
                            "payer", pm == null ? "" : party(pm), "pay_type", str(p, "pay_type"), "pay_time", str(p, "pay_time"),
                            "pay_img", str(p, "pay_img")));
            return map("list", list);
        });

        // platform: staff review a machine; a contract, a statement or a payment is issued for an order
        s.on("platform/machine/review", req -> {
            Map<String, Object> m = req.store.get("machines", req.param("machine_id"));
            if (m == null) throw new Fail("no machine " + req.param("machine_id"));
            boolean pass = "1".equals(req.param("pass"));
            m.put("status", pass ? 2 : 3);
            m.put("fail_msg", pass ? "" : req.need("reason", "reason missing"));
            return map("machine_id", m.get("id"), "status", m.get("status"));
        });
        s.on("platform/contract", req -> {
            Map<String, Object> o = order(req), m = req.store.get("machines", o.get("machine_id"));
            Map<String, Object> c = null;
            for (Map<String, Object> x : req.store.find("contracts", "need_id", o.get("need_id")))
                if (x.get("owner").equals(m.get("userid"))) c = x;
            if (c == null) {
                String day = now("yyyy-MM-dd");
                c = req.store.add("contracts", map("need_id", o.get("need_id"), "owner", m.get("userid"), "contract_time", day,
                        "contract_a_time", day, "contract_b_time", day, "tax_rate", req.params.getOrDefault("tax_rate", "9%"),
                        "attachment_name", req.param("attachment_name"), "url", req.param("url")));
                c.put("contract_num", "HT" + c.get("id"));
            }
            o.put("contract_id", c.get("id"));
            return c;
        });
        s.on("platform/statement", req -> {
            Map<String, Object> o = order(req);
            if (o.get("contract_id") == null) throw new Fail("no contract for order " + o.get("id"));
            double count = Double.parseDouble(req.params.getOrDefault("count", "1"));
            Map<String, Object> st = req.store.add("statements", map("contract_id", o.get("contract_id"), "need_id", o.get("need_id"),
                    "order_id", o.get("id"), "statement_time", now("yyyy-MM-dd"), "count", plain(count), "money", num(o.get("money")) * count,
                    "penalty_money", num(req.param("penalty_money")), "penalty_msg", req.param("penalty_msg"),
                    "attachment_name", req.param("attachment_name"), "attachment_url", req.param("attachment_url")));
            st.put("statement_num", "JS" + st.get("id"));
            return st;
        });
        s.on("platform/payment", req -> {
            Map<String, Object> o = order(req);
            if (o.get("contract_id") == null) throw new Fail("no contract for order " + o.get("id"));
            List<Map<String, Object>> sts = req.store.find("statements", "order_id", o.get("id"));
            Map<String, Object> st = sts.isEmpty() ? map() : sts.get(sts.size() - 1);
            double due = num(st.get("money")) - num(st.get("penalty_money"));
            return req.store.add("payments", map("contract_id", o.get("contract_id"), "need_id", o.get("need_id"), "order_id", o.get("id"),
                    "statement_id", st.get("id"), "statement_num", str(st, "statement_num"),
                    "money", req.param("money").isEmpty() ? due : num(req.param("money")),
                    "pay_type", req.params.getOrDefault("pay_type", "银行转账"), "pay_time", now("yyyy-MM-dd"), "pay_img", req.param("pay_img")));
        });
    }

    // ---- catalogue (data.json "machine_catalogue") ----

    private static JsonObject catalogue(Store store) { return store.data("machine_catalogue").getAsJsonObject(); }

    private static Map<String, Object> typeMenu(Store store) {
        return map("types", catalogue(store).get("types"), "units", catalogue(store).get("units"));
    }

    /** The catalogue's size entry with its menu and type: {type, menu, size}; fails for an unknown size_id. */
    private static JsonObject[] size(Store store, int sizeId) {
        for (JsonElement t : catalogue(store).getAsJsonArray("types"))
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("menu"))
                for (JsonElement sz : m.getAsJsonObject().getAsJsonArray("size"))
                    if (sz.getAsJsonObject().get("size_id").getAsInt() == sizeId)
                        return new JsonObject[]{t.getAsJsonObject(), m.getAsJsonObject(), sz.getAsJsonObject()};
        throw new Fail("请选择机械类型");
    }

    private static String unitName(Store store, int unitId) {
        for (JsonElement u : catalogue(store).getAsJsonArray("units"))
            if (u.getAsJsonObject().get("unit_id").getAsInt() == unitId) return u.getAsJsonObject().get("name").getAsString();
        return "";
    }

    // ---- machines ----

    private static Object save(Req req) {
        Map<String, Object> u = req.login();
        JsonObject[] sz = size(req.store, req.num("size", 0));
        if (sz[0].get("type_id").getAsInt() != req.num("type", 0)) throw new Fail("请选择机械类型");
        Map<String, Object> m;
        if (req.param("machineId").isEmpty()) m = req.store.add("machines", map("userid", u.get("id"), "create_time", now("yyyy-MM-dd HH:mm:ss")));
        else m = mine(req, req.param("machineId"));
        List<Map<String, Object>> prices = new ArrayList<>();
        JsonElement qp = req.json == null ? null : req.json.getAsJsonObject().get("quotedPrice");
        if (qp != null && qp.isJsonArray()) for (JsonElement p : qp.getAsJsonArray())
            prices.add(map("price", p.getAsJsonObject().get("price").getAsDouble(), "unit", p.getAsJsonObject().get("unit").getAsInt()));
        m.putAll(map("name", req.param("name"), "brand", req.need("brand", "请选择品牌型号"), "model", req.param("model"),
                "lat", req.param("lat"), "lon", req.param("lon"), "address", req.need("address", "请选择机械地址"),
                "type_id", sz[0].get("type_id").getAsInt(), "size_id", sz[2].get("size_id").getAsInt(),
                "jxzj", req.param("jxzj"), "jxjb", req.param("jxjb"), "cpmp", req.param("cpmp"), "jxhgz", req.param("jxhgz"),
                "machine_code", req.param("machineCode"), "purchase_time", req.param("machinePurchaseTime"), "video", req.param("machineVideo"),
                "affect_quotation", req.param("affectQuotation"), "other_support", req.param("otherSupport"), "standard", req.param("standard"),
                "driver", req.param("driver"), "driver_phone", req.param("driverPhone"), "user_referrer", req.param("userReferrer"),
                "quoted_price", prices, "status", 0, "fail_msg", ""));
        return map("machine_id", m.get("id"));
    }

    /** The logged-in owner's machine named by machine_id. */
    private static Map<String, Object> mine(Req req) { return mine(req, req.param("machine_id")); }

    private static Map<String, Object> mine(Req req, String id) {
        Map<String, Object> m = req.store.get("machines", id);
        if (m == null || !m.get("userid").equals(req.login().get("id"))) throw new Fail("机械不存在");
        return m;
    }

    /** 1 working (an order of it is under contract), 2 idle; 0 until approved. */
    private static int iswork(Store store, Map<String, Object> m) {
        if (num(m.get("status")) != 2) return 0;
        for (Map<String, Object> o : store.find("orders", "machine_id", m.get("id"))) if (o.get("contract_id") != null) return 1;
        return 2;
    }

    private static Object list(Req req) {
        String name = req.param("machine_name").trim(), type = req.param("type").trim();
        int isWork = req.num("is_work", 0);
        List<Object> machines = new ArrayList<>();
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> m : req.store.find("machines", "userid", req.login().get("id"))) {
            JsonObject[] sz = size(req.store, (int) num(m.get("size_id")));
            int group = sz[0].get("group").getAsInt(), w = iswork(req.store, m);
            if (!str(m, "name").contains(name) || (!type.isEmpty() && !type.equals(String.valueOf(group))) || (isWork > 0 && w != isWork)) continue;
            counts.merge(group, 1, Integer::sum);
            String project = "";
            for (Map<String, Object> o : req.store.find("orders", "machine_id", m.get("id"))) {
                Map<String, Object> need = req.store.get("needs", o.get("need_id"));
                if (o.get("contract_id") != null && need != null) project = str(need, "project_name");
            }
            machines.add(0, map("machine_id", m.get("id"), "machine_name", str(m, "name"), "machine_status", (int) num(m.get("status")),
                    "machine_iswork", w, "machine_type", group, "machine_size", sz[2].get("size_id").getAsInt(), "is_iot", 0,
                    "type", label(sz), "machine_brand_model", brandModel(m), "machine_code", str(m, "machine_code"),
                    "project_name", project, "advance_order_num", "", "machine_jxzjimg", str(m, "jxzj").split(",")[0],
                    "machine_jxzmimg", "", "machine_jxcmimg", str(m, "cpmp"), "machine_address", str(m, "address"),
                    "machine_address_lat", str(m, "lat"), "machine_fail_msg", str(m, "fail_msg")));
        }
        List<Object> types = new ArrayList<>();
        for (JsonElement g : catalogue(req.store).getAsJsonArray("groups")) {
            Integer n = counts.get(g.getAsJsonObject().get("type").getAsInt());
            if (n != null) types.add(map("name", g.getAsJsonObject().get("name").getAsString(), "num", n, "type", g.getAsJsonObject().get("type").getAsInt()));
        }
        return map("type_list", types, "machine_sum", machines.size(), "machines", machines);
    }

    private static Object detail(Store store, Map<String, Object> m) {
        JsonObject[] sz = size(store, (int) num(m.get("size_id")));
        List<Object> prices = new ArrayList<>();
        for (Map<String, Object> p : prices(m))
            prices.add(map("price", plain(num(p.get("price"))), "unit", unitName(store, (int) num(p.get("unit")))));
        Set<String> projectTypes = new LinkedHashSet<>();
        for (Map<String, Object> o : store.find("orders", "machine_id", m.get("id"))) {
            Map<String, Object> need = store.get("needs", o.get("need_id"));
            if (need != null && o.get("contract_id") != null) projectTypes.addAll(tags(need.get("work_demand")));
        }
        return map("machine_id", m.get("id"), "machine_name", str(m, "name"), "machine_status", (int) num(m.get("status")),
                "machine_iswork", iswork(store, m), "machine_type", sz[0].get("group").getAsInt(), "machine_isIot", 0,
                "brand_model", brandModel(m), "brands", str(m, "brand"), "model", str(m, "model"), "type", label(sz),
                "tonnage", sz[2].get("name").getAsString(), "machine_address", str(m, "address"), "machine_address_adcode", "",
                "machine_address_lat", str(m, "lat"), "machine_address_lon", str(m, "lon"), "machine_code", str(m, "machine_code"),
                "machine_num", str(m, "machine_code"), "machine_standard", str(m, "standard"), "machine_purchase_time", str(m, "purchase_time"),
                "machine_other_support", str(m, "other_support"), "machine_quotedPrice", prices, "jxzj", str(m, "jxzj"),
                "jxzm", "", "jxzp", split(str(m, "jxzj")), "jxjblist", split(str(m, "jxjb")), "cpmp", str(m, "cpmp"),
                "jxhgz", str(m, "jxhgz"), "machine_video", str(m, "video"), "machine_fail_msg", str(m, "fail_msg"),
                "machine_driver", str(m, "driver"), "machine_driver_phone", str(m, "driver_phone"),
                "user_referrer", str(m, "user_referrer"), "machine_project_type", new ArrayList<>(projectTypes));
    }

    private static Object editInfo(Store store, Map<String, Object> m) {
        JsonObject[] sz = size(store, (int) num(m.get("size_id")));
        Map<String, Object> owner = store.get("users", m.get("userid"));
        return map("machine_id", m.get("id"), "name", str(m, "name"), "brand", str(m, "brand"), "model", str(m, "model"),
                "type", sz[0].get("type_id").getAsInt(), "type_name", sz[0].get("name").getAsString(),
                "two_menu_name", sz[1].get("name").getAsString(), "size", sz[2].get("size_id").getAsInt(),
                "size_name", sz[2].get("name").getAsString(), "tonnage", sz[2].get("name").getAsString(),
                "lat", str(m, "lat"), "lon", str(m, "lon"), "machine_address", str(m, "address"),
                "jxzj", str(m, "jxzj"), "jxzp_list", split(str(m, "jxzj")), "jxjb", split(str(m, "jxjb")), "jxzm", "", "jxbm", "",
                "cpmp", str(m, "cpmp"), "jxcm", str(m, "cpmp"), "jxhgz", str(m, "jxhgz"), "machine_code", str(m, "machine_code"),
                "machine_purchase_time", str(m, "purchase_time"), "machine_video", str(m, "video"),
                "affectQuotation", str(m, "affect_quotation"), "otherSupport", str(m, "other_support"), "standard", str(m, "standard"),
                "driver", str(m, "driver"), "driver_phone", str(m, "driver_phone"), "user_referrer", str(m, "user_referrer"),
                "charge_userId", m.get("userid"), "charge_username", owner == null ? "" : party(owner), "favor", "",
                "favor_list", new ArrayList<>(), "power", "", "is_work", iswork(store, m), "machine_status", (int) num(m.get("status")),
                "quotedPrice", prices(m));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> prices(Map<String, Object> m) {
        Object p = m.get("quoted_price");
        return p instanceof List ? (List<Map<String, Object>>) p : new ArrayList<>();
    }

    private static String label(JsonObject[] sz) { return sz[1].get("name").getAsString() + " - " + sz[2].get("name").getAsString(); }

    private static String brandModel(Map<String, Object> m) { return (str(m, "brand") + " " + str(m, "model")).trim(); }

    // ---- the owner's projects ----

    /** The orders of uid's machines under contract on need (on any need when need is null). */
    private static List<Map<String, Object>> orders(Store store, Map<String, Object> need, String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : need == null ? store.list("orders") : store.find("orders", "need_id", need.get("id"))) {
            Map<String, Object> m = store.get("machines", o.get("machine_id"));
            if (m != null && uid.equals(m.get("userid")) && o.get("contract_id") != null) out.add(o);
        }
        return out;
    }

    private static List<Map<String, Object>> contracts(Store store, Map<String, Object> need, String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : store.find("contracts", "need_id", need.get("id"))) if (uid.equals(c.get("owner"))) out.add(c);
        return out;
    }

    /** A need the logged-in owner's machines were rented to, named by need_id. */
    private static Map<String, Object> myNeed(Req req) {
        Map<String, Object> need = req.store.get("needs", req.param("need_id"));
        if (need == null || orders(req.store, need, (String) req.login().get("id")).isEmpty()) throw new Fail("项目不存在");
        return need;
    }

    private static Object projects(Req req) {
        String uid = (String) req.login().get("id"), key = req.param("search_name").trim();
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> o : orders(req.store, null, uid)) ids.add(String.valueOf(o.get("need_id")));
        List<Object> list = new ArrayList<>();
        Map<String, Integer> tags = new LinkedHashMap<>();
        for (String id : ids) {
            Map<String, Object> need = req.store.get("needs", id);
            if (need == null || !str(need, "project_name").contains(key)) continue;
            List<String> demand = demand(req.store, need, uid);
            for (String t : demand) tags.merge(t, 1, Integer::sum);
            list.add(0, map("need_id", id, "name", str(need, "project_name"), "create_time", str(need, "create_time"),
                    "adcode_city", city(need), "area", str(need, "address"), "needimg_url", "", "work_demand", demand));
        }
        List<Object> countMap = new ArrayList<>();
        tags.forEach((name, n) -> countMap.add(map("name", name, "num", n)));
        return map("list_count", list.size(), "countMap", countMap, "list", list);
    }

    /** The need's work tags; without any, the types of uid's machines rented to it. */
    private static List<String> demand(Store store, Map<String, Object> need, String uid) {
        Set<String> out = new LinkedHashSet<>(tags(need.get("work_demand")));
        if (out.isEmpty()) for (Map<String, Object> o : orders(store, need, uid))
            out.add(size(store, (int) num(store.get("machines", o.get("machine_id")).get("size_id")))[0].get("name").getAsString());
        return new ArrayList<>(out);
    }

    private static List<String> tags(Object v) {
        List<String> out = new ArrayList<>();
        if (v instanceof List) for (Object t : (List<?>) v) out.add(String.valueOf(t));
        else if (v != null) out.addAll(split(String.valueOf(v)));
        return out;
    }

    static String city(Map<String, Object> need) { return str(need, "adcode_city").isEmpty() ? str(need, "address") : str(need, "adcode_city"); }

    static String payType(Map<String, Object> need) {
        String p = str(need, "pay_type");
        return p.matches("[1-7]") ? PAY_TYPES[Integer.parseInt(p) - 1] : p;
    }

    private static String orderNum(Map<String, Object> o) { return str(o, "order_num").isEmpty() ? String.valueOf(o.get("id")) : str(o, "order_num"); }

    private static double quantity(Map<String, Object> o) {
        double q = num(o.get("total"));
        return q > 0 ? q : 1;
    }

    static double total(Store store, Map<String, Object> c) {
        double sum = 0;
        for (Map<String, Object> o : store.find("orders", "contract_id", c.get("id"))) sum += num(o.get("money")) * quantity(o);
        return sum;
    }

    static Object contract(Store store, Map<String, Object> c) { return contract(store, c, store.find("orders", "contract_id", c.get("id"))); }

    /** A contract in the app's ContractInfoModel shape: c's terms over orders (c's own, or all of a need's under contract). */
    static Object contract(Store store, Map<String, Object> c, List<Map<String, Object>> orders) {
        double rate = num(str(c, "tax_rate").replace("%", "")) / 100, money = orders.stream().mapToDouble(o -> num(o.get("money")) * quantity(o)).sum();
        List<Object> machines = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            Map<String, Object> m = store.get("machines", o.get("machine_id"));
            if (m == null) continue;
            double sum = num(o.get("money")) * quantity(o);
            machines.add(map("mac_type_name", size(store, (int) num(m.get("size_id")))[2].get("name").getAsString(),
                    "mac_brands", str(m, "brand"), "mac_model", str(m, "model"), "mac_unit", str(o, "unitname"),
                    "mac_tax_rate", str(c, "tax_rate"), "mac_money", sum, "mac_money_no_rate", round(sum / (1 + rate)),
                    "mac_quantity", plain(quantity(o)), "mac_start_time", str(o, "start_time")));
        }
        return map("contract_id", c.get("id"), "contract_num", str(c, "contract_num"), "contract_name", "", "contract_time", str(c, "contract_time"),
                "contract_a_time", str(c, "contract_a_time"), "contract_b_time", str(c, "contract_b_time"),
                "contract_start_time", str(c, "contract_time"), "contract_end_time", "", "contract_money", money,
                "contract_notax_money", round(money / (1 + rate)), "contract_tax_rate", str(c, "tax_rate"),
                "contract_attachment_name", str(c, "attachment_name"), "machinelist", machines);
    }

    /** A statement, for the machine owner or the need's project manager. */
    private static Object statement(Req req) {
        Map<String, Object> st = req.store.get("statements", req.param("statement_id")), me = req.login();
        Map<String, Object> c = st == null ? null : req.store.get("contracts", st.get("contract_id"));
        Map<String, Object> need = c == null ? null : req.store.get("needs", c.get("need_id"));
        if (need == null || !(me.get("id").equals(c.get("owner")) || me.get("id").equals(need.get("userid")))) throw new Fail("结算单不存在");
        Map<String, Object> o = req.store.get("orders", st.get("order_id")), m = o == null ? null : req.store.get("machines", o.get("machine_id"));
        Map<String, Object> pm = req.store.get("users", need.get("userid"));
        double count = num(st.get("count")), money = num(st.get("money")), penalty = num(st.get("penalty_money"));
        List<Object> lines = new ArrayList<>();
        if (m != null) lines.add(map("name", str(m, "name"), "model", brandModel(m), "unit", str(o, "unitname"), "varunit", str(o, "unitname"),
                "machine_count", "1", "start_time", str(o, "start_time"), "end_time", str(st, "statement_time"), "pay_type", payType(need),
                "statement_count", plain(count), "price", num(o.get("money")), "total_money", money, "penalty_money", penalty,
                "pay_money", money - penalty));
        return map("name", str(need, "project_name"), "statement_num", str(st, "statement_num"), "statement_money", money,
                "penalty_money", penalty, "penalty_msg", str(st, "penalty_msg"), "machine_count", lines.size(),
                "contract_num", str(c, "contract_num"), "bname", party(req.store.get("users", c.get("owner"))),
                "statement_time", str(st, "statement_time"), "aname", pm == null ? "" : party(pm),
                "abname", pm == null ? "" : str(pm, "company_name"), "list", lines);
    }

    private static Map<String, Object> order(Req req) {
        Map<String, Object> o = req.store.get("orders", req.param("order_id"));
        if (o == null || req.store.get("machines", o.get("machine_id")) == null) throw new Fail("no order " + req.param("order_id"));
        return o;
    }

    // ---- small helpers ----

    /** How a user is named to the other party: company, name, else phone. */
    static String party(Map<String, Object> u) {
        if (u == null) return "";
        for (String k : new String[]{"company_name", "name"}) if (!str(u, k).isEmpty()) return str(u, k);
        return str(u, "phone");
    }

    static double num(Object v) {
        try { return v == null ? 0 : Double.parseDouble(String.valueOf(v).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    /** 200.0 as "200", 12.5 as "12.5". */
    static String plain(double v) { return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString(); }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private static String now(String format) { return new SimpleDateFormat(format).format(new Date()); }
}
