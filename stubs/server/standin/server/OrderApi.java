// Stand-in for the app's backend: a machine owner's rent orders (rent/*) and the owner's side of the quote
// negotiation on a direct-rent need (directrent/matchprice/m/*), plus the platform's matches.
package standin.server;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.AccountApi.str;
import static standin.server.MachineApi.num;
import static standin.server.StandInServer.*;

/*
 * orders (NeedApi's record: need_id, needs_detail_id, machine_id, owner_id, manager_id, money, unit, unitname, total,
 *   start_time, order_num, create_time) as read and written here:
 *   money   the price per unit now on the table (a quote changes it)
 *   source  "match" for a platform match (platform/rent/match); absent: a price the manager sent (need/submitpricepost)
 *   status  0 the manager's price waits for the owner's confirmation (shown "1" 待确认报价), 3 the owner confirmed it
 *           (rent/saveprice) or the manager chose the match (p/submit): 报价推送中, the manager's turn; 4 the manager
 *           confirmed the rental (projectseek/saveprice): 订单待生成, shown "7" 等待双方线下签约 while some and "10" 订单完成
 *           once all of the rent order's confirmed orders have a contract (platform/contract); null while a platform
 *           match is negotiated (报价中)
 * An owner's rent order is that owner's orders on one need from one source; order_machine_id is its first order's id.
 *
 * quotes, one per platform match, the negotiation both sides see (m/* here, the manager's p/*):
 *   order_id, need_id, owner_id, manager_id
 *   estimate       the platform's price for the match
 *   owner_money    the owner's latest quote ("" before the first, m/bj)
 *   manager_money  the manager's latest counter-offer ("" before any, p/yj)
 *   yijia_status   0 waiting for the owner's quote, 3 the owner quoted (the manager's turn: p/agree, p/yj, p/refuse),
 *                  4 the manager offered manager_money (the owner's turn), 1 a price both accept (the manager may choose
 *                  it with p/submit), 2 refused by the manager
 *   yijia_msg      a note for the owner (e.g. on the manager's counter-offer); msg: the platform's note on the match
 */
