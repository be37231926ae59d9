// Stand-in for the app's backend: a project manager's needs by stage (projectseek/*: list, counts, detail, cancel,
// confirm the rental), the price talks with machine owners (directrent/matchprice/p/*) and the project under
// contract (pm/*: the need's contract and its PDF, machines, statements, invoices, payments; a machine owner with a
// contract in it sees the part under that contract), with the platform's quote and invoice calls.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.AccountApi.str;
import static standin.server.MachineApi.num;
import static standin.server.MachineApi.party;
import static standin.server.MachineApi.plain;
import static standin.server.StandInServer.*;

/*
 * Records as NeedApi, MachineApi and OrderApi describe them (orders.status, quotes.yijia_status), and as set here:
 * needs:    quoted_status "1" once the manager has chosen a machine for each row (p/submit; for a managed need, once the
 *           platform quoted each row): the chosen orders are those left with status 3; "4" when the manager confirms the
 *           rental (saveprice; the orders go to status 4), read back as "7" while some and "10" once all chosen orders
 *           have a contract; bag_code (the chosen set); cancel_reason
 * orders:   the manager's page reads an open order's yijia_status from its quote, or for a price the manager sent, as
 *           4 (the owner has not confirmed it, status 0) or 1 (confirmed, status 3)
 * invoices: contract_id, need_id, order_id, title, codes, money, tax_money, content, invoice_time
 */
class ProjectApi {
    private static final String P = "cloud/project/v5.0/";

