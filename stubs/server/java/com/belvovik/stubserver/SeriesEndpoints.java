package com.belvovik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The series home page and the product pages: series documents (introduction, pictures,
 * comments, dimensions, installation guides, appearance marks, error codes), the product list
 * with its categories and filters, the product page, favourites and error reports. Seeded from
 * series.json; series and product names come from the catalogue's tables.
 */
final class SeriesEndpoints {
    private SeriesEndpoints() { }

    private static Store store;

    static void register(StubServer server) {
        store = server.store;
        server.route("seriespart3", SeriesEndpoints::seriesPart3);
        server.route("getSeriesShow", req -> {
            Map<String, Object> show = store.first("seriesShows", r -> Store.same(r.get("seriesId"), req.str("seriesId")));
            return reply(1, map("seriesShow", show == null ? "" : show.get("seriesShow")));
        });
        server.route("orderByDatetime", req -> reply(1, map("list", comments(req, false))));
        server.route("orderByPrasieCount", req -> reply(1, map("list", comments(req, true))));
        server.route("addcomment", req -> {
            if (req.str("content").isEmpty() || req.str("seriesId").isEmpty()) {
                return reply(0, null);
            }
            Map<String, Object> row = map("commentId", String.valueOf(store.nextId()), "seriesId", req.str("seriesId"),
                    "userId", req.str("userId"), "content", req.str("content"),
                    "addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            store.insert("seriesComments", row);
            return reply(1, null);
        });
        server.route("isPrasied", req -> {
            String comment = req.str("commentId");
            String user = req.str("userId");
            if (store.first("seriesComments", r -> Store.same(r.get("commentId"), comment)) == null || user.isEmpty()) {
                return reply(0, null);
            }
            // The same request praises and takes the praise back.
            if (store.delete("seriesCommentPraises", r -> Store.same(r.get("commentId"), comment) && Store.same(r.get("userId"), user)) == 0) {
                store.insert("seriesCommentPraises", map("commentId", comment, "userId", user));
            }
            return reply(1, null);
        });
        server.route("usercollection", req -> {
            String user = req.str("userId");
            String type = req.str("type");
            String id = req.str("collectionId");
            if (user.isEmpty() || id.isEmpty()) {
                return reply(0, null);
            }
            if (!collected(user, type, id)) {
                store.insert("collections", map("userId", user, "type", type, "collectionId", id));
            }
            return reply(200, null);
        });
        server.route("seriesProductList", req -> {
            String series = req.str("seriesId");
            List<Map<String, Object>> all = products(series, "-1");
            Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
            for (Map<String, Object> f : store.select("seriesFilters", r -> Store.same(r.get("seriesId"), series))) {
                groups.computeIfAbsent(Store.id(f.get("proName")), k -> new ArrayList<>())
                        .add(map("specId", f.get("specId"), "specunit", f.get("specunit")));
            }
            List<Map<String, Object>> filters = new ArrayList<>();
            groups.forEach((name, specs) -> filters.add(map("proName", name, "filterList", specs)));
            return reply(1, map("product", Store.page(all, 0, 10),
                    "typerList", store.select("productTypers", r -> Store.same(r.get("seriesId"), series)),
                    "filterList", filters));
        });
        server.route("productList", req -> {
            List<Map<String, Object>> all = products(req.str("seriesId"), req.params.getOrDefault("typerId", "-1"));
            int current = req.num("currentPage", 0);
            return reply(200, map("countedProductNum", all.size(), "currentPage", current,
                    "product", Store.page(all, current, req.num("pageSize", 10))));
        });
        server.route("searchproducts", req -> {
            String key = req.str("key");
            List<Map<String, Object>> hits = products(req.str("seriesId"), "-1").stream()
                    .filter(p -> Store.id(p.get("productName")).contains(key)).collect(Collectors.toList());
            return reply(200, Store.page(hits, req.num("currentPage", 0), req.num("pageSize", 50)));
        });
        server.route("filterProduct", req -> {
            List<List<String>> groups = new ArrayList<>();
            for (JsonElement g : JsonParser.parseString(req.str("specIdArray")).getAsJsonArray()) {
                if (g.isJsonArray() && ((JsonArray) g).size() > 0) {
                    List<String> ids = new ArrayList<>();
                    g.getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
                    groups.add(ids);
                }
            }
            // A product fits when it has one of the checked values of every group.
            List<Map<String, Object>> hits = products(req.str("seriesId"), "-1").stream().filter(p -> {
                List<?> specs = (List<?>) info(p.get("id")).getOrDefault("specIds", new ArrayList<>());
                return groups.stream().allMatch(g -> g.stream().anyMatch(specs::contains));
            }).collect(Collectors.toList());
            return reply(200, Store.page(hits, req.num("currentPage", 0), req.num("pageSize", 50)));
        });
        server.route("productpart3", req -> {
            String product = req.str("productId");
            Map<String, Object> p = store.first("products", r -> Store.same(r.get("id"), product));
            if (p == null) {
                return reply(0, null);
            }
            return reply(1, map("productcollectStatus", collected(req.str("userId"), "product", product) ? 1 : 0,
                    "faultDiagnosisPart", store.select("errors", r -> Store.same(r.get("productId"), product)).size(),
                    "appearancePart", forProduct("views", p).size(),
                    "dimensionPart", forProduct("dimensions", p).size(),
                    "installationPart", forProduct("installs", p).size(),
                    "productParams", params(p)));
        });
        server.route("seriesinstallation", req -> reply(1, store.select("installs", r -> Store.same(r.get("seriesId"), req.str("seriesId")))
                .stream().map(i -> map("modeName", i.get("modeName"), "installSteps", i.get("installSteps"),
                        "productName", names(i.get("productIds")))).collect(Collectors.toList())));
        server.route("installation", req -> {
            Map<String, Object> p = store.first("products", r -> Store.same(r.get("id"), req.str("productId")));
            List<Map<String, Object>> rows = p == null ? new ArrayList<>() : forProduct("installs", p).stream()
                    .map(i -> map("modeName", i.get("modeName"), "installation", i.get("installSteps")))
                    .collect(Collectors.toList());
            return reply(1, map("installation", rows));
        });
        server.route("seriesdimension", req -> reply(1, store.select("dimensions", r -> Store.same(r.get("seriesId"), req.str("seriesId")))
                .stream().map(d -> map("dimensionUrl", d.get("dimensionUrl"), "dimension", d.get("dimension"),
                        "productName", names(d.get("productIds")), "moduleId", d.get("moduleId"),
                        "moduleName", d.get("moduleName"), "dimensionParam", d.get("dimensionParam")))
                .collect(Collectors.toList())));
        server.route("productdimension", req -> {
            Map<String, Object> p = store.first("products", r -> Store.same(r.get("id"), req.str("productId")));
            return reply(200, p == null ? new ArrayList<>() : forProduct("dimensions", p).stream()
                    .map(d -> map("dimension", d.get("dimension"), "moduleName", d.get("moduleName"),
                            "dimensionParam", d.get("dimensionParam"))).collect(Collectors.toList()));
        });
        server.route("seriesviewmarks", req -> reply(1, store.select("views", r -> Store.same(r.get("seriesId"), req.str("seriesId")))
                .stream().map(v -> view(v, true)).collect(Collectors.toList())));
        server.route("productviewmarks", req -> {
            Map<String, Object> p = store.first("products", r -> Store.same(r.get("id"), req.str("productId")));
            return reply(200, p == null ? new ArrayList<>() : forProduct("views", p).stream()
                    .map(v -> view(v, false)).collect(Collectors.toList()));
        });
        server.route("listErrors", req -> {
            String product = req.str("productId");
            String[] words = req.str("keyword").trim().split("\\s+");
            List<Map<String, Object>> hits = store.select("errors", r -> Store.same(r.get("seriesId"), req.str("seriesId"))
                    && (product.isEmpty() || "0".equals(product) || Store.same(r.get("productId"), product))
                    && Arrays.stream(words).allMatch(w -> (Store.id(r.get("errorCode")) + " " + Store.id(r.get("errorName"))).contains(w)));
            int current = req.num("currentPage", 0);
            List<Map<String, Object>> rows = Store.page(hits, current, req.num("pageSize", 20)).stream()
                    .map(e -> map("errorId", e.get("errorId"), "errorCode", e.get("errorCode"), "errorName", e.get("errorName")))
                    .collect(Collectors.toList());
            return reply(1, List.of(map("errorsAndFixList", rows,
                    "information", map("total", hits.size(), "currentPage", current))));
        });
        server.route("listFixDetails", req -> reply(1, List.of(map("fixDetails",
                store.select("errorFixes", r -> Store.same(r.get("errorId"), req.str("errorId")))))));
        server.route("usercorrection", req -> {
            byte[] file = req.files.get("file");
            if (file == null || req.str("seriesId").isEmpty()) {
                return reply(0, null);
            }
            String path = "uploads/correction" + store.nextId() + ".png";
            store.putFile(path, file);
            store.insert("corrections", map("userId", req.str("userId"), "seriesId", req.str("seriesId"),
                    "productId", req.str("productId"), "content", req.str("content"),
                    "modelName", req.str("modelName"), "picUrl", path));
            return reply(200, null);
        });
    }

    private static Object seriesPart3(Request req) {
        String series = req.str("seriesId");
        if (store.first("series", r -> Store.same(r.get("seriesId"), series)) == null) {
            return reply(0, null);
        }
        Map<String, Object> show = store.first("seriesShows", r -> Store.same(r.get("seriesId"), series));
        Request first = new Request();
        first.params.putAll(req.params);
        first.params.put("currentPage", "0");
        first.params.put("pageSize", "50");
        return reply(1, map("commentlistByDatetime", comments(first, false),
                "commentlistByPrasieCount", comments(first, true),
                "collectStatus", collected(req.str("userId"), "series", series) ? 1 : 0,
                "faultDiagnosisPart", store.select("errors", r -> Store.same(r.get("seriesId"), series)).size(),
                "appearancePart", store.select("views", r -> Store.same(r.get("seriesId"), series)).size(),
                "dimensionPart", store.select("dimensions", r -> Store.same(r.get("seriesId"), series)).size(),
                "installationPart", store.select("installs", r -> Store.same(r.get("seriesId"), series)).size(),
                "modelTypePart", store.select("products", r -> Store.same(r.get("seriesId"), series)).size(),
                "introducePart", show == null ? 0 : 1,
                "faq", store.select("questions", r -> ("," + r.get("seriesIds") + ",").contains("," + series + ",")).size(),
                "commentCount", store.select("seriesComments", r -> Store.same(r.get("seriesId"), series)).size(),
                "seriesImgUrl", store.select("seriesImages", r -> Store.same(r.get("seriesId"), series)).stream()
                        .map(i -> map("imgUrl", i.get("imgUrl"))).collect(Collectors.toList())));
    }

    /** One page of a series' comments, newest or most praised first, as the requesting user sees them. */
    private static List<Map<String, Object>> comments(Request req, boolean byPraise) {
        String user = req.str("userId");
        List<Map<String, Object>> rows = store.select("seriesComments", r -> Store.same(r.get("seriesId"), req.str("seriesId")))
                .stream().map(c -> {
                    String id = Store.id(c.get("commentId"));
                    Map<String, Object> u = store.first("users", r -> Store.same(r.get("userId"), c.get("userId")));
                    return map("commentId", id, "content", c.get("content"), "addTime", c.get("addTime"),
                            "nickname", u == null ? "" : u.get("nickName"), "headPicUrl", u == null ? "" : u.get("headPicUrl"),
                            "prasiedCount", store.select("seriesCommentPraises", r -> Store.same(r.get("commentId"), id)).size(),
                            "parisedStatus", store.first("seriesCommentPraises",
                                    r -> Store.same(r.get("commentId"), id) && Store.same(r.get("userId"), user)) == null ? 0 : 1);
                }).collect(Collectors.toList());
        Comparator<Map<String, Object>> newest = Comparator.comparing(c -> Store.id(c.get("addTime")));
        rows.sort(byPraise ? Comparator.<Map<String, Object>>comparingInt(c -> (Integer) c.get("prasiedCount"))
                .thenComparing(newest).reversed() : newest.reversed());
        return Store.page(rows, req.num("currentPage", 0), req.num("pageSize", 50));
    }

    /** A series' products as the product list shows them, of one category ("-1" for all). */
    private static List<Map<String, Object>> products(String series, String typer) {
        return store.select("products", r -> Store.same(r.get("seriesId"), series)).stream()
                .filter(p -> "-1".equals(typer) || Store.same(info(p.get("id")).get("typerId"), typer))
                .map(p -> map("id", p.get("id"), "productName", p.get("productName"),
                        "param", params(p).stream()
                                .map(r -> map("paramName", r.get("paramName"), "valuee", r.get("valuee") + Store.id(r.get("unitt"))))
                                .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    /** The product's parameters (paramName, valuee, unitt), kept on its catalogue row. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> params(Map<String, Object> product) {
        Object param = product.get("param");
        return param instanceof List ? (List<Map<String, Object>>) param : new ArrayList<>();
    }

    private static Map<String, Object> info(Object productId) {
        Map<String, Object> i = store.first("productInfo", r -> Store.same(r.get("productId"), productId));
        return i == null ? new LinkedHashMap<>() : i;
    }

    /** The rows of a document table of the product's series that name the product. */
    private static List<Map<String, Object>> forProduct(String table, Map<String, Object> product) {
        return store.select(table, r -> Store.same(r.get("seriesId"), product.get("seriesId"))
                && ((List<?>) r.getOrDefault("productIds", new ArrayList<>())).stream().anyMatch(id -> Store.same(id, product.get("id"))));
    }

    private static List<String> names(Object productIds) {
        List<String> names = new ArrayList<>();
        for (Object id : (List<?>) productIds) {
            Map<String, Object> p = store.first("products", r -> Store.same(r.get("id"), id));
            if (p != null) {
                names.add(Store.id(p.get("productName")));
            }
        }
        return names;
    }

    private static Map<String, Object> view(Map<String, Object> v, boolean withProducts) {
        Map<String, Object> m = map("pictureWidth", v.get("pictureWidth"), "view", v.get("view"),
                "imgUrl", v.get("imgUrl"), "mark", v.get("mark"));
        if (withProducts) {
            m.put("products", names(v.get("productIds")));
        }
        return m;
    }

    private static boolean collected(String user, String type, String id) {
        return store.first("collections", r -> Store.same(r.get("userId"), user) && Store.same(r.get("type"), type)
                && Store.same(r.get("collectionId"), id)) != null;
    }

    private static Map<String, Object> reply(int status, Object data) {
        return map("status", status, "msg", status == 0 ? "操作失败" : "成功", "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