class OrderApi {
    static void register(StandInServer s) {
        s.on("cloud/project/v5.0/rent/getpreorderlist", req -> {
            String status = req.param("status").trim();
            List<Object> list = new ArrayList<>();
            for (List<Map<String, Object>> g : groups(req.store, (String) req.login().get("id")))
                if (status.isEmpty() || status.equals(status(g))) list.add(0, order(req.store, g));
            return map("list", list);
        });
        s.on("cloud/project/v5.0/rent/needlistcount", req -> {
            int[] n = new int[3];
            for (List<Map<String, Object>> g : groups(req.store, (String) req.login().get("id"))) {
                String st = String.valueOf(status(g));
                n[0] += st.equals("1") ? 1 : 0;
                n[1] += st.equals("3") ? 1 : 0;
                n[2] += st.equals("4") ? 1 : 0;
            }
            return map("preOrderCount", n[0], "preContractCount", n[1], "prePayCount", n[2], "preRefundCount", 0, "preAppraiseCount", 0);
        });
        s.on("cloud/project/v5.0/rent/getpreorderlistdetail", req -> map("list", List.of(order(req.store, group(req)))));
        s.on("cloud/project/v5.0/rent/saveprice", req -> {
            List<Map<String, Object>> g = group(req);
            if (!"1".equals(status(g))) throw new Fail("订单状态已变更");
            double sum;
            try { sum = Double.parseDouble(req.param("allNeedMoneySum")); } catch (NumberFormatException e) { sum = -1; }
            if (Math.abs(sum - total(g)) > 0.005) throw new Fail("报价已变更，请刷新");
            for (Map<String, Object> o : g) o.put("status", 3);
            return map();
        });

        s.on("cloud/project/v5.0/directrent/matchprice/m/needinfo", req -> {
            Map<String, Object> need = req.store.get("needs", req.param("need_id"));
            List<Map<String, Object>> qs = quotes(req, need);
            int[] n = new int[3];
            for (Map<String, Object> q : qs) {
                int y = (int) num(q.get("yijia_status"));
                n[y == 0 || y == 4 ? 0 : y == 3 ? 1 : 2]++;
            }
            long left = left(need);
            return map("name", str(need, "project_name"), "address", str(need, "address"),
                    "expect_period", str(need, "expect_period") + str(need, "expect_period_units"),
                    "replay_end_time", str(need, "replay_end_time"), "matchprice", left > 0,
                    "countdown", String.valueOf(left == Long.MAX_VALUE ? 0 : (left + 86_399_999L) / 86_400_000L),
                    "match_price_no_count", n[0], "match_price_yes_count", n[1], "match_price_ok_count", n[2]);
        });
        s.on("cloud/project/v5.0/directrent/matchprice/m/orders", req -> {
            Map<String, Object> need = req.store.get("needs", req.param("need_id"));
            boolean quoted = req.num("status", 3) == 1, open = left(need) > 0;
            Map<Object, List<Object>> rows = new LinkedHashMap<>();
            for (Map<String, Object> q : quotes(req, need)) {
                if (quoted && str(q, "owner_money").isEmpty()) continue;
                Map<String, Object> o = req.store.get("orders", q.get("order_id")), m = req.store.get("machines", o.get("machine_id"));
                rows.computeIfAbsent(o.get("needs_detail_id"), k -> new ArrayList<>()).add(map("order_id", o.get("id"),
                        "machine_id", o.get("machine_id"), "machine_jxzj", str(m, "jxzj").split(",")[0], "name", str(m, "name"),
                        "brand", str(m, "brand"), "model", str(m, "model"), "address", str(m, "address"), "money", str(o, "money"),
                        "unit", "元/" + str(o, "unitname"), "msg", str(q, "msg"), "matchprice", open,
                        "yijia_status", (int) num(q.get("yijia_status")), "yijia_msg", str(q, "yijia_msg")));
            }
            List<Object> details = new ArrayList<>();
            for (Map<String, Object> d : NeedApi.details(need)) {
                List<Object> orders = rows.get(d.get("needs_detail_id"));
                if (orders == null) continue;
                Map<String, String> names = NeedApi.typeNames(req.store, d);
                details.add(map("type_name", names.get("type_name"), "size_name", names.get("type_size_name"),
                        "number", str(d, "number"), "total", str(d, "total") + NeedApi.unitName(req.store, d.get("unit")),
                        "norm", str(d, "norm"), "start_time", str(d, "start_time"), "orders", orders));
            }
            return map("need_machine_count", rows.values().stream().mapToInt(List::size).sum(), "details", details);
        });
        s.on("cloud/project/v5.0/directrent/matchprice/m/bj", req -> {
            Map<String, Object> q = req.store.first("quotes", "order_id", req.param("order_id"));
            if (q == null || !req.login().get("id").equals(q.get("owner_id"))) throw new Fail("订单不存在");
            int y = (int) num(q.get("yijia_status"));
            if (y != 0 && y != 4) throw new Fail("请等待工程方回复");
            if (left(req.store.get("needs", q.get("need_id"))) <= 0) throw new Fail("报价已截止");
            double money = num(req.param("money"));
            if (money <= 0) throw new Fail("请填写有效的价格");
            String price = plain(money);
            boolean accept = y == 4 && money == num(q.get("manager_money"));
            q.put("owner_money", price);
            q.put("yijia_status", accept ? 1 : 3);
            q.put("yijia_msg", "");
            req.store.get("orders", q.get("order_id")).put("money", price);
            return map();
        });

        // platform: staff match an approved machine to a need in 报价中 for its owner to quote on
        // (need_id, machine_id; optional needs_detail_id, money = the estimate, else the machine's price for the row's unit, msg)
        s.on("platform/rent/match", req -> {
            Map<String, Object> need = req.store.get("needs", req.param("need_id")), m = req.store.get("machines", req.param("machine_id"));
            if (need == null || num(need.get("status_action")) != 5) throw new Fail("no need in 报价中: " + req.param("need_id"));
            if (m == null || num(m.get("status")) != 2) throw new Fail("no approved machine " + req.param("machine_id"));
            for (Map<String, Object> o : req.store.find("orders", "need_id", need.get("id")))
                if (o.get("machine_id").equals(m.get("id"))) throw new Fail("machine already on this need");
            Map<String, Object> d = null;
            for (Map<String, Object> x : NeedApi.details(need))
                if (d == null && (req.param("needs_detail_id").isEmpty() ? str(x, "type_id").equals(str(m, "type_id"))
                        : str(x, "needs_detail_id").equals(req.param("needs_detail_id")))) d = x;
            if (d == null) throw new Fail("no row of the need fits machine " + m.get("id"));
            double money = num(req.param("money"));
            for (Object p : m.get("quoted_price") instanceof List ? (List<?>) m.get("quoted_price") : List.of())
                if (money <= 0 && num(((Map<?, ?>) p).get("unit")) == num(d.get("unit"))) money = num(((Map<?, ?>) p).get("price"));
            if (money <= 0) throw new Fail("money missing");
            String price = plain(money);
            Map<String, Object> o = req.store.add("orders", map("need_id", need.get("id"), "needs_detail_id", d.get("needs_detail_id"),
                    "machine_id", m.get("id"), "owner_id", m.get("userid"), "manager_id", need.get("userid"), "money", price,
                    "unit", str(d, "unit"), "unitname", NeedApi.unitName(req.store, d.get("unit")), "total", d.get("total"),
                    "start_time", d.get("start_time"), "source", "match", "status", null,
                    "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            o.put("order_num", "DD" + o.get("id"));
            return req.store.add("quotes", map("order_id", o.get("id"), "need_id", need.get("id"), "owner_id", m.get("userid"),
                    "manager_id", need.get("userid"), "estimate", price, "owner_money", "", "manager_money", "",
                    "yijia_status", 0, "yijia_msg", "", "msg", req.param("msg")));
        });
    }

    /** The owner's rent orders: their orders grouped by need and source, oldest first. */
    private static List<List<Map<String, Object>>> groups(Store store, String uid) {
        Map<String, List<Map<String, Object>>> out = new LinkedHashMap<>();
        for (Map<String, Object> o : store.list("orders")) {
            Map<String, Object> m = store.get("machines", o.get("machine_id"));
            String owner = o.get("owner_id") != null ? str(o, "owner_id") : m == null ? "" : str(m, "userid");
            if (owner.equals(uid) && store.get("needs", o.get("need_id")) != null)
                out.computeIfAbsent(o.get("need_id") + "/" + o.get("source"), k -> new ArrayList<>()).add(o);
        }
        return new ArrayList<>(out.values());
    }

    /** The logged-in owner's rent order named by order_machine_id. */
    private static List<Map<String, Object>> group(Req req) {
        for (List<Map<String, Object>> g : groups(req.store, (String) req.login().get("id")))
            if (str(g.get(0), "id").equals(req.param("order_machine_id"))) return g;
        throw new Fail("订单不存在");
    }

    /** The app's status code of a rent order; null while it is negotiated; confirmed, "7" while some and "10" once all have a contract. */
    private static String status(List<Map<String, Object>> g) {
        Object s = g.get(0).get("status");
        long chosen = g.stream().filter(o -> num(o.get("status")) == 4).count(), signed = g.stream().filter(o -> o.get("contract_id") != null).count();
        return s == null ? null : num(s) == 0 ? "1" : num(s) == 4 && signed > 0 ? (signed < chosen ? "7" : "10") : plain(num(s));
    }

    private static double quantity(Map<String, Object> o) { return num(o.get("total")) > 0 ? num(o.get("total")) : 1; }

    private static double total(List<Map<String, Object>> g) {
        double sum = 0;
        for (Map<String, Object> o : g) sum += num(o.get("money")) * quantity(o);
        return sum;
    }

    /** A rent order in the app's MachineOrderListData shape (also read as RentOrderDetailInfo). */
    private static Map<String, Object> order(Store store, List<Map<String, Object>> g) {
        Map<String, Object> first = g.get(0), need = store.get("needs", first.get("need_id"));
        Map<Object, List<Map<String, Object>>> rows = new LinkedHashMap<>();
        for (Map<String, Object> o : g) rows.computeIfAbsent(o.get("needs_detail_id"), k -> new ArrayList<>()).add(o);
        List<Object> detail = new ArrayList<>();
        for (Map<String, Object> d : NeedApi.details(need)) {
            List<Map<String, Object>> os = rows.get(d.get("needs_detail_id"));
            if (os == null) continue;
            List<Object> machines = new ArrayList<>();
            for (Map<String, Object> o : os) {
                Map<String, Object> m = store.get("machines", o.get("machine_id"));
                machines.add(map("name", str(m, "name"), "brands_model", (str(m, "brand") + " " + str(m, "model")).trim(),
                        "jxzj", str(m, "jxzj"), "jxzj_thumb", str(m, "jxzj").split(",")[0], "money", num(o.get("money")),
                        "machine_id", o.get("machine_id"), "order_machine_id", first.get("id")));
            }
            detail.add(map("needs_detail_id", d.get("needs_detail_id"), "needs_id", need.get("id"), "order_machine_id", first.get("id"),
                    "type_detail_name", NeedApi.typeNames(store, d).get("type_size_name"), "norm", str(d, "norm"),
                    "num", (int) num(d.get("number")), "number_unit", "台", "total", str(d, "total"), "unitname", str(os.get(0), "unitname"),
                    "start_time", str(d, "start_time"), "description", str(d, "description"),
                    "moneySum", plain(total(os)), "machinelist", machines));
        }
        Object wd = need.get("work_demand");
        return map("order_machine_id", first.get("id"), "needs_id", need.get("id"), "name", str(need, "project_name"),
                "type", (int) num(need.get("type")), "need_status", (int) num(need.get("status_action")), "status", status(g),
                "need_type", str(need, "type"), "quoted_status", str(need, "quoted_status"),
                "advance_order_num", str(need, "advance_order_num"), "order_num", str(first, "order_num"),
                "address", str(need, "address"), "adcode_city", str(need, "adcode_city"),
                "work_demand", wd instanceof List ? String.join(",", ((List<?>) wd).stream().map(String::valueOf).toArray(String[]::new)) : str(need, "work_demand"),
                "create_time", str(first, "create_time"), "allNeedMoneySum", total(g), "machinelistCount", g.size(),
                "transport_money", 0.0, "cancel_reason", "", "confirm_sign", "", "contract_url", "", "detailjson", detail);
    }

    /** The logged-in owner's quotes on need (the owner must have one). */
    private static List<Map<String, Object>> quotes(Req req, Map<String, Object> need) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (need != null) for (Map<String, Object> q : req.store.find("quotes", "need_id", need.get("id")))
            if (req.login().get("id").equals(q.get("owner_id"))) out.add(q);
        if (out.isEmpty()) throw new Fail("需求不存在");
        return out;
    }

    private static String plain(double v) { return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString(); }

    /** Milliseconds until the need's quote deadline (replay_end_time); no deadline: Long.MAX_VALUE. */
    private static long left(Map<String, Object> need) {
        String end = str(need, "replay_end_time").trim();
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                long t = new SimpleDateFormat(f).parse(end).getTime() + (f.length() == 10 ? 86_400_000L : 0);
                return t - System.currentTimeMillis();
            } catch (ParseException ignored) {
            }
        }
        return Long.MAX_VALUE;
    }
}
