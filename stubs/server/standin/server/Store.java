// Stand-in for the app's backend: all its state, in memory, and the platform's reference data (data.json).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Named tables of records (maps with a generated "id"): users, needs, machines, orders, ... plus sessions and SMS codes. */
public class Store {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // t -> user id
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> last code sent
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private long seq = 1000;

    Store() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/standin/server/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("standin/server/data.json not on the class path", e);
        }
    }

    /** Reference data owned by the platform, from data.json. */
    public synchronized JsonElement data(String key) { return data.get(key); }

    /** Replaces reference data, for platform calls (e.g. a new app release). */
    public synchronized void putData(String key, JsonElement value) { data.add(key, value); }

    public synchronized String nextId() { return String.valueOf(++seq); }

    /** Adds a record to a table, giving it a fresh "id". */
    public synchronized Map<String, Object> add(String table, Map<String, Object> record) {
        record.put("id", nextId());
        rows(table).add(record);
        return record;
    }

    /** All records of a table, oldest first (a copy; the records themselves are live). */
    public synchronized List<Map<String, Object>> list(String table) { return new ArrayList<>(rows(table)); }

    /** Records whose key equals value (compared as strings). */
    public synchronized List<Map<String, Object>> find(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) if (Objects.equals(String.valueOf(r.get(key)), String.valueOf(value))) out.add(r);
        return out;
    }

    public Map<String, Object> first(String table, String key, Object value) {
        List<Map<String, Object>> l = find(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public Map<String, Object> get(String table, Object id) { return first(table, "id", id); }

    public synchronized boolean remove(String table, Object id) {
        return rows(table).removeIf(r -> String.valueOf(id).equals(r.get("id")));
    }

    private List<Map<String, Object>> rows(String table) { return tables.computeIfAbsent(table, k -> new ArrayList<>()); }

    /** Opens a session for a user and gives its token t. */
    public synchronized String newSession(Map<String, Object> user) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(t, (String) user.get("id"));
        return t;
    }

    /** The user of session (userid, t), or null when unknown. */
    public synchronized Map<String, Object> session(String userid, String t) {
        return userid != null && userid.equals(sessions.get(t)) ? get("users", userid) : null;
    }

    /** The SMS gateway's stand-in: a fresh 6-digit code for phone, printed and kept as the one to check. */
    public synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in SMS] code " + code + " sent to " + phone);
        return code;
    }

    public synchronized String lastCode(String phone) { return smsCodes.get(phone); }

    /** True when code is the last one sent to phone; a matching code is used up. */
    public synchronized boolean checkCode(String phone, String code) {
        return code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }
}
