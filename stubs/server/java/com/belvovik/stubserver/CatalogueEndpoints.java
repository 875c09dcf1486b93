package com.belvovik.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The endpoints of the home page: brands and banner ads, the user's subscribed modules and their
 * order, the series of a module, and the searches over series and products (catalogue.json).
 */
final class CatalogueEndpoints {
    private CatalogueEndpoints() { }

    static void register(StubServer server) {
        Store store = server.store;

        server.route("mainpage", req -> {
            List<Map<String, Object>> brands = new ArrayList<>();
            for (Map<String, Object> b : store.select("brands", r -> true)) {
                Map<String, Object> row = new LinkedHashMap<>(b);
                row.put("kindList", kinds(store, b.get("brandId")));
                brands.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("brandList", brands);
            data.put("adlist", store.select("ads", r -> true));
            return reply("status", 200, data);
        });

        // The brand list of the brand picker: each brand wrapped in "brand", its kinds in "kindInfo".
        server.route("listBrands", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> b : store.select("brands", r -> true)) {
                Map<String, Object> brand = new LinkedHashMap<>(b);
                brand.put("kindInfo", kinds(store, b.get("brandId")));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("brand", brand);
                list.add(row);
            }
            return reply("status", 1, list);
        });

        // The modules the user subscribed to, in the user's order.
        server.route("moduleList", req -> {
            String userId = req.str("userId");
            List<Map<String, Object>> subs = store.select("subscriptions", r -> Store.id(r.get("userId")).equals(userId));
            subs.sort(Comparator.comparingLong(r -> ((Number) r.get("orderNum")).longValue()));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> s : subs) {
                Map<String, Object> row = new LinkedHashMap<>(module(store, s.get("moduleId")));
                row.put("orderNum", s.get("orderNum"));
                list.add(row);
            }
            return modules(Store.page(list, req, 50));
        });

        // Every module, with whether the user subscribed to it.
        server.route("subscribedModuleList", req -> {
            String userId = req.str("userId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : Store.page(store.select("modules", r -> true), req, 50)) {
                Map<String, Object> row = new LinkedHashMap<>(m);
                row.put("userId", req.num("userId", 0));
                row.put("subscribed", subscription(store, userId, m.get("moduleId")) == null ? 0 : 1);
                list.add(row);
            }
            return modules(list);
        });

        server.route("addModule", req -> {
            String userId = req.str("userId");
            if (userId.isEmpty()) {
                return rtn(0, "请先登录");
            }
            for (String id : ids(req.str("IdArray"))) {
                if (module(store, id) == null) {
                    return rtn(0, "模块不存在");
                }
                if (subscription(store, userId, id) == null) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("userId", userId);
                    row.put("moduleId", Long.parseLong(id));
                    row.put("orderNum", (long) store.select("subscriptions", r -> Store.id(r.get("userId")).equals(userId)).stream()
                            .mapToLong(r -> ((Number) r.get("orderNum")).longValue()).max().orElse(0) + 1);
                    store.insert("subscriptions", row);
                }
            }
            return rtn(1, "订阅成功");
        });

        server.route("delSubscribe", req -> {
            String userId = req.str("userId");
            String moduleId = req.str("moduleId");
            int n = store.delete("subscriptions", r -> Store.id(r.get("userId")).equals(userId)
                    && Store.id(r.get("moduleId")).equals(moduleId));
            return n == 0 ? rtn(0, "未订阅该模块") : rtn(1, "取消订阅成功");
        });

        // The new order of the user's modules; an empty IdArray changes nothing.
        server.route("updateOrderNum", req -> {
            String userId = req.str("userId");
            List<String> ids = ids(req.str("IdArray"));
            for (int i = 0; i < ids.size(); i++) {
                Map<String, Object> s = subscription(store, userId, ids.get(i));
                if (s != null) {
                    s.put("orderNum", (long) i + 1);
                }
            }
            return rtn(1, "修改成功");
        });

        server.route("getSeriesListById", req -> {
            String moduleId = req.str("moduleId");
            return seriesList(Store.page(store.select("series", r -> Store.id(r.get("moduleId")).equals(moduleId)), req, 50));
        });

        server.route("getSeriesListByKeywords", req -> {
            String moduleId = req.str("moduleId");
            String key = req.str("keywords");
            return seriesList(Store.page(store.select("series", r -> Store.id(r.get("moduleId")).equals(moduleId)
                    && has(r.get("seriesName"), key)), req, 50));
        });

        // The global search: products and series whose names hold the keyword.
        server.route("versionTwoSearchProductList", req -> {
            String key = req.str("keyword");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("product", store.select("products", r -> has(r.get("productName"), key)));
            data.put("series", store.select("series", r -> has(r.get("seriesName"), key)));
            return reply("status", 200, data);
        });

        server.route("seriesofkind", req -> {
            String brandId = req.str("brandId");
            String kindId = req.str("kindId");
            return reply("status", 1, pickerRows(store, r -> Store.id(r.get("brandId")).equals(brandId)
                    && Store.id(r.get("kindId")).equals(kindId)));
        });

        server.route("searchSeries", req -> {
            String brandId = req.str("brandId");
            String name = req.str("sName");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", pickerRows(store, r -> Store.id(r.get("brandId")).equals(brandId) && has(r.get("seriesName"), name)));
            return reply("status", 1, data);
        });
    }

    private static Map<String, Object> reply(String statusKey, int status, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(statusKey, status);
        m.put("msg", "");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> rtn(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RtnCode", code);
        m.put("RtnMsg", msg);
        return m;
    }

    private static Map<String, Object> modules(List<Map<String, Object>> list) {
        Map<String, Object> m = rtn(1, "");
        m.put("moduleList", list);
        return m;
    }

    private static Map<String, Object> seriesList(List<Map<String, Object>> list) {
        Map<String, Object> m = rtn(1, "");
        m.put("seriesList", list);
        return m;
    }

    private static List<Map<String, Object>> kinds(Store store, Object brandId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> k : store.select("kinds", r -> Store.id(r.get("brandId")).equals(Store.id(brandId)))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("kindId", k.get("kindId"));
            row.put("kindName", k.get("kindName"));
            list.add(row);
        }
        return list;
    }

    private static Map<String, Object> module(Store store, Object moduleId) {
        return store.first("modules", r -> Store.id(r.get("moduleId")).equals(Store.id(moduleId)));
    }

    private static Map<String, Object> subscription(Store store, String userId, Object moduleId) {
        return store.first("subscriptions", r -> Store.id(r.get("userId")).equals(userId)
                && Store.id(r.get("moduleId")).equals(Store.id(moduleId)));
    }

    /** Series rows for the pickers, whose seriesId is a number. */
    private static List<Map<String, Object>> pickerRows(Store store, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : store.select("series", where)) {
            Map<String, Object> row = new LinkedHashMap<>(s);
            row.put("seriesId", Long.parseLong(Store.id(s.get("seriesId"))));
            list.add(row);
        }
        return list;
    }

    /** The ids of a JSON array text such as "[5,9]". */
    private static List<String> ids(String array) {
        List<String> ids = new ArrayList<>();
        for (String id : array.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static boolean has(Object text, String key) {
        return text != null && text.toString().toLowerCase().contains(key.toLowerCase());
    }

}
