// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): Store.
package com.obvera.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in's data: named tables of JSON rows with numeric ids, filled from the seed file and
 * changed by the requests. Requests run one at a time, each holding the store's lock, which the
 * table reads and writes take too, so a test from outside sees a request's changes whole.
 */
public final class Store {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> lastId = new HashMap<>();
    /** Uploaded objects (OSS and user/uploadFile), by path. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();

    static Store load(InputStream seed) {
        Store store = new Store();
        JsonObject root = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> table : root.entrySet()) {
            if (!table.getValue().isJsonArray()) {
                continue;
            }
            for (JsonObject row : J.objects(table.getValue().getAsJsonArray())) {
                store.insert(table.getKey(), row);
            }
        }
        // the seed holds the users' passwords in plain text; the app sends and the store keeps md5
        for (JsonObject user : store.all("users")) {
            if (J.has(user, "password")) {
                user.addProperty("password", Crypto.md5(J.str(user, "password")));
            }
        }
        return store;
    }

    /** The rows of a table, live (an empty table is made on first use). */
    public synchronized List<JsonObject> all(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : all(table)) {
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public synchronized JsonObject first(String table, Predicate<JsonObject> test) {
        for (JsonObject row : all(table)) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    public JsonObject byId(String table, long id) {
        return first(table, row -> J.lng(row, "id") == id);
    }

    public JsonObject byId(String table, String id) {
        return byId(table, parseId(id));
    }

    /** The row, or a Fail with the given message. */
    JsonObject need(String table, String id, String missing) {
        JsonObject row = byId(table, id);
        if (row == null) {
            throw Fail.of(missing);
        }
        return row;
    }

    /** Adds a row, giving it the next id when it has none; returns the row. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        int id = J.num(row, "id");
        int last = lastId.getOrDefault(table, 0);
        if (id <= 0) {
            id = last + 1;
            row.addProperty("id", id);
        }
        lastId.put(table, Math.max(last, id));
        all(table).add(row);
        return row;
    }

    public synchronized boolean delete(String table, long id) {
        return all(table).removeIf(row -> J.lng(row, "id") == id);
    }

    static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
