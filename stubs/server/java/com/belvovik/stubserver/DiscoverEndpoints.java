package com.belvovik.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The discover module (http/retrofit/API): news posts and specials, post detail, comments and
 * their praises, article praises, collected posts, rewards and recharges.
 * Tables: posts, specials, postComments, commentPraises (pcId, userId), postPraises (postId,
 * userId), postCollections (postId, userId), postRewards, recharges; balances are the users'
 * mCount. Pictures are stored as relative paths and sent absolute, as the Glide screens load them;
 * comment avatars stay relative, as the answer screens read them.
 */
final class DiscoverEndpoints {
    private DiscoverEndpoints() { }

    static void register(StubServer server) {
        Store store = server.store;

        server.route("getDiscoverNewsList", req -> {
            String special = req.str("specialId");
            Map<String, Object> reply = rtn(1, "");
            reply.put("discoverList", newsRows(server, Store.page(newest(store.select("posts",
                    p -> special.isEmpty() || Store.same(p.get("specialId"), special))), req, 10)));
            return reply;
        });
        server.route("getDiscoverSpecialList", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : Store.page(store.select("specials", s -> true), req, 10)) {
                Map<String, Object> r = new LinkedHashMap<>(s);
                r.put("image", abs(server, Store.str(s, "image")));
                rows.add(r);
            }
            Map<String, Object> reply = rtn(1, "");
            reply.put("discoverSpecialList", rows);
            return reply;
        });
        server.route("myCollectPost", req -> {
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> c : newest(store.select("postCollections", c -> Store.same(c.get("userId"), req.str("userId"))))) {
                Map<String, Object> p = post(store, Store.str(c, "postId"));
                if (p != null) {
                    posts.add(p);
                }
            }
            Map<String, Object> reply = rtn(1, "");
            reply.put("postList", newsRows(server, Store.page(posts, req, 10)));
            return reply;
        });
        server.route("postDetail", req -> {
            Map<String, Object> p = post(store, req.str("postId"));
            if (p == null) {
                return rtn(0, "帖子不存在");
            }
            String id = postId(p);
            String userId = req.str("userId");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("postId", id);
            d.put("title", Store.str(p, "title"));
            d.put("nickname", nickname(store, p));
            d.put("createTime", Store.str(p, "createTime"));
            // Relative picture paths in the body become absolute: the page has no base URL.
            d.put("pcontent", Store.str(p, "content").replaceAll("src=\"(?!https?:)([^\"]*)\"", "src=\"" + server.baseUrl() + "$1\""));
            d.put("prasieCount", String.valueOf(praises(store, id).size()));
            d.put("isPraised", has(store, "postPraises", "postId", id, userId) ? 1 : 0);
            d.put("collectStatus", has(store, "postCollections", "postId", id, userId) ? 1 : 0);
            d.put("rewardCount", store.select("postRewards", r -> Store.same(r.get("postId"), id)).size());
            Map<String, Object> reply = rtn(1, "");
            reply.put("postDetail", d);
            return reply;
        });
        // type 0: most praised first, type 1: newest first.
        server.route("commentPostList", req -> {
            String userId = req.str("userId");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : newest(store.select("postComments", c -> Store.same(c.get("postId"), req.str("postId"))))) {
                List<Map<String, Object>> likes = store.select("commentPraises", l -> Store.same(l.get("pcId"), c.get("pcId")));
                Map<String, Object> user = user(store, c.get("userId"));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("pcId", Store.str(c, "pcId"));
                r.put("nickname", user == null ? Store.str(c, "nickname") : Store.str(user, "nickName"));
                r.put("headPicUrl", user == null ? Store.str(c, "headPicUrl") : Store.str(user, "headPicUrl"));
                r.put("createTime", Store.str(c, "createTime"));
                r.put("content", Store.str(c, "content"));
                r.put("prasiedCount", likes.size());
                r.put("prasied", likes.stream().anyMatch(l -> Store.same(l.get("userId"), userId)) ? 1 : 0);
                rows.add(r);
            }
            if ("0".equals(req.str("type"))) {
                rows.sort(Comparator.comparing(r -> -(Integer) r.get("prasiedCount")));
            }
            Map<String, Object> reply = rtn(1, "");
            reply.put("commentList", Store.page(rows, req, 10));
            return reply;
        });
        server.route("commentPost", req -> {
            if (post(store, req.str("postId")) == null || req.str("userId").isEmpty()) {
                return rtn(0, "评论失败");
            }
            if (req.str("content").trim().isEmpty()) {
                return rtn(0, "消息为空");
            }
            store.insert("postComments", row("pcId", String.valueOf(store.nextId()), "postId", req.str("postId"),
                    "userId", req.str("userId"), "content", req.str("content"), "createTime", now()));
            return rtn(1, "评论成功");
        });

        server.route("postPraised", req -> mark(store, "commentPraises", "pcId", req.str("pCommentId"), req.str("userId"),
                store.first("postComments", c -> Store.same(c.get("pcId"), req.str("pCommentId"))) != null, true));
        server.route("delPostPraised", req -> mark(store, "commentPraises", "pcId", req.str("pCommentId"), req.str("userId"),
                true, false));
        server.route("getPostPrasieCount", req -> {
            Map<String, Object> reply = rtn(1, "");
            reply.put("Count", praises(store, req.str("postId")).size());
            return reply;
        });
        // isPrasie is the state asked for: 1 praises, 0 takes the praise back.
        server.route("postPrasie", req -> mark(store, "postPraises", "postId", req.str("postId"), req.str("userId"),
                post(store, req.str("postId")) != null, "1".equals(req.str("isPrasie"))));
        server.route("collectPost", req -> mark(store, "postCollections", "postId", req.str("postId"), req.str("userId"),
                post(store, req.str("postId")) != null, true));
        server.route("delCollectPost", req -> mark(store, "postCollections", "postId", req.str("postId"), req.str("userId"),
                true, false));

        // A paid charge goes to the user's balance (mCount).
        server.route("addRecharge", req -> {
            double amount = Store.num(req.str("rechargeAmount"));
            Map<String, Object> user = user(store, req.str("userId"));
            if (user == null || amount <= 0) {
                return rtn(0, "充值失败");
            }
            store.insert("recharges", row("userId", req.str("userId"), "rechargeAmount", req.str("rechargeAmount"),
                    "targetAccount", req.str("targetAccount"), "status", req.str("status"), "createTime", now()));
            if ("1".equals(req.str("status"))) {
                user.put("mCount", Store.num(user.get("mCount")) + amount);
            }
            return rtn(1, "充值成功");
        });
        // The reward moves from the user's balance to the author's.
        server.route("postReward", req -> {
            double reward = Store.num(req.str("reward"));
            Map<String, Object> p = post(store, req.str("postId"));
            Map<String, Object> user = user(store, req.str("userId"));
            Map<String, Object> author = user(store, req.str("postUserId"));
            if (p == null || user == null || author == null || reward <= 0) {
                return rtn(0, "打赏失败");
            }
            synchronized (store) {
                if (Store.num(user.get("mCount")) < reward) {
                    return rtn(0, "余额不足");
                }
                user.put("mCount", Store.num(user.get("mCount")) - reward);
                author.put("mCount", Store.num(author.get("mCount")) + reward);
            }
            store.insert("postRewards", row("postId", postId(p), "userId", req.str("userId"),
                    "postUserId", req.str("postUserId"), "reward", req.str("reward"), "createTime", now()));
            return rtn(1, "打赏成功");
        });
    }

    /** Sets (on) or clears a user's mark on a row (praise, collection); ok says the row exists. */
    private static Map<String, Object> mark(Store store, String table, String key, String id, String userId, boolean ok, boolean on) {
        if (!ok || id.isEmpty() || userId.isEmpty()) {
            return rtn(0, "操作失败");
        }
        Predicate<Map<String, Object>> mine = m -> Store.same(m.get(key), id) && Store.same(m.get("userId"), userId);
        store.delete(table, mine);
        if (on) {
            store.insert(table, row(key, id, "userId", userId, "createTime", now()));
        }
        return rtn(1, "操作成功");
    }

    /** Posts as the news lists read them (DiscoverList). */
    private static List<Map<String, Object>> newsRows(StubServer server, List<Map<String, Object>> posts) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", postId(p));
            r.put("title", Store.str(p, "title"));
            r.put("nickname", nickname(server.store, p));
            r.put("editor", Store.str(p, "editor"));
            r.put("userId", Store.str(p, "userId"));
            r.put("createTime", Store.str(p, "createTime"));
            r.put("image", abs(server, Store.str(p, "image")));
            rows.add(r);
        }
        return rows;
    }

    private static String nickname(Store store, Map<String, Object> p) {
        Map<String, Object> user = user(store, p.get("userId"));
        return p.get("nickname") != null || user == null ? Store.str(p, "nickname") : Store.str(user, "nickName");
    }

    private static Map<String, Object> post(Store store, String id) {
        return store.first("posts", p -> Store.same(postId(p), id));
    }

    private static String postId(Map<String, Object> p) {
        return Store.str(p, p.containsKey("postId") ? "postId" : "id");
    }

    private static List<Map<String, Object>> praises(Store store, String postId) {
        return store.select("postPraises", m -> Store.same(m.get("postId"), postId));
    }

    private static boolean has(Store store, String table, String key, String id, String userId) {
        return store.first(table, m -> Store.same(m.get(key), id) && Store.same(m.get("userId"), userId)) != null;
    }

    private static Map<String, Object> user(Store store, Object userId) {
        return store.first("users", u -> Store.same(u.get("userId"), userId));
    }

    /** Rows in the order they were added, newest first. */
    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        Collections.reverse(rows);
        return rows;
    }

    private static String abs(StubServer server, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : server.baseUrl() + path;
    }

    private static Map<String, Object> rtn(int code, String msg) {
        return row("RtnCode", code, "RtnMsg", msg);
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
