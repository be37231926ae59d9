// Stand-in for the app's backend: the home tab (banners, the published needs and their details, the approved
// machines by type with paging, the verified owners) and the app file the update downloads.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.AccountApi.str;
import static standin.server.MachineApi.num;
import static standin.server.StandInServer.*;

/*
 * Reads the records other areas keep: needs (NeedApi: project_name, address, img, details rows with type_id, type_size, number,
 * norm, start_time, unit, total; work_condition, pay_type, status_action, quoted_status, create_time), machines (MachineApi: name,
 * brand, model, address, type_id, jxzj, standard, quoted_price [{price, unit}], status 2 = approved, create_time) and
 * company_verify (AuthApi: name, reg_num, address, business, file_url, status 3 = verified).
 */
class HomeApi {
    private static final String[] PAY_TYPES = {"日结", "周结", "半月结", "月结", "季结", "完工结", "其他"};

    static void register(StandInServer s) throws IOException {
        publishAppFile(s);
        s.on("cloud/common/v5.0/banner/bannerlist", req -> map("list", req.store.data("banners")));
        s.on("cloud/project/v5.0/need/rentseekingneed", req -> {
            List<Object> result = new ArrayList<>();
            for (Map<String, Object> n : published(req.store)) {
                List<String> rows = new ArrayList<>();
                for (Map<String, Object> d : details(n))
                    rows.add(names(req.store, d)[1] + "×" + (int) num(d.get("number")));
                result.add(map("need_id", n.get("id"), "need_name", str(n, "project_name"), "need_time", day(n),
                        "need_address", str(n, "address"), "need_img", images(n).isEmpty() ? "" : images(n).get(0),
                        "need_type", String.join("/", types(req.store, n)), "need_machinenum", rows));
            }
            return map("result", result);
        });
        s.on("cloud/project/v5.0/need/rentseekingneeddetails", req -> {
            Map<String, Object> n = req.store.get("needs", req.param("need_id"));
            if (n == null || !published(req.store).contains(n)) throw new Fail("需求不存在");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> d : details(n)) {
                String[] names = names(req.store, d);
                rows.add(map("machine_type", names[0], "machine_type_size", names[0] + " " + names[1], "machine_type_icon_url", "",
                        "machine_norm", str(d, "norm"), "machine_num", (int) num(d.get("number")), "machine_num_name", "台",
                        "machine_start_time", str(d, "start_time"), "machine_unit_total", str(d, "total"),
                        "machine_unit_total_name", unitName(req.store, d.get("unit"))));
            }
            String pay = str(n, "pay_type");
            return map("result", map("need_id", n.get("id"), "need_name", str(n, "project_name"), "need_address", str(n, "address"),
                    "need_time", day(n), "need_type", types(req.store, n), "need_devise_img", images(n),
                    "need_paytype", pay.matches("[1-7]") ? PAY_TYPES[Integer.parseInt(pay) - 1] : pay,
                    "need_otherexplain", str(n, "work_condition"), "detail_list", rows));
        });
        s.on("cloud/project/v5.0/need/outstandingOwner", req -> {
            List<Object> result = new ArrayList<>();
            for (Map<String, Object> c : req.store.find("company_verify", "status", 3))
                result.add(map("company_name", str(c, "name"), "card_id", str(c, "reg_num"), "address", str(c, "address"),
                        "brief", str(c, "business"), "logo", str(c, "file_url")));
            return map("result", result);
        });
        s.on("cloud/machine/v5.0/machinetraces/machinetypemenu", req -> {
            List<Object> types = new ArrayList<>();
            for (JsonElement t : catalogue(req.store, "types")) {
                JsonObject o = t.getAsJsonObject();
                types.add(map("id", o.get("type_id").getAsString(), "num", o.get("type_id").getAsInt(), "name", o.get("name").getAsString(),
                        "icoUrl", "", "isShow", "1"));
            }
            return map("typeList", types);
        });
        s.on("cloud/machine/v5.0/official/machineList", req -> {
            String type = req.param("type").trim();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : req.store.find("machines", "status", 2)) {
                if (!type.isEmpty() && !type.equals(String.valueOf((int) num(m.get("type_id"))))) continue;
                List<Object> prices = new ArrayList<>();
                Object qp = m.get("quoted_price");
                if (qp instanceof List) for (Object p : (List<?>) qp) {
                    Map<?, ?> q = (Map<?, ?>) p;
                    prices.add(map("price", String.valueOf(q.get("price")).replaceAll("\\.0$", ""), "unit", unitName(req.store, q.get("unit"))));
                }
                list.add(0, map("machine_id", m.get("id"), "name", str(m, "name"), "area", str(m, "address"),
                        "standard", str(m, "standard"), "brands", str(m, "brand"), "model", str(m, "model"),
                        "create_time", str(m, "create_time"), "jxzj_thumb", str(m, "jxzj").split(",")[0], "unit_price", prices));
            }
            return page(list, req);
        });
    }

    /** The app file data.json's app_version names (next to data.json) is stored and served like an upload; its url and size go into app_version. */
    private static void publishAppFile(StandInServer s) throws IOException {
        JsonObject rel = s.store.data("app_version").getAsJsonObject();
        String file = rel.get("url").getAsString();
        if (file.isEmpty() || file.startsWith("http")) return;
        try (InputStream in = HomeApi.class.getResourceAsStream("/standin/server/" + file)) {
            byte[] bytes = in.readAllBytes();
            rel.addProperty("url", s.saveUpload(bytes, file));
            rel.addProperty("len", bytes.length / 1024);
        }
    }

    /** Needs their managers have published that still seek machines (in quotation: status_action 5, quoted_status "2"), newest first. */
    private static List<Map<String, Object>> published(Store store) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : store.list("needs"))
            if (num(n.get("status_action")) == 5 && "2".equals(str(n, "quoted_status"))) out.add(n);
        Collections.reverse(out);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> details(Map<String, Object> n) {
        Object d = n.get("details");
        return d instanceof List ? (List<Map<String, Object>>) d : new ArrayList<>();
    }

    private static List<String> images(Map<String, Object> n) {
        List<String> out = new ArrayList<>();
        if (n.get("img") instanceof List) for (Object i : (List<?>) n.get("img")) out.add(String.valueOf(i));
        return out;
    }

    private static String day(Map<String, Object> n) {
        String t = str(n, "create_time");
        return t.length() > 10 ? t.substring(0, 10) : t;
    }

    private static List<String> types(Store store, Map<String, Object> n) {
        Set<String> out = new LinkedHashSet<>();
        for (Map<String, Object> d : details(n)) out.add(names(store, d)[0]);
        return new ArrayList<>(out);
    }

    /** {type name, size name} of a need row, from the machine catalogue. */
    private static String[] names(Store store, Map<String, Object> d) {
        String[] out = {"", ""};
        for (JsonElement t : catalogue(store, "types")) {
            if (t.getAsJsonObject().get("type_id").getAsInt() != (int) num(d.get("type_id"))) continue;
            out[0] = t.getAsJsonObject().get("name").getAsString();
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("menu"))
                for (JsonElement sz : m.getAsJsonObject().getAsJsonArray("size"))
                    if (sz.getAsJsonObject().get("size_id").getAsInt() == (int) num(d.get("type_size")))
                        out[1] = sz.getAsJsonObject().get("name").getAsString();
        }
        return out;
    }

    private static String unitName(Store store, Object id) {
        for (JsonElement u : catalogue(store, "units"))
            if (u.getAsJsonObject().get("unit_id").getAsInt() == (int) num(id)) return u.getAsJsonObject().get("name").getAsString();
        return "";
    }

    private static Iterable<JsonElement> catalogue(Store store, String key) {
        return store.data("machine_catalogue").getAsJsonObject().getAsJsonArray(key);
    }
}
