// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): StoreApi.
package com.obvera.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores and the parent's authorisations for them to see kinds of health data
 * (information/storeApi/...). An "empowers" row: the user, the store and its categories.
 */
final class StoreApi {
    private StoreApi() {
    }

    static void register(Router r, Backend b) {
        r.get("information/storeApi/getList/{pageNo}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : c.store.all("stores")) {
                list.add(storeBean(s, empower(c.store, c.userId(), J.lng(s, "id"))));
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.get("information/storeApi/getStoreEmpowerList/{pageNo}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : c.store.where("empowers", e -> J.lng(e, "userId") == c.userId())) {
                JsonObject s = c.store.byId("stores", J.lng(e, "storeId"));
                if (s != null) {
                    list.add(storeBean(s, e));
                }
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.post("information/storeApi/saveEmpower", c -> {
            JsonObject body = c.json();
            JsonArray categories = categories(body);
            List<JsonObject> stores = J.objects(J.arr(body, "storeVoList"));
            if (stores.isEmpty() || categories.size() == 0) {
                throw Fail.of("choose stores and kinds of data");
            }
            for (JsonObject sv : stores) {
                JsonObject s = c.store.need("stores", J.str(sv, "storeId"), "store not found");
                JsonObject e = empower(c.store, c.userId(), J.lng(s, "id"));
                if (e == null) {
                    e = c.store.insert("empowers", J.obj("userId", c.userId(), "storeId", J.num(s, "id"), "createDate", Time.nowText()));
                }
                e.add("categories", categories.deepCopy());
            }
            return b.envelope(0, "authorised", null);
        });
        r.post("information/storeApi/updateEmpower", c -> {
            JsonObject body = c.json();
            JsonObject e = empower(c.store, c.userId(), Store.parseId(J.str(body, "storeId")));
            if (e == null) {
                throw Fail.of("store not authorised");
            }
            e.add("categories", categories(body));
            return b.envelope(0, "authorisation changed", null);
        });
        r.delete("information/storeApi/deleteEmpower/{storeId}", c -> {
            JsonObject e = empower(c.store, c.userId(), Store.parseId(c.var("storeId")));
            if (e == null) {
                throw Fail.of("store not authorised");
            }
            c.store.delete("empowers", J.lng(e, "id"));
            return b.envelope(0, "authorisation removed", null);
        });
    }

    private static JsonObject empower(Store store, long userId, long storeId) {
        return store.first("empowers", e -> J.lng(e, "userId") == userId && J.lng(e, "storeId") == storeId);
    }

    private static JsonArray categories(JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonObject k : J.objects(J.arr(body, "categoryVoList"))) {
            list.add(J.obj("categoryId", J.str(k, "categoryId"), "categoryName", J.str(k, "categoryName")));
        }
        return list;
    }

    private static JsonObject storeBean(JsonObject s, JsonObject empower) {
        JsonObject o = s.deepCopy();
        o.addProperty("id", J.num(s, "id"));
        for (String key : new String[] {"userId", "status", "provinceId", "cityId", "countyId", "townsId"}) {
            o.addProperty(key, J.num(s, key));
        }
        o.add("msStoreEmpowerList", J.arr(empower, "categories"));
        return o;
    }
}