    static void register(StandInServer s) {
        s.on(P + "projectseek/getpreorderlist", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> need : myNeeds(req))
                if (req.param("status").isEmpty() || req.param("status").equals(tab(req.store, need))) list.add(0, row(req.store, need));
            return map("list", list);
        });
        s.on(P + "projectseek/needlistcount", req -> {
            Map<String, Integer> n = new HashMap<>();
            for (Map<String, Object> need : myNeeds(req)) n.merge(tab(req.store, need), 1, Integer::sum);
            return map("preOrderCount", n.getOrDefault("1", 0), "preContractCount", n.getOrDefault("3", 0),
                    "prePayCount", n.getOrDefault("4", 0), "preRefundCount", 0, "preAppraiseCount", 0);
        });
        s.on(P + "projectseek/cancelpreorder", req -> {
            Map<String, Object> need = mine(req, "needs_id");
            String reason = (req.param("item_reason") + " " + req.param("self_reason")).trim();
            if (reason.isEmpty()) throw new Fail("原因不能为空");
            if (!"1".equals(tab(req.store, need))) throw new Fail("需求已下单，不能取消");
            need.put("status_action", 4);
            need.put("cancel_reason", reason);
            for (Map<String, Object> q : req.store.find("quotes", "need_id", need.get("id")))
                if (num(q.get("yijia_status")) != 2) step(q, 2, "需求已取消");
            return map();
        });
        s.on(P + "projectseek/getpreorderlistdetail", req -> map("needjson", detail(req.store, mine(req, "need_id")), "orderjsons", new ArrayList<>()));
        s.on(P + "projectseek/saveprice", req -> {
            Map<String, Object> need = req.store.first("needs", "bag_code", req.need("bag_code", "订单不存在"));
            if (need == null || !req.login().get("id").equals(need.get("userid"))) throw new Fail("订单不存在");
            if (!"1".equals(str(need, "quoted_status"))) throw new Fail("订单已确认");
            for (Map<String, Object> o : chosenOrders(req.store, need)) o.put("status", 4);
            need.put("quoted_status", "4");
            return map();
        });

        s.on(P + "directrent/matchprice/p/needinfo", req -> {
            Map<String, Object> need = mine(req, "need_id");
            int[] n = new int[5];
            for (Map<String, Object> o : openOrders(req.store, need)) n[yijia(req.store, o)]++;
            return map("name", str(need, "project_name"), "address", str(need, "address"),
                    "expect_period", str(need, "expect_period") + str(need, "expect_period_units"), "replay_end_time", str(need, "replay_end_time"),
                    "countdown", String.valueOf(Math.max(0, daysLeft(need))), "matchprice", open(need),
                    "match_price_no_count", n[0] + n[4], "match_price_yes_count", n[3], "match_price_ok_count", n[1]);
        });
        s.on(P + "directrent/matchprice/p/orders", req -> {
            Map<String, Object> need = mine(req, "need_id");
            boolean refused = req.num("status", 1) == 2;
            List<Object> details = new ArrayList<>();
            int count = 0;
            for (Map<String, Object> d : NeedApi.details(need)) {
                List<Object> orders = new ArrayList<>();
                for (Map<String, Object> o : openOrders(req.store, need))
                    if (o.get("needs_detail_id").equals(d.get("needs_detail_id")) && (yijia(req.store, o) == 2) == refused)
                        orders.add(talkRow(req.store, o, open(need)));
                Map<String, String> names = NeedApi.typeNames(req.store, d);
                details.add(map("type_name", names.get("type_name"), "size_name", names.get("type_size_name"), "number", str(d, "number"),
                        "total", str(d, "total") + NeedApi.unitName(req.store, d.get("unit")), "norm", str(d, "norm"),
                        "start_time", str(d, "start_time"), "orders", orders));
                count += (int) num(d.get("number"));
            }
            return map("need_machine_count", count, "details", details);
        });
        s.on(P + "directrent/matchprice/p/agree", req -> {
            Map<String, Object> q = talk(req);
            if (num(q.get("yijia_status")) != 3) throw new Fail("该报价不可接受");
            return step(q, 1, "工程方已接受报价");
        });
        s.on(P + "directrent/matchprice/p/yj", req -> {
            Map<String, Object> q = talk(req), o = req.store.get("orders", q.get("order_id"));
            double money = num(req.param("money"));
            if (!open(req.store.get("needs", q.get("need_id")))) throw new Fail("报价已截止");
            if (num(q.get("yijia_status")) != 3) throw new Fail("请等待机主报价");
            if (money <= 0) throw new Fail("请填写有效的价格");
            q.put("manager_money", plain(money));
            o.put("money", plain(money));
            return step(q, 4, "工程方重新报价: " + plain(money) + "元/" + str(o, "unitname"));
        });
        s.on(P + "directrent/matchprice/p/refuse", req -> {
            Map<String, Object> q = talk(req);
            if (num(q.get("yijia_status")) == 2) throw new Fail("已拒绝该报价");
            return step(q, 2, "工程方已拒绝报价");
        });
        s.on(P + "directrent/matchprice/p/submit", req -> {
            Map<String, Object> need = mine(req, "need_id");
            if (!quoting(need)) throw new Fail("需求不在报价中");
            List<Object> picked = new ArrayList<>(), rows = new ArrayList<>();
            for (String id : req.param("order_ids").split(",")) {
                Map<String, Object> o = req.store.get("orders", id.trim());
                if (o == null || !need.get("id").equals(o.get("need_id")) || yijia(req.store, o) != 1) throw new Fail("请选择已接受报价的机械");
                picked.add(o);
                rows.add(o.get("needs_detail_id"));
            }
            for (Map<String, Object> d : NeedApi.details(need))
                if (!rows.contains(d.get("needs_detail_id"))) throw new Fail("请为每种机械接受一个报价");
            for (Map<String, Object> o : openOrders(req.store, need)) {
                Map<String, Object> q = req.store.first("quotes", "order_id", o.get("id"));
                if (picked.contains(o)) o.put("status", 3);
                else if (q == null) req.store.remove("orders", o.get("id"));
                else if (num(q.get("yijia_status")) != 2) step(q, 2, "工程方已选择其他机械");
            }
            return chosen(need);
        });

        s.on(P + "pm/needlist", req -> {
            List<Object> list = new ArrayList<>();
            Map<String, Integer> tags = new LinkedHashMap<>();
            for (Map<String, Object> need : myNeeds(req)) {
                if (!"4".equals(tab(req.store, need))) continue;
                List<String> demand = demand(req.store, need);
                for (String t : demand) tags.merge(t, 1, Integer::sum);
                list.add(0, map("need_id", need.get("id"), "name", str(need, "project_name"), "create_time", str(need, "create_time"),
                        "adcode_city", MachineApi.city(need), "area", str(need, "address"), "needimg_url", first(imgs(need)), "work_demand", demand));
            }
            List<Object> countMap = new ArrayList<>();
            tags.forEach((name, n) -> countMap.add(map("name", name, "num", n)));
            return map("list_count", list.size(), "countMap", countMap, "list", list);
        });
        s.on(P + "pm/needdetail", req -> {
            Map<String, Object> need = project(req);
            double contracted = 0, stated = 0, invoiced = 0, paid = 0;
            for (Map<String, Object> c : seen(req, need, "contracts")) contracted += MachineApi.total(req.store, c);
            for (Map<String, Object> st : seen(req, need, "statements")) stated += num(st.get("money"));
            for (Map<String, Object> i : seen(req, need, "invoices")) invoiced += num(i.get("money"));
            for (Map<String, Object> p : seen(req, need, "payments")) paid += num(p.get("money"));
            List<String> nums = new ArrayList<>();
            for (Map<String, Object> o : chosenOrders(req.store, need)) if (seen(req, need, "orders").contains(o)) nums.add(str(o, "order_num"));
            return map("list", map("need_id", need.get("id"), "project_name", str(need, "project_name"),
                    "name", party(req.store.get("users", need.get("userid"))), "create_time", str(need, "create_time"),
                    "adcode_city", MachineApi.city(need), "work_demand", demand(req.store, need),
                    "order_num", String.join(",", nums), "contract_money", contracted, "statement_money", stated, "title_money", invoiced,
                    "paya_money", paid, "pay_type", MachineApi.payType(need), "work_condition", str(need, "work_condition")));
        });
        s.on(P + "pm/needcontranctdetail", req -> {
            Map<String, Object> need = project(req);
            List<Map<String, Object>> cs = seen(req, need, "contracts"), os = seen(req, need, "orders");
            os.removeIf(o -> o.get("contract_id") == null);
            return map("list", cs.isEmpty() ? null : MachineApi.contract(req.store, cs.get(0), os));
        });
        s.on(P + "pm/querycontractPDF", req -> {
            Map<String, Object> c = contract(req, req.param("contract_id"));
            if (str(c, "url").isEmpty()) c.put("url", req.server.saveUpload(pdf("Contract " + str(c, "contract_num") + "  amount "
                    + plain(MachineApi.total(req.store, c)) + "  tax " + str(c, "tax_rate") + "  signed " + str(c, "contract_time")), "contract.pdf"));
            return map("url", str(c, "url"));
        });
        s.on(P + "pm/getneeddetail", req -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> d : NeedApi.details(project(req))) rows.add(requirement(req.store, d));
            return map("detailjsons", rows);
        });
        s.on(P + "pm/statementlist", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> st : seen(req, project(req), "statements"))
                list.add(map("statement_id", st.get("id"), "bname", party(owner(req.store, st)), "statement_time", str(st, "statement_time"),
                        "statement_num", str(st, "statement_num"), "statement_money", num(st.get("money")),
                        "penalty_money", num(st.get("penalty_money")), "attachment_name", str(st, "attachment_name"),
                        "attachment_url", str(st, "attachment_url")));
            return map("list", list);
        });
        s.on(P + "pm/getinvoicelist", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> i : seen(req, project(req), "invoices"))
                list.add(map("tax_title", str(i, "title"), "invoice_codes", str(i, "codes"), "tax_money", num(i.get("money")),
                        "tax_money_rate", num(i.get("tax_money")), "tax_content", str(i, "content"), "invoice_time", str(i, "invoice_time")));
            return map("list", list);
        });
        s.on(P + "pm/getpayalist", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : seen(req, project(req), "payments"))
                list.add(map("payee", party(owner(req.store, p)), "money", num(p.get("money")), "statement_num", str(p, "statement_num"),
                        "contract_id", p.get("contract_id"), "pay_img", str(p, "pay_img"), "pay_time", str(p, "pay_time")));
            return map("list", list);
        });
        s.on(P + "pm/machinepaydesc", req -> {
            Map<String, Object> c = contract(req, req.param("contract_id"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> o : req.store.find("orders", "contract_id", c.get("id"))) {
                List<Object> pays = new ArrayList<>();
                double sum = 0;
                for (Map<String, Object> p : req.store.find("payments", "order_id", o.get("id"))) {
                    pays.add(map("pay_type", str(p, "pay_type"), "pay_time", str(p, "pay_time"), "money", num(p.get("money"))));
                    sum += num(p.get("money"));
                }
                Map<String, Object> m = req.store.get("machines", o.get("machine_id"));
                if (!pays.isEmpty()) list.add(map("name", m == null ? str(o, "order_num") : str(m, "name"), "money", sum, "pay_list", pays));
            }
            return map("list", list);
        });

        // platform: staff quote a managed need (type 0, 报价中), one machine per call; once each row has one, it waits for the manager
        s.on("platform/need/quote", req -> {
            Map<String, Object> need = req.store.get("needs", req.param("need_id"));
            if (need == null || num(need.get("type")) != 0 || !quoting(need)) throw new Fail("no managed need in quotation: " + req.param("need_id"));
            Map<String, Object> d = null, m = req.store.get("machines", req.param("machine_id"));
            for (Map<String, Object> x : NeedApi.details(need)) if (x.get("needs_detail_id").equals(req.param("need_detail_id"))) d = x;
            if (d == null || m == null || num(req.param("money")) <= 0) throw new Fail("need_detail_id, machine_id and money are required");
            String unit = req.params.getOrDefault("unit", String.valueOf(d.get("unit")));
            Map<String, Object> o = req.store.add("orders", map("need_id", need.get("id"), "needs_detail_id", d.get("needs_detail_id"),
                    "machine_id", m.get("id"), "owner_id", m.get("userid"), "manager_id", need.get("userid"), "money", req.param("money"),
                    "unit", unit, "unitname", NeedApi.unitName(req.store, unit), "total", d.get("total"), "start_time", d.get("start_time"),
                    "source", "platform", "status", 3, "create_time", LocalDate.now().toString()));
            o.put("order_num", "DD" + o.get("id"));
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> x : openOrders(req.store, need)) rows.add(x.get("needs_detail_id"));
            for (Map<String, Object> x : NeedApi.details(need)) if (!rows.contains(x.get("needs_detail_id"))) return o;
            chosen(need);
            return o;
        });
        // platform: an invoice issued for an order under contract (money defaults to what its statements leave to pay)
        s.on("platform/invoice", req -> {
            Map<String, Object> o = req.store.get("orders", req.param("order_id"));
            if (o == null || o.get("contract_id") == null) throw new Fail("no contract for order " + req.param("order_id"));
            Map<String, Object> c = req.store.get("contracts", o.get("contract_id")), need = req.store.get("needs", o.get("need_id"));
            double money = num(req.param("money")), rate = num(req.params.getOrDefault("tax_rate", str(c, "tax_rate")).replace("%", "")) / 100;
            if (req.param("money").isEmpty()) for (Map<String, Object> st : req.store.find("statements", "order_id", o.get("id")))
                money += num(st.get("money")) - num(st.get("penalty_money"));
            return req.store.add("invoices", map("contract_id", c.get("id"), "need_id", need.get("id"), "order_id", o.get("id"),
                    "title", req.params.getOrDefault("title", party(req.store.get("users", need.get("userid")))),
                    "codes", req.need("codes", "codes missing"), "money", money, "tax_money", Math.round(money * rate / (1 + rate) * 100) / 100.0,
                    "content", req.params.getOrDefault("content", "机械租赁费"), "invoice_time", LocalDate.now().toString()));
        });
    }

    private static List<Map<String, Object>> myNeeds(Req req) { return req.store.find("needs", "userid", req.login().get("id")); }

    /** The logged-in manager's need named by the parameter key. */
    private static Map<String, Object> mine(Req req, String key) {
        Map<String, Object> u = req.login(), need = req.store.get("needs", req.param(key).trim());
        if (need == null || !u.get("id").equals(need.get("userid"))) throw new Fail("需求不存在");
        return need;
    }

    /** The need named by need_id, for its manager or a machine owner with a contract on it. */
    private static Map<String, Object> project(Req req) {
        Map<String, Object> need = req.store.get("needs", req.param("need_id").trim());
        return need != null && !seen(req, need, "contracts").isEmpty() ? need : mine(req, "need_id");
    }

    /** A need's records in table as the logged-in user sees them: all for its manager, those under their contracts for an owner. */
    private static List<Map<String, Object>> seen(Req req, Map<String, Object> need, String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : req.store.find(table, "need_id", need.get("id"))) {
            Map<String, Object> c = table.equals("contracts") ? r : req.store.get("contracts", r.get("contract_id"));
            if (req.login().get("id").equals(need.get("userid")) || c != null && req.login().get("id").equals(c.get("owner"))) out.add(r);
        }
        return out;
    }

    /** The quote on an order of the logged-in manager's need while its prices are talked over. */
    private static Map<String, Object> talk(Req req) {
        Map<String, Object> q = req.store.first("quotes", "order_id", req.param("order_id").trim());
        Map<String, Object> need = q == null ? null : req.store.get("needs", q.get("need_id"));
        if (need == null || !req.login().get("id").equals(need.get("userid"))) throw new Fail("订单不存在");
        if (!quoting(need)) throw new Fail("报价已结束");
        return q;
    }

    private static Map<String, Object> step(Map<String, Object> q, int yijia, String msg) {
        q.put("yijia_status", yijia);
        q.put("yijia_msg", msg);
        return q;
    }

    /** The talk state of an open order as the manager's page reads it (yijia_status). */
    private static int yijia(Store store, Map<String, Object> o) {
        Map<String, Object> q = store.first("quotes", "order_id", o.get("id"));
        return q != null ? (int) num(q.get("yijia_status")) : num(o.get("status")) == 3 ? 1 : 4;
    }

    /** The orders on a need in quotation: platform matches and the prices the manager sent. */
    private static List<Map<String, Object>> openOrders(Store store, Map<String, Object> need) {
        return quoting(need) ? store.find("orders", "need_id", need.get("id")) : new ArrayList<>();
    }

    /** Machines chosen for every row: the need waits for the manager to confirm the rental (bag_code). */
    private static Map<String, Object> chosen(Map<String, Object> need) {
        need.put("quoted_status", "1");
        need.put("bag_code", "BG" + need.get("id"));
        return map("bag_code", need.get("bag_code"));
    }

    private static boolean quoting(Map<String, Object> need) {
        return num(need.get("status_action")) == 5 && "2".equals(str(need, "quoted_status"));
    }

    /** Owners may still quote: the need is in quotation and its reply deadline has not passed. */
    private static boolean open(Map<String, Object> need) { return quoting(need) && daysLeft(need) >= 0; }

    private static long daysLeft(Map<String, Object> need) {
        try {
            return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(need, "replay_end_time").trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** quoted_status as the app reads it: a confirmed rental is "7" while some and "10" once all its orders have a contract. */
    private static String quoted(Store store, Map<String, Object> need) {
        String q = str(need, "quoted_status");
        if (!"4".equals(q)) return q;
        int signed = 0;
        List<Map<String, Object>> orders = chosenOrders(store, need);
        for (Map<String, Object> o : orders) if (o.get("contract_id") != null) signed++;
        return signed == 0 ? "4" : signed < orders.size() ? "7" : "10";
    }

    /** The list tab: "1" before the order, "3" ordered and signing, "4" under contract; "" cancelled or closed. */
    private static String tab(Store store, Map<String, Object> need) {
        int action = (int) num(need.get("status_action"));
        String q = quoted(store, need);
        if (action == 3 || action == 4) return "";
        if (action == 2 || "10".equals(q)) return "4";
        return "4".equals(q) || "7".equals(q) || "8".equals(q) ? "3" : "1";
    }

    /** The orders chosen for a need once it is past quotation: those at status 3 or on. */
    private static List<Map<String, Object>> chosenOrders(Store store, Map<String, Object> need) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (!"".equals(str(need, "quoted_status")) && !"2".equals(str(need, "quoted_status")))
            for (Map<String, Object> o : store.find("orders", "need_id", need.get("id"))) if (num(o.get("status")) >= 3) out.add(o);
        return out;
    }

    private static String typeName(Store store, Map<String, Object> d) {
        Map<String, String> names = NeedApi.typeNames(store, d);
        return (names.get("type_name") + " " + names.get("type_size_name")).trim();
    }

    /** A need row in the app's requirement shape (PNeedMachineInfo, SeekNeedInfoListModel). */
    private static Map<String, Object> requirement(Store store, Map<String, Object> d) {
        return map("needs_detail_id", d.get("needs_detail_id"), "type_detail_name", typeName(store, d), "number", d.get("number"),
                "number_unit", "台", "num", d.get("type_id"), "start_time", str(d, "start_time"), "norm", str(d, "norm"),
                "total", str(d, "total"), "unitname", NeedApi.unitName(store, d.get("unit")), "description", str(d, "description"), "icon_url", "");
    }

    /** A chosen machine with its price (PNeedMachineInfo, NeedDetailRequiredMachineInfo). */
    private static Map<String, Object> machine(Store store, Map<String, Object> o) {
        Map<String, Object> m = orEmpty(store.get("machines", o.get("machine_id")));
        return map("id", o.get("id"), "machine_id", o.get("machine_id"), "needs_detail_id", o.get("needs_detail_id"), "start_time", "",
                "name", str(m, "name"), "brands_model", (str(m, "brand") + " " + str(m, "model")).trim(), "jxzj", first(str(m, "jxzj")),
                "jxzj_thumb", first(str(m, "jxzj")), "money", plain(num(o.get("money"))), "unitname", str(o, "unitname"));
    }

    /** One of the manager's needs in the list's NeedInfoData shape: its rows, then the machines chosen for it. */
    private static Map<String, Object> row(Store store, Map<String, Object> need) {
        List<Object> rows = new ArrayList<>();
        int count = 0;
        for (Map<String, Object> d : NeedApi.details(need)) {
            rows.add(requirement(store, d));
            count += (int) num(d.get("number"));
        }
        for (Map<String, Object> o : chosenOrders(store, need)) {
            Map<String, Object> m = machine(store, o);
            m.put("money", num(o.get("money")));
            rows.add(m);
        }
        return map("needs_id", need.get("id"), "bag_code", str(need, "bag_code"), "name", str(need, "project_name"),
                "address", str(need, "address"), "adcode_city", MachineApi.city(need), "advance_order_num", str(need, "advance_order_num"),
                "order_id", "", "order_num", "", "type", need.get("type"), "status_action", need.get("status_action"),
                "quoted_status", quoted(store, need), "estimated_result", "", "fail_reason", str(need, "fail_reason"),
                "create_time", str(need, "create_time"), "work_demand", String.join(",", demand(store, need)),
                "need_machine_number", count, "detailjsons", rows);
    }

    /** A need in the detail page's NeedDetailSubInfo shape; each row carries the machine chosen for it. */
    private static Map<String, Object> detail(Store store, Map<String, Object> need) {
        Map<String, Object> pm = orEmpty(store.get("users", need.get("userid")));
        List<Object> rows = new ArrayList<>();
        double sum = 0;
        for (Map<String, Object> d : NeedApi.details(need)) {
            Map<String, Object> r = requirement(store, d);
            List<Object> machines = new ArrayList<>();
            for (Map<String, Object> o : chosenOrders(store, need))
                if (o.get("needs_detail_id").equals(d.get("needs_detail_id"))) {
                    machines.add(machine(store, o));
                    sum += num(o.get("money")) * Math.max(1, num(o.get("total")));
                }
            r.put("number", str(d, "number"));
            r.put("needs_id", need.get("id"));
            r.put("machinelist", machines);
            rows.add(r);
        }
        return map("needs_id", need.get("id"), "project_name", str(need, "project_name"), "name", str(need, "project_name"),
                "advance_order_num", str(need, "advance_order_num"), "advance_order_time", str(need, "create_time"),
                "area", str(need, "address"), "work_demand", String.join(",", demand(store, need)), "pay_type", MachineApi.payType(need),
                "need_company", str(pm, "company_name"), "need_contacts", str(need, "contacts"), "need_contacts_number", str(need, "contacts_number"),
                "need_type", "", "imgs", String.join(",", imgs(need)),
                "confirm_sign", "", "estimated_result", "", "fail_reason", str(need, "fail_reason"), "order_num", "",
                "status_action", need.get("status_action"), "tenders_url", str(need, "tenders_url"), "work_condition", str(need, "work_condition"),
                "allNeedMoneySum", (int) sum, "total_price", sum, "total_machine", rows.size(), "transport_money", 0, "detailjsons", rows);
    }

    /** An order in the talk list's OrderMachineInfoModel shape. */
    private static Map<String, Object> talkRow(Store store, Map<String, Object> o, boolean open) {
        Map<String, Object> m = orEmpty(store.get("machines", o.get("machine_id"))), q = orEmpty(store.first("quotes", "order_id", o.get("id")));
        return map("order_id", o.get("id"), "machine_id", o.get("machine_id"), "machine_jxzj", first(str(m, "jxzj")), "name", str(m, "name"),
                "brand", str(m, "brand"), "model", str(m, "model"), "address", str(m, "address"), "money", plain(num(o.get("money"))),
                "unit", "元/" + str(o, "unitname"), "msg", str(q, "msg"), "matchprice", open, "yijia_status", yijia(store, o),
                "yijia_msg", str(q, "yijia_msg"));
    }

    /** The need's work tags; without any, its machine types. */
    private static List<String> demand(Store store, Map<String, Object> need) {
        List<String> out = new ArrayList<>();
        for (String t : str(need, "work_demand").split(",")) if (!t.trim().isEmpty()) out.add(t.trim());
        if (out.isEmpty()) for (Map<String, Object> d : NeedApi.details(need)) {
            String t = NeedApi.typeNames(store, d).get("type_name");
            if (!out.contains(t)) out.add(t);
        }
        return out;
    }

    /** A contract the logged-in user is a party of: the machine owner or the need's manager. */
    private static Map<String, Object> contract(Req req, String id) {
        Map<String, Object> c = req.store.get("contracts", id), me = req.login();
        Map<String, Object> need = c == null ? null : req.store.get("needs", c.get("need_id"));
        if (need == null || !(me.get("id").equals(c.get("owner")) || me.get("id").equals(need.get("userid")))) throw new Fail("合同不存在");
        return c;
    }

    private static Map<String, Object> owner(Store store, Map<String, Object> rec) {
        Map<String, Object> c = store.get("contracts", rec.get("contract_id"));
        return c == null ? null : store.get("users", c.get("owner"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> imgs(Map<String, Object> need) {
        return need.get("img") instanceof List ? (List<String>) need.get("img") : new ArrayList<>();
    }

    private static Map<String, Object> orEmpty(Map<String, Object> m) { return m == null ? map() : m; }

    private static String first(Object urls) {
        if (urls instanceof List) return ((List<?>) urls).isEmpty() ? "" : String.valueOf(((List<?>) urls).get(0));
        return urls == null ? "" : String.valueOf(urls).split(",")[0];
    }

    /** A one-page PDF showing a line of (ASCII) text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 12 Tf 40 780 Td (" + text.replaceAll("[^ -~]|[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + stream.length() + ">>stream\n" + stream + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            at.add(b.length());
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) b.append(String.format("%010d 00000 n \n", a));
        b.append("trailer\n<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
